/*
 * Checks the local Yatzy screen by setting dice with dice(...), then tapping roll, a category's
 * score button and hold, and reading scores from the views and from the stored game. row maps a
 * category to its list position, and turn chains one roll, pick and hold into a round.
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
public class YatzyGameLocalActivityTest extends LocalGameSupport {

    /** The score button of a category's row (0 ones … 12 chance) as the list shows it. */
    private View row(YatzyGameLocalActivity yatzy, int category) {
        // Categories 0 to 5 sit after one leading row and 6 to 12 after two, so category 2 is
        // position 3 and category 11 is position 13.
        int position = category < 6 ? category + 1 : category + 2;
        return yatzy.itemAdapter.getView(position, null, yatzy.listView).findViewById(R.id.your_score_button);
    }

    private void turn(YatzyGameLocalActivity yatzy, int category, int... faces) {
        dice(faces);
        tap(yatzy, R.id.button_roll, 1500);
        tap(yatzy, row(yatzy, category), 100);
        tap(yatzy, R.id.button_hold, 100);
    }

    @Test
    public void aCategoryIsScoredOnceStoredAndRestored() {
        YatzyGameLocalActivity yatzy = open(YatzyGameLocalActivity.class, newLocalGame("Yatzy"));
        long id = yatzy.game.gameID;
        dice(3, 3, 3, 2, 1);
        tap(yatzy, R.id.button_roll, 1500);
        assertEquals("Roll 1", text(yatzy, R.id.button_roll));
        tap(yatzy, row(yatzy, 2), 100);
        // Three 3s in the threes row score 3 × 3 = 9 before hold.
        assertEquals("9", text(yatzy, R.id.current_roll_score_text));
        tap(yatzy, R.id.button_hold, 100);
        assertEquals("9", text(yatzy, R.id.my_score));
        assertEquals("Round 2", text(yatzy, R.id.round_number));
        assertEquals(9L, stored(id).myTotalScore);

        dice(3, 3, 3, 3, 3);
        tap(yatzy, R.id.button_roll, 1500);
        // On an all-3s roll, the threes row, already used, is disabled while the Yatzy row, 11, is
        // still open.
        assertFalse(row(yatzy, 2).isEnabled());
        assertTrue(row(yatzy, 11).isEnabled());

        // Reopening from the stored game restores the score, the round and the used row.
        yatzy = reopen(YatzyGameLocalActivity.class, id);
        assertEquals("9", text(yatzy, R.id.my_score));
        assertEquals("Round 2", text(yatzy, R.id.round_number));
        assertFalse(row(yatzy, 2).isEnabled());
    }

    @Test
    public void theGameEndsAfterThirteenRounds() {
        YatzyGameLocalActivity yatzy = open(YatzyGameLocalActivity.class, newLocalGame("Yatzy"));
        for (int category = 0; category < 13; category++) {
            // Every round uses the same 1-2-3-4-5 roll, so the sixes, three and four of a kind,
            // full house and Yatzy rows score 0.
            turn(yatzy, category, 1, 2, 3, 4, 5);
        }
        // 1 + 2 + 3 + 4 + 5 on the upper rows, 30 + 40 for the straights, 15 on chance
        assertEquals("100", text(yatzy, R.id.my_score));
        assertEquals("FINISHED", text(yatzy, R.id.game_status_text));
        assertFalse(yatzy.rollButton.isEnabled());
    }

    @Test
    public void aSecondYatzyEarnsTheJokerBonus() {
        YatzyGameLocalActivity yatzy = open(YatzyGameLocalActivity.class, newLocalGame("Yatzy"));
        turn(yatzy, 11, 2, 2, 2, 2, 2);
        // the twos row takes the second Yatzy with the 50 bonus, then full house takes the third
        turn(yatzy, 1, 2, 2, 2, 2, 2);
        // 50 for the first Yatzy plus 10 + 50 for the twos makes 110.
        assertEquals("110", text(yatzy, R.id.my_score));
        turn(yatzy, 8, 2, 2, 2, 2, 2);
        // Full house adds 25 + 50, so 110 + 75 = 185.
        assertEquals("185", text(yatzy, R.id.my_score));
    }
}
