/*
 * Holds one slot's totals of points and score. TalnorioGameDTO and TalnorioTournamentDTO each
 * create one of these per slot, starting from the zeroes set here.
 */
package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;

public class TalnorioScoreDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	private long totalPoints;
	private long totalScore;
	public TalnorioScoreDTO() {
		totalPoints = 0L;
		totalScore = 0L;
	}
	public long getTotalPoints() {
		return totalPoints;
	}
	public long getTotalScore() {
		return totalScore;
	}
	public void setTotalPoints(long totalPoints) {
		this.totalPoints = totalPoints;
	}
	public void setTotalScore(long totalScore) {
		this.totalScore = totalScore;
	}
}
