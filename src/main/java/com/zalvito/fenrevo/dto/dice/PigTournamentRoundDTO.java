/*
 * Pairs a Pig tournament round number with its score, kept as a string.
 */
package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;

public class PigTournamentRoundDTO implements Serializable {
	
	private static final long	serialVersionUID	= 1L;
	private String				score;
	private long				round;
	
	public long getRound() {
		return this.round;
	}
	
	public String getScore() {
		return this.score;
	}
	
	public void setRound(long round) {
		this.round = round;
	}
	
	public void setScore(String score) {
		this.score = score;
	}
	
	public PigTournamentRoundDTO() {
	}
	
	/**
	 * Sets both fields directly; the no-argument form leaves score null and round 0.
	 */
	public PigTournamentRoundDTO(String score, long round) {
		this.score = score;
		this.round = round;
	}
	
}
