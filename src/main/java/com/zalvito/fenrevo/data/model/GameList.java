/*
 * Parcelable game-list summary: four stat strings, a url, and two lists of Game split by whose
 * turn it is. It can be built empty, from a DiceGameListDTO (strings copied, lists left empty), or
 * from a parcel. writeToParcel writes the five strings and then the two lists, and the Parcel
 * constructor reads them back in the same order.
 */
package com.zalvito.fenrevo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvito.fenrevo.dto.dice.DiceGameListDTO;

import java.util.ArrayList;
import java.util.List;

public class GameList implements Parcelable {

	public String gamesWon;

	public String gamesLost;

	public String rankingNumber;

	public String shortMessage;

	public String url;

    public List<Game> myTurnGames;

    public List<Game> theirTurnGames;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gamesWon);
        dest.writeString(gamesLost);
        dest.writeString(rankingNumber);
        dest.writeString(shortMessage);
        dest.writeString(url);
        // Each Game is Parcelable, so writeList stores it through its own writeToParcel.
        dest.writeList(myTurnGames);
        dest.writeList(theirTurnGames);
    }

    public GameList() {
    }

    public GameList(DiceGameListDTO dto){
        gamesWon = dto.getGamesWon();
        gamesLost = dto.getGamesLost();
        rankingNumber = dto.getRankingNumber();
        shortMessage = dto.getShortMessage();
        url = dto.getUrl();
        // Both lists start empty; the DTO's games are not copied, so callers add them afterwards.
        this.myTurnGames = new ArrayList();
        this.theirTurnGames = new ArrayList();
    }

    private GameList(Parcel in) {
        gamesWon = in.readString();
        gamesLost = in.readString();
        rankingNumber = in.readString();
        shortMessage = in.readString();
        url = in.readString();
        // Each list is created before readList because readList appends into an existing list;
        // Game's class loader lets the parcel rebuild the elements, and the two lists are read in
        // the order they were written.
        this.myTurnGames = new ArrayList();
        in.readList(myTurnGames, Game.class.getClassLoader());
        this.theirTurnGames = new ArrayList();
        in.readList(theirTurnGames, Game.class.getClassLoader());
    }

public static final Parcelable.Creator<GameList> CREATOR = new Parcelable.Creator<GameList>() {
public GameList createFromParcel(Parcel in) {
return new GameList(in);
}

public GameList[] newArray(int size) {
return new GameList[size];
}
};
}
