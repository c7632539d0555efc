/*
 * Adds Yatzy scorecard data for both players to the base game: upper-section bonus and total,
 * lower-section total, and a list of score rows. The constructor builds that list up front with 13
 * empty rows, so code can index rows 0 to 12 without adding any. The totals and bonuses are only
 * stored here, and no code in this class computes them from the rows.
 */
package com.zalvito.fenrevo.dto.dice;

import com.zalvito.fenrevo.dto.BaseGameDTO;

import java.util.ArrayList;
import java.util.List;

public class YatzyGameDTO extends BaseGameDTO {
	
	private static final long serialVersionUID = 1L;
	
	// Upper Section
	private int								userStartedUpperBonus		= 0;
	/**
	 * All six section totals and bonuses start at 0 until a caller sets them.
	 */
	private int								userInvitedUpperBonus		= 0;
	private int								userStartedUpperScoreTotal	= 0;
	private int								userInvitedUpperScoreTotal	= 0;
	
	// Lower Section
	private int								userStartedLowerScoreTotal	= 0;
	private int								userInvitedLowerScoreTotal	= 0;
	
	/**
	 * Starts null but the constructor always replaces it. setGameState can swap in a list of any
	 * length, after which the 13-row layout no longer holds.
	 */
	private List<YatzyGameStateDTO>	gameState						= null;
	
	public YatzyGameDTO() {
		super();
		gameState = new ArrayList<YatzyGameStateDTO>();
		// Each new row starts with both players' scores null.
		for (int i = 0; i < 13; i++) {
			gameState.add(new YatzyGameStateDTO());
		}
	}
	
	/**
	 * Returns the live list, so setting a score on an element updates this game.
	 */
	public List<YatzyGameStateDTO> getGameState() {
		return this.gameState;
	}
	
	public int getUserInvitedLowerScoreTotal() {
		return this.userInvitedLowerScoreTotal;
	}
	
	public int getUserInvitedUpperBonus() {
		return this.userInvitedUpperBonus;
	}
	
	public int getUserInvitedUpperScoreTotal() {
		return this.userInvitedUpperScoreTotal;
	}
	
	public int getUserStartedLowerScoreTotal() {
		return this.userStartedLowerScoreTotal;
	}
	
	public int getUserStartedUpperBonus() {
		return this.userStartedUpperBonus;
	}
	
	public int getUserStartedUpperScoreTotal() {
		return this.userStartedUpperScoreTotal;
	}
	
	public void setGameState(List<YatzyGameStateDTO> gameState) {
		this.gameState = gameState;
	}
	
	public void setUserInvitedLowerScoreTotal(int userInvitedLowerScoreTotal) {
		this.userInvitedLowerScoreTotal = userInvitedLowerScoreTotal;
	}
	
	public void setUserInvitedUpperBonus(int userInvitedUpperBonus) {
		this.userInvitedUpperBonus = userInvitedUpperBonus;
	}
	
	public void setUserInvitedUpperScoreTotal(int userInvitedUpperScoreTotal) {
		this.userInvitedUpperScoreTotal = userInvitedUpperScoreTotal;
	}
	
	public void setUserStartedLowerScoreTotal(int userStartedLowerScoreTotal) {
		this.userStartedLowerScoreTotal = userStartedLowerScoreTotal;
	}
	
	public void setUserStartedUpperBonus(int userStartedUpperBonus) {
		this.userStartedUpperBonus = userStartedUpperBonus;
	}
	
	public void setUserStartedUpperScoreTotal(int userStartedUpperScoreTotal) {
		this.userStartedUpperScoreTotal = userStartedUpperScoreTotal;
	}
	
}
