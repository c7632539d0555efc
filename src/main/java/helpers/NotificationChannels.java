package helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The notification channel for chat messages, beside the roll and local channels the
 * application creates itself. Channels exist from API 26; the caller checks the version.
 */
public final class NotificationChannels {

    public static final String CHAT_CHANNEL = "chat_channel";

    private NotificationChannels() {
    }

    public static void createChannels(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHAT_CHANNEL, "Chat messages",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
