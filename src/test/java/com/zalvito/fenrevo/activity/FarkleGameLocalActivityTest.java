/*
 * Plays local practice Farkle games on FarkleGameLocalActivity with dice faces scripted through
 * LocalGameSupport, and checks the running turn score, banking, the farkle case and the end of the
 * game at ten thousand. The first test also checks that a banked turn is stored and survives
 * reopening from the provider.
 */
package com.zalvito.fenrevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalvito.fenrevo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FarkleGameLocalActivityTest extends LocalGameSupport {

    /**
     * Maps a 1-based die number to its view id, so keep(…, n) taps DICE[n - 1].
     */
    private static final int[] DICE = {R.id.dice_1, R.id.dice_2, R.id.dice_3, R.id.dice_4, R.id.dice_5, R.id.dice_6};

    /**
     * Queues the faces and taps roll. The 600 ms of screen time lets the roll's delayed steps
     * finish before any die is tapped.
     */
    private void roll(FarkleGameLocalActivity farkle, int... faces) {
        dice(faces);
        tap(farkle, R.id.button_roll, 600);
    }

    /**
     * Each die is tapped in the given order, and tap fails if that die is disabled.
     */
    private void keep(FarkleGameLocalActivity farkle, int... dieNumbers) {
        for (int n : dieNumbers) {
            tap(farkle, DICE[n - 1], 100);
        }
    }

    @Test
    public void aBankedTurnIsShownStoredAndRestored() {
        FarkleGameLocalActivity farkle = open(FarkleGameLocalActivity.class, newLocalGame("Farkle"));
        long id = farkle.game.gameID;
        // Faces 1, 5, 2, 2, 3, 4: keeping the 1 scores 100 and the 5 adds 50, which makes 150.
        roll(farkle, 1, 5, 2, 2, 3, 4);
        keep(farkle, 1);
        assertEquals("100", text(farkle, R.id.current_roll_score_text));
        keep(farkle, 2);
        assertEquals("150", text(farkle, R.id.current_roll_score_text));
        // Only four faces are queued because two dice are already kept. Keeping the three 5s adds
        // 500, so the turn reaches 650.
        roll(farkle, 5, 5, 5, 2);
        keep(farkle, 3, 4, 5);
        assertEquals("650", text(farkle, R.id.current_roll_score_text));
        tap(farkle, R.id.button_hold, 100);
        assertEquals("650", text(farkle, R.id.my_score));
        assertEquals("Round 2", text(farkle, R.id.round_number));
        // Banking writes the total to the provider, read back here by stored().
        assertEquals(650L, stored(id).myTotalScore);

        farkle = reopen(FarkleGameLocalActivity.class, id);
        assertEquals("650", text(farkle, R.id.my_score));
        assertEquals("Round 2", text(farkle, R.id.round_number));
        // Exactly one banked round should be listed after reopening.
        assertEquals(1, farkle.roundAdapter.getCount());
    }

    @Test
    public void aRollWithNoScoringDieIsAFarkle() {
        FarkleGameLocalActivity farkle = open(FarkleGameLocalActivity.class, newLocalGame("Farkle"));
        // The 1 is kept for 100. The next five dice, 2, 3, 4, 6, 6, hold no 1, no 5 and no triple,
        // so the roll is a farkle.
        roll(farkle, 1, 2, 3, 4, 6, 6);
        keep(farkle, 1);
        roll(farkle, 2, 3, 4, 6, 6);
        assertFalse(farkle.rollButton.isEnabled());
        assertFalse(farkle.holdButton.isEnabled());
        // The splat shows after 1100 ms. A further 1000 ms ends the turn with the 100 lost, so the
        // total stays 0 and play moves to round 2.
        settle(farkle, 1100);
        assertEquals(View.VISIBLE, farkle.findViewById(R.id.image_farkle_splat).getVisibility());
        settle(farkle, 1000);
        assertEquals("0", text(farkle, R.id.my_score));
        assertEquals("Round 2", text(farkle, R.id.round_number));
        assertTrue(farkle.rollButton.isEnabled());
        assertEquals(0L, stored(farkle.game.gameID).myTotalScore);
    }

    @Test
    public void theGameEndsAtTenThousand() {
        FarkleGameLocalActivity farkle = open(FarkleGameLocalActivity.class, newLocalGame("Farkle"));
        // Six 1s kept together score 8000 and light "Roll again". Two banked turns give 16000,
        // which crosses 10000 and finishes the game.
        for (int turn = 0; turn < 2; turn++) {
            roll(farkle, 1, 1, 1, 1, 1, 1);
            keep(farkle, 1, 2, 3, 4, 5, 6);
            assertEquals("Roll again", text(farkle, R.id.button_roll));
            tap(farkle, R.id.button_hold, 100);
        }
        assertEquals("16000", text(farkle, R.id.my_score));
        assertEquals("FINISHED", text(farkle, R.id.game_status_text));
        assertFalse(farkle.rollButton.isEnabled());
    }
}
