/*
 * Holds a tournament total for this game together with a rounds string.
 */
package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;

public class OneFourTwentyFourTournamentDTO implements Serializable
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

	public OneFourTwentyFourTournamentDTO()
	{
	}

	/**
	 * Sets the total to Score and rounds to its decimal text, so 300 yields "300". A null Score
	 * throws NullPointerException at toString.
	 */
	public OneFourTwentyFourTournamentDTO(Long Score)
	{
		setTotalScore(Score);
		setRounds(Score.toString());
	}

}
