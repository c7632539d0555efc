/*
 * Holds a player's account details, record and owned-item flags, built either from a
 * DiceGameListDTO or from a Parcel. The DTO constructor parses the string counts and ranking into
 * numbers and turns the optional unlimited-gold date into a long. writeToParcel and the private
 * Parcel constructor use their own field order, which differs from the declaration order, and each
 * read must match the write at the same position. Booleans travel as ints, 1 for true and 0 for
 * false.
 */
package com.zalvito.fenrevo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvito.fenrevo.dto.dice.DiceGameListDTO;

import app.dice.helpers.DateParser;

public final class GameUser implements Parcelable {
	public boolean	adFree;
	public String	country;
	public String	email;
	public boolean	friend;
	public String	facebookID;
	public String	fasebookUser;
	public long		bonusRolls;
	public long		gamesLost;
	public long		gamesWon;
	public long		newLevel;
	public long		referralCount;
	public long		tjGoldAdded;
	public double	rankingNumber;
	public String	password;
	public String	shortMessage;
	public String	url;
	public long unlimitedGold;
	public String	username;
	public boolean	blackDragonDice;
	public boolean	heartsDice;
	public boolean	peaceDice;
	public boolean	skullDice;
	public boolean	newReferral;
	public boolean	beerDice;
	public boolean	bunnyDice;
	public boolean	wineDice;
	public boolean	catDice;
	public boolean	dogDice;
	public boolean	blackWidowDice;
	public boolean	clownDice;
	public boolean	premium;
	public boolean	stats;
	public boolean	unlimited;
	public long	userID;
	public String	versionRated;
	public String	version;

	public int describeContents () {
		return (0);
	}

	/**
	 * Copies each DTO value across; games won, games lost and the ranking arrive as strings and
	 * are parsed, and a parse failure throws out of the constructor.
	 */
	public GameUser (DiceGameListDTO diceGameListDTO) {
		this.adFree = diceGameListDTO.getAdFree ();
		this.bonusRolls = diceGameListDTO.getBonusRolls ();
		this.bunnyDice = diceGameListDTO.getBunnyDice ();
		// Example: getGamesLost() returning "7" gives 7, while "7.0" or an empty string throws
		// NumberFormatException.
		this.gamesLost = Long.parseLong (diceGameListDTO.getGamesLost ());
		this.gamesWon = Long.parseLong (diceGameListDTO.getGamesWon ());
		this.heartsDice = diceGameListDTO.getHeartsDice ();
		this.newLevel = diceGameListDTO.getNewLevel ();
		this.newReferral = diceGameListDTO.getNewReferral ();
		this.peaceDice = diceGameListDTO.getPeaceDice ();
		this.premium = diceGameListDTO.getPremium ();
		this.rankingNumber = Double.parseDouble (diceGameListDTO.getRankingNumber ());
		this.referralCount = diceGameListDTO.getReferralCount ();
		this.shortMessage = diceGameListDTO.getShortMessage ();
		this.skullDice = diceGameListDTO.getSkullDice ();
		this.stats = diceGameListDTO.getStats ();
		this.tjGoldAdded = diceGameListDTO.getTjGoldAdded ();
		this.unlimited = diceGameListDTO.getUnlimited ();
		this.url = diceGameListDTO.getUrl ();
		this.version = diceGameListDTO.getVersion ();
		this.versionRated = diceGameListDTO.getDroidVersionRated ();
		this.country = diceGameListDTO.getCountry ();
		this.blackDragonDice = diceGameListDTO.getBlackDragonDice ();
		this.blackWidowDice = diceGameListDTO.getBlackWidowDice ();
		this.beerDice = diceGameListDTO.getBeerDice ();
		this.wineDice = diceGameListDTO.getWineDice ();
		this.catDice = diceGameListDTO.getCatDice ();
		this.dogDice = diceGameListDTO.getDogDice ();
		this.clownDice = diceGameListDTO.getClownDice ();
		// The date is optional: with no date unlimitedGold stays 0, and any exception from parsing
		// is caught here and also leaves it at 0, so a bad date never fails the whole constructor.
		try {
			if (diceGameListDTO.getUnlimitedGoldDate () != null) {
				this.unlimitedGold = DateParser.parse (diceGameListDTO.getUnlimitedGoldDate ()).getTime ();
			}
		} catch (Exception e) {
		}
	}

