/*
 * Holds one player's entry in a tournament result list, with place, scores, gold won, identity and
 * an int viewType, and copies it through a Parcel. The Long fields are unboxed when written, and
 * viewType is written last and read last.
 */
package com.zalvito.fenrevo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TournamentEntries implements Parcelable {

    public	String country;
    public	Long	goldWon;
    public	Long	place;
    public	Long	totalPoints;
    public	Long	totalScore;
    public	Long	userID;
    public	String	username;
    public int viewType;

    public int describeContents () {
        return (0);
    }

    /**
     * Each Long must be non-null before writing, because a null throws NullPointerException when
     * it is unboxed.
     */
    public void writeToParcel (Parcel parcel, int flag) {
        parcel.writeString (this.country);
        parcel.writeLong (this.goldWon);
        parcel.writeLong (this.place);
        parcel.writeLong (this.totalPoints);
        parcel.writeLong (this.totalScore);
        parcel.writeLong (this.userID);
        parcel.writeString (this.username);
        parcel.writeInt (this.viewType);
    }

    public static final Creator<TournamentEntries> CREATOR = new Creator<TournamentEntries> () {
        public TournamentEntries createFromParcel (Parcel parcel) {
            return (new TournamentEntries (parcel));
        }

        public TournamentEntries[] newArray (int size) {
            return (new TournamentEntries[size]);
        }
    };

    public TournamentEntries () {
    }

    /**
     * Reads in write order and boxes each long again, so every Long comes back non-null.
     */
    private TournamentEntries (Parcel parcel) {
        this.country = parcel.readString ();
        this.goldWon = parcel.readLong ();
        this.place = parcel.readLong ();
        this.totalPoints = parcel.readLong ();
        this.totalScore = parcel.readLong ();
        this.userID = parcel.readLong ();
        this.username = parcel.readString ();
        this.viewType = parcel.readInt ();
    }
}
