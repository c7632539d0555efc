/*
 * Holds a two-player Farkle game summary: the invited user, both users' total scores and an
 * ordered list of per-round rows.
 */
package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FarkleGameDTO implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String userInvited;
	private Long userInvitedTotalScore;
	private Long userStartedTotalScore;
	/**
	 * The constructor replaces this null with an empty ArrayList, so a new object has a non-null
	 * list unless setRounds(null) is called.
	 */
	private List<FarkleRoundDTO> rounds = null;

	public FarkleGameDTO()
	{
		rounds = new ArrayList<>();
	}

	/**
	 * Returns the stored list itself, not a copy, so any rounds a caller adds to it become part of
	 * this object.
	 */
	public List<FarkleRoundDTO> getRounds() {
		return rounds;
	}

	public String getUserInvited() {
		return userInvited;
	}

	public Long getUserInvitedTotalScore() {
		return userInvitedTotalScore;
	}

	public Long getUserStartedTotalScore() {
		return userStartedTotalScore;
	}

	public void setRounds(List<FarkleRoundDTO> rounds) {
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
