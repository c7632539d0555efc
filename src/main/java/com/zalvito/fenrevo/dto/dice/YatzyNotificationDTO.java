/*
 * Adds each side's last roll value, as nullable Longs, to the inherited base game state.
 */
package com.zalvito.fenrevo.dto.dice;

public class YatzyNotificationDTO extends BaseGameStateDTO {
	
	private static final long	serialVersionUID	= 1L;
	
	/**
	 * Both start null until set, so readers must check before unboxing.
	 */
	private Long					myLastRoll;
	private Long					theirLastRoll;
	
	public Long getMyLastRoll() {
		return this.myLastRoll;
	}
	
	public Long getTheirLastRoll() {
		return this.theirLastRoll;
	}
	
	public void setMyLastRoll(Long myLastRoll) {
		this.myLastRoll = myLastRoll;
	}
	
	public void setTheirLastRoll(Long theirLastRoll) {
		this.theirLastRoll = theirLastRoll;
	}
	
}
