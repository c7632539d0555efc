/*
 * Holds one row of a Farkle game summary: the round number, each user's score for that round as
 * text, and the other side's roll detail.
 */
package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;

public class FarkleRoundDTO implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String userStartedScore;
	private String userInvitedScore;
	private long round;
	private String theirRollDetail;

	public long getRound() {
		return round;
	}

	public String getTheirRollDetail() {
		return theirRollDetail;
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

	public void setTheirRollDetail(String theirRollDetail) {
		this.theirRollDetail = theirRollDetail;
	}

	public void setUserInvitedScore(String userInvitedScore) {
		this.userInvitedScore = userInvitedScore;
	}

	public void setUserStartedScore(String userStartedScore) {
		this.userStartedScore = userStartedScore;
	}

	/**
	 * Fills both score columns with "-" instead of null. round is 0 and theirRollDetail is null.
	 */
	public FarkleRoundDTO()
	{
		this.userStartedScore = "-";
		this.userInvitedScore = "-";
		this.round = 0;
		this.theirRollDetail = null;

	}

	/**
	 * Sets the given round and the same "-" placeholders as the no-arg constructor.
	 */
	public FarkleRoundDTO(long round)
	{
		this.round = round;
		this.userStartedScore = "-";
		this.userInvitedScore = "-";
		this.theirRollDetail = null;

	}

	/**
	 * Copies all four fields. The Strings are immutable, so calling setters on either object
	 * afterwards never affects the other.
	 */
	public FarkleRoundDTO(FarkleRoundDTO in) //Copy Constructor
	{
		this.userInvitedScore = in.getUserInvitedScore();
		this.userStartedScore = in.getUserStartedScore();
		this.round = in.getRound();
		this.theirRollDetail = in.getTheirRollDetail();
	}

}
