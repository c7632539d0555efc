// Stand-in for the chat SDK's module type: a part switched on by ChatSDKFirebase.quickStartWithPatreon.
package sdk.chat.core.module;

import android.content.Context;

public interface Module {

    void activate(Context context);
}
