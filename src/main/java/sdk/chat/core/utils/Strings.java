/*
 * Formats dates and thread titles into display strings and resolves string resources, using the
 * current locale for dates and the SDK's application context for resources. For a thread title,
 * nameForThread prefers the thread's display name, then the names of the other members of a
 * private thread, then a localized "no name" string.
 */
package sdk.chat.core.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import sdk.chat.core.R;
import sdk.chat.core.dao.User;
import sdk.chat.core.interfaces.ThreadType;
import sdk.chat.core.session.ChatSDK;

public class Strings {

    /**
     * Builds a new SimpleDateFormat on each call and formats as two-digit day, month and year
     * separated by slashes, in the current locale.
     */
    public static String date(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy", CurrentLocale.get());
        return format.format(date);
    }

    /**
     * Same as date but with 24-hour hours and minutes in front of the day.
     */
    public static String dateTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm dd/MM/yy", CurrentLocale.get());
        return format.format(date);
    }

    /**
     * Returns null only for a null thread; for any other thread the result is never empty.
     */
    public static String nameForThread (sdk.chat.core.dao.Thread thread) {
        if (thread == null) {
            return null;
        }
        if (thread.getDisplayName() != null && !thread.getDisplayName().isEmpty()) {
            return thread.getDisplayName();
        }

        StringBuilder name = new StringBuilder();

        // The current user is dereferenced only in the private branch, so it must be set whenever
        // a private thread has no display name.
        User currentUser = ChatSDK.currentUser();

        // Private threads are named after the other members
        if (thread.typeIs(ThreadType.Private)) {
            // Members with the current user's ID are skipped, and members with a null or empty
            // name add nothing.
            for (User user : thread.getMembers()) {
                if (!user.getId().equals(currentUser.getId())) {
                    String userName = user.getName();
                    if (userName != null && !userName.isEmpty()) {
                        // The separator is written only once name already holds text, so two other
                        // members named A and B give "A, B".
                        name.append(name.toString().equals("") ? "" : ", ").append(userName);
                    }
                }
            }
        }

        // Non-private threads without a display name also reach this fallback.
        if (name.length() == 0) {
            name = new StringBuilder(t(R.string.no_name));  // Set to 'no name'
            // If the length of the name is still 0 - means show 'no name' text
        }

        return name.toString();
    }

    public static String t(Context context, int id) {
        return context.getString(id);
    }

    public static String t(int id) {
        // Uses ChatSDK.ctx(), so the SDK must have a context before this overload is called.
        return t(ChatSDK.ctx(), id);
    }

}
