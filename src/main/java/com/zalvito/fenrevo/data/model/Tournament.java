/*
 * Describes one tournament, with its schedule, entry fee, winner tiers, payouts and entry counts,
 * and copies it through a Parcel. Every field is a boxed type: writeToParcel unboxes each Long and
 * Boolean, and the private constructor reads them back in the same order and boxes the results
 * again. Booleans go as 1 or 0, so a round trip never yields a null Long or Boolean.
 */
package com.zalvito.fenrevo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Tournament implements Parcelable {
	public	Long tournamentID;
	public	String name;
	public	String description;
	public	String gameKind;
	public	Boolean bonusGame;
	public	String createDate;
	public	String startDate;
	public	String finishDate;
	public	Boolean isTournamentOver;
	public	Long entryFee;
	public	Long duration;
	public	Long numberOfWinners;
	public	Long numberOfRounds;
	public	Long numberWinnersCircle;
	public	Long numberHonorableMention;
	public	Long currentWinningScore;
	public	Long minWinnersCircleScore;
	public	Long minHonorableMentionScore;
	public	Long winnerPayOut;
	public	Long winnersCirclePayOut;
	public	Long honorableMentionPayOut;
	public	Long numEntries;
	public	Long maxEntries;
	public	Long myNumEntries;
	public	String language;

	public int describeContents () {
		return (0);
	}

	/**
	 * Each Long and Boolean is unboxed on write, so all must be non-null; a single null throws
	 * NullPointerException and stops the write partway through.
	 */
	public void writeToParcel (Parcel parcel, int flag) {
		parcel.writeLong (this.tournamentID);
		parcel.writeString (this.name);
		parcel.writeString (this.description);
		parcel.writeString (this.gameKind);
		// Example: bonusGame TRUE writes 1 and FALSE writes 0; the reader turns 1 back into TRUE.
		parcel.writeInt (this.bonusGame ? 1 : 0);
		parcel.writeString (this.createDate);
		parcel.writeString (this.startDate);
		parcel.writeString (this.finishDate);
		parcel.writeInt (this.isTournamentOver ? 1 : 0);
		parcel.writeLong (this.entryFee);
		parcel.writeLong (this.duration);
		parcel.writeLong (this.numberOfWinners);
		parcel.writeLong (this.numberOfRounds);
		parcel.writeLong (this.numberWinnersCircle);
		parcel.writeLong (this.numberHonorableMention);
		parcel.writeLong (this.currentWinningScore);
		parcel.writeLong (this.minWinnersCircleScore);
		parcel.writeLong (this.minHonorableMentionScore);
		parcel.writeLong (this.winnerPayOut);
		parcel.writeLong (this.winnersCirclePayOut);
		parcel.writeLong (this.honorableMentionPayOut);
		parcel.writeLong (this.numEntries);
		parcel.writeLong (this.maxEntries);
		parcel.writeLong (this.myNumEntries);
		// language is written last and may be null, since writeString accepts null.
		parcel.writeString (this.language);
	}

	public static final Creator<Tournament> CREATOR = new Creator<Tournament> () {
		public Tournament createFromParcel (Parcel parcel) {
			return (new Tournament (parcel));
		}

		public Tournament[] newArray (int size) {
			return (new Tournament[size]);
		}
	};

	public Tournament () {
	}

	/**
	 * Reads the exact sequence written: tournamentID, three strings, bonusGame, three dates,
	 * isTournamentOver, fifteen Longs, then language. A new field must go at the same position in
	 * both methods.
	 */
	private Tournament (Parcel parcel) {
		this.tournamentID = parcel.readLong ();
		this.name = parcel.readString ();
		this.description = parcel.readString ();
		this.gameKind = parcel.readString ();
		this.bonusGame = parcel.readInt () == 1;
		this.createDate = parcel.readString ();
		this.startDate = parcel.readString ();
		this.finishDate = parcel.readString ();
		// Any int other than 1, not only 0, reads as false.
		this.isTournamentOver = parcel.readInt () == 1;
		this.entryFee = parcel.readLong ();
		this.duration = parcel.readLong ();
		this.numberOfWinners = parcel.readLong ();
		this.numberOfRounds = parcel.readLong ();
		this.numberWinnersCircle = parcel.readLong ();
		this.numberHonorableMention = parcel.readLong ();
		this.currentWinningScore = parcel.readLong ();
		this.minWinnersCircleScore = parcel.readLong ();
		this.minHonorableMentionScore = parcel.readLong ();
		this.winnerPayOut = parcel.readLong ();
		this.winnersCirclePayOut = parcel.readLong ();
		this.honorableMentionPayOut = parcel.readLong ();
		this.numEntries = parcel.readLong ();
		this.maxEntries = parcel.readLong ();
		this.myNumEntries = parcel.readLong ();
		this.language = parcel.readString ();
	}
}
