/*
 * Plain public-field record pairing a player id with a player name.
 */
package com.zalvito.fenrevo.data.model;

import androidx.annotation.Keep;

@Keep
public class AwardRecord {
    public AwardRecord(String player1Id, String playerName) {
        this.player1Id = player1Id;
        this.playerName = playerName;
    }

    public String player1Id;
    public String playerName;
}
