/*
 * Holds a Farkle tournament total together with a rounds string.
 */
package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;

public class FarkleTournamentDTO implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String rounds;
	private Long totalScore;

	public String getRounds() {
		return rounds;
	}

	public Long getTotalScore() {
		return totalScore;
	}

	public void setRounds(String rounds) {
		this.rounds = rounds;
	}

	public void setTotalScore(Long totalScore) {
		this.totalScore = totalScore;
	}

	public FarkleTournamentDTO()
	{
	}

	/**
	 * Stores Score as the total and its decimal text as rounds, so 1250 gives rounds "1250". A
	 * null Score throws NullPointerException from toString.
	 */
	public FarkleTournamentDTO(Long Score)
	{
		setTotalScore(Score);
		setRounds(Score.toString());
	}

}
