// Stand-in for the GetSocial SDK's entry point (im.getsocial.sdk.GetSocial): activity feeds kept in
// memory for this run, posted to and read back as the current user, a user made for this run, and
// push notifications, which it cannot deliver (they fail). Each call ends on a worker thread and
// answers on the main thread a round trip later (ROUND_TRIP_MS on the main looper's clock), as the
// SDK does over the network, so a screen that asks while it opens is up before the answer comes.
package im.getsocial.sdk;

import android.os.Handler;
import android.os.Looper;

import im.getsocial.sdk.activities.ActivitiesQuery;
import im.getsocial.sdk.activities.ActivityPost;
import im.getsocial.sdk.activities.ActivityPostContent;
import im.getsocial.sdk.activities.PostAuthor;
import im.getsocial.sdk.media.MediaAttachment;
import im.getsocial.sdk.pushnotifications.NotificationContent;
import im.getsocial.sdk.pushnotifications.NotificationsSummary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GetSocial {

    /** Posts of each feed, oldest first. */
    private static final Map<String, List<ActivityPost>> FEEDS = new HashMap<>();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "getsocial-standin");
        thread.setDaemon(true);
        return thread;
    });
    private static long lastPostId;
    private static final long ROUND_TRIP_MS = 100;

    private GetSocial() {
    }

    private interface Call<T> {
        T run() throws GetSocialException;
    }

    private static <T> void answer(Call<T> call, Callback<T> callback) {
        WORKER.execute(() -> {
            T result = null;
            GetSocialException error = null;
            try {
                result = call.run();
            } catch (GetSocialException e) {
                error = e;
            }
            T ok = result;
            GetSocialException failed = error;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (failed != null) {
                    callback.onFailure(failed);
                } else {
                    callback.onSuccess(ok);
                }
            }, ROUND_TRIP_MS);
        });
    }

    /** The query's feed, newest post first, at most the query's limit. */
    public static void getActivities(ActivitiesQuery query, Callback<List<ActivityPost>> callback) {
        answer(() -> {
            if (query.getFeed() == null) {
                throw new GetSocialException("No feed given");
            }
            List<ActivityPost> newestFirst = new ArrayList<>();
            synchronized (FEEDS) {
                List<ActivityPost> posts = FEEDS.getOrDefault(query.getFeed(), new ArrayList<>());
                for (int i = posts.size() - 1; i >= 0 && newestFirst.size() < query.getLimit(); i--) {
                    newestFirst.add(posts.get(i));
                }
            }
            return newestFirst;
        }, callback);
    }

    /** Adds a post by the current user; a video attachment is kept in a file and given its URL. */
    public static void postActivityToFeed(String feedId, ActivityPostContent content, Callback<ActivityPost> callback) {
        answer(() -> {
            if (feedId == null) {
                throw new GetSocialException("No feed given");
            }
            String videoUrl = null;
            MediaAttachment media = content.getMediaAttachment();
            if (media != null && media.getVideo() != null) {
                videoUrl = store(media.getVideo());
            }
            synchronized (FEEDS) {
                ActivityPost post = new ActivityPost(String.valueOf(++lastPostId), content.getText(),
                        new PostAuthor(User.getId(), User.getDisplayName()), System.currentTimeMillis() / 1000L, videoUrl);
                FEEDS.computeIfAbsent(feedId, key -> new ArrayList<>()).add(post);
                return post;
            }
        }, callback);
    }

    private static String store(byte[] video) throws GetSocialException {
        try {
            File file = File.createTempFile("getsocial-video", ".mp4");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(video);
            }
            return file.toURI().toString();
        } catch (IOException e) {
            throw new GetSocialException("Upload failed: " + e.getMessage());
        }
    }

    /** The user of this device: an anonymous user made for this run. */
    public static final class User {

        private static final String ID = UUID.randomUUID().toString();

        private User() {
        }

        public static String getId() {
            return ID;
        }

        public static String getDisplayName() {
            return "Anonymous";
        }

        /** No push service is reachable from here, so no notification is sent. */
        public static void sendNotification(List<String> userIds, NotificationContent content,
                                            Callback<NotificationsSummary> callback) {
            answer(() -> {
                throw new GetSocialException("Push notifications are not available");
            }, callback);
        }
    }
}
