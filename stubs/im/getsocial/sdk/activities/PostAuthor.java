// Stand-in for the GetSocial SDK's post author (im.getsocial.sdk.activities.PostAuthor).
package im.getsocial.sdk.activities;

public final class PostAuthor {

    private final String id;
    private final String displayName;

    public PostAuthor(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
