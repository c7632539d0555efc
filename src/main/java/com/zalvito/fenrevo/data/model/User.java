/*
 * Holds a player's identity, login details and friend flag, and copies them through a Parcel. The
 * private constructor reads in writeToParcel's order, which starts with userID and ends with
 * friend, and not in the order the fields are declared.
 */
package com.zalvito.fenrevo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class User implements Parcelable {
	public	String	country;
	public	String	email;
	public	boolean	friend;
	public	String	facebookID;
	public	String	facebookUser;
	public	String	password;
	public	long	userID;
	public	String	username;

	public int describeContents () {
		return (0);
	}

	public void writeToParcel (Parcel parcel, int flag) {
		parcel.writeLong (this.userID);
		parcel.writeString (this.username);
		parcel.writeString (this.password);
		parcel.writeString (this.facebookUser);
		parcel.writeString (this.facebookID);
		parcel.writeString (this.country);
		parcel.writeString (this.email);
		// friend goes into the parcel as an int, true as 1 and false as 0, and only 1 reads back
		// as true.
		parcel.writeInt (this.friend ? 1 : 0);
	}

	public static final Creator<User> CREATOR = new Creator<User> () {
		public User createFromParcel (Parcel parcel) {
			return (new User (parcel));
		}

		public User[] newArray (int size) {
			return (new User[size]);
		}
	};

	public User () {
	}

	private User (Parcel parcel) {
		this.userID = parcel.readLong ();
		this.username = parcel.readString ();
		this.password = parcel.readString ();
		this.facebookUser = parcel.readString ();
		this.facebookID = parcel.readString ();
		this.country = parcel.readString ();
		this.email = parcel.readString ();
		this.friend = parcel.readInt () == 1;
	}
}
