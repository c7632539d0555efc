/*
 * Holds a cursor string and a list of TournamentEntries, and copies both through a Parcel.
 * writeList stores each entry together with its class name, and readList uses the
 * TournamentEntries class loader to find that class and rebuild each entry through its CREATOR.
 */
package com.zalvito.fenrevo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class TournamentLeader implements Parcelable {
	public	String cursor;
	public	ArrayList<TournamentEntries> tournamentEntries;

	public int describeContents () {
		return (0);
	}

	public void writeToParcel (Parcel parcel, int flag){
		parcel.writeString (this.cursor);
		parcel.writeList (this.tournamentEntries);
	}

	public static final Creator<TournamentLeader> CREATOR = new Creator<TournamentLeader> () {
		public TournamentLeader createFromParcel (Parcel parcel) {
			return (new TournamentLeader (parcel));
		}

		public TournamentLeader[] newArray (int size) {
			return (new TournamentLeader[size]);
		}
	};

	public TournamentLeader () {
	}

	private TournamentLeader (Parcel parcel) {
		this.cursor = parcel.readString ();
		// readList appends to the list it is given, so an empty list has to exist first.
		this.tournamentEntries = new ArrayList<TournamentEntries> ();
		parcel.readList (this.tournamentEntries, TournamentEntries.class.getClassLoader ());
	}
}
