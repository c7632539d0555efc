package com.zalvito.fenrevo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zalvito.fenrevo.FenreVoApplication;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * This device's side of blocking a player from a chat screen: blocked ids join app.contactIds, the
 * list the profile screen checks (PlayerProfileActivity); and the chat state kept in the
 * preferences.
 */
public final class BlockManager {

    private BlockManager() {
    }

    public static void blockPlayer(FenreVoApplication app, Context context, String playerId, String playerName) {
        if (app.contactIds == null) {
            app.contactIds = new ArrayList<>();
        }
        if (!app.contactIds.contains(playerId)) {
            app.contactIds.add(playerId);
        }
        Log.d("BlockManager", "blocked " + playerName + " (" + playerId + ")");
    }

    public static void unblockPlayer(FenreVoApplication app, Context context, String playerId, String playerName) {
        if (app.contactIds != null) {
            app.contactIds.remove(playerId);
        }
        Log.d("BlockManager", "unblocked " + playerName + " (" + playerId + ")");
    }

    /**
     * Stores the senders whose chat messages are still unread (app.pendingChatSenders).
     */
    public static void saveChatState(FenreVoApplication app, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putStringSet("PendingChatSenders", new HashSet<String>(app.pendingChatSenders));
        editor.apply();
    }
}
