package com.zalvito.fenrevo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model class for ComputerPlay
 */
public final class ComputerPlay implements Parcelable {

    public String computerUserID;
    public String gameKind;
    public boolean computerWinner;
    public boolean tie;
    public long gameID;
    public long computerScore;
    public long userScore;

    /**
     * Overridden method for this Parcelable class
     */
    @Override
    public int describeContents() {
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
        dest.writeString(computerUserID);
        dest.writeString(gameKind);
        // Booleans go as ints, 1 for true and 0 for false. Any other value reads back as false.
        dest.writeInt(computerWinner == true ? 1 : 0);
        dest.writeInt(tie == true ? 1 : 0);
        dest.writeLong(gameID);
        dest.writeLong(computerScore);
        dest.writeLong(userScore);
    }

    /**
     * default constructor
     */
    public ComputerPlay() {
    }

    /**
     * Parcel constructor
     *
     * @param in Parcel passed in
     */
    private ComputerPlay(Parcel in) {
        // Reads must mirror writeToParcel's order: two strings, two ints, then three longs. Adding
        // a field means adding it at the same place in both.
        computerUserID = in.readString();
        gameKind = in.readString();
        computerWinner = in.readInt() == 1 ? true:false;
        tie = in.readInt() == 1 ? true:false;
        gameID = in.readLong();
        computerScore = in.readLong();
        userScore = in.readLong();
    }

    /**
     * Creator class passed to Parcelable class
     */
    public static final Parcelable.Creator<ComputerPlay> CREATOR = new Parcelable.Creator<ComputerPlay>() {
        public ComputerPlay createFromParcel(Parcel in) {
            return new ComputerPlay(in);
        }

        public ComputerPlay[] newArray(int size) {
            return new ComputerPlay[size];
        }
    };
}
