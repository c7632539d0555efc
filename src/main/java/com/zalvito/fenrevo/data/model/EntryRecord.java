/*
 * Public-field record of tournament id, player id, player name and an int count; the no-argument
 * constructor leaves strings null and count 0.
 */
package com.zalvito.fenrevo.data.model;

import androidx.annotation.Keep;

@Keep
public class EntryRecord {
    public EntryRecord() {
    }

    public EntryRecord(String tournamentId, String player1Id, String playerName, int count) {
        this.tournamentId = tournamentId;
        this.player1Id = player1Id;
        this.playerName = playerName;
        this.count = count;
    }

    public String tournamentId;
    public String player1Id;
    public String playerName;
    public int count;
}
