/*
 * Base class for game-screen tests. Before each test it starts a local game server, wipes stored
 * preferences, the local games table and the Firebase data, signs ann up and in, and replaces the
 * static random source in DiceUtils so dice follow the FACES queue. Subclasses use await and next
 * to wait on the main looper for a condition or for the next started activity, and gameOf to read
 * the game such an intent carries.
 */
package com.zalvito.fenrevo.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.database.FirebaseDatabase;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.RequestRunner;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.dice.helpers.DiceUtils;

/** Game screens against the game server stand-in, signed in as ann with 5 gold, with scripted dice. */
public abstract class ServerGameSupport {

    static final String EXTRA = "com.zalvito.fenrevo.data.extra.";
    /** The faces the next dice show; once empty, every die shows a 6. */
    static final ArrayDeque<Integer> FACES = new ArrayDeque<>();
    GameServer server;
    FenreVoApplication app;

    @Before
    public void start() throws Exception {
        server = GameServer.start(0);
        System.setProperty("fenrevo.server", "http://127.0.0.1:" + server.getPort());
        app = (FenreVoApplication) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        app.getContentResolver().delete(GameTable.CONTENT_URI, null, null);
        FirebaseDatabase.getInstance().getReference().removeValue();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        FACES.clear();
        Field rand = DiceUtils.class.getDeclaredField("rand");
        rand.setAccessible(true);
        // Each call takes the next queued face, or 6 when the queue is empty, caps it at bound and
        // returns it minus one. With bound 6, face 3 gives 2 and an empty queue gives 5.
        rand.set(null, new Random() {
            @Override
            public int nextInt(int bound) {
                Integer face = FACES.poll();
                return Math.min(face == null ? 6 : face, bound) - 1;
            }
        });
        app.userId = RequestRunner.signUpAndIn("ann");
        app.username = "ann";
        app.gold = 5L;
        app.musicOn = false;
        app.lastAdTime = 0;
    }

    @After
    public void stop() {
        System.clearProperty("fenrevo.server");
        server.stop();
    }

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the main looper by 100 ms of scheduled time and sleeps briefly
            // so background request threads can run. Fails after 20 seconds of wall-clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen the activity starts next. */
    static Intent next(Activity a) {
        // A one-element array holds the intent because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        return started[0];
    }

    static Game gameOf(Intent intent) {
        return intent.getBundleExtra(EXTRA + "game").getParcelable(EXTRA + "game");
    }
}
