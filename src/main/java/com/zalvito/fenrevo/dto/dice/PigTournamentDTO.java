/*
 * Holds a Pig tournament total alongside a text field for rounds.
 */
package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;

public class PigTournamentDTO implements Serializable {
	
	private static final long	serialVersionUID	= 1L;
	private String				rounds;
	private Long				totalScore;
	
	public String getRounds() {
		return this.rounds;
	}
	
	public Long getTotalScore() {
		return this.totalScore;
	}
	
	public void setRounds(String rounds) {
		this.rounds = rounds;
	}
	
	public void setTotalScore(Long totalScore) {
		this.totalScore = totalScore;
	}
	
	public PigTournamentDTO() {
	}
	
	/**
	 * Seeds rounds with the total's decimal text, so 42L gives "42". A null total throws
	 * NullPointerException at toString.
	 */
	public PigTournamentDTO(Long totalScore) {
		this.setTotalScore(totalScore);
		this.setRounds(totalScore.toString());
	}
	
}
