// Stand-in for the GetSocial SDK's notification result
// (im.getsocial.sdk.pushnotifications.NotificationsSummary): how many were sent.
package im.getsocial.sdk.pushnotifications;

public final class NotificationsSummary {

    private final int successfullySentCount;

    public NotificationsSummary(int successfullySentCount) {
        this.successfullySentCount = successfullySentCount;
    }

    public int getSuccessfullySentCount() {
        return successfullySentCount;
    }
}
