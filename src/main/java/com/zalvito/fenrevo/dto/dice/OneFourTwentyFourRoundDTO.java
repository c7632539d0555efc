/*
 * Holds one summary row: a round number and each user's score for that round as text.
 */
package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;

public class OneFourTwentyFourRoundDTO implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String userStartedScore;
	private String userInvitedScore;
	private long round;

	public long getRound() {
		return round;
	}

	public String getUserInvitedScore() {
		return userInvitedScore;
	}

	public String getUserStartedScore() {
		return userStartedScore;
	}

	public void setRound(long round) {
		this.round = round;
	}

	public void setUserInvitedScore(String userInvitedScore) {
		this.userInvitedScore = userInvitedScore;
	}

	public void setUserStartedScore(String userStartedScore) {
		this.userStartedScore = userStartedScore;
	}

	/**
	 * Sets both score columns to "-" rather than null. round keeps its default of 0.
	 */
	public OneFourTwentyFourRoundDTO()
	{
		this.userStartedScore = "-";
		this.userInvitedScore = "-";
	}

	/**
	 * Applies the same "-" placeholders, then stores the round through setRound.
	 */
	public OneFourTwentyFourRoundDTO(long round)
	{
		this.userStartedScore = "-";
		this.userInvitedScore = "-";
		setRound(round);
	}

	/**
	 * Copies all three fields. The scores are immutable Strings, so later changes to either object
	 * do not reach the other.
	 */
	public OneFourTwentyFourRoundDTO(OneFourTwentyFourRoundDTO in) //Copy Constructor
	{
		this.userInvitedScore = in.getUserInvitedScore();
		this.userStartedScore = in.getUserStartedScore();
		this.round = in.getRound();
	}

}
