/*
 * Carries one player's view of a tournament's play state: game id, round, place, status text, over
 * flag, score and point totals, and the current gold, silver and bronze medalists. Every field is
 * a boxed type with no initializer, so each reads as null until set.
 */
package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;

public class TournamentPlayDTO implements Serializable {
	
	private static final long	serialVersionUID	= 1L;
	/**
	 * The three medalist fields are independent Longs, and nothing here keeps them distinct or
	 * ordered.
	 */
	private Long				currentBronzeMedalist;
	private Long				currentGoldMedalist;
	private Long				currentSilverMedalist;
	private Long				gameID;
	/**
	 * Boolean rather than boolean, so an unset flag is null, not false; unboxing it in a test such
	 * as if (getOver()) throws NullPointerException until it is set.
	 */
	private Boolean				over;
	private Long				place;
	private Long				round;
	private String				status;
	/**
	 * Both totals are boxed, so a caller doing arithmetic on them must check for null first.
	 */
	private Long				totalPoints;
	private Long				totalScore;
	
	public Long getCurrentBronzeMedalist() {
		return this.currentBronzeMedalist;
	}
	
	public Long getCurrentGoldMedalist() {
		return this.currentGoldMedalist;
	}
	
	public Long getCurrentSilverMedalist() {
		return this.currentSilverMedalist;
	}
	
	public Long getGameID() {
		return this.gameID;
	}
	
	public Boolean getOver() {
		return this.over;
	}
	
	public Long getPlace() {
		return this.place;
	}
	
	public Long getRound() {
		return this.round;
	}
	
	public String getStatus() {
		return this.status;
	}
	
	public Long getTotalPoints() {
		return this.totalPoints;
	}
	
	public Long getTotalScore() {
		return this.totalScore;
	}
	
	public void setCurrentBronzeMedalist(Long currentBronzeMedalist) {
		this.currentBronzeMedalist = currentBronzeMedalist;
	}
	
	public void setCurrentGoldMedalist(Long currentGoldMedalist) {
		this.currentGoldMedalist = currentGoldMedalist;
	}
	
	public void setCurrentSilverMedalist(Long currentSilverMedalist) {
		this.currentSilverMedalist = currentSilverMedalist;
	}
	
	public void setGameID(Long gameID) {
		this.gameID = gameID;
	}
	
	public void setOver(Boolean over) {
		this.over = over;
	}
	
	public void setPlace(Long place) {
		this.place = place;
	}
	
	public void setRound(Long round) {
		this.round = round;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setTotalPoints(Long totalPoints) {
		this.totalPoints = totalPoints;
	}
	
	public void setTotalScore(Long totalScore) {
		this.totalScore = totalScore;
	}
	
}
