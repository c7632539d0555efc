/*
 * Robolectric tests of how a game gets started: from home-list rows, from each opponent option on
 * the create-game screen, from the game-kind picker, from the game queue, and from a profile or
 * versus record. The start method launches a fresh GameServer and clears the preferences, the
 * local game table and the Firebase root. Game screens themselves are never created. started()
 * takes the next Intent, checks its target class and unwraps the Game parcel. Opponent choices are
 * checked through the SelectGameKindActivity Intent that pickKind() returns. Outcomes that only
 * show a message are read from the latest toast.
 */
package com.zalvito.fenrevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.FirebaseDatabase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvito.fenrevo.AtNameResources;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.RequestRunner;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.model.Statistics;
import com.zalvito.fenrevo.data.model.User;
import com.zalvito.fenrevo.data.model.UserCreate;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;

import gameserver.GameServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import requests.GameRequests;
import sdk.chat.core.session.ChatSDK;
import sdk.chat.core.types.ConnectionType;

/**
 * Opening a game from the home list and starting new ones, against the game
 * server stand-in. A start that ends on a game screen is checked by the Intent that starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AtNameResources.class)
public class StartAGameTest {

    /**
     * Prefix for extra keys. A game travels as a Bundle extra named EXTRA+"game", and that Bundle
     * holds the Game parcelable under the same key.
     */
    private static final String EXTRA = "com.zalvito.fenrevo.data.extra.";
    private GameServer server;

    @Before
    public void start() throws Exception {
        server = GameServer.start(0);
        System.setProperty("fenrevo.server", "http://127.0.0.1:" + server.getPort());
        // commit() writes synchronously, so the cleared preferences are in place before any screen
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // Removes every locally stored game, so the home list only reflects what the server
        // returns.
        RuntimeEnvironment.getApplication().getContentResolver().delete(GameTable.CONTENT_URI, null, null);
        FirebaseDatabase.getInstance().getReference().removeValue();
    }

    @After
    public void stop() {
        System.clearProperty("fenrevo.server");
        server.stop();
    }

    private static void await(BooleanSupplier done) {
        // Unlike SocialScreensTest.await, each pass advances the looper clock by 100 ms, so
        // delayed posts and timers run while the test waits. The 15 s limit is wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits for the screen to start the next one and returns its Intent. */
    private static Intent next(Activity screen) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the Intent, so it is captured in the one-element array
        // by the same call that tests it.
        await(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return started[0];
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The game handed to the game screen the activity starts (the game screen is not opened). */
    private static Game started(Class<?> screen, Activity activity) {
        Intent intent = next(activity);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Bundle extras = intent.getBundleExtra(EXTRA + "game");
        return extras.getParcelable(EXTRA + "game");
    }

    /** The game-kind picker the activity starts, for that game type. */
    private static Intent pickKind(Activity activity, int gameType) {
        Intent pickKind = next(activity);
        assertEquals(SelectGameKindActivity.class.getName(), pickKind.getComponent().getClassName());
        // The gameType extra defaults to 0 when it is absent. The tests expect 1 for opponents
        // found by name, previous games, random draw or a rematch, 2 for a computer character and
        // 3 for local practice.
        assertEquals(gameType, pickKind.getIntExtra("gameType", 0));
        return pickKind;
    }

    private static User picked(Activity activity, int gameType) {
        return pickKind(activity, gameType).getParcelableExtra("user");
    }

    private static String toastAfter(Runnable action) {
        // A toast counts as new when it is a different object from the one seen before, so a
        // repeat of the same message still ends the wait.
        Toast before = ShadowToast.getLatestToast();
        action.run();
        await(() -> ShadowToast.getLatestToast() != before);
        View view = ShadowToast.getLatestToast().getView();
        // Error toasts hold their text in error_text and info toasts in info_text. The code checks
        // error_text first.
        TextView text = view.findViewById(R.id.error_text) != null ? view.findViewById(R.id.error_text) : view.findViewById(R.id.info_text);
        return text.getText().toString();
    }

    private static long invite(long me, long them, String theirName, String kind) {
        // Builds a NEW one-round game in which the inviter has already scored 20. It runs in
        // whatever session RequestRunner last opened, so the caller must be signed in as me.
        Game game = new Game();
        game.gameKind = kind;
        game.status = "NEW";
        game.myUserID = me;
        game.theirUserID = them;
        game.theirUsername = theirName;
        game.roundCount = 1;
        game.myTotalScore = 20;
        game.myLastRoundScore = 20;
        return ((Game) RequestRunner.run(GameRequests.invite(game)).result.getParcelable(EXTRA + "game")).gameID;
    }

    /** ann invites bob to Pig and bob wins it with his first turn. */
    private static long finishedPig(long ann, long bob) {
        long pig = invite(ann, bob, "bob", "Pig");
        RequestRunner.logIn("bob", "bob-pw");
        RequestRunner.run(GameRequests.gameList());
        // bob lists his games before fetching the Pig game, then plays a 100-point first turn.
        Game bobs = RequestRunner.run(GameRequests.getGame(pig)).result.getParcelable(EXTRA + "game");
        bobs.myLastRoundScore = 100;
        bobs.myTotalScore = 100;
        RequestRunner.run(GameRequests.playStartedTurn(bobs));
        return pig;
    }

    /** Signs in and opens the home screen with its list. */
    private static ListView home(String name) {
        RequestRunner.logIn(name, name + "-pw");
        GameListActivity home = Robolectric.buildActivity(GameListActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        // Waits until the list has at least one row, so click() has something to search.
        await(() -> home.pendingRequests.isEmpty() && list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Clicks a view of the home list's row of that game (gameID 0: the top row). */
    private static GameListActivity click(ListView home, long gameID, int viewId) {
        for (int i = 0; i < home.getAdapter().getCount(); i++) {
            if (((Game) home.getAdapter().getItem(i)).gameID == gameID) {
                // getView builds a fresh row view for position i, and the view inside it is
                // clicked. The list's context is the home activity, which is returned so its
                // started Intent can be read.
                home.getAdapter().getView(i, null, home).findViewById(viewId).performClick();
                return (GameListActivity) home.getContext();
            }
        }
        throw new AssertionError("no row for game " + gameID);
    }

    private static CreateGameActivity createGameScreen(String name) {
        // Home as name, then the create-game button of the row whose game has ID 0, then the
        // CreateGameActivity opened from the Intent that click started.
        return open(CreateGameActivity.class, next(click(home(name), 0, R.id.ButtonCreateGame)));
    }

    // A row opens its game's screen; a finished game's rematch button creates a new game.
    @Test
    public void aRowOpensItsGameAndAFinishedOneIsRematched() {
        long bob = RequestRunner.signUpAndIn("bob");
        // ann signs up last and stays signed in, so both games are created from her session.
        long ann = RequestRunner.signUpAndIn("ann");
        long farkle = invite(ann, bob, "bob", "Farkle");
        long pig = finishedPig(ann, bob);
        // From bob's side the Farkle game is an open invite from ann, and the Pig game is
        // finished.
        ListView home = home("bob");

        Game opened = started(FarkleGameActivity.class, click(home, farkle, R.id.game_item));
        assertEquals(farkle, opened.gameID);
        assertEquals("ann", opened.theirUsername);

        // The rematch starts the Pig screen with a new game, status NEW, against the same
        // opponent.
        Game created = started(PigGameActivity.class, click(home, pig, R.id.rematch_image));
        assertNotEquals(pig, created.gameID);
        assertEquals("NEW", created.status);
        assertEquals(ann, created.theirUserID);
        assertEquals("ann", created.theirUsername);
    }

    // A name found opens the game-kind picker with that player; an unknown or blocked one is refused.
    @Test
    public void anOpponentIsFoundByNameUnlessUnknownOrBlocked() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        CreateGameActivity create = createGameScreen("ann");
        // Opens the name-search dialog, whose fields are looked up on the dialog itself.
        create.findViewById(R.id.userInviteView).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        EditText name = search.findViewById(R.id.username_text);
        name.setText("nobody");
        String notFound = create.getString(R.string.message_user_not_found);
        assertEquals(notFound, toastAfter(() -> search.findViewById(R.id.search_user_button).performClick()));

        sdk.chat.core.dao.User chatBob = ChatSDK.core().getUserNowForEntityID("chat-bob");
        chatBob.setMetaString("userID", String.valueOf(bob));
        // Blocking a chat user whose meta userID is bob's puts bob's ID into the app's contactIds,
        // and a search for him then gives the same not-found toast as an unknown name.
        ChatSDK.contact().addContact(chatBob, ConnectionType.Blocked).subscribe();
        FenreVoApplication app = (FenreVoApplication) create.getApplication();
        await(() -> app.contactIds.contains(String.valueOf(bob)));
        name.setText("bob");
        assertEquals(notFound, toastAfter(() -> search.findViewById(R.id.search_user_button).performClick()));
        // A refused search leaves the dialog open.
        assertTrue(search.isShowing());

        ChatSDK.contact().deleteContact(chatBob, ConnectionType.Blocked).subscribe();
        await(() -> !app.contactIds.contains(String.valueOf(bob)));
        // The field still says "bob", so after the unblock the same search opens the picker with
        // him.
        search.findViewById(R.id.search_user_button).performClick();
        assertEquals(bob, picked(create, 1).userID);
    }

    // Previous opponents are listed and one is picked; a random player is drawn, none when alone.
    @Test
    public void previousAndRandomOpponentsOpenTheGameKindPicker() {
        RequestRunner.signUpAndIn("ann");
        CreateGameActivity create = createGameScreen("ann");
        // ann is the only player, so both the previous-opponents list and the random draw come up
        // empty.
        assertEquals(create.getString(R.string.message_no_previous_opponents),
                toastAfter(() -> create.findViewById(R.id.previousInviteView).performClick()));
        assertEquals(create.getString(R.string.message_random_user_not_found),
                toastAfter(() -> create.findViewById(R.id.randomInviteView).performClick()));

        long bob = RequestRunner.signUpAndIn("bob");
        // The sign-up left bob signed in, so ann logs in again before inviting.
        long ann = RequestRunner.logIn("ann", "ann-pw").userID;
        // The invite makes bob a previous opponent, and he is the only other player the random
        // draw can pick.
        invite(ann, bob, "bob", "Yatzy");
        create.findViewById(R.id.randomInviteView).performClick();
        assertEquals(bob, picked(create, 1).userID);

        create.findViewById(R.id.previousInviteView).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.previousUsersList) != null);
        ListView previous = ShadowDialog.getLatestDialog().findViewById(R.id.previousUsersList);
        assertEquals(1, previous.getAdapter().getCount());
        // Clicks the first item through the ListView, with a freshly built view, position 0 and id
        // 0.
        previous.performItemClick(previous.getAdapter().getView(0, null, previous), 0, 0);
        assertEquals("bob", picked(create, 1).username);
    }

    // With no opponent the picker smart-matches one (and closes when there is none); a
    // game kind then creates the online game and opens its screen.
    @Test
    public void aSmartMatchedOpponentGetsANewOnlineGame() {
        RequestRunner.signUpAndIn("ann");
        home("ann");
        // as the home screen's join button opens it in its smart-match mode: no opponent
        Intent smartMatch = new Intent(RuntimeEnvironment.getApplication(), SelectGameKindActivity.class).putExtra("gameType", 1);
        // The Intent carries gameType 1 and no user. With no other player the picker closes
        // itself.
        SelectGameKindActivity alone = open(SelectGameKindActivity.class, smartMatch);
        await(alone::isFinishing);

        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.logIn("ann", "ann-pw");
        SelectGameKindActivity pick = open(SelectGameKindActivity.class, smartMatch);
        TextView opponent = pick.findViewById(R.id.their_username);
        // Once bob exists, the picker matches him and shows his name before a kind is chosen.
        await(() -> "bob".contentEquals(opponent.getText()));
        pick.findViewById(R.id.threes_button).performClick();
        Game created = started(ThreesGameActivity.class, pick);
        assertEquals(bob, created.theirUserID);
        assertEquals("NEW", created.status);
        // A smart-matched online game is a bonus game, not a practice game, and the picker
        // finishes after starting it.
        assertTrue(created.bonusGame && !created.practiceGame);
        assertTrue(pick.isFinishing());
    }

    // Local practice picks a kind without an opponent and opens the local screen.
    @Test
    public void localPracticeOpensTheLocalScreen() {
        RequestRunner.signUpAndIn("ann");
        CreateGameActivity create = createGameScreen("ann");
        create.findViewById(R.id.practiceInviteView).performClick();
        Intent pickKind = pickKind(create, 3);
        // Practice carries no user in the Intent, and the picker shows the practice label where
        // the opponent's name would be.
        assertNull(pickKind.getParcelableExtra("user"));
        SelectGameKindActivity pick = open(SelectGameKindActivity.class, pickKind);
        assertEquals(pick.getString(R.string.practice), ((TextView) pick.findViewById(R.id.their_username)).getText().toString());
        pick.findViewById(R.id.yatzy_button).performClick();
        Game created = started(YatzyGameLocalActivity.class, pick);
        assertTrue(created.practiceGame);
        // The local game has no opponent name, and its own name is the signed-in player's.
        assertNull(created.theirUsername);
        assertEquals("ann", created.myUsername);
    }

    // A computer character, locked ones aside, leads to its game kinds (no Talnorio) and the computer screen.
    @Test
    public void aComputerCharacterIsPlayedUnlessLocked() {
        RequestRunner.signUpAndIn("ann");
        CreateGameActivity create = createGameScreen("ann");
        create.findViewById(R.id.computerPlayView).performClick();
        PickComputerPlayerActivity characters = open(PickComputerPlayerActivity.class, next(create));
        characters.findViewById(R.id.clown_button).performClick();
        // The clown character is locked, so clicking it starts nothing.
        assertNull(shadowOf(characters).getNextStartedActivity());

        characters.findViewById(R.id.hillary_button).performClick();
        Intent pickKind = pickKind(characters, 2);
        assertEquals("Hillary", ((User) pickKind.getParcelableExtra("user")).username);
        SelectGameKindActivity pick = open(SelectGameKindActivity.class, pickKind);
        // The Talnorio kind is hidden when the opponent is a computer character.
        assertEquals(View.GONE, pick.findViewById(R.id.talnorio_button).getVisibility());
        pick.findViewById(R.id.farkle_button).performClick();
        Game created = started(FarkleGameComputerActivity.class, pick);
        assertTrue(created.practiceGame);
        // The computer game is a practice game that carries the character's userID and name as set
        // by the character screen.
        assertEquals(6, created.theirUserID);
        assertEquals("Hillary", created.theirUsername);
    }

    // The first player waits in the queue (once); the next one in the same queue (bonus or
    // not) is paired with them and the game is created.
    @Test
    public void theQueuePairsTheNextPlayerWithTheOneWaiting() {
        long ann = RequestRunner.signUpAndIn("ann");
        RequestRunner.signUpAndIn("bob");
        CreateGameActivity anns = createGameScreen("ann");
        // Opens the queue dialog and chooses its Farkle queue. Both toast checks below use it.
        Runnable joinBonusFarkle = () -> {
            anns.findViewById(R.id.queueInviteView).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.choose_farkle_queue_button).performClick();
        };
        assertEquals(anns.getString(R.string.message_joined_queue), toastAfter(joinBonusFarkle));
        // Joining a second time while ann is still waiting gives the already-in-queue message.
        assertEquals(anns.getString(R.string.message_already_in_queue), toastAfter(joinBonusFarkle));

        // bob comes in through the home screen's game-queue mode
        home("bob");
        GameQueueActivity queue = open(GameQueueActivity.class, new Intent(RuntimeEnvironment.getApplication(), GameQueueActivity.class));
        queue.findViewById(R.id.choose_bonus).performClick();
        // bob's first Farkle join after one choose_bonus click only puts him in a queue to wait.
        assertEquals(anns.getString(R.string.message_joined_queue), toastAfter(() -> queue.findViewById(R.id.farkle_button).performClick()));
        // A second choose_bonus click before joining pairs bob with ann, and the Farkle screen
        // starts.
        queue.findViewById(R.id.choose_bonus).performClick();
        ((FenreVoApplication) queue.getApplication()).facebookUser = "Bob B.";
        queue.findViewById(R.id.farkle_button).performClick();
        Game created = started(FarkleGameActivity.class, queue);
        assertEquals(ann, created.theirUserID);
        assertEquals("bob", created.myUsername);
        assertEquals("Bob B.", created.myFacebookUser);
        assertTrue(created.bonusGame);
    }

    // A player's profile challenges them to a friends game; a versus record offers a rematch.
    @Test
    public void aProfileOrAVersusRecordChallengesThePlayer() {
        UserCreate swede = new UserCreate();
        swede.username = "bob";
        swede.password = "bob-pw";
        swede.country = "SE";
        // bob is created directly with country SE, so the game started from his profile carries
        // that country.
        RequestRunner.run(GameRequests.createUser(swede));
        long bob = RequestRunner.logIn("bob", "bob-pw").userID;
        long ann = RequestRunner.signUpAndIn("ann");
        finishedPig(ann, bob);
        home("ann");

        Intent profileOfBob = new Intent(RuntimeEnvironment.getApplication(), PlayerProfileActivity.class)
                .putExtra("theirUserID", String.valueOf(bob));
        FenreVoApplication app = (FenreVoApplication) RuntimeEnvironment.getApplication();
        // Kid mode is on only while the profile and the chooser dialog open. The avatar check
        // below expects no uploaded picture, only a drawable or none at all.
        app.kidModeOn = true;
        PlayerProfileActivity profile = open(PlayerProfileActivity.class, profileOfBob);
        TextView name = profile.findViewById(R.id.username);
        await(() -> "bob".contentEquals(name.getText()));
        profile.findViewById(R.id.p2_play_game).performClick();
        // The play button first asks a yes/no question in a dialog, and the next dialog is the
        // game chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.fb_yes_button).performClick();
        // in kid mode the chooser, like the profile, shows no uploaded picture
        String avatar = ImageLoader.getInstance().getLoadingUriForView((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imageUserAvatar));
        assertTrue(avatar, avatar == null || avatar.startsWith("drawable://"));
        app.kidModeOn = false;
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_yatzy_button).performClick();
        Game created = started(YatzyGameActivity.class, profile);
        assertEquals(bob, created.theirUserID);
        assertEquals("SE", created.theirCountry);
        // A game started from a profile is a friends game and a bonus game.
        assertTrue(created.friends && created.bonusGame);

        // the statistics screen opens a record with the stats as the server sends them
        Statistics stats = RequestRunner.run(GameRequests.getPlayerStatsRequest()).result.getParcelable(EXTRA + "player1Stats");
        Bundle record = new Bundle();
        record.putParcelable(EXTRA + "versusstats", stats.statsDTO.GLOBAL.getVersusStatsDTO().get(bob));
        record.putString("game_kind", "global");
        VersusStatsActivity versus = open(VersusStatsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VersusStatsActivity.class).putExtra(EXTRA + "versusstats", record));
        versus.findViewById(R.id.button_rematch).performClick();
        // The rematch opens the game-kind picker with gameType 1 and bob as the opponent.
        assertEquals("bob", picked(versus, 1).username);
    }
}
