/*
 * Builds one display row for a Yatzy scorecard list, tagged with an int listItemType. Each of the
 * three constructors fills a different part: one sets only the type, one copies both players'
 * section totals and bonuses from a YatzyGameDTO, and one copies a single row's two scores from a
 * YatzyGameStateDTO plus a score item type. Fields a constructor skips keep their defaults, which
 * are 0 for the ints, null for the Longs and false for the flags. Code that reads a row must
 * therefore know which kind of row it is.
 */
package com.zalvito.fenrevo.dto.dice;

public class YatzyGameItemDTO {
	
	// Upper Section
	private int														userStartedUpperBonus		= 0;
	private int														userInvitedUpperBonus		= 0;
	private int														userStartedUpperScoreTotal	= 0;
	private int														userInvitedUpperScoreTotal	= 0;
	
	// Lower Section
	private int														userStartedLowerScoreTotal	= 0;
	private int														userInvitedLowerScoreTotal	= 0;
	
	/**
	 * Both scores are null until the state-row constructor copies them in, and they stay null
	 * there as well if the source score was unset.
	 */
	private Long													userStartedScore;
	private Long													userInvitedScore;
	/**
	 * Stored as Long while that constructor takes an int; the cast widens the value, so 7 becomes
	 * 7L.
	 */
	private Long													scoreItemType;
	
	/**
	 * This is the only field that every constructor sets.
	 */
	private int														listItemType;
	
	/**
	 * Both flags default to false, and no constructor sets them, so only their setters change
	 * them.
	 */
	private boolean												enableAll;
	private boolean												enabled;
	
	public YatzyGameItemDTO(int listItemType) {
		this.listItemType = listItemType;
	}
	
	/**
	 * Copies the six section totals and bonuses but not the row scores or scoreItemType, which
	 * stay null. A null game throws NullPointerException.
	 */
	public YatzyGameItemDTO(YatzyGameDTO yatzy_game, int listItemType) {
		this.userStartedLowerScoreTotal = yatzy_game.getUserStartedLowerScoreTotal();
		this.userStartedUpperBonus = yatzy_game.getUserStartedUpperBonus();
		this.userStartedUpperScoreTotal = yatzy_game.getUserStartedUpperScoreTotal();
		
		this.userInvitedLowerScoreTotal = yatzy_game.getUserInvitedLowerScoreTotal();
		this.userInvitedUpperBonus = yatzy_game.getUserInvitedUpperBonus();
		this.userInvitedUpperScoreTotal = yatzy_game.getUserInvitedUpperScoreTotal();
		
		this.listItemType = listItemType;
	}
	
	public int getListItemType() {
		return this.listItemType;
	}
	
	public Long getScoreItemType() {
		return this.scoreItemType;
	}
	
	public int getUserInvitedLowerScoreTotal() {
		return this.userInvitedLowerScoreTotal;
	}
	
	public Long getUserInvitedScore() {
		return this.userInvitedScore;
	}
	
	public int getUserInvitedUpperBonus() {
		return this.userInvitedUpperBonus;
	}
	
	public int getUserInvitedUpperScoreTotal() {
		return this.userInvitedUpperScoreTotal;
	}
	
	public int getUserStartedLowerScoreTotal() {
		return this.userStartedLowerScoreTotal;
	}
	
	public Long getUserStartedScore() {
		return this.userStartedScore;
	}
	
	public int getUserStartedUpperBonus() {
		return this.userStartedUpperBonus;
	}
	
	public int getUserStartedUpperScoreTotal() {
		return this.userStartedUpperScoreTotal;
	}
	
	public boolean isEnableAll() {
		return this.enableAll;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public void setEnableAll(boolean enableAll) {
		this.enableAll = enableAll;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void setListItemType(int listItemType) {
		this.listItemType = listItemType;
	}
	
	public void setScoreItemType(Long scoreItemType) {
		this.scoreItemType = scoreItemType;
	}
	
	public void setUserInvitedLowerScoreTotal(int userInvitedLowerScoreTotal) {
		this.userInvitedLowerScoreTotal = userInvitedLowerScoreTotal;
	}
	
	public void setUserInvitedScore(Long userInvitedScore) {
		this.userInvitedScore = userInvitedScore;
	}
	
	public void setUserInvitedUpperBonus(int userInvitedUpperBonus) {
		this.userInvitedUpperBonus = userInvitedUpperBonus;
	}
	
	public void setUserInvitedUpperScoreTotal(int userInvitedUpperScoreTotal) {
		this.userInvitedUpperScoreTotal = userInvitedUpperScoreTotal;
	}
	
	public void setUserStartedLowerScoreTotal(int userStartedLowerScoreTotal) {
		this.userStartedLowerScoreTotal = userStartedLowerScoreTotal;
	}
	
	public void setUserStartedScore(Long userStartedScore) {
		this.userStartedScore = userStartedScore;
	}
	
	public void setUserStartedUpperBonus(int userStartedUpperBonus) {
		this.userStartedUpperBonus = userStartedUpperBonus;
	}
	
	public void setUserStartedUpperScoreTotal(int userStartedUpperScoreTotal) {
		this.userStartedUpperScoreTotal = userStartedUpperScoreTotal;
	}
	
	/**
	 * Copies the row's two score references as they are, nulls included, then widens scoreItemType
	 * to long. None of the section totals are set on this kind of row.
	 */
	public YatzyGameItemDTO(YatzyGameStateDTO yatzy_holder, int listItemType, int scoreItemType) {
		this.userStartedScore = yatzy_holder.getUserStartedScore();
		this.userInvitedScore = yatzy_holder.getUserInvitedScore();
		this.setScoreItemType((long) scoreItemType);
		this.listItemType = listItemType;
	}
	
}
