/*
 * Robolectric tests of process-wide behaviour: startup state, presence and medals in the Firebase
 * database, TalkBack over ads, push broadcasts, tweet failure, video gold and DiceUtils rules.
 * setUp empties the whole database before each test. The stored helper reads a path back by idling
 * the main looper, so tests can assert on database contents right after acting. Several tests set
 * app.userId and app.pendingFriendRequests directly instead of signing in. The video test starts a
 * local GameServer, points the app at it through the fenrevo.server property, and clears the
 * property afterwards.
 */
package com.zalvito.fenrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdActivity;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.revenuecat.purchases.Purchases;
import com.zalvito.fenrevo.activity.CustomChatActivity;
import com.zalvito.fenrevo.activity.TwitterActivity;
import com.zalvito.fenrevo.activity.VideoActivity;
import com.zalvito.fenrevo.data.model.GameUser;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import app.dice.helpers.DiceUtils;
import gameserver.GameServer;
import requests.GameRequests;
import sdk.chat.core.session.ChatSDK;

@RunWith(RobolectricTestRunner.class)
public class AppProcessTest {

    private FenreVoApplication app;

    @Before
    public void setUp() {
        app = (FenreVoApplication) RuntimeEnvironment.getApplication();
        // Clearing from the root stops presence or medal entries left by an earlier test from
        // satisfying this test's assertions.
        FirebaseDatabase.getInstance().getReference().removeValue();
    }

