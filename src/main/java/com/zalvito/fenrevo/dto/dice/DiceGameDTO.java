/*
 * Holds one dice game between the local player ("my" fields) and an opponent ("their" fields),
 * plus chat, nudge, bonus-roll and tournament details, all filled through setters.
 * toContentValues() then turns that state into one ContentValues row keyed by the FenreVoContract
 * game column names. On the way it parses gameID to a long and the date strings through
 * DateParser, may rewrite status, and puts 0 for missing chat and nudge dates. It also adds
 * local-only columns with fixed starting values. gameID, lastPlayDate, createDate and status must
 * be set before toContentValues() is called, because it reads them without null checks.
 */
package com.zalvito.fenrevo.dto.dice;

import android.content.ContentValues;

import com.zalvito.fenrevo.data.provider.FenreVoContract;
import app.dice.helpers.DateParser;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

public class DiceGameDTO implements Serializable {

    /**
     * Fixed at 1, so Java serialization keeps accepting previously written forms of this class
     * after compatible field changes instead of computing a new identifier from the class shape.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Boxed fields such as this one stay null until their setter runs, and toContentValues() puts
     * that null into the row as is.
     */
    private Boolean bonusGame;
    private Long    chatCount;
    private String  createDate;
    private Boolean friends;
    private String  gameDetails;
    /**
     * Kept as text here, but toContentValues() parses it with Long.parseLong, so it must hold only
     * a decimal long such as "12345".
     */
    private String  gameID;
    private String  gameKind;
    private String  lastPlayDate;
    /**
     * Primitive, so it defaults to false when never set. It also decides whether toContentValues()
     * rewrites a "FINISHED_REVIEW" status.
     */
    private boolean myTurn;
    private Long    myBonusRolls;
    private String  myCountry;
    private String  myDeviceID;
    private String  myFacebookID;
    private String  myFacebookUser;
    private Long    myLastRoundScore;
    private Long    myRoll;
    private String  myRollDetail;
    private Long    myTotalPoints;
    private Long    myTotalScore;
    private Long    myUserID;
    private String  myUsername;
    /**
     * Primitive long, so the ROUND_COUNT column always gets a number: 0 if the setter was never
     * called.
     */
    private long    roundCount;
    private String  status;
    private Long    theirBonusRolls;
    private String  theirCountry;
    private String  theirDeviceID;
    private String  theirDiceType;
    private String  theirFacebookID;
    private String  theirFacebookUser;
    /**
     * May be null; toContentValues() then writes 0 for THEIR_LAST_CHAT_DATE instead of parsing it.
     */
    private String  theirLastChatDate;
    /**
     * May be null; toContentValues() then writes 0 for LAST_NUDGE_DATE.
     */
    private String  theirLastNudgeDate;
    private Long    theirLastRoundScore;
    /**
     * Primitive double, so THEIR_RANKING_NUMBER is 0.0 rather than null when the setter never ran.
     */
    private double  theirRankingNumber;
    private Long    theirRoll;
    private String  theirRollDetail;
    private Long    theirRollIndex;
    private Long    theirTotalPoints;
    private Long    theirTotalScore;
    private Long    theirUserID;
    private String  theirUsername;
    private Long    tournamentID;
    private String  tournamentName;
    private Long    tournamentRoundCount;

    public Boolean getBonusGame() {
        return bonusGame;
    }

    public Long getChatCount() {
        return chatCount;
    }

    public String getCreateDate() {
        return createDate;
    }

    /**
     * Reads the same field as isFriends(), so both accessors always agree.
     */
    public Boolean getFriends() {
        return friends;
    }

    public String getGameDetails() {
        return gameDetails;
    }

    public String getGameID() {
        return gameID;
    }

    public String getGameKind() {
        return gameKind;
    }

    public String getLastPlayDate() {
        return lastPlayDate;
    }

    public Long getMyBonusRolls() {
        return myBonusRolls;
    }

