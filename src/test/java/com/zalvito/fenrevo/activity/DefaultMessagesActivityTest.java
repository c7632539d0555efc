/*
 * Drives the chat screen, DefaultMessagesActivity, under Robolectric. Each test opens the screen
 * with an intent carrying a feed id and sender extras, puts posts on that feed through GetSocial,
 * and checks the text that the message list renders. The helpers follow one pattern: await runs
 * the main looper in 100 ms steps until a condition holds, shown walks the list's view tree
 * collecting TextView text, and post blocks until the post callback has fired. Each feed name ends
 * in System.nanoTime, so every test starts on a feed that has no posts yet.
 */
package com.zalvito.fenrevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;

import im.getsocial.sdk.Callback;
import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.GetSocialException;
import im.getsocial.sdk.activities.ActivityPost;
import im.getsocial.sdk.activities.ActivityPostContent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sample chat screen on a feed of the GetSocial stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DefaultMessagesActivityTest {

    /** Lets the main looper's clock run on until that holds (the feeds answer a round trip later). */
    private static void await(BooleanSupplier done) {
        // The 20 s limit is wall-clock time, not looper time, so a condition that never comes true
        // fails with "timed out" instead of hanging the run.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advancing the looper clock by 100 ms lets delayed main-thread work run, and the 5 ms
            // real sleep below gives background callbacks time to reach the looper before the next
            // check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure here, so the wait cannot end early with its
                // condition unmet.
                throw new AssertionError(e);
            }
        }
    }

    /** The texts the message list shows, newest first. */
    private static List<String> shown(MessagesList list) {
        // Only children attached to the list are counted, so a row scrolled out of view adds no
        // text.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    /**
     * Depth-first walk: each TextView adds its text, and each ViewGroup is searched child by child
     * in order. The exact-list check in the first test therefore needs the rows to hold no
     * TextView text other than the messages.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void post(String feed, String text) {
        // The callback cannot assign a local variable, so success is recorded by adding to this
        // list, and a non-empty list means the post was accepted.
        List<ActivityPost> posted = new ArrayList<>();
        GetSocial.postActivityToFeed(feed, ActivityPostContent.createBuilderWithText(text).build(), new Callback<ActivityPost>() {
            public void onSuccess(ActivityPost post) {
                posted.add(post);
            }

            public void onFailure(GetSocialException e) {
                throw new AssertionError(e);
            }
        });
        // Blocks until onSuccess has run, so the caller knows the post is on the feed before it
        // goes on.
        await(() -> !posted.isEmpty());
    }

    /**
     * The feed gets its first post once the screen is up; the message announced for the chat's
     * sender loads it.
     */
    @Test
    public void theChatLoadsTheFeedWhenAMessageIsAnnouncedAndSendsATypedMessage() {
        // A unique feed per run keeps posts from other runs out of this chat.
        String feed = "chat-" + System.nanoTime();
        FenreVoApplication app = (FenreVoApplication) RuntimeEnvironment.getApplication();
        // The screen is expected to take "77" out of this set once it is ready. The wait below
        // depends on that, and it makes sure the broadcast later on reaches a screen that is
        // already listening.
        app.pendingChatSenders.add("77");
        // The feed id and the sender id must match the feed that is posted to and the sender id in
        // the broadcast. Otherwise the announced message would not load this feed.
        Intent intent = new Intent(app, DefaultMessagesActivity.class).putExtra("feed_id", feed)
                .putExtra("sender_id", "77").putExtra("a11y_id", "77").putExtra("a11y_name", "bob");
        // setup() runs create, start and resume, so the first feed load has begun when it returns.
        DefaultMessagesActivity screen = Robolectric.buildActivity(DefaultMessagesActivity.class, intent).setup().get();
        await(() -> !app.pendingChatSenders.contains("77"));

        // The post is made only after the screen is up, so the screen's first load has nothing to
        // show and "Good game!" can only arrive through the reload that the broadcast starts.
        post(feed, "Good game!");
        // A local broadcast whose action is "my.chat.intent" and whose sender_id equals the
        // screen's sender is what makes the screen load the feed again.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("my.chat.intent").putExtra("sender_id", "77"));
        MessagesList list = screen.findViewById(R.id.messagesList);
        await(() -> shown(list).contains("Good game!"));

        MessageInput input = screen.findViewById(R.id.input);
        // Typing into the input's edit text and clicking its button sends the message as a user
        // would.
        input.getInputEditText().setText("Rematch?");
        input.getButton().performClick();
        // Exact equality checks both the order, with the newest sent message first, and that
        // nothing else is rendered.
        await(() -> shown(list).equals(List.of("Rematch?", "Good game!")));
        // The input must be empty after a successful send.
        assertEquals("", input.getInputEditText().getText().toString());
    }

    /**
     * A feed that already holds a message is shown as the screen opens: its first load answers
     * after onCreateOptionsMenu has made the menu items the load shows.
     */
    @Test
    public void theChatOpensOnAFeedWithAMessage() {
        // Posting before the screen opens means the very first load finds the message.
        String feed = "chat-" + System.nanoTime();
        post(feed, "Hello");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefaultMessagesActivity.class).putExtra("feed_id", feed)
                .putExtra("sender_id", "77").putExtra("a11y_id", "77").putExtra("a11y_name", "bob");
        DefaultMessagesActivity screen = Robolectric.buildActivity(DefaultMessagesActivity.class, intent).setup().get();
        MessagesList list = screen.findViewById(R.id.messagesList);
        await(() -> shown(list).contains("Hello"));
        // The menu item is visible only if the load's result was applied to a menu that already
        // exists.
        assertTrue(screen.purgeMenuItem.isVisible());
    }
}
