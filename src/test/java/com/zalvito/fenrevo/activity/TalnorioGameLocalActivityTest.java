/*
 * Plays local Talnorio games through the activity's buttons using the LocalGameSupport helpers:
 * dice() fixes the next faces, tap() presses a view, and stored() and reopen() read the game back
 * from local storage. slot() turns a row index and a slot number from 1 to 4 into a button ID by
 * name, and turn() runs one full roll, score and hold.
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
public class TalnorioGameLocalActivityTest extends LocalGameSupport {

    /**
     * Seven rows of four slots give the 28 slots after which the game ends; the names build IDs
     * such as four_button_1.
     */
    private static final String[] ROWS = {"four", "five", "six", "straight", "fullhouse", "choice", "talnorio"};

    private int slot(int row, int k) {
        // Looks the ID up by name at run time; Resources.getIdentifier returns 0 when no such ID
        // exists.
        return context.getResources().getIdentifier(ROWS[row] + "_button_" + k, "id", context.getPackageName());
    }

    private void turn(TalnorioGameLocalActivity talnorio, int slotId, int... faces) {
        dice(faces);
        tap(talnorio, R.id.button_roll, 1500);
        tap(talnorio, slotId, 100);
        tap(talnorio, R.id.button_hold, 100);
    }

    @Test
    public void aScoredSlotIsBankedStoredAndRestored() {
        TalnorioGameLocalActivity talnorio = open(TalnorioGameLocalActivity.class, newLocalGame("Talnorio"));
        long id = talnorio.game.gameID;
        // Four 4s and a 2 scored in the four row give 16, the matching faces summed.
        dice(4, 4, 4, 4, 2);
        tap(talnorio, R.id.button_roll, 1500);
        // Hold stays disabled until a slot has been chosen.
        assertFalse(talnorio.holdButton.isEnabled());
        tap(talnorio, slot(0, 1), 100);
        assertEquals("16", text(talnorio, R.id.four_score_1));
        assertTrue(talnorio.holdButton.isEnabled());
        tap(talnorio, R.id.button_hold, 100);
        assertFalse(talnorio.findViewById(slot(0, 1)).isEnabled());
        assertEquals(16L, talnorio.game.myTotalScore);
        assertEquals(16L, stored(id).myTotalScore);

        talnorio = reopen(TalnorioGameLocalActivity.class, id);
        assertEquals("16", text(talnorio, R.id.four_score_1));
        assertEquals("16", text(talnorio, R.id.four_score_total));
        assertFalse(talnorio.findViewById(slot(0, 1)).isEnabled());
    }

    @Test
    public void theGameEndsWhenAllTwentyEightSlotsAreScored() {
        TalnorioGameLocalActivity talnorio = open(TalnorioGameLocalActivity.class, newLocalGame("Talnorio"));
        for (int row = 0; row < ROWS.length; row++) {
            for (int k = 1; k <= 4; k++) {
                turn(talnorio, slot(row, k), 1, 2, 3, 5, 6);
            }
        }
        assertEquals("FINISHED", text(talnorio, R.id.game_status_text));
        assertFalse(talnorio.rollButton.isEnabled());
        // After 28 scored turns the stored round count is 29, one past the last turn.
        assertEquals(29L, stored(talnorio.game.gameID).roundCount);
    }

    @Test
    public void aRerollTakesBackAZeroTalnorioAndKeepsTheEarnedPoints() {
        TalnorioGameLocalActivity talnorio = open(TalnorioGameLocalActivity.class, newLocalGame("Talnorio"));
        // Five 6s in the first Talnorio slot earn 2 points.
        turn(talnorio, slot(6, 1), 6, 6, 6, 6, 6);
        assertEquals("2", text(talnorio, R.id.talnorio_score_points));
        String totalPoints = text(talnorio, R.id.total_points);

        // A zero-scoring roll is placed in the second Talnorio slot and then rolled again instead
        // of held; the 2 points and the total read above stay unchanged.
        dice(1, 2, 3, 5, 6);
        tap(talnorio, R.id.button_roll, 1500);
        tap(talnorio, slot(6, 2), 100);
        dice(1, 2, 3, 5, 6);
        tap(talnorio, R.id.button_roll, 1500);
        assertEquals("2", text(talnorio, R.id.talnorio_score_points));
        assertEquals(totalPoints, text(talnorio, R.id.total_points));
    }

    @Test
    public void aRollLeftUnscoredIsScoredAfterReopening() {
        TalnorioGameLocalActivity talnorio = open(TalnorioGameLocalActivity.class, newLocalGame("Talnorio"));
        long id = talnorio.game.gameID;
        dice(4, 4, 4, 4, 2);
        tap(talnorio, R.id.button_roll, 1500);

        // Reopens after the roll but before a slot is chosen; the rolled dice can still be scored.
        talnorio = reopen(TalnorioGameLocalActivity.class, id);
        tap(talnorio, slot(0, 1), 100);
        assertEquals("16", text(talnorio, R.id.four_score_1));
        tap(talnorio, R.id.button_hold, 100);
        assertEquals(16L, stored(id).myTotalScore);
    }
}
