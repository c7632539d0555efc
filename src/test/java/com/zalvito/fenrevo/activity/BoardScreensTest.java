/*
 * Robolectric tests of the leaderboards, medals and help screens, with data put in the database
 * either directly or through DiceUtils. setUp resets the app flags and the database and turns on
 * real spinner selection; tearDown turns it off again. idle advances the main looper. rows and
 * texts turn each adapter row into the visible text it shows, so tests compare screen contents as
 * lists of plain strings. Each test writes its data, idles so the writes land, opens a screen with
 * Robolectric and drives it through clicks or spinner selections.
 */
package com.zalvito.fenrevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalvito.fenrevo.AtNameResources;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.LeaderRecord;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.dice.helpers.DateParser;
import app.dice.helpers.DiceUtils;

/** Leaderboards, medals and help screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AtNameResources.class)
public class BoardScreensTest {

    private FenreVoApplication app;
    private DatabaseReference root;

    @Before
    public void setUp() {
        app = (FenreVoApplication) RuntimeEnvironment.getApplication();
        // Set so each test starts from the same app flags rather than what an earlier test left
        // behind.
        app.adFree = false;
        app.talkBackOn = false;
        root = FirebaseDatabase.getInstance().getReference();
        // Clears the whole database so leaders and medals from other tests don't appear.
        root.removeValue();
        // a spinner tells its listener once, on layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // Cleared so the setting doesn't carry over to other test classes in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Runs what the main thread has due, drawing frames included. */
    static void idle() {
        // Moves the clock ahead 100 ms, so delayed tasks due within that time run as well as those
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The shown texts of each row the list's adapter makes, e.g. "1 ann Wins: 2". */
    static List<String> rows(AdapterView<?> list) {
        // Idles first so adapter updates still queued land before the rows are read.
        idle();
        Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // A list with no adapter gives no rows.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built from a null convertView, so no recycled row mixes in; trim removes
            // the leading space that texts adds.
            rows.add(texts(adapter.getView(i, null, (ViewGroup) list)).trim());
        }
        return rows;
    }

    static String texts(View view) {
        // Both INVISIBLE and GONE views add nothing, so hidden parts of a row don't show up in the
        // text.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // A space goes before each text so that parts join as words, e.g. "1", "ann", "Wins:
            // 2" becomes " 1 ann Wins: 2".
            return " " + ((TextView) view).getText();
        }
        StringBuilder all = new StringBuilder();
        // Views that are neither TextView nor ViewGroup give an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void dailyAndStreakLeadersComeFromTheDatabase() {
        // The key for the day before now, using 24·60·60·1000 = 86,400,000 ms. The streak view
        // below expects ann at 5 days, one more than the 4 stored here.
        String yesterday = DateParser.getDateKey(new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000));
        root.child("DW_DayStreak/" + yesterday + "/7").setValue(new LeaderRecord("7", "ann", 4, 0, 0, "US"));
        DiceUtils.updateLeaderRecord("DW_DayFarkle", "7", "ann", "US", 300, 0);
        // Lets ann's first update finish before her second one is written.
        idle();
        // Ann plays a second time with a lower score. The daily list counts Wins: 2 for her, and
        // the score view keeps her 300, not this 200.
        DiceUtils.updateLeaderRecord("DW_DayFarkle", "7", "ann", "US", 200, 0);
        // Bob has a null country and is still listed.
        DiceUtils.updateLeaderRecord("DW_DayFarkle", "8", "bob", null, 900, 0);
        idle();

        LeaderboardsActivity screen = Robolectric.buildActivity(LeaderboardsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.leaderList);
        // Ranked by wins: ann has 2, bob has 1.
        assertEquals(List.of("1 ann Wins: 2", "2 bob Wins: 1"), rows(list));

        ((Spinner) screen.findViewById(R.id.leader_spinner)).setSelection(3);
        // Spinner item 3 switches to scores, and bob's 900 ranks above ann's 300.
        assertEquals(List.of("1 bob Score: 900", "2 ann Score: 300"), rows(list));

        screen.findViewById(R.id.button_leaders_streaks).performClick();
        // Right after switching to streaks the list has no rows; they appear once spinner item 1
        // is chosen.
        assertEquals(List.of(), rows(list));
        ((Spinner) screen.findViewById(R.id.leader_spinner)).setSelection(1);
        // Bob's single play today counts as a 1-day streak.
        assertEquals(List.of("1 ann Days: 5", "2 bob Days: 1"), rows(list));
    }

    // While the streak list loads, the daily list still on screen draws its own rows.
    @Test
    public void shownDailyListDrawsItsOwnRowsWhileStreaksLoad() {
        DiceUtils.updateLeaderRecord("DW_DayFarkle", "7", "ann", "US", 300, 0);
        idle();
        LeaderboardsActivity screen = Robolectric.buildActivity(LeaderboardsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.leaderList);
        assertEquals(List.of("1 ann Wins: 1"), rows(list));

        screen.findViewById(R.id.button_leaders_streaks).performClick();
        // Read without idling, so the row comes from the adapter as it stands right after the
        // click. It must already show streak text for the one daily leader.
        assertEquals("1 ann Days: 1", texts(list.getAdapter().getView(0, null, list)).trim());
    }

    // Tapping Daily again before the first load answers still lists each leader once.
    @Test
    public void dailyTappedTwiceListsEachLeaderOnce() {
        DiceUtils.updateLeaderRecord("DW_DayFarkle", "7", "ann", "US", 300, 0);
        idle();
        LeaderboardsActivity screen = Robolectric.buildActivity(LeaderboardsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.leaderList);
        assertEquals(List.of("1 ann Wins: 1"), rows(list));

        screen.findViewById(R.id.button_leaders_daily).performClick();
        screen.findViewById(R.id.button_leaders_daily).performClick();
        // If both loads added their results, ann would be listed twice.
        assertEquals(List.of("1 ann Wins: 1"), rows(list));
    }

    @Test
    public void medalsOfTheUserAndOfAnotherPlayerAndTheOnesStillAvailable() {
        app.userId = 7L;
        // The list handed to MedalActivity below is read from this field, so it is reset to null
        // first and carries only what awardMedal leaves in it.
        app.pendingFriendRequests = null;
        DiceUtils.awardMedal("medalbeatbones", 0);
        idle();

        Intent home = new Intent(app, MedalActivity.class);
        home.putStringArrayListExtra("medalArray", app.pendingFriendRequests);
        home.putExtra("userId", app.userId);
        MedalActivity mine = Robolectric.buildActivity(MedalActivity.class, home).setup().get();
        assertEquals("Medal Count: 1", ((TextView) mine.findViewById(R.id.medal_count)).getText().toString());
        assertEquals(List.of("Beat Bones Jones"), rows(mine.findViewById(android.R.id.list)));
        // All medal names minus the one just earned.
        int available = DiceUtils.buildMedalNames().size() - 1;
        assertEquals(String.valueOf(available), ((TextView) mine.findViewById(R.id.medals_badge)).getText().toString());

        mine.findViewById(R.id.right_button).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        MedalAvailActivity rest = Robolectric.buildActivity(MedalAvailActivity.class, next).setup().get();
        assertEquals("Still Available: " + available, ((TextView) rest.findViewById(R.id.medal_count)).getText().toString());
        List<String> restRows = rows(rest.findViewById(android.R.id.list));
        // Integer ceiling of available / 5, i.e. five medals to a row; e.g. 23 available gives 27
        // / 5 = 5 rows.
        assertEquals((available + 4) / 5, restRows.size());
        assertFalse(String.join(",", restRows).contains("Beat Bones Jones"));
        assertTrue(String.join(",", restRows).contains("Beat Chill Jill"));

        // Gives user 8 a medal directly in the database.
        root.child("dw_medals/8/medalbeattrump").setValue(1.0);
        DiceUtils.loadOpponentMedals(mine, 5, 1, "8");
        idle();
        Intent profile = new Intent(app, MedalActivity.class);
        // The other player's medal list is read from app.incomingIds, which loadOpponentMedals and
        // the idle above fill.
        profile.putStringArrayListExtra("medalArray", app.incomingIds);
        profile.putExtra("userId", 8L);
        MedalActivity theirs = Robolectric.buildActivity(MedalActivity.class, profile).setup().get();
        assertEquals(List.of("Won Game Won 5 Beat Trump"), rows(theirs.findViewById(android.R.id.list)));
        // On another player's medals the button leading to the still-available medals is hidden.
        assertEquals(View.GONE, theirs.findViewById(R.id.right_button).getVisibility());
    }

    @Test
    public void helpShowsTheTopicPageForTheLanguageAndMailsASuggestion() {
        app.language = "de";
        app.userId = 7L;
        // commit writes synchronously, so the username is stored before the screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", "ann").commit();
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class).setup().get();
        idle();
        WebView page = screen.findViewById(R.id.helpWebview);
        // The page path includes the language code "de" set above.
        assertEquals("https://help.example/help/droid/de/faq.htm", shadowOf(page).getLastLoadedUrl());

        Spinner topics = screen.findViewById(R.id.help_spinner);
        topics.setSelection(3);
        idle();
        assertEquals("https://help.example/help/droid/de/farkle.htm", shadowOf(page).getLastLoadedUrl());

        // Spinner item 11 starts a mail instead of loading a page.
        topics.setSelection(11);
        idle();
        // The started intent is a chooser, which carries the send intent under EXTRA_INTENT.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body starts with the stored username and the app's user id.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("username = ann\nuser id = 7\n"));
    }
}
