/*
 * Plays local Threes games by fixing dice faces and tapping the roll, die and hold views through
 * the LocalGameSupport helpers, then checks the shown scores and the stored game. roll() sets the
 * faces and rolls; keep() taps dice by their 1-based number through the DICE table.
 */
package com.zalvito.fenrevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvito.fenrevo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreesGameLocalActivityTest extends LocalGameSupport {

    /**
     * Die views in order, so keep(threes, 1) taps dice_1.
     */
    private static final int[] DICE = {R.id.dice_1, R.id.dice_2, R.id.dice_3, R.id.dice_4, R.id.dice_5};

    private void roll(ThreesGameLocalActivity threes, int... faces) {
        dice(faces);
        tap(threes, R.id.button_roll, 500);
    }

    private void keep(ThreesGameLocalActivity threes, int... dieNumbers) {
        for (int n : dieNumbers) {
            tap(threes, DICE[n - 1], 100);
        }
    }

    @Test
    public void threesCountZeroAndTheTurnIsStoredAndRestored() {
        ThreesGameLocalActivity threes = open(ThreesGameLocalActivity.class, newLocalGame("Threes"));
        long id = threes.game.gameID;
        roll(threes, 3, 3, 6, 6, 6);
        // Keeping the two 3s scores 0, and hold is still disabled.
        keep(threes, 1, 2);
        assertEquals("0", text(threes, R.id.current_roll_score_text));
        assertFalse(threes.holdButton.isEnabled());
        // The second roll fills the three unkept dice with 3, 1 and 2; keeping them adds 0 + 1 +
        // 2, so hold offers 3.
        roll(threes, 3, 1, 2);
        keep(threes, 3, 4, 5);
        assertEquals("Hold 3", text(threes, R.id.button_hold));
        tap(threes, R.id.button_hold, 100);
        assertEquals("3", text(threes, R.id.my_score));
        assertEquals("Round 2", text(threes, R.id.round_number));
        assertEquals(3L, stored(id).myTotalScore);

        threes = reopen(ThreesGameLocalActivity.class, id);
        assertEquals("3", text(threes, R.id.my_score));
        assertEquals("Round 2", text(threes, R.id.round_number));
        // The reopened game's details JSON holds the starting player's score as a string.
        assertTrue(threes.game.gameDetails.contains("\"userStartedScore\":\"3\""));
    }

    @Test
    public void fiveOfAKindScoresBelowZeroAndTheGameEndsAfterTenRounds() {
        ThreesGameLocalActivity threes = open(ThreesGameLocalActivity.class, newLocalGame("Threes"));
        // Five 4s would sum to 20 but show as -20.
        roll(threes, 4, 4, 4, 4, 4);
        keep(threes, 1, 2, 3, 4, 5);
        assertEquals("-20", text(threes, R.id.current_roll_score_text));
        tap(threes, R.id.button_hold, 100);
        // Nine more rounds of five 3s each add 0, so the total stays -20 and round 10 finishes the
        // game.
        for (int round = 2; round <= 10; round++) {
            roll(threes, 3, 3, 3, 3, 3);
            keep(threes, 1, 2, 3, 4, 5);
            tap(threes, R.id.button_hold, 100);
        }
        assertEquals("-20", text(threes, R.id.my_score));
        assertEquals("FINISHED", text(threes, R.id.game_status_text));
        assertFalse(threes.rollButton.isEnabled());
        assertEquals(-20L, stored(threes.game.gameID).myTotalScore);
    }
}