    public static Object stored(String path) {
        // A one-element array lets the listener lambda hand out the value, since captured locals
        // must be effectively final.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).get()
                .addOnCompleteListener(task -> value[0] = task.getResult().getValue());
        // Idling lets the completion listener run before the value is read. A read that has not
        // completed by then returns null, the same as an empty path.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    @Test
    public void startUpLoadsSettingsFontsChannelsBillingAndChat() {
        // commit writes synchronously, so the values are stored before onCreate reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("userID", 31).putString("username", "ann")
                .putInt("default_dice", 5).putBoolean("isSoundOn", false).commit();
        // Robolectric has already run onCreate once; this second run picks up the preferences
        // written above.
        app.onCreate();

        assertEquals(Long.valueOf(31), app.userId);
        assertEquals("ann", app.username);
        // The stored default_dice 5 must load as the dice name "ruby".
        assertEquals("ruby", app.diceName);
        assertFalse(app.soundOn);
        assertNotNull(app.uniqueId);
        assertNotNull(app.fontGroboldPro);
        assertNotNull(app.fontScoreboard);
        assertNotNull(app.imageCache);
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(Purchases.getSharedInstance());
        assertEquals(app, FenreVoApplication.getInstance());

        // Collecting the ids lets a failure message list every channel that was actually created.
        List<String> channels = new ArrayList<>();
        for (Object channel : shadowOf(app.getSystemService(NotificationManager.class)).getNotificationChannels()) {
            channels.add(((NotificationChannel) channel).getId());
        }
        assertTrue(channels.toString(), channels.contains("notification_roll_channel"));
        assertTrue(channels.toString(), channels.contains("local_channel"));

        // Checks that startup configured the chat UI to open CustomChatActivity for a thread id.
        ChatSDK.ui().startChatActivityForID(app, "thread-1");
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void presenceFollowsTheAppInAndOutOfTheForeground() {
        app.userId = 44L;
        ActivityController<TwitterActivity> screen = Robolectric.buildActivity(TwitterActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Presence lives under presence/<userId> while a screen is in the foreground and is
        // removed after the screen pauses and stops.
        assertNotNull(stored("presence/44"));

        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, stored("presence/44"));
    }

    @Test
    public void talkBackSpeaksOverAFullScreenAdThenClosesIt() {
        AccessibilityManager accessibility = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // With accessibility enabled, starting an activity of the ad SDK's class must set
        // talkBackOn.
        shadowOf(accessibility).setEnabled(true);
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        assertTrue(app.talkBackOn);

        // After 16 seconds of looper time the warning has been spoken and the ad is still open.
        // After 16 more, 32 in total, the ad has been finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(shadowOf(app.tts).getLastSpokenText().startsWith("This ad should close automatically"));
        assertFalse(ad.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(ad.isFinishing());
    }

    @Test
    public void yourTurnPushIsBroadcastInTheApp() throws Exception {
        // The broadcast manager is process-wide: drop the one earlier tests' screens registered with.
        Field shared = LocalBroadcastManager.class.getDeclaredField("mInstance");
        shared.setAccessible(true);
        shared.set(null, null);
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("notif.received"));
        // Building the service through Robolectric gives it the application context. The two
        // messages differ only in their notification title.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        Bundle other = new Bundle();
        other.putString("gcm.notification.title", "New friend");
        service.onMessageReceived(new RemoteMessage(other));
        Bundle turn = new Bundle();
        turn.putString("gcm.notification.title", "Your Turn");
        service.onMessageReceived(new RemoteMessage(turn));
        shadowOf(Looper.getMainLooper()).idle();

        // Only the "Your Turn" title is broadcast on "notif.received", with the title as the
        // "title" extra. "New friend" sends nothing.
        assertEquals(1, received.size());
        assertEquals("Your Turn", received.get(0).getStringExtra("title"));
    }

    @Test
    public void tweetThatCannotBeSentSaysSo() {
        TwitterActivity screen = Robolectric.buildActivity(TwitterActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editTextStatus)).setText("Playing dice");
        screen.findViewById(R.id.buttonUpdateStatus).performClick();
        // The failure toast does not appear synchronously, so this polls for up to 10 real
        // seconds, advancing the looper 50 ms each pass.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("Tweet failed - Possible Duplicate", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWatchedVideoEarnsGoldOnTheServer() throws Exception {
        GameServer server = GameServer.start(0);
        System.setProperty("fenrevo.server", "http://127.0.0.1:" + server.getPort());
        try {
            // Creates and signs in the user "vic" on the local server and makes that id the app's
            // user.
            app.userId = RequestRunner.signUpAndIn("vic");
            app.gold = 0L;
            // Every media source reports a 500 ms length and no preparation delay.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
            VideoActivity screen = Robolectric.buildActivity(VideoActivity.class).setup().get();
            screen.showReward();
            // showReward adds one gold to the local count at once. The server's count is then
            // polled through the type-0 request's gameuser extra, field bonusRolls, for up to 10
            // seconds until it reaches 1.
            assertEquals(Long.valueOf(1), app.gold);
            long end = System.currentTimeMillis() + 10000;
            long gold = 0;
            while (gold != 1 && System.currentTimeMillis() < end) {
                GameUser user = RequestRunner.run(GameRequests.gameList()).result.getParcelable("com.zalvito.fenrevo.data.extra.gameuser");
                gold = user.bonusRolls;
            }
            assertEquals(1, gold);
        } finally {
            System.clearProperty("fenrevo.server");
            server.stop();
        }
    }

    @Test
    public void aMedalIsAwardedOnceToTheSignedInUser() {
        app.userId = 44L;
        app.pendingFriendRequests = null;
        // Awarding the same medal twice must leave the first stored value unchanged and add the
        // name to pendingFriendRequests only once.
        DiceUtils.awardMedal("medaldoubleyatzy", 0);
        shadowOf(Looper.getMainLooper()).idle();
        Object awarded = stored("dw_medals/44/medaldoubleyatzy");
        assertNotNull(awarded);
        DiceUtils.awardMedal("medaldoubleyatzy", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(awarded, stored("dw_medals/44/medaldoubleyatzy"));
        assertEquals("[medaldoubleyatzy]", app.pendingFriendRequests.toString());
    }

    @Test
    public void aFarkleTurnEarnsTheMedalOfItsPoints() {
        app.userId = 44L;
        app.pendingFriendRequests = null;
        // A 2000-point turn must map to the medal medalfarkle2000points.
        DiceUtils.awardFarkleMedal(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(stored("dw_medals/44/medalfarkle2000points"));
        assertEquals("[medalfarkle2000points]", app.pendingFriendRequests.toString());
    }

    @Test
    public void levelsCategoriesAndRollsFollowTheRules() {
        // Category 11 is named Yatzy and 13 has no name. Level 1 starts at 0; 40000 and 48399 are
        // both level 10; levelProgress of 44100 is exactly 0.5.
        assertEquals("Yatzy", DiceUtils.categoryName(11L));
        assertEquals(null, DiceUtils.categoryName(13L));
        assertEquals(1, DiceUtils.computeLevel(0.0));
        assertEquals(10, DiceUtils.computeLevel(40000.0));
        assertEquals(10, DiceUtils.computeLevel(48399.0));
        assertEquals(0.5, DiceUtils.levelProgress(44100.0), 1e-9);
        for (int i = 0; i < 200; i++) {
            // randomInt(1, 0) is drawn 200 times and must stay within a die's range of 1 to 6.
            int die = DiceUtils.randomInt(1, 0);
            assertTrue(die >= 1 && die <= 6);
        }
    }
}
