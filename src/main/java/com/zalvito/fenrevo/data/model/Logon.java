/*
 * Holds login request data and copies it through a Parcel; Jackson picks up the fields marked
 * @JsonProperty when the object is turned into JSON or read from it. The private constructor reads
 * in writeToParcel's order, username and password first, which differs from the declaration order.
 */
package com.zalvito.fenrevo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonProperty;

public final class Logon implements Parcelable {
	@JsonProperty
	public	String	appID;
	@JsonProperty
	public	String	deviceType;
	@JsonProperty
	public	String	deviceVersion;
	public	String	password;
	@JsonProperty
	public	String	username;
	@JsonProperty
	public	String	notificationToken;


	public int describeContents () {
		return (0);
	}

	/**
	 * This order is the contract with the reader below; a new field must be added at the same spot
	 * in both methods.
	 */
	public void writeToParcel (Parcel parcel, int flag) {
		parcel.writeString (this.username);
		parcel.writeString (this.password);
		parcel.writeString (this.appID);
		parcel.writeString (this.deviceType);
		parcel.writeString (this.deviceVersion);
		parcel.writeString (this.notificationToken);
	}

	public static final Creator<Logon> CREATOR = new Creator<Logon> () {
		public Logon createFromParcel (Parcel parcel) {
			return (new Logon (parcel));
		}

		public Logon[] newArray (int size) {
			return (new Logon[size]);
		}
	};

	public Logon () {
	}

	private Logon (Parcel parcel) {
		this.username = parcel.readString ();
		this.password = parcel.readString ();
		this.appID = parcel.readString ();
		this.deviceType = parcel.readString ();
		this.deviceVersion = parcel.readString ();
		this.notificationToken = parcel.readString ();
	}
}
