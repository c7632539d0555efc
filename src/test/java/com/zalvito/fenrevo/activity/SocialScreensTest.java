/*
 * Robolectric tests of the player profile and the social centre's friends, chats and alerts tabs.
 * Each test signs players up through RequestRunner, registers their chat accounts with ChatSDK and
 * in the Firebase database, opens the screens, and then checks the screens, the Firebase
 * notification records and the chat contacts. The start method launches a fresh GameServer, points
 * the "fenrevo.server" property at its port and empties the database root, and the stop method
 * undoes both. Most results arrive asynchronously, so the tests pump the main looper with await or
 * idle before asserting.
 */
package com.zalvito.fenrevo.activity;

import static com.zalvito.fenrevo.activity.BoardScreensTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalvito.fenrevo.AtNameResources;
import com.zalvito.fenrevo.ChatFirebaseHelper;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.RequestRunner;

import gameserver.GameServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import sdk.chat.core.dao.User;
import sdk.chat.core.interfaces.InterfaceAdapter;
import sdk.chat.core.interfaces.ThreadType;
import sdk.chat.core.session.ChatSDK;
import sdk.chat.core.types.ConnectionType;

/** Player profile and the social centre against the chat and Firebase stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AtNameResources.class)
public class SocialScreensTest {

    /**
     * A new server for each test, so no accounts or games carry over from one test to the next.
     */
    private GameServer server;
    private DatabaseReference root;

    @Before
    public void start() throws Exception {
        // Port 0 lets the OS choose a free port, which getPort then reports for the property
        // below.
        server = GameServer.start(0);
        System.setProperty("fenrevo.server", "http://127.0.0.1:" + server.getPort());
        root = FirebaseDatabase.getInstance().getReference();
        // Wipes whatever earlier tests wrote under the root. The idle call lets the delete finish
        // before any test writes.
        root.removeValue();
        idle();
    }

    @After
    public void stop() {
        System.clearProperty("fenrevo.server");
        server.stop();
    }

    /** Runs what is due on the main thread, without moving its clock, until done (timers stay put). */
    static void await(BooleanSupplier done) {
        // The 20 s deadline uses wall-clock time because idle() never advances the looper clock.
        // The 5 ms sleep gives background work time to post its results.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs only tasks that are already due. A condition that waits on a delayed post never
            // becomes true here and fails on the timeout, so such waits use idleFor instead.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Another player's chat account, as their own device registered it (user_xref, users/<uid>/meta). */
    private User chatUser(String uid, long userID, String name) {
        // The local chat user gets the name and the app's numeric userID as meta, so screens that
        // read the user object see the same values as the two database paths.
        User user = ChatSDK.core().getUserNowForEntityID(uid);
        user.setName(name);
        user.setMetaString("userID", String.valueOf(userID));
        // The mapping is written in both directions. For example, chatUser("uid-dee", 301, "dee")
        // writes AAA_CHATPROD/user_xref/301/uid = "uid-dee" and
        // AAA_CHATPROD/users/uid-dee/meta/userID = "301".
        root.child("AAA_CHATPROD/user_xref/" + userID + "/uid").setValue(uid);
        root.child("AAA_CHATPROD/users/" + uid + "/meta/userID").setValue(String.valueOf(userID));
        idle();
        return user;
    }

    private Object value(String path) {
        // The read returns a Task. idle() lets it complete before getResult, which throws on a
        // task that hasn't finished. The tests expect null for a path that holds nothing.
        Task<DataSnapshot> read = root.child(path).get();
        idle();
        return read.getResult().getValue();
    }

    private static void confirm() {
        // This takes whichever alert dialog was shown last, so it must be called right after the
        // click that opens the confirmation.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PlayerProfileActivity profile(long userID) {
        // The screen takes the user ID as a String extra, not as a long.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerProfileActivity.class)
                .putExtra("theirUserID", String.valueOf(userID));
        PlayerProfileActivity screen = Robolectric.buildActivity(PlayerProfileActivity.class, intent).setup().get();
        // The test treats the hide_details view turning GONE as the sign that the profile has
        // finished loading.
        await(() -> screen.findViewById(R.id.hide_details).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void aProfileShowsStatsMedalsAndBefriendsRemovesOrBlocksThePlayer() {
        long ann = RequestRunner.signUpAndIn("ann");
        long bob = RequestRunner.signUpAndIn("bob");
        // bob beats ann at Pig by 120 to 30, which the profile below shows as 1 win and 1 Pig win.
        StatisticsScreensTest.playPig(bob, "bob", ann, "ann", 120, 30);
        // Switches the session back to ann, because the next two sign-ups and the game left bob
        // signed in.
        RequestRunner.logIn("ann", "ann-pw");
        User bobChat = chatUser("uid-bob", bob, "bob");
        ChatSDK.contact().addContact(bobChat, ConnectionType.Friend).subscribe();
        // Adding a contact is asynchronous, so the test waits until bob is listed as a friend
        // before it opens his profile.
        await(() -> ChatSDK.contact().contactsWithType(ConnectionType.Friend).contains(bobChat));

        PlayerProfileActivity friend = profile(bob);
        assertEquals("bob", ((TextView) friend.findViewById(R.id.username)).getText().toString());
        assertEquals("1", ((TextView) friend.findViewById(R.id.wins_value)).getText().toString());
        assertEquals("1", ((TextView) friend.findViewById(R.id.pig_wins)).getText().toString());
        // The block button is hidden while the player is a friend.
        assertEquals(View.GONE, friend.findViewById(R.id.p2_block_user).getVisibility());
        friend.findViewById(R.id.p2_image_medal).performClick();
        Intent medals = shadowOf(friend).getNextStartedActivity();
        assertEquals(MedalActivity.class.getName(), medals.getComponent().getClassName());
        assertEquals(bob, medals.getLongExtra("userId", 0));
        friend.findViewById(R.id.p2_chat).performClick();
        // Opening the chat is asynchronous. peekNextStartedActivity checks for the Intent without
        // consuming it, so getNextStartedActivity can still read it on the next line.
        await(() -> shadowOf(friend).peekNextStartedActivity() != null);
        assertEquals(CustomChatActivity.class.getName(), shadowOf(friend).getNextStartedActivity().getComponent().getClassName());
        // On a friend's profile, this button removes the friend once the dialog is confirmed.
        friend.findViewById(R.id.profile_image_add_friend).performClick();
        confirm();
        await(() -> ChatSDK.contact().contactsWithType(ConnectionType.Friend).isEmpty());

        // A fresh profile of bob, who is now not a friend. Here the same button sends a friend
        // request, stored under FCMUserNotification/<bob> beneath a generated key, so the test
        // reads the first child.
        PlayerProfileActivity stranger = profile(bob);
        stranger.findViewById(R.id.profile_image_add_friend).performClick();
        confirm();
        Map<?, ?> notes = (Map<?, ?>) value("FCMUserNotification/" + bob);
        Map<?, ?> note = (Map<?, ?>) notes.values().iterator().next();
        assertEquals("friend_request", note.get("type"));
        assertEquals(String.valueOf(ann), note.get("senderId"));
        assertEquals("ann has sent you a friend request.", note.get("body"));

        stranger.findViewById(R.id.p2_block_user).performClick();
        confirm();
        await(() -> ChatSDK.contact().contactsWithType(ConnectionType.Blocked).contains(bobChat));
        // Blocking is followed by a second profile lookup 500 ms later. Advancing the clock lets
        // that lookup run and show the "not available" dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // the profile looks again after 500 ms
        assertEquals("This user is not available",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * A friend request from each sender (cy: a chat message alert), sent as the sender's own app sends it,
     * then my home screen, which reads my alerts into app.contactMaps.
     */
    private static void alertsFrom(long me, String... senders) {
        for (String sender : senders) {
            // Each sender is signed in while sending, so the record's senderId and body name that
            // sender.
            RequestRunner.logIn(sender, sender + "-pw");
            ChatFirebaseHelper.sendNotification(RuntimeEnvironment.getApplication(),
                    sender.equals("cy") ? ChatFirebaseHelper.NotificationType.CHAT_MESSAGE
                            : ChatFirebaseHelper.NotificationType.FRIEND_REQUEST, String.valueOf(me), null, null);
            idle();
        }
        // The recipient is taken to be ann, so every caller must pass ann's userID as me.
        RequestRunner.logIn("ann", "ann-pw");
        GameListActivity home = Robolectric.buildActivity(GameListActivity.class).setup().get();
        // Waits until the home screen has no requests in flight and has loaded one alert for each
        // sender.
        StatisticsScreensTest.await(() -> home.pendingRequests.isEmpty()
                && FenreVoApplication.getInstance().contactMaps != null
                && FenreVoApplication.getInstance().contactMaps.size() == senders.length);
    }

    /** The rows the tab's list shows, each as its visible texts. */
    private static List<String> rows(SocialActivity social, int list) {
        // Flushes pending adapter updates first. Only the child views that the RecyclerView has
        // laid out are read.
        idle();
        RecyclerView recycler = social.findViewById(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.add(BoardScreensTest.texts(recycler.getChildAt(i)).trim());
        }
        return rows;
    }

    private static View row(SocialActivity social, int list, int index, int id) {
        View row = ((RecyclerView) social.findViewById(list)).getChildAt(index);
        // An id of 0 returns the whole row, which the tests click to open what the row stands for.
        return id == 0 ? row : row.findViewById(id);
    }

    @Test
    public void theSocialCentreShowsFriendsChatsWithoutBlockedPlayersAndAlerts() {
        long ann = RequestRunner.signUpAndIn("ann");
        long bob = RequestRunner.signUpAndIn("bob");
        User bobChat = chatUser("uid-bob", bob, "bob");
        // dee and eve have no app accounts. Their IDs 301 and 302 exist only in the chat mapping
        // written by chatUser.
        User dee = chatUser("uid-dee", 301, "dee");
        // The status is shown after the name, which gives the row text "dee Level 3".
        dee.setStatus("Level 3");
        User eve = chatUser("uid-eve", 302, "eve");
        ChatSDK.contact().addContact(dee, ConnectionType.Friend).subscribe();
        // eve is blocked and also has a thread, so she must appear in neither the friends list nor
        // the chats list.
        ChatSDK.contact().addContact(eve, ConnectionType.Blocked).subscribe();
        // Only bob's thread has a message, which the chats tab shows as "Last: hi bob".
        ChatSDK.thread().create1to1Thread(bobChat, null).subscribe(thread -> ChatSDK.thread().sendMessageWithText(thread, "hi"));
        ChatSDK.thread().create1to1Thread(eve, null).subscribe();
        // One pending alert makes the alerts button's content description read "Alerts. New
        // Alert".
        alertsFrom(ann, "bob");

        SocialActivity social = Robolectric.buildActivity(SocialActivity.class).setup().get();
        assertEquals(List.of("dee Level 3"), rows(social, R.id.friends_recycler_view));
        assertEquals("Alerts. New Alert", social.findViewById(R.id.btn_notifications).getContentDescription());
        row(social, R.id.friends_recycler_view, 0, 0).performClick();
        // The friend row opens the profile using the userID from the chat user's meta.
        assertEquals("301", shadowOf(social).getNextStartedActivity().getStringExtra("theirUserID"));

        social.findViewById(R.id.btn_chats).performClick();
        assertEquals(List.of("Last: hi bob"), rows(social, R.id.chats_recycler_view));
        social.findViewById(R.id.btn_notifications).performClick();
        assertEquals(List.of("bob has sent you a friend request. Accept Reject"), rows(social, R.id.alerts_recycler_view));
    }

    @Test
    public void acceptingAFriendRequestAddsTheFriendAndRejectingClearsTheAlert() {
        long ann = RequestRunner.signUpAndIn("ann");
        long bob = RequestRunner.signUpAndIn("bob");
        // dan has no chat user; only bob, whose request is accepted, needs one.
        RequestRunner.signUpAndIn("dan");
        User bobChat = chatUser("uid-bob", bob, "bob");
        alertsFrom(ann, "bob", "dan");
        SocialActivity social = Robolectric.buildActivity(SocialActivity.class).setup().get();
        social.findViewById(R.id.btn_notifications).performClick();
        // The alerts keep the order in which alertsFrom sent them, bob first and dan second.
        assertEquals(2, rows(social, R.id.alerts_recycler_view).size());

        row(social, R.id.alerts_recycler_view, 0, R.id.accept_button).performClick();
        confirm();
        // Accepting bob's request makes him a friend, removes his row and deletes his record, so
        // only dan's record is left in Firebase.
        await(() -> ChatSDK.contact().contactsWithType(ConnectionType.Friend).contains(bobChat));
        assertEquals(List.of("dan has sent you a friend request. Accept Reject"), rows(social, R.id.alerts_recycler_view));
        Map<?, ?> left = (Map<?, ?>) value("FCMUserNotification/" + ann);
        assertEquals(1, left.size());

        row(social, R.id.alerts_recycler_view, 0, R.id.reject_button).performClick();
        confirm();
        assertEquals(List.of(), rows(social, R.id.alerts_recycler_view));
        // Rejecting dan's request deletes his record too, so the path reads null and the friend
        // list still holds only bob.
        assertEquals(null, value("FCMUserNotification/" + ann));
        assertEquals(List.of(bobChat), ChatSDK.contact().contactsWithType(ConnectionType.Friend));
    }

    // A chat alert's row opens the 1:1 chat with the alert's sender.
    @Test
    public void aChatAlertOpensTheChatWithItsSender() {
        RequestRunner.signUpAndIn("ann");
        long cy = RequestRunner.signUpAndIn("cy");
        User cyChat = chatUser("uid-cy", cy, "cy");
        // Seeds the alert list directly with the fields the alerts tab reads (id, type, senderId,
        // body) instead of sending a notification.
        FenreVoApplication.getInstance().contactMaps = new ArrayList<>(List.of(new HashMap<>(Map.of(
                "id", "n1", "type", "chat_message", "senderId", String.valueOf(cy), "body", "cy has sent you a chat message."))));
        SocialActivity social = Robolectric.buildActivity(SocialActivity.class).setup().get();
        social.findViewById(R.id.btn_notifications).performClick();
        assertEquals(List.of("cy has sent you a chat message."), rows(social, R.id.alerts_recycler_view));

        // Tapping a chat_message alert resolves senderId to cy's chat user through the mapping
        // chatUser wrote, then opens the 1:1 thread with him.
        row(social, R.id.alerts_recycler_view, 0, 0).performClick();
        await(() -> shadowOf(social).peekNextStartedActivity() != null);
        Intent chat = shadowOf(social).getNextStartedActivity();
        assertEquals(CustomChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(cyChat, ChatSDK.thread().getThreadForEntityID(
                chat.getStringExtra(InterfaceAdapter.THREAD_ENTITY_ID)).otherUser());
    }

    @Test
    public void aChatThreadOpensItsChatOrTheProfileAndIsDeleted() {
        long ann = RequestRunner.signUpAndIn("ann");
        long cy = RequestRunner.signUpAndIn("cy");
        User cyChat = chatUser("uid-cy", cy, "cy");
        ChatSDK.thread().create1to1Thread(cyChat, null).subscribe();
        // cy's alert is a chat message alert, which opening the chat below must clear.
        alertsFrom(ann, "cy");
        SocialActivity social = Robolectric.buildActivity(SocialActivity.class).setup().get();
        social.findViewById(R.id.btn_chats).performClick();
        // No message was sent in cy's thread, so the row shows only his name, with no "Last:"
        // line.
        assertEquals(List.of("cy"), rows(social, R.id.chats_recycler_view));

        row(social, R.id.chats_recycler_view, 0, R.id.avatar).performClick();
        await(() -> shadowOf(social).peekNextStartedActivity() != null);
        // The avatar opens the profile and passes cy's numeric ID from his chat meta.
        assertEquals(String.valueOf(cy), shadowOf(social).getNextStartedActivity().getStringExtra("theirUserID"));

        row(social, R.id.chats_recycler_view, 0, 0).performClick();
        Intent chat = shadowOf(social).getNextStartedActivity();
        assertEquals(CustomChatActivity.class.getName(), chat.getComponent().getClassName());
        // Creating the chat screen from the started Intent is what clears ann's notification
        // records.
        Robolectric.buildActivity(CustomChatActivity.class, chat).setup();
        idle();
        assertEquals(null, value("FCMUserNotification/" + ann));

        row(social, R.id.chats_recycler_view, 0, R.id.delete_button).performClick();
        confirm();
        // Deleting the thread is asynchronous, so the test waits until no 1:1 threads are left
        // before it reads the list.
        await(() -> ChatSDK.thread().getThreads(ThreadType.Private1to1).isEmpty());
        assertEquals(List.of(), rows(social, R.id.chats_recycler_view));
    }
}