	public static final Creator<GameUser> CREATOR = new Creator<GameUser> () {
		public GameUser createFromParcel (Parcel parcel) {
			return (new GameUser (parcel));
		}

		public GameUser[] newArray (int size) {
			return (new GameUser[size]);
		}
	};

	/**
	 * Writes the fields in this order, and the Parcel constructor reads them back position by
	 * position; a field added here must be read at the same position there.
	 */
	public void writeToParcel (Parcel parcel, int flag) {
		parcel.writeLong (this.userID);
		parcel.writeString (this.username);
		parcel.writeString (this.fasebookUser);
		parcel.writeString (this.facebookID);
		parcel.writeString (this.country);
		// true is written as 1 and false as 0; the reader treats only 1 as true.
		parcel.writeInt (this.friend ? 1 : 0);
		parcel.writeString (this.email);
		parcel.writeString (this.password);
		parcel.writeLong (this.gamesWon);
		parcel.writeLong (this.gamesLost);
		parcel.writeDouble (this.rankingNumber);
		parcel.writeString (this.shortMessage);
		parcel.writeString (this.url);
		parcel.writeInt (this.adFree ? 1 : 0);
		parcel.writeInt (this.newReferral ? 1 : 0);
		parcel.writeLong (this.newLevel);
		parcel.writeLong (this.referralCount);
		parcel.writeLong (this.tjGoldAdded);
		parcel.writeLong (this.bonusRolls);
		parcel.writeInt (this.premium ? 1 : 0);
		parcel.writeInt (this.unlimited ? 1 : 0);
		parcel.writeInt (this.bunnyDice ? 1 : 0);
		parcel.writeInt (this.skullDice ? 1 : 0);
		parcel.writeInt (this.peaceDice ? 1 : 0);
		parcel.writeInt (this.heartsDice ? 1 : 0);
		parcel.writeInt (this.stats ? 1 : 0);
		parcel.writeString (this.version);
		parcel.writeString (this.versionRated);
	}

	public GameUser () {
	}

	/**
	 * Mirrors writeToParcel read for read: userID, username, the two facebook strings, country,
	 * friend, email and password, then the counts, the flags and the two version strings. A parcel
	 * has no field names, so one missing or reordered read misaligns every value after it.
	 */
	private GameUser (Parcel parcel) {
		this.userID = parcel.readLong ();
		this.username = parcel.readString ();
		this.fasebookUser = parcel.readString ();
		this.facebookID = parcel.readString ();
		this.country = parcel.readString ();
		this.friend = parcel.readInt () == 1;
		this.email = parcel.readString ();
		this.password = parcel.readString ();
		this.gamesWon = parcel.readLong ();
		this.gamesLost = parcel.readLong ();
		this.rankingNumber = parcel.readDouble ();
		this.shortMessage = parcel.readString ();
		this.url = parcel.readString ();
		this.adFree = parcel.readInt () == 1;
		this.newReferral = parcel.readInt () == 1;
		this.newLevel = parcel.readLong ();
		this.referralCount = parcel.readLong ();
		this.tjGoldAdded = parcel.readLong ();
		this.bonusRolls = parcel.readLong ();
		this.premium = parcel.readInt () == 1;
		this.unlimited = parcel.readInt () == 1;
		this.bunnyDice = parcel.readInt () == 1;
		this.skullDice = parcel.readInt () == 1;
		this.peaceDice = parcel.readInt () == 1;
		this.heartsDice = parcel.readInt () == 1;
		this.stats = parcel.readInt () == 1;
		this.version = parcel.readString ();
		this.versionRated = parcel.readString ();
	}
}
