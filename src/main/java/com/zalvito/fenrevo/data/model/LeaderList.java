/*
 * Holds one leaderboard row, with rank change, country, names, ranking number and user id, and
 * copies it through a Parcel. The private constructor reads the fields in the exact order
 * writeToParcel writes them, so a reorder on one side must be made on the other.
 */
package com.zalvito.fenrevo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LeaderList implements Parcelable {
	public	long	change;
	public	String	country;
	public	String	facebookName;
	public	double	rankingNumber;
	public	long	userID;
	public	String	username;

	public int describeContents () {
		return (0);
	}

	public void writeToParcel (Parcel parcel, int flag) {
		parcel.writeLong (this.change);
		parcel.writeString (this.country);
		parcel.writeString (this.facebookName);
		// The ranking is a double and must be read back with readDouble at this same position.
		parcel.writeDouble (this.rankingNumber);
		parcel.writeLong (this.userID);
		parcel.writeString (this.username);
	}

	public static final Creator<LeaderList> CREATOR = new Creator<LeaderList> () {
		public LeaderList createFromParcel (Parcel parcel) {
			return (new LeaderList (parcel));
		}

		public LeaderList[] newArray (int size) {
			return (new LeaderList[size]);
		}
	};

	public LeaderList () {
	}

	private LeaderList (Parcel parcel) {
		this.change = parcel.readLong ();
		this.country = parcel.readString ();
		this.facebookName = parcel.readString ();
		this.rankingNumber = parcel.readDouble ();
		this.userID = parcel.readLong ();
		this.username = parcel.readString ();
	}
}
