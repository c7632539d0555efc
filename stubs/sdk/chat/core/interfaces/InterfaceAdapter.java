// Stand-in for the chat SDK's UI hook (what ChatSDK.ui() returns): which activity shows a chat,
// and starting it for a thread.
package sdk.chat.core.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class InterfaceAdapter {

    /** Intent extra holding the entity ID of the thread to show. */
    public static final String THREAD_ENTITY_ID = "THREAD_ENTITY_ID";

    private Class<? extends Activity> chatActivity;

    public void setChatActivity(Class<? extends Activity> chatActivity) {
        this.chatActivity = chatActivity;
    }

    public void startChatActivityForID(Context context, String threadEntityID) {
        if (chatActivity == null) {
            throw new IllegalStateException("No chat activity set");
        }
        Intent intent = new Intent(context, chatActivity);
        intent.putExtra(THREAD_ENTITY_ID, threadEntityID);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
