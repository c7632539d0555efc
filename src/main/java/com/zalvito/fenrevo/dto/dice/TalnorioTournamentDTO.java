package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// models a Talnorio tournament score sheet for one player
public class TalnorioTournamentDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	private long totalScore = 0L;
	/**
	 * The -2 start matches TalnorioGameDTO(Game); score totals start at 0.
	 */
	private long totalScorePoints = -2L;
	private long totalPoints = -2L;
	private List<TalnorioScoreDTO> totalScores = new ArrayList<TalnorioScoreDTO>();
	private List<List<Long>> scoreSheet = new ArrayList<List<Long>>();
	public List<List<Long>> getScoreSheet() {
		return scoreSheet;
	}
	public List<Long> getScores(int index) {
		return scoreSheet.get(index);
	}
	public long getTotalPoints() {
		return totalPoints;
	}
	public long getTotalScore() {
		return totalScore;
	}
	public long getTotalScorePoints() {
		return totalScorePoints;
	}
	public List<TalnorioScoreDTO> getTotalScores() {
		return totalScores;
	}
	public void setScoreSheet(List<List<Long>> userScoreSheet) {
		this.scoreSheet = userScoreSheet;
	}
	public void setTotalPoints(long userTotalPoints) {
		this.totalPoints = userTotalPoints;
	}
	public void setTotalScore(long userTotalScore) {
		this.totalScore = userTotalScore;
	}
	public void setTotalScorePoints(long userTotalScorePoints) {
		this.totalScorePoints = userTotalScorePoints;
	}
	public void setTotalScores(List<TalnorioScoreDTO> userTotalScores) {
		this.totalScores = userTotalScores;
	}
	public TalnorioTournamentDTO(){
		// Seven slots, 0 to 6, each with an empty score list and a zeroed TalnorioScoreDTO.
		for (int i = 0; i <= 6; i++) {
			TalnorioScoreDTO score = new TalnorioScoreDTO();
			List<Long> scores = new ArrayList<Long>();
			totalScores.add(score);
			scoreSheet.add(scores);
		}
	}
	/**
	 * Example: newScore 25, scoreIndex 3 gives slot 3 the list [25] and a slot total of 25. Every
	 * other slot stays empty. A scoreIndex outside 0 to 6 matches no slot and throws nothing. The
	 * overall totalScore field is not touched here.
	 */
	public TalnorioTournamentDTO(long newScore, long scoreIndex) {
		for (int i = 0; i <= 6; i++) {
			TalnorioScoreDTO score = new TalnorioScoreDTO();
			List<Long> scores = new ArrayList<Long>();
			// i is widened to long for the comparison, so any long scoreIndex is accepted.
			if (i == scoreIndex) {
				//if this is where the new score goes, give it the new score
				scores.add(newScore);
				score.setTotalScore(newScore);
			}
			totalScores.add(score);
			scoreSheet.add(scores);
		}
	}
}
