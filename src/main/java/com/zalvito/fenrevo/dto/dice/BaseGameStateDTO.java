/*
 * Holds one player's view of a game as a serializable snapshot. Fields starting with "my" and
 * "their" describe the two sides, and the rest (status, round count, chat count, last play date,
 * bonus flag) are shared by both. Every member is a plain getter or setter with no checks or
 * derived values, so nothing keeps fields such as myTurn, roundCount and the scores consistent
 * with one another. Primitive fields read as 0 or false until set, while boxed fields read as
 * null.
 */
package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;

/***
 * For all games, both players' states (with some fields N/A for certain subtypes of this) 
 *
 */
public class BaseGameStateDTO implements Serializable {
	/**
	 * Java serialization compares this value when reading, so changing it makes streams written
	 * with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed, so it has three states: null when never set, true, or false. Unboxing it while null
	 * throws NullPointerException.
	 */
	private Boolean bonusGame;
	/**
	 * Primitive, so it reads 0 rather than null when never set, unlike the boxed counters around
	 * it.
	 */
	private long chatCount;
	private String gameID;
	private String gameStatus;
	/**
	 * Kept as a String, and no date format is checked here; whoever sets it decides the format.
	 */
	private String lastPlayDate;
	private Long myBonusRolls;
	private String myDeviceID;
	private Long myTotalScore;
	private Long nextScoringRound;
	/**
	 * Defaults to false, so a freshly built state says it is not this player's turn until
	 * setMyTurn(true) is called.
	 */
	private boolean myTurn;
	private Long roundCount;
	private Long myLastRollScore;//my last roll
	private Long theirBonusRolls;
	private String theirDeviceID;
	private Long theirLastRollScore;//their last roll
	private String theirDiceType;
	private String theirRollDetail;
	private Long theirTotalScore;
	/**
	 * Protected rather than private, so subclasses can read these directly as well as through the
	 * getters; both default to 0.
	 */
	protected long userStarted;
	protected long userInvited;
	public Boolean getBonusGame() {
		return bonusGame;
	}
	public long getChatCount() {
		return chatCount;
	}
	public String getGameID() {
		return gameID;
	}
	public String getGameStatus() {
		return gameStatus;
	}
	public String getLastPlayDate() {
		return lastPlayDate;
	}
	public Long getMyBonusRolls() {
		return myBonusRolls;
	}
	public String getMyDeviceID() {
		return myDeviceID;
	}
	public Long getMyLastRollScore() {
		return myLastRollScore;
	}
	public Long getMyTotalScore() {
		return myTotalScore;
	}
	public Long getNextScoringRound() {
		return nextScoringRound;
	}
	public Long getRoundCount() {
		return roundCount;
	}
	public Long getTheirBonusRolls() {
		return theirBonusRolls;
	}
	public String getTheirDeviceID() {
		return theirDeviceID;
	}
	public String getTheirDiceType() {
		return theirDiceType;
	}
	public Long getTheirLastRollScore() {
		return theirLastRollScore;
	}
	public String getTheirRollDetail() {
		return theirRollDetail;
	}
	public Long getTheirTotalScore() {
		return theirTotalScore;
	}
	public long getUserInvited() {
		return userInvited;
	}
	public long getUserStarted() {
		return userStarted;
	}
	/**
	 * Uses the "is" prefix that JavaBeans allows for primitive booleans, so introspection still
	 * exposes a property named myTurn.
	 */
	public boolean isMyTurn() {
		return myTurn;
	}
	public void setBonusGame(Boolean bonusGame) {
		this.bonusGame = bonusGame;
	}
	public void setChatCount(long chatCount) {
		this.chatCount = chatCount;
	}
	public void setGameID(String gameID) {
		this.gameID = gameID;
	}
	public void setGameStatus(String gameStatus) {
		this.gameStatus = gameStatus;
	}
	public void setLastPlayDate(String lastPlayDate) {
		this.lastPlayDate = lastPlayDate;
	}
	public void setMyBonusRolls(Long myBonusRolls) {
		this.myBonusRolls = myBonusRolls;
	}
	public void setMyDeviceID(String myDeviceID) {
		this.myDeviceID = myDeviceID;
	}
	public void setMyLastRollScore(Long myLastRollScore) {
		this.myLastRollScore = myLastRollScore;
	}
	public void setMyTotalScore(Long myTotalScore) {
		this.myTotalScore = myTotalScore;
	}
	public void setMyTurn(boolean myTurn) {
		this.myTurn = myTurn;
	}
	public void setNextScoringRound(Long nextScoringRound) {
		this.nextScoringRound = nextScoringRound;
	}
	public void setRoundCount(Long roundCount) {
		this.roundCount = roundCount;
	}
	public void setTheirBonusRolls(Long theirBonusRolls) {
		this.theirBonusRolls = theirBonusRolls;
	}
	public void setTheirDeviceID(String theirDeviceID) {
		this.theirDeviceID = theirDeviceID;
	}
	public void setTheirDiceType(String theirDiceType) {
		this.theirDiceType = theirDiceType;
	}
	public void setTheirLastRollScore(Long theirLastRollScore) {
		this.theirLastRollScore = theirLastRollScore;
	}
	public void setTheirRollDetail(String theirRollDetail) {
		this.theirRollDetail = theirRollDetail;
	}
	public void setTheirTotalScore(Long theirTotalScore) {
		this.theirTotalScore = theirTotalScore;
	}
	public void setUserInvited(long userInvited) {
		this.userInvited = userInvited;
	}
	public void setUserStarted(long userStarted) {
		this.userStarted = userStarted;
	}
}
