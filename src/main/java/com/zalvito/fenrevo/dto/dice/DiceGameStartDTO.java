/*
 * Carries the data for starting a dice game between two users. It is filled either field by field
 * through the setters or in one step from a Game by the second constructor. Every field is a
 * wrapper type, so any value that is never set stays null rather than defaulting to zero or false.
 * The Game constructor reads the starting side's roll, score, device and dice settings plus the
 * invited user's IDs, and fills every field except language.
 */
package com.zalvito.fenrevo.dto.dice;

import com.zalvito.fenrevo.data.model.Game;

import java.io.Serializable;

public class DiceGameStartDTO implements Serializable
{
    private Boolean bonusGame;
    private String country;
    private String deviceID;
    private String diceType;
    private String gameKind;
    /**
     * The Game constructor never sets this, so it stays null unless setLanguage is called
     * afterwards.
     */
    private String language;
    private Long numBonusRollAwarded;
    private Long numBonusRolls;
    private Long roll;
    private String rollDetail;
    private Long score;
    private Long userInvited;
    private String userInvitedFacebookID;
    private Long userStarted;
    private Boolean friends;

    /**
     * Leaves all fifteen fields null. Callers fill them through the setters, which store values as
     * given with no checks.
     */
    public DiceGameStartDTO(){}

    public Boolean getBonusGame() {
        return bonusGame;
    }

    public String getCountry() {
        return country;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getDiceType() {
        return diceType;
    }

    public String getGameKind() {
        return gameKind;
    }

    public String getLanguage() {
        return language;
    }

    public Long getNumBonusRollAwarded() {
        return numBonusRollAwarded;
    }

    public Long getNumBonusRolls() {
        return numBonusRolls;
    }

    public Long getRoll() {
        return roll;
    }

    public String getRollDetail() {
        return rollDetail;
    }

    public Long getScore() {
        return score;
    }

    public Long getUserInvited() {
        return userInvited;
    }

    public String getUserInvitedFacebookID() {
        return userInvitedFacebookID;
    }

    public Long getUserStarted() {
        return userStarted;
    }

    /**
     * Returns the Boolean wrapper as stored, so it can be null. Unboxing it in a condition without
     * a null check throws NullPointerException.
     */
    public Boolean isFriends() {
        return friends;
    }

    public void setBonusGame(Boolean bonusGame) {
        this.bonusGame = bonusGame;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setDiceType(String diceType) {
        this.diceType = diceType;
    }

    public void setFriends(Boolean friends) {
        this.friends = friends;
    }

    public void setGameKind(String gameKind) {
        this.gameKind = gameKind;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setNumBonusRollAwarded(Long numBonusRollAwarded) {
        this.numBonusRollAwarded = numBonusRollAwarded;
    }

    public void setNumBonusRolls(Long numBonusRolls) {
        this.numBonusRolls = numBonusRolls;
    }

    public void setRoll(Long roll) {
        this.roll = roll;
    }

    public void setRollDetail(String rollDetail) {
        this.rollDetail = rollDetail;
    }

    public void setScore(Long score) {
        this.score = score;
    }

    public void setUserInvited(Long userInvited) {
        this.userInvited = userInvited;
    }

    public void setUserInvitedFacebookID(String userInvitedFacebookID) {
        this.userInvitedFacebookID = userInvitedFacebookID;
    }

    public void setUserStarted(Long userStarted) {
        this.userStarted = userStarted;
    }

    /**
     * Copies fourteen fields straight from the Game's fields. score comes from myTotalScore, the
     * running total, not a per-round value. userInvited and userInvitedFacebookID come from the
     * Game's their-prefixed fields, while userStarted, roll, score, deviceID, country, rollDetail,
     * numBonusRolls and diceType come from its my-prefixed fields. A null inGame throws
     * NullPointerException on the first read.
     */
    public DiceGameStartDTO(Game inGame)
    {
        roll = inGame.myRoll;
        score = inGame.myTotalScore;
        deviceID = inGame.myDeviceID;
        userInvited = inGame.theirUserID;
        userStarted = inGame.myUserID;
        country = inGame.myCountry;
        rollDetail = inGame.myRollDetail;
        gameKind = inGame.gameKind;
        friends = inGame.friends;
        numBonusRolls = inGame.myBonusRolls;
        diceType = inGame.myDiceType;
        bonusGame = inGame.bonusGame;
        userInvitedFacebookID = inGame.theirFacebookID;
        numBonusRollAwarded = inGame.numBonusRollAwarded;

    }

}
