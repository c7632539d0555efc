/*
 * Robolectric tests that drive the local Pig game activity through helpers inherited from
 * LocalGameSupport, which open or reopen the activity, tap buttons and read the stored game. They
 * check three things: that banked turns are shown, saved and restored, that rolling a 1 throws
 * away the turn's points, and that the game finishes once the score passes one hundred.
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
public class PigGameLocalActivityTest extends LocalGameSupport {

    /**
     * Calls dice with the wanted face before tapping roll, so the assertions can rely on the face
     * argument.
     */
    private void roll(PigGameLocalActivity pig, int face) {
        dice(face);
        tap(pig, R.id.button_roll, 1100);
    }

    @Test
    public void bankedTurnsAreShownStoredAndRestored() {
        PigGameLocalActivity pig = open(PigGameLocalActivity.class, newLocalGame("Pig"));
        long id = pig.game.gameID;
        roll(pig, 4);
        roll(pig, 5);
        // The faces 4 and 5 add up to a round score of 9, and nothing is banked until hold is
        // pressed.
        assertEquals("9", text(pig, R.id.current_roll_score_text));
        assertEquals("Hold 9", text(pig, R.id.button_hold));
        tap(pig, R.id.button_hold, 100);
        assertEquals("9", text(pig, R.id.my_score));
        assertEquals("Round 2", text(pig, R.id.round_number));
        assertEquals(9L, stored(id).myTotalScore);

        // a turn left after one roll comes back from the provider and can be banked
        roll(pig, 6);
        // The unbanked 6 survives the reopen: it reappears in roundScore while my_score stays 9.
        pig = reopen(PigGameLocalActivity.class, id);
        assertEquals("9", text(pig, R.id.my_score));
        assertEquals(6, pig.roundScore);
        tap(pig, R.id.button_hold, 100);
        assertEquals("15", text(pig, R.id.my_score));
        assertEquals(15L, stored(id).myTotalScore);
        // The two held turns leave two round entries.
        assertEquals(2, pig.roundAdapter.getCount());
    }

    @Test
    public void aRolledOneLosesTheTurnsPoints() {
        PigGameLocalActivity pig = open(PigGameLocalActivity.class, newLocalGame("Pig"));
        roll(pig, 6);
        roll(pig, 1);
        assertFalse(pig.rollButton.isEnabled());
        // The roll button stays disabled until settle runs, and then the 6 from this turn is gone.
        settle(pig, 2000);
        assertEquals("0", text(pig, R.id.my_score));
        assertEquals("0", text(pig, R.id.current_roll_score_text));
        assertEquals("Round 2", text(pig, R.id.round_number));
        assertTrue(pig.rollButton.isEnabled());
        assertEquals("0", pig.roundAdapter.getItem(0).getUserStartedScore());
    }

    @Test
    public void theGameEndsAtOneHundred() {
        PigGameLocalActivity pig = open(PigGameLocalActivity.class, newLocalGame("Pig"));
        // Seventeen sixes make 102, the first multiple of six above 100 (sixteen would make 96),
        // so a single hold ends the game.
        for (int i = 0; i < 17; i++) {
            roll(pig, 6);
        }
        tap(pig, R.id.button_hold, 100);
        assertEquals("102", text(pig, R.id.my_score));
        assertEquals("FINISHED", text(pig, R.id.game_status_text));
        assertFalse(pig.rollButton.isEnabled());
        assertEquals(102L, stored(pig.game.gameID).myTotalScore);
    }
}
