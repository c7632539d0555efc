/*
 * Carries one high-score entry, with country, finish date, score, user id and name, and copies it
 * through a Parcel. writeToParcel and the private constructor behind CREATOR use the same field
 * order, and that shared order is what keeps a round trip exact.
 */
package com.zalvito.fenrevo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class HighScore implements Parcelable {
	public	String		country;
	public	String		finishedDate;
	public	long		score;
	public	long		userID;
	public	String		username;

	public int describeContents () {
		return (0);
	}

	public void writeToParcel (Parcel parcel, int flag) {
		parcel.writeString (this.country);
		parcel.writeString (this.finishedDate);
		parcel.writeLong (this.score);
		parcel.writeLong (this.userID);
		parcel.writeString (this.username);
	}

	public static final Creator<HighScore> CREATOR = new Creator<HighScore> () {
		public HighScore createFromParcel (Parcel parcel) {
			return (new HighScore (parcel));
		}

		public HighScore[] newArray (int size) {
			return (new HighScore[size]);
		}
	};

	public HighScore () {
	}

	/**
	 * Reads in write order; a string that was null when written comes back null.
	 */
	private HighScore (Parcel parcel) {
		this.country = parcel.readString ();
		this.finishedDate = parcel.readString ();
		this.score = parcel.readLong ();
		this.userID = parcel.readLong ();
		this.username = parcel.readString ();
	}
}
