/*
 * Carries the outcome of one game played against the computer: the computer user, win and tie
 * flags, the game kind, both scores, the user ID and the device type. The copy constructor takes
 * its values straight from the public fields of a ComputerPlay model. It does not copy userID or
 * deviceType, which stay null until their setters are called. The no-arg constructor leaves every
 * field at its Java default.
 */
package com.zalvito.fenrevo.dto.dice;

import com.zalvito.fenrevo.data.model.ComputerPlay;

import java.io.Serializable;

public class ComputerPlayDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String deviceType;
	private Long userID;
	private String computerUserID;
	private boolean computerWinner;
	private boolean tie;
	private String gameKind;
	public boolean getComputerWinner() {
		return computerWinner;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public String getGameKind() {
		return gameKind;
	}
	public long getComputerScore() {
		return computerScore;
	}
	public String getComputerUserID() {
		return computerUserID;
	}
	public boolean getTie() {
		return tie;
	}
	public Long getUserID() {
		return userID;
	}
	public long getUserScore() {
		return userScore;
	}
	public void setComputerScore(long computerScore) {
		this.computerScore = computerScore;
	}
	public void setComputerUserID(String computerUserID) {
		this.computerUserID = computerUserID;
	}
	public void setComputerWinner(boolean computerWinner) {
		this.computerWinner = computerWinner;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public void setGameKind(String gameKind) {
		this.gameKind = gameKind;
	}
	public void setTie(boolean tie) {
		this.tie = tie;
	}
	public void setUserID(Long userID) {
		this.userID = userID;
	}
	public void setUserScore(long userScore) {
		this.userScore = userScore;
	}
	/**
	 * Declared after the accessors; where a field is declared in the class body does not change
	 * its behaviour.
	 */
	private long computerScore;
	private long userScore;
	public ComputerPlayDTO(){
	}
	/**
	 * A null play throws NullPointerException at the first field read. Only six fields are copied
	 * here, so callers must set userID and deviceType separately.
	 */
	public ComputerPlayDTO(ComputerPlay play) {
		this.computerUserID = play.computerUserID;
		this.computerWinner = play.computerWinner;
		this.tie = play.tie;
		this.gameKind = play.gameKind;
		this.computerScore = play.computerScore;
		this.userScore = play.userScore;
	}
}
