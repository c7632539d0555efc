package com.zalvito.fenrevo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model class for GamePlay
 */
public final class GamePlay implements Parcelable {

    public long theirUserID;
    public String theirUsername;
    public String theirFacebookUser;
    public String theirCountry;
    public boolean friend;
    public boolean newGame;
    public boolean bonusGame;
    public boolean yourTurn;
    public String gameKind;
    public long gameID;

    /**
     * Overridden method for this Parcelable class
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     *  Overridden method for this Parcelable class
     *
     * @param dest
     *            Parcel passed to method
     * @param flags
     *            flag passed to method
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is one long, three strings, four boolean ints, one string, then one
        // long. The Parcel constructor must read in that same order.
        dest.writeLong(theirUserID);
        dest.writeString(theirUsername);
        dest.writeString(theirFacebookUser);
        dest.writeString(theirCountry);
        dest.writeInt(friend == true ? 1 : 0);
        dest.writeInt(newGame == true ? 1 : 0);
        dest.writeInt(bonusGame == true ? 1 : 0);
        dest.writeInt(yourTurn == true ? 1 : 0);
        dest.writeString(gameKind);
        dest.writeLong(gameID);
    }

    /**
     * default constructor
     */
    public GamePlay() {
    }

    /**
     * Parcel constructor
     *
     * @param in
     *            Parcel passed in
     */
    private GamePlay(Parcel in) {
        // Reads mirror writeToParcel. Each boolean comes back true only for 1.
        theirUserID = in.readLong();
        theirUsername = in.readString();
        theirFacebookUser = in.readString();
        theirCountry = in.readString();
        friend = in.readInt() == 1 ? true : false;
        newGame = in.readInt() == 1 ? true : false;
        bonusGame = in.readInt() == 1 ? true : false;
        yourTurn = in.readInt() == 1 ? true : false;
        gameKind = in.readString();
        gameID = in.readLong();
    }

    /**
     * Creator class passed to Parcelable class
     */
    public static final Parcelable.Creator<GamePlay> CREATOR = new Parcelable.Creator<GamePlay>() {
        public GamePlay createFromParcel(Parcel in) {
            return new GamePlay(in);
        }

        public GamePlay[] newArray(int size) {
            return new GamePlay[size];
        }
    };
}
