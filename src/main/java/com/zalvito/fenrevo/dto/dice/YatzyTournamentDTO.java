package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;

/**
 * One player's Yatzy tournament score sheet: thirteen score boxes, which stay null until scored,
 * plus the upper, bonus, lower and overall totals, which start at 0.
 */
public class YatzyTournamentDTO implements Serializable {
	
	private static final long	serialVersionUID	= 1L;
	private Integer[]			scoreSheet			= new Integer[13];
	private int					upperScoreTotal		= 0;
	private int					upperBonus			= 0;
	private int					lowerScoreTotal		= 0;
	private int					totalScore			= 0;
	
	public int getLowerScoreTotal() {
		return this.lowerScoreTotal;
	}
	
	public Integer[] getScoreSheet() {
		return this.scoreSheet;
	}
	
	public int getTotalScore() {
		return this.totalScore;
	}
	
	public int getUpperBonus() {
		return this.upperBonus;
	}
	
	public int getUpperScoreTotal() {
		return this.upperScoreTotal;
	}
	
	public void setLowerScoreTotal(int lowerScoreTotal) {
		this.lowerScoreTotal = lowerScoreTotal;
	}
	
	public void setScoreSheet(Integer[] scoreSheet) {
		this.scoreSheet = scoreSheet;
	}
	
	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}
	
	public void setUpperBonus(int upperBonus) {
		this.upperBonus = upperBonus;
	}
	
	public void setUpperScoreTotal(int upperScoreTotal) {
		this.upperScoreTotal = upperScoreTotal;
	}
	
	public YatzyTournamentDTO() {
	}
	
}
