// Stand-in for the GetSocial SDK's feed query (im.getsocial.sdk.activities.ActivitiesQuery): which
// feed to read and how many of its newest posts.
package im.getsocial.sdk.activities;

public final class ActivitiesQuery {

    private final String feed;
    private int limit = 10;

    private ActivitiesQuery(String feed) {
        this.feed = feed;
    }

    public static ActivitiesQuery postsForFeed(String feed) {
        return new ActivitiesQuery(feed);
    }

    public ActivitiesQuery withLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public String getFeed() {
        return feed;
    }

    public int getLimit() {
        return limit;
    }
}
