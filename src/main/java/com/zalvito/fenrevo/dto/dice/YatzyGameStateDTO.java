/*
 * Holds one Yatzy scorecard row: each player's score for it as a nullable Long.
 */
package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;

public class YatzyGameStateDTO implements Serializable {
	
	private static final long	serialVersionUID	= 1L;
	/**
	 * Both scores start null, which keeps a row left unscored distinct from one scored 0.
	 */
	private Long					userInvitedScore;
	private Long					userStartedScore;
	
	public Long getUserInvitedScore() {
		return this.userInvitedScore;
	}
	
	public Long getUserStartedScore() {
		return this.userStartedScore;
	}
	
	public void setUserInvitedScore(Long userInvitedScore) {
		this.userInvitedScore = userInvitedScore;
	}
	
	public void setUserStartedScore(Long userStartedScore) {
		this.userStartedScore = userStartedScore;
	}
	
}