    public String getMyCountry() {
        return myCountry;
    }

    public String getMyDeviceID() {
        return myDeviceID;
    }

    public String getMyFacebookID() {
        return myFacebookID;
    }

    public String getMyFacebookUser() {
        return myFacebookUser;
    }

    public Long getMyLastRoundScore() {
        return myLastRoundScore;
    }

    public Long getMyRoll() {
        return myRoll;
    }

    public String getMyRollDetail() {
        return myRollDetail;
    }

    public Long getMyTotalPoints() {
        return myTotalPoints;
    }

    public Long getMyTotalScore() {
        return myTotalScore;
    }

    public Long getMyUserID() {
        return myUserID;
    }

    public String getMyUsername() {
        return myUsername;
    }

    public long getRoundCount() {
        return roundCount;
    }

    public String getStatus() {
        return status;
    }

    public Long getTheirBonusRolls() {
        return theirBonusRolls;
    }

    public String getTheirCountry() {
        return theirCountry;
    }

    public String getTheirDeviceID() {
        return theirDeviceID;
    }

    public String getTheirDiceType() {
        return theirDiceType;
    }

    public String getTheirFacebookID() {
        return theirFacebookID;
    }

    public String getTheirFacebookUser() {
        return theirFacebookUser;
    }

    public String getTheirLastChatDate() {
        return theirLastChatDate;
    }

    public String getTheirLastNudgeDate() {
        return theirLastNudgeDate;
    }

    public Long getTheirLastRoundScore() {
        return theirLastRoundScore;
    }

    public double getTheirRankingNumber() {
        return theirRankingNumber;
    }

    public Long getTheirRoll() {
        return theirRoll;
    }

    public String getTheirRollDetail() {
        return theirRollDetail;
    }

    public Long getTheirRollIndex() {
        return theirRollIndex;
    }

    public Long getTheirTotalPoints() {
        return theirTotalPoints;
    }

    public Long getTheirTotalScore() {
        return theirTotalScore;
    }

    public Long getTheirUserID() {
        return theirUserID;
    }

    public String getTheirUsername() {
        return theirUsername;
    }

    public Long getTournamentID() {
        return tournamentID;
    }

    public String getTournamentName() {
        return tournamentName;
    }

    public Long getTournamentRoundCount() {
        return tournamentRoundCount;
    }

    public Boolean isFriends() {
        return friends;
    }

    public boolean isMyTurn() {
        return myTurn;
    }

    public void setBonusGame(Boolean bonusGame) {
        this.bonusGame = bonusGame;
    }

