/*
 * Extends the shared per-player game state with Talnorio fields: each side's last roll and total
 * points, plus the index of the opponent's last roll. These are plain accessors with no checks.
 */
package com.zalvito.fenrevo.dto.dice;

/**
 * Talnorio additions to the shared state; boxed Longs stay null until set, so unboxing an unset value
 * throws NullPointerException.
 */
public class TalnorioGameStateDTO extends BaseGameStateDTO {
	private static final long serialVersionUID = 1L;
	private Long myLastRoll;
	private Long myTotalPoints;
	private Long theirLastRoll;
	/**
	 * Set independently of theirLastRoll, so nothing keeps the roll and its index in step.
	 */
	private Long theirLastRollIndex;
	private Long theirTotalPoints;
	public Long getMyLastRoll() {
		return myLastRoll;
	}
	public Long getMyTotalPoints() {
		return myTotalPoints;
	}
	public Long getTheirLastRoll() {
		return theirLastRoll;
	}
	public Long getTheirLastRollIndex() {
		return theirLastRollIndex;
	}
	public Long getTheirTotalPoints() {
		return theirTotalPoints;
	}
	public void setMyLastRoll(Long myLastRoll) {
		this.myLastRoll = myLastRoll;
	}
	public void setMyTotalPoints(Long myTotalPoints) {
		this.myTotalPoints = myTotalPoints;
	}
	public void setTheirLastRoll(Long theirLastRoll) {
		this.theirLastRoll = theirLastRoll;
	}
	public void setTheirLastRollIndex(Long theirLastRollIndex) {
		this.theirLastRollIndex = theirLastRollIndex;
	}
	public void setTheirTotalPoints(Long theirTotalPoints) {
		this.theirTotalPoints = theirTotalPoints;
	}
}
