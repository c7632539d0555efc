/*
 * Holds one player's results for a single game kind and copies them through an Android Parcel.
 * writeToParcel writes the scalar fields and then the versus map, and the private Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two lists must
 * change together. The map is read last, through setVersusStatsDTO, which fills a fresh HashMap
 * from the parcel.
 */
package com.zalvito.fenrevo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public final class GameStats implements Parcelable {
	public		String						gameKind;
	public		long						highPoints;
	public		long						highScore;
	public		long						loses;
	public		String						username;
	public		double						rankingNumber;
	public		long						surrenders;
	public		long						ties;
	public		long						wins;
	/**
	 * Parcel.writeMap writes its keys and values as generic values, so reading it back needs the
	 * VersusStatsDTO class loader.
	 */
	private		Map<Long, VersusStatsDTO>	versusStatsDTO;

	public Map<Long, VersusStatsDTO> getVersusStatsDTO () {
		return this.versusStatsDTO;
	}

	/**
	 * Reads the map written by writeMap from the parcel's current position into map.
	 * The caller's map object becomes the field itself, so later changes to it
	 * show through.
	 */
	public void setVersusStatsDTO (Map<Long, VersusStatsDTO> map, Parcel parcel) {
		parcel.readMap (map, VersusStatsDTO.class.getClassLoader ());
		this.versusStatsDTO = map;
	}

	public int describeContents () {
		return (0);
	}

	public void writeToParcel (Parcel parcel, int flag) {
		parcel.writeString (this.gameKind);
		parcel.writeLong (this.highPoints);
		parcel.writeLong (this.highScore);
		parcel.writeLong (this.loses);
		parcel.writeString (this.username);
		parcel.writeDouble (this.rankingNumber);
		parcel.writeLong (this.surrenders);
		parcel.writeLong (this.ties);
		parcel.writeLong (this.wins);
		// Must stay last to match the constructor, which reads the map only after wins.
		parcel.writeMap (this.versusStatsDTO);
	}

	public static final Creator<GameStats> CREATOR = new Creator<GameStats> () {
		public GameStats createFromParcel (Parcel parcel) {
			return (new GameStats (parcel));
		}

		public GameStats[] newArray (int size) {
			return (new GameStats[size]);
		}
	};

	public GameStats () {
	}

	private GameStats (Parcel parcel) {
		this.gameKind = parcel.readString ();
		this.highPoints = parcel.readLong ();
		this.highScore = parcel.readLong ();
		this.loses = parcel.readLong ();
		this.username = parcel.readString ();
		this.rankingNumber = parcel.readDouble ();
		this.surrenders = parcel.readLong ();
		this.ties = parcel.readLong ();
		this.wins = parcel.readLong ();
		// Each read gets a new empty map, so copies made from a parcel never share one.
		this.setVersusStatsDTO (new HashMap<> (), parcel);
	}
}
