package com.zalvito.fenrevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.RequestRunner;
import com.zalvito.fenrevo.data.model.ComputerPlay;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.model.Statistics;
import com.zalvito.fenrevo.dto.dice.OneFourTwentyFourGameDTO;
import com.zalvito.fenrevo.dto.dice.OneFourTwentyFourRoundDTO;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import requests.GameRequests;

/** Games against the computer, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ComputerGameTest extends ServerGameSupport {

    private static Game game(String kind) {
        Game g = new Game();
        g.gameKind = kind;
        g.practiceGame = true;
        g.theirUsername = "Bones Jones";
        g.theirUserID = 1;
        g.status = "NEW";
        g.roundCount = 1L;
        g.myTotalPoints = -2L;
        g.theirTotalPoints = -2L;
        return g;
    }

    /** Stores the game and opens the screen SelectGameKindActivity would open for it. */
    private static <T extends Activity> T open(Class<T> screen, Game g) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(EXTRA + "game", RequestRunner.run(GameRequests.createGame(g)).result);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void click(Activity a, int id) {
        await(() -> a.findViewById(id).isEnabled());
        a.findViewById(id).performClick();
    }

    // Pig against the computer, played to its end; the result reaches the server.
    @Test
    public void pigIsPlayedToItsEndAndTheResultReachesTheServer() {
        PigGameComputerActivity pig = open(PigGameComputerActivity.class, game("Pig"));
        FACES.addAll(Collections.nCopies(17, 6));
        for (int i = 0; i < 17; i++) {
            click(pig, R.id.button_roll);
        }
        FACES.add(1);   // the computer's first roll ends its turn
        click(pig, R.id.button_hold);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.you_won_title) != null);
        await(() -> pig.pendingRequests.isEmpty());
        assertEquals("You won", status(pig));
        assertEquals(102, pig.game.myTotalScore);
        assertEquals(1, stats().statsDTO.Pig.wins);
        assertEquals(102, stats().statsDTO.Pig.highScore);
        assertNull(RequestRunner.run(GameRequests.getGame(pig.game.gameID)).result.getParcelable(EXTRA + "game"));
    }

    // A result the server can't be reached for stays on the device, to be reported again.
    @Test
    public void aResultNotSentStaysOnTheDevice() {
        Game g = RequestRunner.run(GameRequests.createGame(game("Pig"))).result.getParcelable(EXTRA + "game");
        ComputerPlay play = new ComputerPlay();
        play.gameID = g.gameID;
        play.gameKind = "Pig";
        play.computerUserID = "Bones Jones";
        play.userScore = 104;
        System.setProperty("fenrevo.server", "http://127.0.0.1:1");   // offline
        RequestRunner.run(GameRequests.computerPlayRequest(play));
        assertNotNull(RequestRunner.run(GameRequests.getGame(g.gameID)).result.getParcelable(EXTRA + "game"));
    }

    // A lost game whose result wasn't sent, reopened: the screen shows the loss and reports it.
    @Test
    public void aLostGameReopenedIsReported() {
        Game g = game("Pig");
        g.myTotalScore = 50;
        g.theirTotalScore = 104;
        PigGameComputerActivity pig = open(PigGameComputerActivity.class, g);
        await(() -> pig.pendingRequests.isEmpty());
        assertEquals(1, stats().statsDTO.Pig.loses);
    }

    /** The player's side of one turn: roll, keep or score, and hold. */
    private static void playATurn(BaseGameComputerActivity a) {
        click(a, R.id.button_roll);
        await(() -> a.pendingRequests.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        if (a instanceof YatzyGameComputerActivity) {
            ListView list = a.findViewById(android.R.id.list);
            list.getAdapter().getView(13, null, list).findViewById(R.id.your_score_button).performClick();  // Yatzy
        } else {
            int[] dice = {R.id.dice_1, R.id.dice_2, R.id.dice_3, R.id.dice_4, R.id.dice_5, R.id.dice_6};
            int kept = a instanceof PigGameComputerActivity ? 0 : a instanceof FarkleGameComputerActivity ? 1
                    : a instanceof ThreesGameComputerActivity ? 5 : 6;
            for (int i = 0; i < kept; i++) {
                a.findViewById(dice[i]).performClick();
            }
        }
        click(a, R.id.button_hold);
        await(() -> !a.game.myTurn);
    }

    // One turn each way in the other kinds; the computer's turn is stored and the turn comes back.
    @Test
    public void everyOtherKindExchangesATurnWithTheComputer() {
        Object[][] screens = {   // kind, my dice, my total, the computer's total after one turn each
            {ThreesGameComputerActivity.class, "Threes", new Integer[0], -30L, -30L},   // five of a kind
            {OneFourTwentyFourGameComputerActivity.class, "1-4-24", new Integer[]{1, 4}, 24L, 0L},   // the computer never qualifies
            {FarkleGameComputerActivity.class, "Farkle", new Integer[]{5, 2, 3, 4, 6, 2, 2, 3, 4, 6, 2, 3}, 50L, 0L},  // it farkles
            {YatzyGameComputerActivity.class, "Yatzy", new Integer[0], 50L, 50L}};
        for (Object[] s : screens) {
            BaseGameComputerActivity a = open((Class<? extends BaseGameComputerActivity>) s[0], game((String) s[1]));
            FACES.addAll(Arrays.asList((Integer[]) s[2]));
            playATurn(a);
            await(() -> a.game.myTurn && a.rollButton.isEnabled() && a.pendingRequests.isEmpty());
            assertEquals(s[1] + " round", 2, a.game.roundCount);
            assertEquals(s[1] + " mine", s[3], a.game.myTotalScore);
            assertEquals(s[1] + " theirs", s[4], a.game.theirTotalScore);
            Game stored = RequestRunner.run(GameRequests.getGame(a.game.gameID)).result.getParcelable(EXTRA + "game");
            assertEquals(s[1] + " stored", s[4], stored.theirTotalScore);
        }
    }

    // Yatzy played to its end shows one won dialog, which its close button closes; the win reaches the server.
    @Test
    public void yatzyIsPlayedToItsEndAndItsWonDialogCloses() {
        YatzyGameComputerActivity a = open(YatzyGameComputerActivity.class, game("Yatzy"));
        for (int row : new int[]{13, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 14}) {   // every row, on five 6s
            FACES.clear();
            click(a, R.id.button_roll);
            await(() -> a.pendingRequests.isEmpty());
            ListView list = a.findViewById(android.R.id.list);
            list.getAdapter().getView(row, null, list).findViewById(R.id.your_score_button).performClick();
            for (int i = 0; i < 20; i++) {
                FACES.addAll(Arrays.asList(1, 2));   // the computer's dice
            }
            click(a, R.id.button_hold);
            await(() -> (a.game.myTurn && a.rollButton.isEnabled() || a.game.roundCount > 13) && a.pendingRequests.isEmpty());
        }
        await(() -> "You won".equals(status(a)));
        ShadowDialog.getLatestDialog().findViewById(R.id.close_you_won_dialog_button).performClick();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue(!d.isShowing() || d.findViewById(R.id.you_won_title) == null);   // medal dialogs may stay
        }
        assertEquals(1, stats().statsDTO.Yatzy.wins);
    }

    // A farkle on my roll ends my turn and hands it to the computer, which plays and hands it back.
    @Test
    public void aFarkleHandsTheTurnToTheComputer() {
        FarkleGameComputerActivity a = open(FarkleGameComputerActivity.class, game("Farkle"));
        FACES.addAll(Arrays.asList(2, 3, 4, 6, 2, 3, 2, 3, 4, 6, 2, 3));   // both sides farkle
        click(a, R.id.button_roll);
        await(() -> a.game.roundCount == 2 && a.rollButton.isEnabled());
        assertEquals(1, a.gameDto.getRounds().size());
        assertEquals(0, a.game.myTotalScore);
    }

    // A 1-4-24 game left after nine rounds reopens on its tenth round; it does not end unplayed.
    @Test
    public void aGameLeftBeforeItsLastRoundReopensOnIt() throws Exception {
        OneFourTwentyFourGameDTO details = new OneFourTwentyFourGameDTO();
        for (long r = 1; r <= 9; r++) {
            OneFourTwentyFourRoundDTO round = new OneFourTwentyFourRoundDTO(r);
            round.setUserStartedScore("24");
            round.setUserInvitedScore("0");
            details.getRounds().add(round);
        }
        Game g = game("1-4-24");
        g.gameDetails = new ObjectMapper().writeValueAsString(details);
        g.myTotalScore = 216;
        OneFourTwentyFourGameComputerActivity a = open(OneFourTwentyFourGameComputerActivity.class, g);
        assertEquals(10, a.game.roundCount);
        assertEquals("NEW", a.game.status);
        assertTrue(a.rollButton.isEnabled());
    }

    /** A Pig game the player has already won (104 to 50), reopened: the screen shows the result and reports it. */
    private static PigGameComputerActivity won() {
        Game g = game("Pig");
        g.myTotalScore = 104;
        g.theirTotalScore = 50;
        PigGameComputerActivity pig = open(PigGameComputerActivity.class, g);
        await(() -> pig.pendingRequests.isEmpty());
        return pig;
    }

    private static String status(Activity a) {
        return ((TextView) a.findViewById(R.id.game_status_text)).getText().toString();
    }

    private Statistics stats() {
        return RequestRunner.run(GameRequests.getPlayerStatsRequest()).result.getParcelable(EXTRA + "player1Stats");
    }

    // Surrendering reports a computer win to the server and shows the surrendered status.
    @Test
    public void aSurrenderReachesTheServer() {
        YatzyGameComputerActivity yatzy = open(YatzyGameComputerActivity.class, game("Yatzy"));
        yatzy.findViewById(R.id.right_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_surrender_button).performClick();
        await(() -> yatzy.pendingRequests.isEmpty());
        assertEquals("Surrendered", status(yatzy));
        assertEquals(1, stats().statsDTO.Yatzy.loses);
        assertNull(RequestRunner.run(GameRequests.getGame(yatzy.game.gameID)).result.getParcelable(EXTRA + "game"));
    }

    // A Pig game nothing was sent for yet is deleted on the device; the next game waiting is offered.
    @Test
    public void aLocalPracticeGameIsDeleted() {
        long other = ((Game) RequestRunner.run(GameRequests.createGame(game("Threes"))).result.getParcelable(EXTRA + "game")).gameID;
        PigGameComputerActivity pig = open(PigGameComputerActivity.class, game("Pig"));
        pig.findViewById(R.id.right_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_delete_button).performClick();
        await(() -> pig.pendingRequests.isEmpty());
        assertEquals("Deleted", status(pig));
        assertEquals(other, pig.nextGameId);
        assertEquals(View.VISIBLE, pig.nextGameButton.getVisibility());
        assertNull(RequestRunner.run(GameRequests.getGame(pig.game.gameID)).result.getParcelable(EXTRA + "game"));
    }

    // The won dialog's rematch and the lost dialog's rematch start a new game against the same player.
    @Test
    public void aRematchStartsANewGameAgainstTheSamePlayer() {
        PigGameComputerActivity pig = won();
        ShadowDialog.getLatestDialog().findViewById(R.id.rematch_won_button).performClick();
        Intent rematch = next(pig);
        assertEquals(PigGameComputerActivity.class.getName(), rematch.getComponent().getClassName());
        assertEquals("Bones Jones", gameOf(rematch).theirUsername);
        assertEquals(0, gameOf(rematch).myTotalScore);

        Game losing = game("Pig");
        losing.theirTotalScore = 96;   // the computer's first 6 wins
        PigGameComputerActivity lostPig = open(PigGameComputerActivity.class, losing);
        playATurn(lostPig);
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rematch_playas_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.rematch_playas_button).performClick();
        assertEquals(PigGameComputerActivity.class.getName(), next(lostPig).getComponent().getClassName());
    }

    // After a finished game, the next game waiting for the player opens from the next-game button.
    @Test
    public void theNextGameOpens() {
        RequestRunner.run(GameRequests.createGame(game("Farkle")));
        PigGameComputerActivity pig = won();
        ShadowDialog.getLatestDialog().findViewById(R.id.close_you_won_dialog_button).performClick();
        click(pig, R.id.next_game_button);
        Intent next = next(pig);
        assertEquals(FarkleGameComputerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Farkle", gameOf(next).gameKind);
    }

    // A pig-out in a bonus game offers the bonus roll, and Yatzy offers a fourth roll; each costs one gold.
    @Test
    public void aBonusRollCostsOneGold() {
        Game g = game("Pig");
        g.bonusGame = true;
        PigGameComputerActivity pig = open(PigGameComputerActivity.class, g);
        FACES.add(1);
        click(pig, R.id.button_roll);
        await(() -> pig.bonusRollLayout.getVisibility() == View.VISIBLE);
        pig.findViewById(R.id.use_bonus_roll_button).performClick();
        await(() -> pig.pendingRequests.isEmpty());
        assertEquals(4, (long) app.gold);
        assertEquals("4", ((TextView) pig.findViewById(R.id.gold_total)).getText().toString());
        assertTrue(pig.rollButton.isEnabled());

        // Yatzy's fourth roll in a bonus game
        Game y = game("Yatzy");
        y.bonusGame = true;
        YatzyGameComputerActivity yatzy = open(YatzyGameComputerActivity.class, y);
        for (int i = 0; i < 3; i++) {
            click(yatzy, R.id.button_roll);
        }
        click(yatzy, R.id.button_roll_bonus);
        await(() -> yatzy.pendingRequests.isEmpty() && app.gold == 3);
    }

    // The share of a win is cancelled (the stand-in always cancels): nothing is claimed and the screen stays.
    @Test
    public void aCancelledShareClaimsNothing() {
        PigGameComputerActivity pig = won();
        Dialog wonDialog = ShadowDialog.getLatestDialog();
        wonDialog.findViewById(R.id.facebook_button).performClick();
        assertTrue(pig.sharing);
        await(() -> !pig.sharing);
        assertTrue(!wonDialog.isShowing() && !pig.isFinishing());
        assertTrue(pig.pendingRequests.isEmpty());
    }
}
