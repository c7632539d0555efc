/*
 * Drives the tournament screens end to end against the server reached through server.getPort().
 * Helpers create tournaments with an admin POST, read the active list back through GameRequests,
 * and build TournamentDetailActivity and the tournament game activities with Robolectric. The
 * usual path is running, then detail, then a join click, then the intent from next, then the game
 * activity, where playARound feeds faces into FACES and taps roll and hold. Requests finish
 * asynchronously, so the tests wait on pendingRequests and button states with await. Expected gold
 * values follow from app.gold and the fee passed to running.
 */
package com.zalvito.fenrevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.RequestRunner;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.model.Tournament;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.dice.helpers.DateParser;
import requests.GameRequests;

/** Tournaments, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TournamentTest extends ServerGameSupport {

    /** Creates a Pig tournament on the server as an operator would. */
    private long tournament(String name, String from, String to, int rounds, int fee, int maxEntries, boolean bonus) throws Exception {
        // Fixes the game kind to Pig; the 1-4-24 test calls the eight-argument form directly.
        return tournament("Pig", name, from, to, rounds, fee, maxEntries, bonus);
    }

    /**
     * Posts the tournament as one JSON object to /admin/tournament and returns the id the server
     * assigns. numberOfWinners and numberWinnersCircle are fixed at 3 and 1. Dates go in as plain
     * strings, so a start in the past and a finish far ahead make a tournament that is active now.
     * name and kind are inserted with %s and are not escaped, so they must not contain quotes.
     */
    private long tournament(String kind, String name, String from, String to, int rounds, int fee, int maxEntries, boolean bonus) throws Exception {
        HttpURLConnection admin = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/admin/tournament").openConnection();
        admin.setRequestMethod("POST");
        admin.setDoOutput(true);
        try (OutputStream out = admin.getOutputStream()) {
            out.write(String.format("{\"name\":\"%s\",\"gameKind\":\"%s\",\"startDate\":\"%s\",\"finishDate\":\"%s\",\"numberOfRounds\":%d,"
                    + "\"entryFee\":%d,\"maxEntries\":%d,\"bonusGame\":%b,\"numberOfWinners\":3,\"numberWinnersCircle\":1}",
                    name, kind, from, to, rounds, fee, maxEntries, bonus).getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException when the server answers with an error status, so a
        // refused tournament fails the test here. The regex keeps only the digits after
        // "tournamentID":. Because . does not match line breaks, the body must sit on one line;
        // otherwise parseLong gets the raw text and throws.
        return Long.parseLong(new String(admin.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                .replaceAll(".*\"tournamentID\":(\\d+).*", "$1"));
    }

    /**
     * Named Spring, started in the past and ending far ahead so it runs now, with maxEntries 1;
     * the join test shows that this limit disables join after one entry.
     */
    private long running(int rounds, int fee, boolean bonus) throws Exception {
        return tournament("Spring", "2020-01-01", "2999-01-01", rounds, fee, 1, bonus);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // A null adapter means no list has arrived yet, and it yields an empty list instead of a
        // NullPointerException. Each row is built through getView so the name is read as the
        // screen shows it.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.listTournamentName)).getText().toString());
        }
        return names;
    }

    private static Tournament active(long id) {
        // Fetches the active list from the server so the detail screen gets the same Tournament
        // parcel the list screen would pass. An id missing from that list throws AssertionError,
        // so a tournament that is not running can't be opened this way.
        ArrayList<Tournament> list = RequestRunner.run(GameRequests.tournamentsRequest("active")).result.getParcelableArrayList(EXTRA + "tournlist");
        for (Tournament t : list) {
            if (t.tournamentID == id) {
                return t;
            }
        }
        throw new AssertionError("no tournament " + id);
    }

    private static TournamentDetailActivity detail(long id) {
        Bundle wrapper = new Bundle();
        wrapper.putParcelable(EXTRA + "tournament", active(id));
        // The tournament sits in a Bundle stored under the same key in the intent extras, the
        // nesting the detail screen reads. setup() takes the activity through create, start and
        // resume before get returns it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TournamentDetailActivity.class).putExtra(EXTRA + "tournament", wrapper);
        return Robolectric.buildActivity(TournamentDetailActivity.class, intent).setup().get();
    }

    /** Joins from the tournament's screen and opens the tournament game screen it starts. */
    private static PigTournamentActivity enter(long id) {
        TournamentDetailActivity detail = detail(id);
        detail.findViewById(R.id.button_join_tourn).performClick();
        Intent intent = next(detail);
        // Checking the target first makes a wrong screen fail here rather than inside
        // buildActivity.
        assertEquals(PigTournamentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PigTournamentActivity.class, intent).setup().get();
    }

    /** Rolls the given faces one by one and holds. */
    private static void playARound(PigTournamentActivity a, int... faces) {
        for (int face : faces) {
            // The face is queued before its click so that this roll takes it. Waiting for
            // rollButton to be enabled lets the previous roll finish first.
            FACES.add(face);
            await(() -> a.rollButton.isEnabled());
            a.rollButton.performClick();
        }
        // Hold is tapped only once enabled, after the last roll has been processed.
        await(() -> a.holdButton.isEnabled());
        a.holdButton.performClick();
    }

    private static Dialog shown(int viewId) {
        // getShownDialogs also returns dialogs already dismissed, so isShowing filters to live
        // ones; the first live dialog that contains viewId is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) {
                return d;
            }
        }
        throw new AssertionError("no dialog shows " + viewId);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    // The active, future, past and own tournaments are listed; a running one opens its details, a past or own one its leaders.
    @Test
    public void tournamentsAreBrowsedByKind() throws Exception {
        // Spring runs now, Summer starts in the future and Winter has ended, so each kind button
        // should list exactly one of them.
        long spring = running(3, 0, false);
        tournament("Summer", "2998-01-01", "2999-01-01", 3, 0, 0, false);
        tournament("Winter", "2020-01-01", "2020-01-02", 3, 0, 0, false);
        Game entry = new Game();
        entry.gameKind = "Pig";
        entry.status = "NEW";
        entry.tournamentID = spring;
        entry.roundCount = 1;
        // Only Spring gets an entry game, which is what puts it under the mine list.
        RequestRunner.run(GameRequests.startGame(entry));

        TournamentListActivity screen = Robolectric.buildActivity(TournamentListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.tournamentList);
        // Both conditions are needed because the adapter can still show the previous kind while
        // its request is out.
        await(() -> screen.pendingRequests.isEmpty() && names(list).equals(List.of("Spring")));
        // buttons and shown are parallel: future lists Summer, past lists Winter, and mine lists
        // Spring.
        int[] buttons = {R.id.tourn_button_future, R.id.tourn_button_past, R.id.tourn_button_mine};
        String[] shown = {"Summer", "Winter", "Spring"};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            // Copied to a local so the lambda captures an effectively final value instead of i.
            String name = shown[i];
            await(() -> screen.pendingRequests.isEmpty() && names(list).equals(List.of(name)));
        }
        // The list still shows mine here, so its one row opens the leaderboard with tournType
        // mine, not the details.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent leaders = next(screen);
        assertEquals(TournamentLeaderboardActivity.class.getName(), leaders.getComponent().getClassName());
        assertEquals("mine", leaders.getStringExtra("tournType"));

        screen.findViewById(R.id.tourn_button_active).performClick();
        await(() -> screen.pendingRequests.isEmpty() && names(list).equals(List.of("Spring")));
        // Back on the active list, the same Spring row opens TournamentDetailActivity instead.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(TournamentDetailActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    /** The tournament entry records of the database stand-in for today, read as the detail screen reads them. */
    private static DataSnapshot entries(long id) {
        // A one-element array gives the listener somewhere to write, since the anonymous class can
        // only capture effectively final locals.
        DataSnapshot[] read = new DataSnapshot[1];
        // The path is DW_TournEntries, then today's date as DateParser formats it, then the
        // tournament id, so the read depends on the device's current day.
        FirebaseDatabase.getInstance().getReference("DW_TournEntries/" + DateParser.formatDate(new java.util.Date()) + "/" + id)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        read[0] = snapshot;
                    }

                    // A cancelled read leaves read[0] null, so the await below does not finish on
                    // it.
                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        await(() -> read[0] != null);
        return read[0];
    }

    // Joining takes the entry fee, stores the entry game, opens its screen and counts the entry; the limit then stops joining.
    @Test
    public void enteringATournamentTakesTheFeeAndCountsTheEntry() throws Exception {
        // Fee 2, one entry allowed.
        long id = running(3, 2, false);
        PigTournamentActivity pig = enter(id);
        // The fee comes off once: from the 5 gold the zero-fee bonus test reads at start, 5 − 2 =
        // 3.
        assertEquals(3, (long) app.gold);
        assertEquals(id, pig.game.tournamentID);
        assertEquals("NEW", pig.game.status);
        // Read back from the server to show the entry was stored with the tournament's name, not
        // only held by the screen.
        Game stored = RequestRunner.run(GameRequests.getGame(pig.game.gameID)).result.getParcelable(EXTRA + "game");
        assertEquals("Spring", stored.tournamentName);
        // The entry record is written after the screen opens, so the test waits for it to exist.
        // The count is compared with 1L because the snapshot returns whole numbers as Long.
        await(() -> entries(id).exists());
        assertEquals(1L, entries(id).child(String.valueOf(app.userId)).child("count").getValue());

        // A new detail screen for the same tournament reads the count of 1, which reaches
        // maxEntries, so join is disabled.
        TournamentDetailActivity again = detail(id);   // maxEntries 1
        await(() -> ((TextView) again.findViewById(R.id.label_your_entry_count)).getText().toString().contains("1"));
        assertFalse(again.findViewById(R.id.button_join_tourn).isEnabled());

        // With 1 gold against a fee of 2, join shows an alert naming the fee and takes nothing, so
        // gold stays at 1.
        app.gold = 1L;
        TournamentDetailActivity poor = detail(running(3, 2, false));
        poor.findViewById(R.id.button_join_tourn).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.alert_text).contains("2"));
        assertEquals(1, (long) app.gold);
    }

    // A second tap on join while the entry game is being stored takes no second fee.
    @Test
    public void aSecondTapOnJoinTakesNoSecondFee() throws Exception {
        TournamentDetailActivity detail = detail(running(3, 2, false));
        // The second click lands before the entry game is stored. next is read only once, and gold
        // at 3 means the fee of 2 came off a single time.
        detail.findViewById(R.id.button_join_tourn).performClick();
        detail.findViewById(R.id.button_join_tourn).performClick();
        next(detail);
        assertEquals(3, (long) app.gold);
    }

    // The rounds of an entry are played to the end; the place is shown and the daily tournament award claimed.
    @Test
    public void anEntryIsPlayedToItsEndAndShowsThePlace() throws Exception {
        RequestRunner.run(GameRequests.claimReward(String.valueOf(app.userId), "2"));
        // The home screen is built and left idle so that it is alive to show the award once the
        // entry finishes.
        GameListActivity home = Robolectric.buildActivity(GameListActivity.class).setup().get();
        await(() -> home.pendingRequests.isEmpty());
        // Two rounds and a fee of 2.
        PigTournamentActivity pig = enter(running(2, 2, false));
        // Round one rolls 6 and 5 and holds for 11, and the entry then reports ACTIVE in round 2.
        // Round two rolls 4 for 11 + 4 = 15, and with only two rounds that hold finishes the
        // entry.
        playARound(pig, 6, 5);
        await(() -> "ACTIVE".equals(pig.game.status) && pig.rollButton.isEnabled());
        assertEquals(2, pig.game.roundCount);
        playARound(pig, 4);
        await(() -> "FINISHED".equals(pig.game.status) && home.pendingRequests.isEmpty());
        // The entry-over dialog is found through its title view. gold_medal and 15 mean this sole
        // entry holds first place with 15 points.
        Dialog finished = shown(R.id.tournament_entry_over_title);
        assertEquals(app.getString(R.string.gold_medal), text(finished, R.id.tournament_entry_over_title));
        assertEquals("15", text(finished, R.id.your_score));
        // mine.get(0) is this tournament, the only one the test entered, and its
        // currentWinningScore matches the entry's 15.
        List<Tournament> mine = RequestRunner.run(GameRequests.tournamentsRequest("mine")).result.getParcelableArrayList(EXTRA + "tournlist");
        assertEquals(15, (long) mine.get(0).currentWinningScore);
        // The home screen claims the day's tournament award
        assertEquals(app.getString(R.string.award_title), text(shown(R.id.possible_moves_title), R.id.possible_moves_title));
        await(() -> app.gold == 2 - 2 + 10);   // the gold claimed, less the fee, plus the award
    }

    // The server refusing the entry (no gold left there) shows the server-error dialog.
    @Test
    public void aRefusedEntryShowsTheServerError() throws Exception {
        // The same two-round tournament with a fee of 2; one round of 6 is held and sent to the
        // server.
        PigTournamentActivity pig = enter(running(2, 2, false));
        playARound(pig, 6);
        // The test waits for requests to settle so the error dialog is up before its text is read.
        // rollButton stays disabled so the entry can't be played on.
        await(() -> pig.pendingRequests.isEmpty());
        assertEquals(app.getString(R.string.server_issue_message), text(ShadowDialog.getLatestDialog(), R.id.alert_text));
        assertFalse(pig.rollButton.isEnabled());
    }

    // A bonus tournament shows my gold; a pig-out offers the bonus roll; using it costs one gold and the round goes on.
    @Test
    public void aBonusRollInATournamentCostsOneGold() throws Exception {
        // With a fee of 0, the 5 shown is the whole starting gold.
        PigTournamentActivity pig = enter(running(2, 0, true));
        assertEquals("5", pig.goldTotalText.getText().toString());
        // A 1 is queued and rolled with no await, since this is the first roll on a fresh screen.
        FACES.add(1);
        pig.rollButton.performClick();
        // The bonus layout appears only after the pig-out roll has been processed.
        await(() -> pig.useBonusRollLayout.getVisibility() == View.VISIBLE);
        pig.findViewById(R.id.use_bonus_roll_button).performClick();
        await(() -> pig.pendingRequests.isEmpty());
        // Using the bonus roll takes one gold from both app.gold and the shown total, 5 − 1 = 4,
        // and rolling stays enabled so the round goes on.
        assertEquals(4, (long) app.gold);
        assertEquals("4", pig.goldTotalText.getText().toString());
        assertTrue(pig.rollButton.isEnabled());
    }

    // Without gold, putting back the only die kept since a 1-4-24 roll offers no bonus re-roll.
    @Test
    public void withoutGoldNoReRollIsOfferedAfterADieIsPutBack() throws Exception {
        app.gold = 0L;
        // The eight-argument helper makes a zero-fee 1-4-24 bonus tournament, joined with no gold.
        TournamentDetailActivity detail = detail(tournament("1-4-24", "Spring", "2020-01-01", "2999-01-01", 2, 0, 1, true));
        detail.findViewById(R.id.button_join_tourn).performClick();
        OneFourTwentyFourTournamentActivity game = Robolectric.buildActivity(OneFourTwentyFourTournamentActivity.class, next(detail)).setup().get();
        game.rollButton.performClick();
        // The dice become tappable only after the roll request returns.
        await(() -> game.pendingRequests.isEmpty() && game.findViewById(R.id.dice_1).isEnabled());
        // The first tap keeps die 1 and the second puts it back, so the check runs right after the
        // put-back.
        game.findViewById(R.id.dice_1).performClick();
        game.findViewById(R.id.dice_1).performClick();
        assertFalse(game.bonusRollView.getVisibility() == View.VISIBLE);
    }

    // A timed-out entry is closed on the server and removed from the device.
    @Test
    public void aTimedOutEntryIsClosed() throws Exception {
        // The entry is started directly through GameRequests with its tournament fields, skipping
        // the join screen and its fee.
        Game entry = new Game();
        entry.gameKind = "Pig";
        entry.status = "NEW";
        entry.tournamentID = running(3, 0, false);
        entry.tournamentName = "Spring";
        entry.tournamentRoundCount = 3;
        entry.roundCount = 1;
        Game entered = RequestRunner.run(GameRequests.startGame(entry)).result.getParcelable(EXTRA + "game");
        // TIMEOUT is set only on the copy handed to the screen; the server still holds the started
        // entry.
        entered.status = "TIMEOUT";
        Bundle extras = new Bundle();
        extras.putParcelable(EXTRA + "game", entered);
        // The game uses the same bundle-in-extras nesting as the join path.
        PigTournamentActivity pig = Robolectric.buildActivity(PigTournamentActivity.class,
                new Intent(app, PigTournamentActivity.class).putExtra(EXTRA + "game", extras)).setup().get();
        // The screen disables rolling and shows a dialog; tapping its ok_button starts the close
        // request.
        assertFalse(pig.rollButton.isEnabled());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        // Once requests settle, the progress layout is gone and the server returns no game for the
        // id, so getParcelable yields null.
        await(() -> pig.pendingRequests.isEmpty());
        assertEquals(View.GONE, pig.progressLayout.getVisibility());
        assertEquals(null, RequestRunner.run(GameRequests.getGame(entered.gameID)).result.getParcelable(EXTRA + "game"));
        // Trying to move the entry on to round 2 is answered 403, which shows the server closed
        // it.
        entered.status = "ACTIVE";
        entered.roundCount = 2;
        assertEquals(403, RequestRunner.run(GameRequests.updateGame(entered)).result.getInt(EXTRA + "httpstatuscode"));
    }
}
