/*
 * Carries one Threes round row: its number and both players' scores as display strings.
 */
package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;

public class ThreesRoundDTO implements Serializable {
	
	private static final long	serialVersionUID	= 1L;
	private long					round				= 0;
	/**
	 * Scores default to "-", so an unscored side reads as a dash rather than null.
	 */
	private String					userInvitedScore	= "-";
	private String					userStartedScore	= "-";
	
	/**
	 * Copies all three fields, which yields an independent row because Strings are immutable. A
	 * null argument throws NullPointerException.
	 */
	public ThreesRoundDTO(ThreesRoundDTO copyItem) {
		this.userInvitedScore = copyItem.getUserInvitedScore();
		this.userStartedScore = copyItem.getUserStartedScore();
		this.round = copyItem.getRound();
	}
	
	public long getRound() {
		return this.round;
	}
	
	public String getUserInvitedScore() {
		return this.userInvitedScore;
	}
	
	public String getUserStartedScore() {
		return this.userStartedScore;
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
	 * Sets round to 0 explicitly, the same value as the field default.
	 */
	public ThreesRoundDTO() {
		this.setRound(0L);
	}
	
	public ThreesRoundDTO(long round) {
		this.setRound(round);
	}
}
