/*
 * Robolectric test of the block-list screen, fed through the chat SDK's contact store. waitFor
 * polls a condition, sleeping and running main-thread tasks in between, and fails after 10
 * seconds. contact adds a chat user under a connection type. unblockFirst taps the top row,
 * confirms the dialog and waits for the app's blocked list to shrink. The test clears the
 * database, adds two blocked users and one friend, opens the screen from settings and then
 * unblocks both.
 */
package com.zalvito.fenrevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.dto.BlockedUsersDTO;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sdk.chat.core.dao.User;
import sdk.chat.core.session.ChatSDK;
import sdk.chat.core.types.ConnectionType;

@RunWith(RobolectricTestRunner.class)
public class BlockListActivityTest {

    /**
     * The waits read app.blocked and app.friends, so the test relies on the app keeping these
     * lists in step with the chat contacts.
     */
    private final FenreVoApplication app = (FenreVoApplication) RuntimeEnvironment.getApplication();

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the first sleep, so a condition that already holds
        // returns at once.
        while (!done.getAsBoolean()) {
            // fail throws, which ends the loop once 10000 ms have passed.
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
            // Idling after each sleep lets main-thread work posted by background updates run
            // before the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static User contact(String entityId, String name, ConnectionType type) {
        User user = ChatSDK.core().getUserNowForEntityID(entityId);
        user.setName(name);
        // subscribe only starts the add, and nothing waits for it here; callers wait on the app's
        // lists instead.
        ChatSDK.contact().addContact(user, type).subscribe();
        return user;
    }

    private void unblockFirst(ListView list) throws InterruptedException {
        // The size is taken before the click so the wait can see it drop.
        int before = app.blocked.size();
        // The row view is built fresh from the adapter for position 0 and passed with id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Assumes the tap just opened the confirmation dialog, so it is the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.blocklist_yes_button).performClick();
        waitFor(() -> app.blocked.size() < before);
        // Moves the main looper clock ahead 600 ms, so tasks posted with a delay up to that long
        // run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    // The block list shows the chat contacts blocked, sorted by name; unblocking one removes it,
    // and unblocking the last one closes the screen.
    @Test
    public void blockedPlayersListedAndUnblocked() throws InterruptedException {
        // Clears the whole database so data left by earlier tests isn't counted in the waits
        // below.
        FirebaseDatabase.getInstance().getReference().removeValue();
        User zed = contact("chat-2", "Zed", ConnectionType.Blocked);
        contact("chat-3", "amy", ConnectionType.Blocked);
        contact("chat-4", "Fay", ConnectionType.Friend);
        // Two blocked contacts and one friend must reach the app's lists before the screen opens.
        waitFor(() -> app.blocked.size() == 2 && app.friends.size() == 1);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.blocklist_button).performClick();
        // The screen is built from the intent the settings button actually started.
        Intent open = shadowOf(settings).getNextStartedActivity();
        BlockListActivity screen = Robolectric.buildActivity(BlockListActivity.class, open).setup().get();

        ListView list = screen.findViewById(R.id.blockedList);
        assertEquals(2, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.blockedPlayerName);
        // "amy" comes before "Zed" although "Z" (code 90) sorts before "a" (code 97) in a plain
        // string compare, so the list order ignores case.
        assertEquals("amy", first.getText().toString());

        unblockFirst(list);
        // The dialog from the first unblock is still the latest one, so its text can be checked
        // after the click.
        TextView question = ShadowDialog.getLatestDialog().findViewById(R.id.blocklist_text);
        assertEquals(screen.getString(R.string.blocklist_unblock_message, "amy"), question.getText().toString());

        // Only Zed is left blocked in the chat contacts.
        assertEquals(Collections.singletonList(zed), ChatSDK.contact().contactsWithType(ConnectionType.Blocked));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Zed", ((BlockedUsersDTO) list.getAdapter().getItem(0)).getName());
        assertFalse(screen.isFinishing());

        unblockFirst(list);
        assertTrue(ChatSDK.contact().contactsWithType(ConnectionType.Blocked).isEmpty());
        // Unblocking the last entry closes the screen.
        assertTrue(screen.isFinishing());
        // Unblocking leaves the friend contact untouched.
        assertEquals(1, ChatSDK.contact().contactsWithType(ConnectionType.Friend).size());
    }
}
