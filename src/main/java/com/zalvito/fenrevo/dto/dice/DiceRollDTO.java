/*
 * Carries the result of one dice roll, built either through setters or in one step from a Game. It
 * records the round number, and its score is the last round's score rather than the running total.
 * It leaves out both users' IDs and every game setting except dice type.
 */
package com.zalvito.fenrevo.dto.dice;

import com.zalvito.fenrevo.data.model.Game;

import java.io.Serializable;

public class DiceRollDTO implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String deviceID;
    private String diceType;
    private Long numBonusRollAwarded;
    private Long numBonusRolls;
    private Long roll;
    private String rollDetail;
    private Long round;
    private Long score;

    /**
     * All eight fields start null, and the setters store any value without validation.
     */
    public DiceRollDTO()
    {
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getDiceType() {
        return diceType;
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

    public Long getRound() {
        return round;
    }

    public Long getScore() {
        return score;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setDiceType(String diceType) {
        this.diceType = diceType;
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

    public void setRound(Long round) {
        this.round = round;
    }

    public void setScore(Long score) {
        this.score = score;
    }

    /**
     * Copies eight fields from the Game. round comes from roundCount, and score comes from
     * myLastRoundScore rather than from myTotalScore as the game-start object uses. A null inGame
     * throws NullPointerException.
     */
    public DiceRollDTO(Game inGame)
    {
        roll = inGame.myRoll;
        round = inGame.roundCount;
        score = inGame.myLastRoundScore;
        deviceID = inGame.myDeviceID;
        rollDetail = inGame.myRollDetail;
        numBonusRolls = inGame.myBonusRolls;
        diceType = inGame.myDiceType;
        numBonusRollAwarded = inGame.numBonusRollAwarded;

    }

}
