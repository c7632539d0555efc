package com.zalvito.fenrevo.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.dice.helpers.DiceUtils;
import requests.GameRequests;
import requests.RequestDispatcher;

/** Opens local games the way SelectGameKindActivity and GameListActivity do, and scripts the dice. */
public abstract class LocalGameSupport {

    static final String GAME = "com.zalvito.fenrevo.data.extra.game";
    final Context context = RuntimeEnvironment.getApplication();
    final FenreVoApplication app = (FenreVoApplication) RuntimeEnvironment.getApplication();
    private final Deque<Integer> faces = new ArrayDeque<>();
    ActivityController<? extends BaseGameLocalActivity> controller;

    @Before
    public void scriptDice() throws Exception {
        context.getContentResolver().delete(GameTable.CONTENT_URI, null, null);
        // every sound loads as a short clip, as on a device
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Field rand = DiceUtils.class.getDeclaredField("rand");
        rand.setAccessible(true);
        rand.set(null, new Random() {
            @Override
            public int nextInt(int bound) {
                Integer face = faces.poll();
                return face == null ? 0 : face - 1;
            }
        });
    }

    @After
    public void closeScreen() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The next faces DiceUtils.randomInt gives, in order (then 1s). */
    void dice(int... next) {
        for (int face : next) {
            faces.add(face);
        }
    }

    /** Runs a request through the app's dispatcher and returns its result. */
    Bundle run(Request request) {
        final Bundle[] result = new Bundle[1];
        RequestDispatcher.getInstance(context).execute(request, new RequestManager.RequestListener() {
            public void onRequestFinished(Request r, Bundle data) { result[0] = data; }
            public void onRequestConnectionError(Request r, int code) { }
            public void onRequestDataError(Request r) { }
            public void onRequestCustomError(Request r, Bundle data) { }
        });
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep();
        }
        assertNotNull("no result for request " + request.getRequestType(), result[0]);
        return result[0];
    }

    /** A practice game without an opponent, created as SelectGameKindActivity.startGame creates it. */
    Bundle newLocalGame(String kind) {
        Game game = new Game();
        game.gameKind = kind;
        game.myUserID = app.userId;
        game.myUsername = app.username;
        game.status = "NEW";
        game.roundCount = 1L;
        game.practiceGame = true;
        game.myTotalPoints = -2L;
        game.theirTotalPoints = -2L;
        game.myTotalScore = 0L;
        game.theirTotalScore = 0L;
        return run(GameRequests.newGame(game));
    }

    /** Opens the screen with the bundle under the game key, as launchGame and openGame do. */
    <T extends BaseGameLocalActivity> T open(Class<T> screen, Bundle bundle) {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Intent intent = new Intent(context, screen).putExtra(GAME, bundle);
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        controller = c;
        settle(c.get(), 0);
        return c.get();
    }

    /** Leaves the screen and opens the game again from the provider, as GameListActivity.openGame does. */
    <T extends BaseGameLocalActivity> T reopen(Class<T> screen, long gameID) {
        controller.pause().stop().destroy();
        controller = null;
        return open(screen, run(GameRequests.getGame(gameID)));
    }

    Game stored(long gameID) {
        return run(GameRequests.getGame(gameID)).getParcelable(GAME);
    }

    /** Clicks a view if it is enabled, as a finger would, then lets ms of screen time pass. */
    void tap(BaseGameLocalActivity screen, int id, long ms) {
        tap(screen, screen.findViewById(id), ms);
    }

    void tap(BaseGameLocalActivity screen, android.view.View view, long ms) {
        assertTrue("tapping a disabled view", view.isEnabled());
        view.performClick();
        settle(screen, ms);
    }

    /** Lets ms of screen time pass and waits for the screen's requests to end. */
    void settle(BaseGameLocalActivity screen, long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        for (int i = 0; i < 500 && busy(screen); i++) {
            sleep();
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean busy(BaseGameLocalActivity screen) {
        for (Request r : screen.pendingRequests) {
            if (screen.requestManager.isRequestInProgress(r)) {
                return true;
            }
        }
        return false;
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static String text(Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }
}
