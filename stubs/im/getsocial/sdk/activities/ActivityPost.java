// Stand-in for the GetSocial SDK's feed post (im.getsocial.sdk.activities.ActivityPost).
package im.getsocial.sdk.activities;

public final class ActivityPost {

    private final String id;
    private final String text;
    private final PostAuthor author;
    private final long createdAt;
    private final String videoUrl;

    public ActivityPost(String id, String text, PostAuthor author, long createdAt, String videoUrl) {
        this.id = id;
        this.text = text;
        this.author = author;
        this.createdAt = createdAt;
        this.videoUrl = videoUrl;
    }

    public String getId() {
        return id;
    }

    /** The text, or null for a post with only media. */
    public String getText() {
        return text;
    }

    public PostAuthor getAuthor() {
        return author;
    }

    /** Seconds since the epoch. */
    public long getCreatedAt() {
        return createdAt;
    }

    /** The attached video's URL, or null. */
    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public String toString() {
        return "ActivityPost{id=" + id + ", text=" + text + ", videoUrl=" + videoUrl + "}";
    }
}
