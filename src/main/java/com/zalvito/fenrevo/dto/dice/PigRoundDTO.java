/*
 * Carries one Pig round row: its number, a text roll detail, and both players' scores kept as
 * display strings.
 */
package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;

public class PigRoundDTO implements Serializable {
	
	private static final long	serialVersionUID	= 1L;
	private long					round				= 0;
	private String					theirRollDetail		= null;
	/**
	 * Both scores start as the dash placeholder, so a round with no score yet reads as "-" rather
	 * than null.
	 */
	private String					userInvitedScore	= "-";
	private String					userStartedScore	= "-";
	
	/**
	 * Copies field by field; this yields an independent row because every field is a long or an
	 * immutable String. A null argument throws NullPointerException.
	 */
	public PigRoundDTO(PigRoundDTO copyItem) {
		this.userInvitedScore = copyItem.getUserInvitedScore();
		this.userStartedScore = copyItem.getUserStartedScore();
		this.round = copyItem.getRound();
		this.theirRollDetail = copyItem.getTheirRollDetail();
	}
	
	public long getRound() {
		return this.round;
	}
	
	public String getTheirRollDetail() {
		return this.theirRollDetail;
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
	 * Keeps the field defaults: round 0, no roll detail, and both scores "-".
	 */
	public PigRoundDTO() {
	}
	
	public PigRoundDTO(long round) {
		this.round = round;
	}
	
}
