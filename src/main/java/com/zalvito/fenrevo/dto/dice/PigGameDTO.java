/*
 * Holds one Pig game as a serializable bundle: an ordered list of per-round rows, the invited
 * user's name, and each side's running total. Callers fill it through setters, and the no-argument
 * constructor starts it with an empty, mutable round list.
 */
package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PigGameDTO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private List<PigRoundDTO>	rounds = null;
	private String					userInvited;
	private Long					userInvitedTotalScore;
	private Long					userStartedTotalScore;
	
	public PigGameDTO() {
		this.rounds = new ArrayList<PigRoundDTO>();
	}
	
	/**
	 * Returns the held list itself, not a copy, so a caller that adds or edits rounds changes this
	 * game directly.
	 */
	public List<PigRoundDTO> getRounds() {
		return this.rounds;
	}
	
	public String getUserInvited() {
		return this.userInvited;
	}
	
	public Long getUserInvitedTotalScore() {
		return this.userInvitedTotalScore;
	}
	
	public Long getUserStartedTotalScore() {
		return this.userStartedTotalScore;
	}
	
	public void setRounds(List<PigRoundDTO> rounds) {
		this.rounds = rounds;
	}
	
	public void setUserInvited(String userInvited) {
		this.userInvited = userInvited;
	}
	
	public void setUserInvitedTotalScore(Long userInvitedTotalScore) {
		this.userInvitedTotalScore = userInvitedTotalScore;
	}
	
	public void setUserStartedTotalScore(Long userStartedTotalScore) {
		this.userStartedTotalScore = userStartedTotalScore;
	}
	
}
