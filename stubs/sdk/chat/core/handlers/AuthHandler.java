// Stand-in for the chat SDK's authentication handler (what ChatSDK.auth() returns). The chat
// account is this install's: its entity ID is made once and kept in the app's preferences.
package sdk.chat.core.handlers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import sdk.chat.core.session.ChatSDK;

public class AuthHandler {

    private static final String PREFS = "chat_sdk";
    private static final String KEY_ENTITY_ID = "current_user_entity_id";

    private boolean authenticated;

    public boolean isAuthenticatedThisSession() {
        return authenticated;
    }

    public void authenticate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String entityID = prefs.getString(KEY_ENTITY_ID, null);
        if (entityID == null) {
            entityID = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ENTITY_ID, entityID).apply();
        }
        ChatSDK.core().setCurrentUser(ChatSDK.core().getUserNowForEntityID(entityID));
        authenticated = true;
    }
}
