// Stand-in for the chat SDK's locale helper (sdk.chat.core.utils.CurrentLocale), used by the
// project's Strings: the locale of the app's configuration.
package sdk.chat.core.utils;

import android.content.Context;

import java.util.Locale;

import sdk.chat.core.session.ChatSDK;

public class CurrentLocale {

    public static Locale get() {
        Context context = ChatSDK.ctx();
        return context != null ? context.getResources().getConfiguration().getLocales().get(0) : Locale.getDefault();
    }
}
