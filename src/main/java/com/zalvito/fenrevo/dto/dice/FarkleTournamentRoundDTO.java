/*
 * Holds one Farkle tournament round's number and its score as text. The no-arg constructor leaves
 * score null and round 0.
 */
package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;

public class FarkleTournamentRoundDTO implements Serializable
{
	private static final long serialVersionUID = 1L;
	private long round;
	private String score;

	public long getRound() {
		return round;
	}

	public String getScore() {
		return score;
	}

	public void setRound(long round) {
		this.round = round;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public FarkleTournamentRoundDTO()
	{
	}

	/**
	 * Takes the score text first and the round number second, which is the reverse of the field
	 * order.
	 */
	public FarkleTournamentRoundDTO(String inScore, long inRound)
	{
		this.score = inScore;
		this.round = inRound;
	}



}
