/*
 * Holds one tournament's settings, dates, entry counts, scoring thresholds and payouts as a
 * serializable bean with getters and setters and no other logic. With no constructor declared, the
 * implicit no-argument one leaves every field null until a setter runs. All numbers use Long and
 * all flags use Boolean, so any field may be absent. The fixed serialVersionUID lets objects
 * serialized before a field was added still deserialize, with that field left null.
 */
package com.zalvito.fenrevo.dto;

import java.io.Serializable;

public class TournamentDTO implements Serializable {

	/**
	 * Serial Version Unique Identifier.
	 */
	private static final long serialVersionUID = 1L;
	
	private Boolean bonusGame;
	
	/**
	 * Dates are kept as raw strings; nothing here parses or compares createDate, startDate or
	 * finishDate, so their format is whatever the setter received.
	 */
	private String createDate;
	
	private Long currentWinningScore;
	
	private String description;
	
	/**
	 * No unit is attached to duration here; the value is stored exactly as given.
	 */
	private Long duration;
	
	private Long entryFee;
	
	private String finishDate;
	
	private String gameKind;
	
	private Long honorableMentionPayOut;
	
	private Boolean isTournamentOver;
	
	private String language;
	
	/**
	 * Nothing ties numEntries or myNumEntries to maxEntries, so a count above the limit is stored
	 * without complaint.
	 */
	private Long maxEntries;
	
	/**
	 * The two minimum scores and currentWinningScore are independent fields; no ordering between
	 * them is checked.
	 */
	private Long minHonorableMentionScore;
	
	private Long minWinnersCircleScore;
	
	private Long myNumEntries;
	
	private String name;
	
	private Long numEntries;
	
	/**
	 * The counts of winners, winners' circle places and honorable mentions sit beside their
	 * payouts, but no total is computed from them here.
	 */
	private Long numberHonorableMention;
	
	private Long numberOfRounds;
	
	private Long numberOfWinners;
	
	private Long numberWinnersCircle;
	
	private String startDate;
	
	private Long tournamentID;
	
	private Long winnerPayOut;
	
	private Long winnersCirclePayOut;

	/**
	 * Every getter returns the wrapper object itself, so assigning a null one to a primitive long
	 * or boolean throws NullPointerException.
	 */
	public Boolean getBonusGame() {
		return bonusGame;
	}

	public String getCreateDate() {
		return createDate;
	}

	public Long getCurrentWinningScore() {
		return currentWinningScore;
	}

	public String getDescription() {
		return description;
	}

	public Long getDuration() {
		return duration;
	}

	public Long getEntryFee() {
		return entryFee;
	}

	public String getFinishDate() {
		return finishDate;
	}

	public String getGameKind() {
		return gameKind;
	}

	public Long getHonorableMentionPayOut() {
		return honorableMentionPayOut;
	}

	public Boolean getIsTournamentOver() {
		return isTournamentOver;
	}

	public String getLanguage() {
		return language;
	}

	public Long getMaxEntries() {
		return maxEntries;
	}

	public Long getMinHonorableMentionScore() {
		return minHonorableMentionScore;
	}

	public Long getMinWinnersCircleScore() {
		return minWinnersCircleScore;
	}

	public Long getMyNumEntries() {
		return myNumEntries;
	}

	public String getName() {
		return name;
	}

	public Long getNumEntries() {
		return numEntries;
	}

	public Long getNumberHonorableMention() {
		return numberHonorableMention;
	}

	public Long getNumberOfRounds() {
		return numberOfRounds;
	}

	public Long getNumberOfWinners() {
		return numberOfWinners;
	}

	public Long getNumberWinnersCircle() {
		return numberWinnersCircle;
	}

	public String getStartDate() {
		return startDate;
	}

	/**
	 * tournamentID is a Long, so compare two of them with equals rather than ==, which checks
	 * object identity once values leave the cached range of -128 to 127.
	 */
	public Long getTournamentID() {
		return tournamentID;
	}

	public Long getWinnerPayOut() {
		return winnerPayOut;
	}

	public Long getWinnersCirclePayOut() {
		return winnersCirclePayOut;
	}

	public void setBonusGame(Boolean bonusGame) {
		this.bonusGame = bonusGame;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setCurrentWinningScore(Long currentWinningScore) {
		this.currentWinningScore = currentWinningScore;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public void setEntryFee(Long entryFee) {
		this.entryFee = entryFee;
	}

	public void setFinishDate(String finishDate) {
		this.finishDate = finishDate;
	}

	public void setGameKind(String gameKind) {
		this.gameKind = gameKind;
	}

	public void setHonorableMentionPayOut(Long honorableMentionPayOut) {
		this.honorableMentionPayOut = honorableMentionPayOut;
	}

	public void setIsTournamentOver(Boolean isTournamentOver) {
		this.isTournamentOver = isTournamentOver;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setMaxEntries(Long maxEntries) {
		this.maxEntries = maxEntries;
	}

	public void setMinHonorableMentionScore(Long minHonorableMentionScore) {
		this.minHonorableMentionScore = minHonorableMentionScore;
	}

	public void setMinWinnersCircleScore(Long minWinnersCircleScore) {
		this.minWinnersCircleScore = minWinnersCircleScore;
	}

	public void setMyNumEntries(Long myNumEntries) {
		this.myNumEntries = myNumEntries;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumEntries(Long numEntries) {
		this.numEntries = numEntries;
	}

	public void setNumberHonorableMention(Long numberHonorableMention) {
		this.numberHonorableMention = numberHonorableMention;
	}

	public void setNumberOfRounds(Long numberOfRounds) {
		this.numberOfRounds = numberOfRounds;
	}

	public void setNumberOfWinners(Long numberOfWinners) {
		this.numberOfWinners = numberOfWinners;
	}

	public void setNumberWinnersCircle(Long numberWinnersCircle) {
		this.numberWinnersCircle = numberWinnersCircle;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setTournamentID(Long tournamentID) {
		this.tournamentID = tournamentID;
	}

	public void setWinnerPayOut(Long winnerPayOut) {
		this.winnerPayOut = winnerPayOut;
	}

	public void setWinnersCirclePayOut(Long winnersCirclePayOut) {
		this.winnersCirclePayOut = winnersCirclePayOut;
	}

}
