// Stand-in for the chat SDK's UI module (sdk.chat.ui.module.UIModule). The app registers its own
// chat activity and fragment provider, so there is nothing to switch on.
package sdk.chat.ui.module;

import android.content.Context;

import sdk.chat.core.module.Module;

public class UIModule implements Module {

    private static final UIModule shared = new UIModule();

    public static UIModule shared() {
        return shared;
    }

    @Override
    public void activate(Context context) {
    }
}
