// Stand-in for the chat SDK's blocking module (sdk.chat.firebase.blocking.FirebaseBlockingModule).
// Blocking is kept as Blocked/Blocking contacts by the contact handler, so there is nothing more to
// switch on.
package sdk.chat.firebase.blocking;

import android.content.Context;

import sdk.chat.core.module.Module;

public class FirebaseBlockingModule implements Module {

    private static final FirebaseBlockingModule shared = new FirebaseBlockingModule();

    public static FirebaseBlockingModule shared() {
        return shared;
    }

    @Override
    public void activate(Context context) {
    }
}
