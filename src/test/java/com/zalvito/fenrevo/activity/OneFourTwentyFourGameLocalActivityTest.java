/*
 * Plays local practice 1-4-24 games on OneFourTwentyFourGameLocalActivity with scripted dice. Each
 * turn rolls six given faces and keeps every die. The tests check that a 1 and a 4 qualify the
 * hand without counting toward it, that the banked total is stored and restored on reopening, and
 * that the game finishes after ten rounds.
 */
package com.zalvito.fenrevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zalvito.fenrevo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneFourTwentyFourGameLocalActivityTest extends LocalGameSupport {

    /**
     * Die view ids in order, so turn() keeps the dice from dice_1 to dice_6.
     */
    private static final int[] DICE = {R.id.dice_1, R.id.dice_2, R.id.dice_3, R.id.dice_4, R.id.dice_5, R.id.dice_6};

    /**
     * Rolls the queued faces, lets 600 ms pass, then keeps all six dice, 100 ms apart.
     */
    private void turn(OneFourTwentyFourGameLocalActivity game, int... faces) {
        dice(faces);
        tap(game, R.id.button_roll, 600);
        for (int die : DICE) {
            tap(game, die, 100);
        }
    }

    @Test
    public void theOneAndFourQualifyAndDoNotCount() {
        OneFourTwentyFourGameLocalActivity game = open(OneFourTwentyFourGameLocalActivity.class, newLocalGame("1-4-24"));
        long id = game.game.gameID;
        // The 1 and the 4 qualify the hand, and the remaining 6 + 6 + 5 + 3 give 20.
        turn(game, 1, 4, 6, 6, 5, 3);
        assertEquals("20", text(game, R.id.current_roll_score_text));
        tap(game, R.id.button_hold, 100);
        assertEquals("20", text(game, R.id.my_score));
        assertEquals("Round 2", text(game, R.id.round_number));
        assertEquals(20L, stored(id).myTotalScore);

        // without a 1 the hand scores nothing
        turn(game, 4, 2, 6, 6, 6, 6);
        // The hold button keeps the label "Hold" for a hand that scores nothing.
        assertEquals("Hold", text(game, R.id.button_hold));
        tap(game, R.id.button_hold, 100);
        // The non-qualifying hand adds nothing, so the total stays 20.
        assertEquals("20", text(game, R.id.my_score));

        game = reopen(OneFourTwentyFourGameLocalActivity.class, id);
        assertEquals("20", text(game, R.id.my_score));
        // Two turns have been held, so the reopened game is in round 3.
        assertEquals("Round 3", text(game, R.id.round_number));
    }

    @Test
    public void theGameEndsAfterTenRounds() {
        OneFourTwentyFourGameLocalActivity game = open(OneFourTwentyFourGameLocalActivity.class, newLocalGame("1-4-24"));
        for (int round = 1; round <= 10; round++) {
            // 6 + 6 + 6 + 6 = 24 each round, and ten rounds make 240.
            turn(game, 1, 4, 6, 6, 6, 6);
            tap(game, R.id.button_hold, 100);
        }
        assertEquals("240", text(game, R.id.my_score));
        assertEquals("FINISHED", text(game, R.id.game_status_text));
        assertFalse(game.rollButton.isEnabled());
        assertEquals(240L, stored(game.game.gameID).myTotalScore);
    }
}
