/*
 * Public-field record holding one player name; the no-argument constructor leaves it null.
 */
package com.zalvito.fenrevo.data.model;

import androidx.annotation.Keep;

@Keep
public class BlockRecord {
    public BlockRecord(String playerName) {
        this.playerName = playerName;
    }

    public BlockRecord() {

    }
    public String playerName;
}
