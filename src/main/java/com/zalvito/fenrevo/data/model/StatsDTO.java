/*
 * Groups the stats of seven game kinds and copies them through a Parcel, handing each one to
 * GameStats. Each GameStats block varies in length because of its strings and map, so the reader
 * can only find where the next block starts by reading the one before it in full.
 */
package com.zalvito.fenrevo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Seven GameStats written back to back with no count or markers. The reader relies on the fixed
 * order Talnorio, Farkle, GLOBAL, Pig, Yatzy, Threes, OneFourTwentyFour.
 */
public final class StatsDTO implements Parcelable {
	public	GameStats Talnorio;
	public	GameStats Farkle;
	public	GameStats GLOBAL;
	public	GameStats Pig;
	public	GameStats Yatzy;
	public	GameStats Threes;
	public	GameStats OneFourTwentyFour;

	public int describeContents () {
		return (0);
	}

	public void writeToParcel (Parcel parcel, int flag) {
		// All seven fields must be set; a null one throws NullPointerException here and stops the
		// write partway through.
		this.Talnorio.writeToParcel (parcel, flag);
		this.Farkle.writeToParcel (parcel, flag);
		this.GLOBAL.writeToParcel (parcel, flag);
		this.Pig.writeToParcel (parcel, flag);
		this.Yatzy.writeToParcel (parcel, flag);
		this.Threes.writeToParcel (parcel, flag);
		this.OneFourTwentyFour.writeToParcel (parcel, flag);
	}

	public static final Creator<StatsDTO> CREATOR = new Creator<StatsDTO> () {
		public StatsDTO createFromParcel (Parcel parcel) {
			return (new StatsDTO (parcel));
		}

		public StatsDTO[] newArray (int size) {
			return (new StatsDTO[size]);
		}
	};

	public StatsDTO () {
	}

	private StatsDTO (Parcel parcel) {
		Creator<GameStats> gs = GameStats.CREATOR;
		this.Talnorio = gs.createFromParcel (parcel);
		this.Farkle = gs.createFromParcel (parcel);
		this.GLOBAL = gs.createFromParcel (parcel);
		this.Pig = gs.createFromParcel (parcel);
		this.Yatzy = gs.createFromParcel (parcel);
		this.Threes = gs.createFromParcel (parcel);
		this.OneFourTwentyFour = gs.createFromParcel (parcel);
	}
}
