/*
 * Carries the fields needed to create a user account between Android components as a Parcelable.
 * Callers fill the public fields after the no-argument constructor, writeToParcel flattens them
 * into a Parcel, and CREATOR rebuilds a copy through the private Parcel constructor. A Parcel
 * stores values by position with no names, so the constructor must read the fields in exactly the
 * order they were written.
 */
package com.zalvito.fenrevo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class UserCreate implements Parcelable{

	public long userID;
	public String facebookID;
	public String username;
	public String email;
	public String password;
	public String firstname;
	public String lastname;
	public String country;
	public String language;
	public String version;
	public boolean guest;
	public long referralCode;
	public String appID;
	public String deviceType;
	public String deviceVersion;
	public String notificationToken;
	
	/**
	 * Android looks up this public static CREATOR field by name to rebuild instances, for example
	 * when one arrives in an Intent extra or a Bundle.
	 */
	public static final Parcelable.Creator<UserCreate> CREATOR = new Parcelable.Creator<UserCreate>() {
        public UserCreate createFromParcel(Parcel in) {
            return new UserCreate(in);
        }

        public UserCreate[] newArray(int size) {
            return new UserCreate[size];
        }
    };
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.userID);
		dest.writeString(facebookID);
		dest.writeString(this.username);
		dest.writeString(this.email);
		dest.writeString(this.password);
		dest.writeString(this.firstname);
		dest.writeString(this.lastname);
		dest.writeString(this.country);
		dest.writeString(this.language);
		dest.writeString(this.version);
		// The boolean travels as an int, 1 for true and 0 for false; the reader treats only 1 as
		// true.
		dest.writeInt((this.guest ? 1 : 0));
		dest.writeLong(this.referralCode);
		dest.writeString(this.appID);
		dest.writeString(this.deviceType);
		dest.writeString(this.deviceVersion);
		dest.writeString(this.notificationToken);
	}
	
	public UserCreate(){}
	
	/**
	 * Reads the values in writeToParcel's order; adding or moving a field on one side alone shifts
	 * every later read.
	 */
	private UserCreate(Parcel in){
		this.userID = in.readLong();
		this.facebookID = in.readString();
		this.username = in.readString();
		this.email = in.readString();
		this.password = in.readString();
		this.firstname = in.readString();
		this.lastname = in.readString();
		this.country = in.readString();
		this.language = in.readString();
		this.version = in.readString();
		this.guest = in.readInt() == 1;
		this.referralCode = in.readLong();
		this.appID = in.readString();
		this.deviceType = in.readString();
		this.deviceVersion = in.readString();
		this.notificationToken = in.readString();
	}
	
}
