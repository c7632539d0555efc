/*
 * Holds a user's account details and a set of per-game on/off settings in a Parcelable form, so
 * they can be passed between Android components. writeToParcel writes one long, six strings and
 * eleven booleans in a fixed sequence. The private constructor used by CREATOR reads them back in
 * that same sequence. The two lists must stay aligned, because Parcel values carry no names and a
 * missing or extra field shifts everything after it.
 */
package com.zalvito.fenrevo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class UserSettings implements Parcelable {

	public long userID;
    public String username;
    public String password;
    public String facebookUser;
    public String facebookID;
    public String country;
    public String email;
    public boolean friend;
    public boolean isSoundOn;
    public boolean isFarkleSplatOn; 
    public boolean isBonusGamesOn;
    public boolean isTweetLosersNameOn;
    public boolean isFarkleVOHintsOn;
    public boolean isFarkleVODiceOn;
    public boolean isYatzyVOHintsOn;
    public boolean isYatzyVODiceOn;
    public boolean isTalnorioVOHintsOn;
    public boolean isTalnorioVODiceOn;
	
	/**
	 * Android requires this public static CREATOR field to rebuild instances from a Parcel, for
	 * example after the object is put into an Intent extra or a saved Bundle.
	 */
	public static final Parcelable.Creator<UserSettings> CREATOR = new Parcelable.Creator<UserSettings>() {
        public UserSettings createFromParcel(Parcel in) {
            return new UserSettings(in);
        }

        public UserSettings[] newArray(int size) {
            return new UserSettings[size];
        }
    };
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.userID);
		dest.writeString(this.username);
		dest.writeString(this.password);
		dest.writeString(this.facebookUser);
		dest.writeString(this.facebookID);
		dest.writeString(this.country);
		dest.writeString(this.email);
		// Each flag is written as 1 or 0, since booleans go into this Parcel as ints.
		dest.writeInt((this.friend ? 1 : 0));
		dest.writeInt(this.isSoundOn ? 1 : 0);
		dest.writeInt(this.isFarkleSplatOn ? 1 : 0);
		dest.writeInt(this.isBonusGamesOn ? 1 : 0);
		dest.writeInt(this.isTweetLosersNameOn ? 1 : 0);
		dest.writeInt(this.isFarkleVOHintsOn ? 1 : 0);
		dest.writeInt(this.isFarkleVODiceOn ? 1 : 0);
		dest.writeInt(this.isYatzyVOHintsOn ? 1 : 0);
		dest.writeInt(this.isYatzyVODiceOn ? 1 : 0);
		dest.writeInt(this.isTalnorioVOHintsOn ? 1 : 0);
		dest.writeInt(this.isTalnorioVODiceOn ? 1 : 0);
	}
	
	public UserSettings(){}
	
	/**
	 * Strings come back first, then the flags in their written order, with friend first and the
	 * Talnorio dice flag last.
	 */
	private UserSettings(Parcel in){
		this.userID = in.readLong();
		this.username = in.readString();
		this.password = in.readString();
		this.facebookUser = in.readString();
		this.facebookID = in.readString();
		this.country = in.readString();
		this.email = in.readString();
		// Only a stored 1 decodes as true; any other int, including 0, gives false.
		this.friend = in.readInt() == 1;
		this.isSoundOn = in.readInt() == 1;
		this.isFarkleSplatOn = in.readInt() == 1;
		this.isBonusGamesOn = in.readInt() == 1;
		this.isTweetLosersNameOn = in.readInt() == 1;
		this.isFarkleVOHintsOn = in.readInt() == 1;
		this.isFarkleVODiceOn = in.readInt() == 1;
		this.isYatzyVOHintsOn = in.readInt() == 1;
		this.isYatzyVODiceOn = in.readInt() == 1;
		this.isTalnorioVOHintsOn = in.readInt() == 1;
		this.isTalnorioVODiceOn = in.readInt() == 1;
	}
}
