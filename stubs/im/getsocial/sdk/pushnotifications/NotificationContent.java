// Stand-in for the GetSocial SDK's notification content
// (im.getsocial.sdk.pushnotifications.NotificationContent): a text and an action.
package im.getsocial.sdk.pushnotifications;

import im.getsocial.sdk.actions.Action;

public final class NotificationContent {

    private final String text;
    private Action action;

    private NotificationContent(String text) {
        this.text = text;
    }

    public static NotificationContent notificationWithText(String text) {
        return new NotificationContent(text);
    }

    public NotificationContent withAction(Action action) {
        this.action = action;
        return this;
    }
}