    public void setChatCount(Long chatCount) {
        this.chatCount = chatCount;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setFriends(Boolean friends) {
        this.friends = friends;
    }

    public void setGameDetails(String gameDetails) {
        this.gameDetails = gameDetails;
    }

    public void setGameID(String gameID) {
        this.gameID = gameID;
    }

    public void setGameKind(String gameKind) {
        this.gameKind = gameKind;
    }

    public void setLastPlayDate(String lastPlayDate) {
        this.lastPlayDate = lastPlayDate;
    }

    /**
     * Turns a null count into 0L, so after this call the field is never null. It stays null only
     * if the setter is never called, and toContentValues() then writes null for MY_BONUS_ROLLS.
     */
    public void setMyBonusRolls(Long myBonusRolls) {
        if (myBonusRolls == null) {
            this.myBonusRolls = 0L;
        } else {
            this.myBonusRolls = myBonusRolls;
        }
    }

    public void setMyCountry(String myCountry) {
        this.myCountry = myCountry;
    }

    public void setMyDeviceID(String myDeviceID) {
        this.myDeviceID = myDeviceID;
    }

    public void setMyFacebookID(String myFacebookID) {
        this.myFacebookID = myFacebookID;
    }

    public void setMyFacebookUser(String myFacebookUser) {
        this.myFacebookUser = myFacebookUser;
    }

    public void setMyLastRoundScore(Long myLastRoundScore) {
        this.myLastRoundScore = myLastRoundScore;
    }

    public void setMyRoll(Long myRoll) {
        this.myRoll = myRoll;
    }

    public void setMyRollDetail(String myRollDetail) {
        this.myRollDetail = myRollDetail;
    }

    public void setMyTotalPoints(Long myTotalPoints) {
        this.myTotalPoints = myTotalPoints;
    }

    public void setMyTotalScore(Long myTotalScore) {
        this.myTotalScore = myTotalScore;
    }

    public void setMyTurn(boolean myTurn) {
        this.myTurn = myTurn;
    }

    public void setMyUserID(Long myUserID) {
        this.myUserID = myUserID;
    }

    public void setMyUsername(String myUsername) {
        this.myUsername = myUsername;
    }

    public void setRoundCount(long roundCount) {
        this.roundCount = roundCount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Same null-to-zero rule as setMyBonusRolls: setTheirBonusRolls(null) stores 0L, and
     * setTheirBonusRolls(3L) stores 3L.
     */
    public void setTheirBonusRolls(Long bonusRolls) {
        if (bonusRolls == null) {
            theirBonusRolls = 0L;
        } else {
            theirBonusRolls = bonusRolls;
        }
    }

    public void setTheirCountry(String theirCountry) {
        this.theirCountry = theirCountry;
    }

    public void setTheirDeviceID(String theirDeviceID) {
        this.theirDeviceID = theirDeviceID;
    }

    public void setTheirDiceType(String theirDiceType) {
        this.theirDiceType = theirDiceType;
    }

    public void setTheirFacebookID(String theirFacebookID) {
        this.theirFacebookID = theirFacebookID;
    }

    public void setTheirFacebookUser(String theirFacebookUser) {
        this.theirFacebookUser = theirFacebookUser;
    }

    public void setTheirLastChatDate(String theirLastChatDate) {
        this.theirLastChatDate = theirLastChatDate;
    }

    public void setTheirLastNudgeDate(String theirLastNudgeDate) {
        this.theirLastNudgeDate = theirLastNudgeDate;
    }

    public void setTheirLastRoundScore(Long theirLastRoundScore) {
        this.theirLastRoundScore = theirLastRoundScore;
    }

    public void setTheirRankingNumber(double theirRankingNumber) {
        this.theirRankingNumber = theirRankingNumber;
    }

    public void setTheirRoll(Long theirRoll) {
        this.theirRoll = theirRoll;
    }

    public void setTheirRollDetail(String theirRollDetail) {
        this.theirRollDetail = theirRollDetail;
    }

    public void setTheirRollIndex(Long theirRollIndex) {
        this.theirRollIndex = theirRollIndex;
    }

    public void setTheirTotalPoints(Long theirTotalPoints) {
        this.theirTotalPoints = theirTotalPoints;
    }

    public void setTheirTotalScore(Long theirTotalScore) {
        this.theirTotalScore = theirTotalScore;
    }

    public void setTheirUserID(Long theirUserID) {
        this.theirUserID = theirUserID;
    }

    public void setTheirUsername(String theirUsername) {
        this.theirUsername = theirUsername;
    }

    public void setTournamentID(Long tournamentID) {
        this.tournamentID = tournamentID;
    }

    public void setTournamentName(String tournamentName) {
        this.tournamentName = tournamentName;
    }

    public void setTournamentRoundCount(Long tournamentRoundCount) {
        this.tournamentRoundCount = tournamentRoundCount;
    }

    /**
     * Builds a fresh ContentValues with one entry per game column, calling DateParser for the
     * three required dates and for the chat and nudge dates when present. It declares
     * ParseException, so a date string DateParser cannot read ends the call with no row returned.
     * It is not read-only: it can change the status field.
     */
    public ContentValues toContentValues() throws ParseException {
        ContentValues values = new ContentValues();
        // Long.parseLong("12345") gives 12345L. A non-numeric or null gameID throws
        // NumberFormatException before any later column is added.
        values.put(FenreVoContract.GameTable.GameColumn.GAME_ID.getName(), Long.parseLong(gameID));
        // lastPlayDate is parsed without a null check and stored as the numeric getTime() value.
        // That is the same scale as the 0 fallbacks used for the optional dates below.
        values.put(FenreVoContract.GameTable.GameColumn.LAST_PLAY_DATE.getName(), (DateParser.parse(lastPlayDate)).getTime());
        // ContentValues has no primitive boolean overload, so myTurn is boxed to Boolean here.
        values.put(FenreVoContract.GameTable.GameColumn.MY_TURN.getName(), myTurn);
        values.put(FenreVoContract.GameTable.GameColumn.GAME_KIND.getName(), gameKind);
        values.put(FenreVoContract.GameTable.GameColumn.CREATE_DATE.getName(), (DateParser.parse(createDate)).getTime());
        // status must be non-null or equals() throws NullPointerException. With status
        // "FINISHED_REVIEW" and myTurn false, the field itself becomes "FINISHED", so a later
        // getStatus() also returns "FINISHED". With myTurn true it stays "FINISHED_REVIEW".
        if (status.equals("FINISHED_REVIEW") && !myTurn) {
            status = "FINISHED";
        }
        values.put(FenreVoContract.GameTable.GameColumn.STATUS.getName(), status);
        // From here the boxed Long and String fields go straight into the row, so any of them left
        // unset becomes a null column value.
        values.put(FenreVoContract.GameTable.GameColumn.MY_USER_ID.getName(), myUserID);
        values.put(FenreVoContract.GameTable.GameColumn.THEIR_USER_ID.getName(), theirUserID);
        values.put(FenreVoContract.GameTable.GameColumn.MY_USERNAME.getName(), myUsername);
        values.put(FenreVoContract.GameTable.GameColumn.THEIR_USERNAME.getName(), theirUsername);
        values.put(FenreVoContract.GameTable.GameColumn.MY_FACEBOOK_USER.getName(), myFacebookUser);
        values.put(FenreVoContract.GameTable.GameColumn.THEIR_FACEBOOK_USER.getName(), theirFacebookUser);
        values.put(FenreVoContract.GameTable.GameColumn.MY_FACEBOOK_ID.getName(), myFacebookID);
        values.put(FenreVoContract.GameTable.GameColumn.THEIR_FACEBOOK_ID.getName(), theirFacebookID);
        // roundCount and theirRankingNumber are primitives and are boxed to Long and Double for
        // put().
        values.put(FenreVoContract.GameTable.GameColumn.ROUND_COUNT.getName(), roundCount);
        values.put(FenreVoContract.GameTable.GameColumn.THEIR_RANKING_NUMBER.getName(), theirRankingNumber);
        values.put(FenreVoContract.GameTable.GameColumn.THEIR_TOTAL_SCORE.getName(), theirTotalScore);
        values.put(FenreVoContract.GameTable.GameColumn.THEIR_TOTAL_POINTS.getName(), theirTotalPoints);
        values.put(FenreVoContract.GameTable.GameColumn.THEIR_LAST_ROUND_SCORE.getName(), theirLastRoundScore);
        values.put(FenreVoContract.GameTable.GameColumn.MY_COUNTRY.getName(), myCountry);
        values.put(FenreVoContract.GameTable.GameColumn.THEIR_COUNTRY.getName(), theirCountry);
        values.put(FenreVoContract.GameTable.GameColumn.THEIR_ROLL.getName(), theirRoll);
        values.put(FenreVoContract.GameTable.GameColumn.MY_ROLL.getName(), myRoll);
        values.put(FenreVoContract.GameTable.GameColumn.THEIR_ROLL_INDEX.getName(), theirRollIndex);
        values.put(FenreVoContract.GameTable.GameColumn.MY_DEVICE_ID.getName(), myDeviceID);
        values.put(FenreVoContract.GameTable.GameColumn.THEIR_DEVICE_ID.getName(), theirDeviceID);
        values.put(FenreVoContract.GameTable.GameColumn.THEIR_ROLL_DETAIL.getName(), theirRollDetail);
        values.put(FenreVoContract.GameTable.GameColumn.MY_ROLL_DETAIL.getName(), myRollDetail);
        values.put(FenreVoContract.GameTable.GameColumn.MY_LAST_ROUND_SCORE.getName(), myLastRoundScore);
        values.put(FenreVoContract.GameTable.GameColumn.MY_TOTAL_POINTS.getName(), myTotalPoints);
        values.put(FenreVoContract.GameTable.GameColumn.MY_TOTAL_SCORE.getName(), myTotalScore);
        // A null theirLastChatDate falls back to new Date(0).getTime(), which is 0, the same value
        // the nudge date uses below. A non-null value must be parseable or ParseException ends the
        // call.
        long lastChatDate = theirLastChatDate != null ? (DateParser.parse(theirLastChatDate)).getTime() : new Date(0).getTime();
        values.put(FenreVoContract.GameTable.GameColumn.THEIR_LAST_CHAT_DATE.getName(), lastChatDate);
        values.put(FenreVoContract.GameTable.GameColumn.CHAT_COUNT.getName(), chatCount);
        values.put(FenreVoContract.GameTable.GameColumn.FRIENDS.getName(), friends);
        values.put(FenreVoContract.GameTable.GameColumn.GAME_DETIALS.getName(), gameDetails);
        // The bonus-roll columns are null only when their setters were never called, because both
        // setters map null to 0L.
        values.put(FenreVoContract.GameTable.GameColumn.THEIR_BONUS_ROLLS.getName(), theirBonusRolls);
        values.put(FenreVoContract.GameTable.GameColumn.MY_BONUS_ROLLS.getName(), myBonusRolls);
        values.put(FenreVoContract.GameTable.GameColumn.THEIR_DICE_TYPE.getName(), theirDiceType);
        values.put(FenreVoContract.GameTable.GameColumn.BONUS_GAME.getName(), bonusGame);
        values.put(FenreVoContract.GameTable.GameColumn.TOURNAMENT_ID.getName(), tournamentID);
        values.put(FenreVoContract.GameTable.GameColumn.TOURNAMENT_NAME.getName(), tournamentName);
        values.put(FenreVoContract.GameTable.GameColumn.TOURNAMENT_ROUND_COUNT.getName(), tournamentRoundCount);
        // A null nudge date becomes 0. A non-null one goes through DateParser like the other
        // dates.
        long nudgeDate = theirLastNudgeDate != null ? (DateParser.parse(theirLastNudgeDate)).getTime() : 0;
        values.put(FenreVoContract.GameTable.GameColumn.LAST_NUDGE_DATE.getName(), nudgeDate);
        // These local-state columns are not backed by any field. Every row built here starts with
        // LOCAL_SAVE, LOCAL_PLAY and USED_BONUS_ROLL false, NUM_ROLLS 0 and LOCAL_ROLL_STATE
        // empty, whatever the DTO holds.
        values.put(FenreVoContract.GameTable.GameColumn.LOCAL_SAVE.getName(), Boolean.FALSE);
        values.put(FenreVoContract.GameTable.GameColumn.LOCAL_PLAY.getName(), Boolean.FALSE);
        values.put(FenreVoContract.GameTable.GameColumn.USED_BONUS_ROLL.getName(), Boolean.FALSE);
        values.put(FenreVoContract.GameTable.GameColumn.NUM_ROLLS.getName(), 0);
        values.put(FenreVoContract.GameTable.GameColumn.LOCAL_ROLL_STATE.getName(), "");  //default
        return values;
    }
}
