/*
 * Holds a player's profile details plus per-game stats and copies them through a Parcel. The six
 * scalar fields go first, then the nested StatsDTO is written inline through its own
 * writeToParcel, with no class name or length. Because of that, the reader must call
 * StatsDTO.CREATOR directly at exactly that point.
 */
package com.zalvito.fenrevo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Statistics implements Parcelable {
	public	String		country;
	public	String		createDate;
	public	String		lastPlayedDate;
	public	long		userID;
	public	String		username;
	public	double		version;
	public	StatsDTO	statsDTO;

	public int describeContents () {
		return (0);
	}

	public void writeToParcel (Parcel parcel, int flag) {
		parcel.writeString (this.country);
		parcel.writeString (this.createDate);
		parcel.writeString (this.lastPlayedDate);
		parcel.writeLong (this.userID);
		parcel.writeString (this.username);
		parcel.writeDouble (this.version);
		// statsDTO must be non-null here; a null makes this call throw NullPointerException.
		this.statsDTO.writeToParcel (parcel, flag);
	}

	public static final Creator<Statistics> CREATOR = new Creator<Statistics> () {
		public Statistics createFromParcel (Parcel parcel) {
			return (new Statistics (parcel));
		}

		public Statistics[] newArray (int size) {
			return (new Statistics[size]);
		}
	};

	public Statistics () {
	}

	private Statistics (Parcel parcel) {
		this.country = parcel.readString ();
		this.createDate = parcel.readString ();
		this.lastPlayedDate = parcel.readString ();
		this.userID = parcel.readLong ();
		this.username = parcel.readString ();
		this.version = parcel.readDouble ();
		this.statsDTO = StatsDTO.CREATOR.createFromParcel (parcel);
	}
}
