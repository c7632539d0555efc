/*
 * Parcelable game snapshot with more than fifty public fields covering both players, scores,
 * rolls, bonus and tournament data. writeToParcel writes every field in one fixed order, and the
 * private Parcel constructor, reached only through CREATOR, reads them back in exactly that order.
 * Booleans travel as the ints 1 or 0. The default constructor leaves fields at Java defaults for
 * the caller to fill in.
 */
package com.zalvito.fenrevo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model class for Game
 */
public final class Game implements Parcelable {

    /**
     * All fields are public and mutable; until set they hold 0, false or null.
     */
    public long gameID;
    public String gameKind;
    public int viewType;
    public long createDate;
    public long lastPlayDate;
    public boolean myTurn;
    public boolean localSave;
    public boolean localPlay;
    public String localRollState;
    public long numRolls;
    public boolean practiceGame;
    public boolean usedBonusRoll;
    public String status;
    public long myUserID;
    public long theirUserID;
    public String myUsername;
    public String theirUsername;
    public String myFacebookUser;
    public String theirFacebookUser;
    public String myFacebookID;
    public String theirFacebookID;
    public long roundCount;
    /**
     * The only double field; it must stay paired with writeDouble and readDouble, because a long
     * read in its place would misread the eight bytes.
     */
    public double theirRankingNumber;
    public long theirTotalScore;
    public long theirTotalPoints;
    public long myTotalScore;
    public long myTotalPoints;
    public long theirLastRoundScore;
    public String myCountry;
    public String theirCountry;
    public long theirRoll;
    public long myRoll;
    public String myRollDetail;
    public long theirRollIndex;
    public String myDeviceID;
    public String theirDeviceID;
    public String theirRollDetail;
    public long myLastRoundScore;
    public long theirLastChatDate;
    public long chatCount;
    public boolean friends;
    public String gameDetails;
    public long theirBonusRolls;
    public long myBonusRolls;
    public String myDiceType;
    public String theirDiceType;
    public boolean bonusGame;
    public long tournamentID;
    public String tournamentName;
    public long tournamentRoundCount;
    public long lastNudgeDate;
    public long numBonusRollAwarded;

    /**
     * Overridden method for this Parcelable class
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Overridden method for this Parcelable class
     *
     * @param dest  Parcel passed to method
     * @param flags flag passed to method
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format: each call must match the read at the same
        // position in the Parcel constructor. Adding a field means adding it at the same position
        // in both methods, or every later field shifts.
        dest.writeLong(gameID);
        dest.writeString(gameKind);
        dest.writeInt(viewType);
        dest.writeLong(createDate);
        dest.writeLong(lastPlayDate);
        // Booleans are written as 1 for true and 0 for false.
        dest.writeInt(myTurn == true ? 1 : 0);
        dest.writeInt(localSave == true ? 1 : 0);
        dest.writeInt(localPlay == true ? 1 : 0);
        dest.writeString(localRollState);
        dest.writeLong(numRolls);
        dest.writeInt(practiceGame == true ? 1: 0);
        dest.writeInt(usedBonusRoll == true ? 1 : 0);
        dest.writeString(status);
        dest.writeLong(myUserID);
        dest.writeLong(theirUserID);
        dest.writeString(myUsername);
        dest.writeString(theirUsername);
        dest.writeString(myFacebookUser);
        dest.writeString(theirFacebookUser);
        dest.writeString(myFacebookID);
        dest.writeString(theirFacebookID);
        dest.writeLong(roundCount);
        dest.writeDouble(theirRankingNumber);
        dest.writeLong(theirTotalScore);
        dest.writeLong(theirTotalPoints);
        dest.writeLong(myTotalScore);
        dest.writeLong(myTotalPoints);
        dest.writeLong(theirLastRoundScore);
        dest.writeString(myCountry);
        dest.writeString(theirCountry);
        dest.writeLong(theirRoll);
        dest.writeLong(myRoll);
        dest.writeString(myRollDetail);
        dest.writeLong(theirRollIndex);
        dest.writeString(myDeviceID);
        dest.writeString(theirDeviceID);
        dest.writeString(theirRollDetail);
        dest.writeLong(myLastRoundScore);
        dest.writeLong(theirLastChatDate);
        dest.writeLong(chatCount);
        dest.writeInt(friends == true ? 1 : 0);
        dest.writeString(gameDetails);
        dest.writeLong(theirBonusRolls);
        dest.writeLong(myBonusRolls);
        dest.writeString(myDiceType);
        dest.writeString(theirDiceType);
        dest.writeInt(bonusGame == true ? 1 : 0);
        dest.writeLong(tournamentID);
        dest.writeString(tournamentName);
        dest.writeLong(tournamentRoundCount);
        dest.writeLong(lastNudgeDate);
        dest.writeLong(numBonusRollAwarded);
    }

    /**
     * default constructor
     */
    public Game() {
    }

    /**
     * Parcel constructor
     *
     * @param in Parcel passed in
     */
    private Game(Parcel in) {
        // Reads in exactly the order writeToParcel wrote. Example: if a long were written after
        // gameID without a matching read, gameKind would be read from the bytes of that long and
        // every field after it would shift.
        gameID = in.readLong();
        gameKind = in.readString();
        viewType = in.readInt();
        createDate = in.readLong();
        lastPlayDate = in.readLong();
        // Only the value 1 becomes true; any other int becomes false.
        myTurn = in.readInt() == 1 ? true : false;
        localSave = in.readInt() == 1 ? true : false;
        localPlay = in.readInt() == 1 ? true : false;
        localRollState = in.readString();
        numRolls = in.readLong();
        practiceGame = in.readInt() == 1 ? true : false;
        usedBonusRoll = in.readInt() == 1 ? true : false;
        status = in.readString();
        myUserID = in.readLong();
        theirUserID = in.readLong();
        myUsername = in.readString();
        theirUsername = in.readString();
        myFacebookUser = in.readString();
        theirFacebookUser = in.readString();
        myFacebookID = in.readString();
        theirFacebookID = in.readString();
        roundCount = in.readLong();
        theirRankingNumber = in.readDouble();
        theirTotalScore = in.readLong();
        theirTotalPoints = in.readLong();
        myTotalScore = in.readLong();
        myTotalPoints = in.readLong();
        theirLastRoundScore = in.readLong();
        myCountry = in.readString();
        theirCountry = in.readString();
        theirRoll = in.readLong();
        myRoll = in.readLong();
        myRollDetail = in.readString();
        theirRollIndex = in.readLong();
        myDeviceID = in.readString();
        theirDeviceID = in.readString();
        theirRollDetail = in.readString();
        myLastRoundScore = in.readLong();
        theirLastChatDate = in.readLong();
        chatCount = in.readLong();
        friends = in.readInt() == 1 ? true : false;
        gameDetails = in.readString();
        theirBonusRolls = in.readLong();
        myBonusRolls = in.readLong();
        myDiceType = in.readString();
        theirDiceType = in.readString();
        bonusGame = in.readInt() == 1 ? true : false;
        tournamentID = in.readLong();
        tournamentName = in.readString();
        tournamentRoundCount = in.readLong();
        lastNudgeDate = in.readLong();
        numBonusRollAwarded = in.readLong();
    }

    /**
     * Creator class passed to Parcelable class
     */
    public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>() {
        // Android finds the static CREATOR field to rebuild a Game from a parcel; it is the only
        // caller of the private constructor.
        public Game createFromParcel(Parcel in) {
            return new Game(in);
        }

        // Returns an array of nulls of the requested size for the framework to fill.
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };
}
