/*
 * Holds one Threes game as a serializable bundle: an ordered list of round rows, the invited
 * user's name, and each side's running total. The no-argument constructor starts with an empty,
 * mutable round list, and setters fill the rest.
 */
package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ThreesGameDTO implements Serializable {
	
	private static final long	serialVersionUID	= 1L;
	
	private List<ThreesRoundDTO>	rounds							= null;
	private String						userInvited;
	private Long						userInvitedTotalScore;
	private Long						userStartedTotalScore;
	
	public ThreesGameDTO() {
		this.rounds = new ArrayList<ThreesRoundDTO>();
	}
	
	/**
	 * Returns the held list, not a copy, so adding rounds through it updates this game in place.
	 */
	public List<ThreesRoundDTO> getRounds() {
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
	
	public void setRounds(List<ThreesRoundDTO> rounds) {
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
