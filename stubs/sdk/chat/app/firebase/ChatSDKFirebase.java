// Stand-in for the chat SDK's Firebase quick start (sdk.chat.app.firebase.ChatSDKFirebase): sets up
// the SDK, signs in this install's chat user and switches on the given modules in order.
package sdk.chat.app.firebase;

import android.content.Context;

import sdk.chat.core.module.Module;
import sdk.chat.core.session.ChatSDK;
import sdk.chat.firebase.adapter.FirebasePaths;

public class ChatSDKFirebase {

    /** The maps key, drawer flag and patron e-mail configure features the stand-in does not have. */
    public static void quickStartWithPatreon(Context context, String rootPath, String googleMapsKey, boolean drawerEnabled,
                                             String patreonEmail, Module... modules) {
        ChatSDK.setContext(context);
        FirebasePaths.setRoot(rootPath);
        ChatSDK.auth().authenticate(context);
        for (Module module : modules) {
            module.activate(context);
        }
    }
}
