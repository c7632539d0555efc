/*
 * Carries one opponent's head-to-head record as a Parcelable: wins, losses, ties, the last scores
 * on each side, the game kind and the last play date. writeToParcel writes the fields in
 * declaration order. The private constructor, reached through CREATOR, reads them back in that
 * same order. Changing one list without the other makes every later field read the wrong value.
 */
package com.zalvito.fenrevo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class VersusStatsDTO implements Parcelable{
	public String country;
	public long yourLastPlayScore;
	public String surrender;
	public long theirLastPlayScore;
	public long userID;
	public String gameKind;
	public String username;
	public String lastPlayDate;
	public String facebookName; 
	public long wins;
	public long loses;
	public long ties;
	
	public static final Parcelable.Creator<VersusStatsDTO> CREATOR = new Parcelable.Creator<VersusStatsDTO>() {
        public VersusStatsDTO createFromParcel(Parcel in) {
            return new VersusStatsDTO(in);
        }

        public VersusStatsDTO[] newArray(int size) {
            return new VersusStatsDTO[size];
        }
    };
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.country);
		dest.writeLong(this.yourLastPlayScore);
		dest.writeString(this.surrender);
		dest.writeLong(this.theirLastPlayScore);
		dest.writeLong(this.userID);
		dest.writeString(this.gameKind);
		dest.writeString(this.username);
		dest.writeString(this.lastPlayDate);
		dest.writeString(this.facebookName);
		dest.writeLong(this.wins);
		dest.writeLong(this.loses);
		dest.writeLong(this.ties);
	}
	
	public VersusStatsDTO(){}
	
	 /**
	  * Mixes readString and readLong in the same pattern as writeToParcel; reading a long where a
	  * string was written misaligns the rest of the Parcel.
	  */
	 private VersusStatsDTO(Parcel in) {
		 this.country = in.readString();
		 this.yourLastPlayScore = in.readLong();
		 this.surrender = in.readString();
		 this.theirLastPlayScore = in.readLong();
		 this.userID = in.readLong();
		 this.gameKind = in.readString();
		 this.username = in.readString();
		 this.lastPlayDate = in.readString();
		 this.facebookName = in.readString();
		 this.wins = in.readLong();
		 this.loses = in.readLong();
		 this.ties = in.readLong();
	 }
}
