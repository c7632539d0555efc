/*
 * Adds Talnorio scoring to BaseGameDTO for two players, the one who started the game and the one
 * who was invited. Each side has seven slots, 0 to 6. Every slot holds a list of individual scores
 * and a TalnorioScoreDTO with that slot's totals, and each side also has overall totals. Only the
 * Game constructor builds these lists. After the no-arg constructor they stay null, so the
 * per-index accessors throw NullPointerException until sheets are supplied through the setters.
 */
package com.zalvito.fenrevo.dto.dice;

import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.dto.BaseGameDTO;

import java.util.ArrayList;
import java.util.List;

// models a Talnorio game between two parties
public class TalnorioGameDTO extends BaseGameDTO {
	private static final long serialVersionUID = 1L;
	private long userStartedTotalScorePoints;
	private long userInvitedTotalScorePoints;
	private long userStartedTotalPoints;
	private long userInvitedTotalPoints;
	private long userStartedTotalScore;
	private long userInvitedTotalScore;
	
	public TalnorioGameDTO() {
	}
	/**
	 * Each index of a score sheet pairs with the same index of the matching totals list. Nothing
	 * enforces this pairing, so setters that replace one list must keep it aligned with the other.
	 */
	private List<TalnorioScoreDTO> userStartedTotalScores;
	private List<List<Long>> userStartedScoreSheet;
	private List<TalnorioScoreDTO> userInvitedTotalScores;
	private List<List<Long>> userInvitedScoreSheet;
	public List<List<Long>> getUserInvitedScoreSheet() {
		return userInvitedScoreSheet;
	}
	/**
	 * Returns the stored inner list itself, so a caller that adds to it changes this DTO. An index
	 * outside the sheet's size throws IndexOutOfBoundsException.
	 */
	public List<Long> getUserInvitedScores(int index) {
		return userInvitedScoreSheet.get(index);
	}
	public long getUserInvitedTotalPoints() {
		return userInvitedTotalPoints;
	}
	public long getUserInvitedTotalScore() {
		return userInvitedTotalScore;
	}
	public long getUserInvitedTotalScorePoints() {
		return userInvitedTotalScorePoints;
	}
	public List<TalnorioScoreDTO> getUserInvitedTotalScores() {
		return userInvitedTotalScores;
	}
	public List<List<Long>> getUserStartedScoreSheet() {
		return userStartedScoreSheet;
	}
	public List<Long> getUserStartedScores(int index) {
		return userStartedScoreSheet.get(index);
	}
	public long getUserStartedTotalPoints() {
		return userStartedTotalPoints;
	}
	public long getUserStartedTotalScore() {
		return userStartedTotalScore;
	}
	public long getUserStartedTotalScorePoints() {
		return userStartedTotalScorePoints;
	}
	public List<TalnorioScoreDTO> getUserStartedTotalScores() {
		return userStartedTotalScores;
	}
	/**
	 * Stores the given reference as is, so later changes to the caller's list show up here.
	 */
	public void setUserInvitedScoreSheet(List<List<Long>> userScoreSheet) {
		this.userInvitedScoreSheet = userScoreSheet;
	}
	/**
	 * List.set replaces an existing slot and never grows the sheet. After the Game constructor,
	 * only indexes 0 to 6 are valid.
	 */
	public void setUserInvitedScores(int index, List<Long> userScores) {
		this.userInvitedScoreSheet.set(index, userScores);
	}
	public void setUserInvitedTotalPoints(long userTotalPoints) {
		this.userInvitedTotalPoints = userTotalPoints;
	}
	public void setUserInvitedTotalScore(long userTotalScore) {
		this.userInvitedTotalScore = userTotalScore;
	}
	public void setUserInvitedTotalScorePoints(long userTotalScorePoints) {
		this.userInvitedTotalScorePoints = userTotalScorePoints;
	}
	public void setUserInvitedTotalScores(List<TalnorioScoreDTO> userTotalScores) {
		this.userInvitedTotalScores = userTotalScores;
	}
	public void setUserStartedScoreSheet(List<List<Long>> userScoreSheet) {
		this.userStartedScoreSheet = userScoreSheet;
	}
	public void setUserStartedScores(int index, List<Long> userScores) {
		this.userStartedScoreSheet.set(index, userScores);
	}
	public void setUserStartedTotalPoints(long userTotalPoints) {
		this.userStartedTotalPoints = userTotalPoints;
	}
	public void setUserStartedTotalScore(long userTotalScore) {
		this.userStartedTotalScore = userTotalScore;
	}
	public void setUserStartedTotalScorePoints(long userTotalScorePoints) {
		this.userStartedTotalScorePoints = userTotalScorePoints;
	}
	public void setUserStartedTotalScores(List<TalnorioScoreDTO> userTotalScores) {
		this.userStartedTotalScores = userTotalScores;
	}
	/**
	 * super(game) must run first, as Java requires; it fills the shared fields, and this
	 * constructor then adds the Talnorio start values.
	 */
	public TalnorioGameDTO(Game game) {
		super(game);
		// Point totals start at -2 while score totals start at 0, the same start values
		// TalnorioTournamentDTO uses.
		this.userStartedTotalScorePoints = -2L;
		this.userInvitedTotalScorePoints = -2L;
		this.userStartedTotalPoints = -2L;
		this.userInvitedTotalPoints = -2L;
		this.userStartedTotalScore = 0L;
		this.userInvitedTotalScore = 0L;
		userStartedTotalScores = new ArrayList<TalnorioScoreDTO>();
		userStartedScoreSheet = new ArrayList<List<Long>>();
		// i <= 6 runs seven times, giving slots 0 to 6, each with an empty score list and a zeroed
		// TalnorioScoreDTO.
		for (int i = 0; i <= 6; i++) {
			TalnorioScoreDTO score = new TalnorioScoreDTO();
			List<Long> scores = new ArrayList<Long>();
			userStartedTotalScores.add(score);
			userStartedScoreSheet.add(scores);
		}
		// Built the same way as the started side but as separate list objects, so changes to one
		// player's sheet never reach the other's.
		userInvitedTotalScores = new ArrayList<TalnorioScoreDTO>();
		userInvitedScoreSheet = new ArrayList<List<Long>>();
		for (int i = 0; i <= 6; i++) {
			List<Long> scores = new ArrayList<Long>();
			userInvitedScoreSheet.add(scores);
			TalnorioScoreDTO score = new TalnorioScoreDTO();
			userInvitedTotalScores.add(score);
		}
	}
}
