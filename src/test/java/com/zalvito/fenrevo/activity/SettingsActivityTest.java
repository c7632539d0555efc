/*
 * Exercises SettingsActivity: its preference switches and their reload by
 * FenreVoApplication.onCreate, the locks in the dice skin dialog, the account form and the avatar
 * picker. setUp resets the default preferences and fills the application's user fields before each
 * test. Tests that need the network start a local GameServer themselves and stop it in a finally
 * block, and tearDown clears the fenrevo.server property they set. waitFor and toastText let tests
 * wait on the main looper and read back the latest toast's message.
 */
package com.zalvito.fenrevo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.RequestRunner;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameUserTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameUserTable.GameUserColumn;
import com.zalvito.fenrevo.widget.MySwitch;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import network.HttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private FenreVoApplication app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = (FenreVoApplication) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Clearing first leaves only these two entries, so any other preference a test reads was
        // written during that test.
        prefs.edit().clear().putLong("userID", 7).putString("sessionID", "s=1").commit();
        app.userId = 7L;
        app.username = "ann";
        app.email = "ann@mail.example";
        app.password = "old";
    }

    @After
    public void tearDown() {
        // Only the server tests set this property; clearing it after every test keeps a leftover
        // address from reaching later tests.
        System.clearProperty("fenrevo.server");
    }

    /**
     * Sleeps 10 ms between checks so background threads get time, then runs everything queued on
     * the main looper. Fails after 10 seconds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The toast's custom view decides which text to read: a view with the error_layout id holds
     * its message in error_text, any other in success_text. Returns null when no toast has been
     * shown.
     */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(
                toast.getView().getId() == R.id.error_layout ? R.id.error_text : R.id.success_text)).getText().toString();
    }

    // Every switch writes its preference, and the application reads it back at its next start.
    @Test
    public void eachToggleIsStoredAndReadBackByTheApplication() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        int[] switches = {R.id.sound_switch, R.id.notification_sound_switch, R.id.farkle_splat_switch,
                R.id.pig_squeal_switch, R.id.bonus_games_switch, R.id.tweet_loser_switch, R.id.video_prompt_switch,
                R.id.talkback_switch, R.id.vo_hints_switch, R.id.vo_dice_switch, R.id.auto_advance_switch,
                R.id.kid_mode_switch, R.id.celebration_animation_switch};
        // keys[i] is the preference written by switches[i]; these two arrays and the read array
        // below must stay in the same order.
        String[] keys = {"isSoundOn", "isNotificationSoundOn", "isFarkleSplatOn", "isPigSquealOn", "isBonusGamesOn",
                "isTweetLosersNameOn", "isGoldVideoPromptOn", "isTalkBackOn", "isVOHintsOn", "isVODiceOn",
                "isAutoAdvanceOn", "isKidModeOn", "isCelebrationAnimationOn"};
        boolean[] now = new boolean[switches.length];
        for (int i = 0; i < switches.length; i++) {
            MySwitch toggle = settings.findViewById(switches[i]);
            // Each switch is expected to end opposite to how the screen first showed it, whichever
            // way that was.
            now[i] = !toggle.isChecked();
            toggle.performClick();
            // The default passed to getBoolean is the opposite of the expected value, so a missing
            // key fails the assertion instead of passing by chance.
            assertEquals(keys[i], now[i], prefs.getBoolean(keys[i], !now[i]));
        }
        // Index 7 is the TalkBack switch: it was turned on, yet the application's flag stays off
        // while the accessibility manager is disabled.
        assertTrue("TalkBack stays off while accessibility is off", now[7] && !app.talkBackOn);

        // With accessibility enabled, running onCreate again makes the application read every flag
        // back from the stored preferences, TalkBack included.
        shadowOf(app.accessibilityManager).setEnabled(true);
        app.onCreate();
        boolean[] read = {app.soundOn, app.notificationSoundOn, app.farkleSplatOn, app.pigSquealOn, app.bonusGamesOn,
                app.tweetLosersNameOn, app.goldVideoPromptOn, app.talkBackOn, app.voHintsOn, app.voDiceOn,
                app.autoAdvanceOn, app.kidModeOn, app.celebrationAnimationOn};
        for (int i = 0; i < switches.length; i++) {
            assertEquals(keys[i], now[i], read[i]);
        }
        // A second settings screen must show the stored sound value, not a default.
        MySwitch sound = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.sound_switch);
        assertEquals(now[0], sound.isChecked());
    }

    private Dialog openDiceDialog(SettingsActivity settings) {
        settings.findViewById(R.id.dice_button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    // A locked skin cannot be chosen until it is owned; a chosen skin is stored and shown.
    @Test
    public void diceSkinLockedUntilOwnedThenChosenAndStored() {
        // Application fields the dialog may depend on are fixed first, so the starting locks do
        // not depend on values left by an earlier test.
        app.notificationFlags = 0;
        app.blackWidowOwned = false;
        app.lastAdTime = 0;
        app.musicOn = false;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        Dialog dice = openDiceDialog(settings);
        assertFalse(dice.findViewById(R.id.custom_dice_blackwidow).isEnabled());
        assertFalse(dice.findViewById(R.id.custom_dice_wood).isEnabled());
        assertEquals(View.VISIBLE, dice.findViewById(R.id.label_store_blackwidow).getVisibility());
        // Dismissing closes the dialog; the next click opens it again with the ownership change
        // below in effect.
        dice.findViewById(R.id.custom_dice_dismiss).performClick();
        assertFalse(dice.isShowing());

        app.blackWidowOwned = true;
        dice = openDiceDialog(settings);
        assertTrue(dice.findViewById(R.id.custom_dice_blackwidow).isEnabled());
        assertEquals(View.INVISIBLE, dice.findViewById(R.id.label_store_blackwidow).getVisibility());
        dice.findViewById(R.id.custom_dice_blackwidow).performClick();

        // Choosing an unlocked skin closes the dialog, stores default_dice, sets diceName and
        // redraws the dice button from the blackwidow5_60 drawable.
        assertFalse(dice.isShowing());
        assertEquals(20, prefs.getInt("default_dice", 0));
        assertEquals("blackwidow", app.diceName);
        ImageView preview = settings.findViewById(R.id.dice_button);
        assertEquals(R.drawable.blackwidow5_60, shadowOf(preview.getDrawable()).getCreatedFromResId());
    }

    // Each bought store skin unlocks on the flag its own purchase sets, and no other one does.
    @Test
    public void boughtStoreSkinsUnlockOnTheirOwnPurchaseFlags() {
        app.hintsShown = false;
        app.notificationFlags = 0;
        // Four flags are set and three cleared before the dialog opens. Under exactly this mix the
        // bunny, peace and dog skins must be enabled and the hearts, skull and wine skins still
        // locked.
        app.facebookLogin = app.vibrationOn = app.premiumUser = app.resumeAfterAd = true;
        app.onlineMode = app.offlineMode = app.rated = false;
        Dialog dice = openDiceDialog(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        for (int bought : new int[] {R.id.custom_dice_bunny, R.id.custom_dice_peace, R.id.custom_dice_dog}) {
            assertTrue(dice.findViewById(bought).isEnabled());
        }
        for (int locked : new int[] {R.id.custom_dice_hearts, R.id.custom_dice_skull, R.id.custom_dice_wine}) {
            assertFalse(dice.findViewById(locked).isEnabled());
        }
    }

    // The level thresholds unlock the plain skins one by one; an unlimited pass skips every lock.
    @Test
    public void levelUnlocksFollowTheThresholdsAndUnlimitedSkipsThem() {
        // With notificationFlags at 12 the marble skin is open and silver is not, and of the two
        // labels checked only the level-10 one is hidden.
        app.notificationFlags = 12;
        app.lastAdTime = 0;
        app.musicOn = false;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Dialog dice = openDiceDialog(settings);
        assertTrue(dice.findViewById(R.id.custom_dice_marble).isEnabled());
        assertFalse(dice.findViewById(R.id.custom_dice_silver).isEnabled());
        assertEquals(View.INVISIBLE, dice.findViewById(R.id.label_level_10).getVisibility());
        assertEquals(View.VISIBLE, dice.findViewById(R.id.label_level_20).getVisibility());

        // musicOn is switched on and the dialog reopened on the same screen. Now even the
        // level-150 skin is enabled, and its label is GONE rather than INVISIBLE.
        app.musicOn = true;
        dice = openDiceDialog(settings);
        assertTrue(dice.findViewById(R.id.custom_dice_diamond).isEnabled());
        assertEquals(View.GONE, dice.findViewById(R.id.label_level_150).getVisibility());
    }

    // A new password whose confirmation differs is not sent, nothing else in the form is sent with it,
    // and the progress dialog is not left up.
    @Test
    public void mismatchedPasswordSendsNothing() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.username)).setText("annie");
        ((EditText) settings.findViewById(R.id.password)).setText("secret1");
        ((EditText) settings.findViewById(R.id.confirm_password)).setText("secret2");
        // The mismatch must stop the save before anything is queued, hence the checks on
        // pendingRequests and on every stored account field.
        settings.findViewById(R.id.ButtonSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(settings.pendingRequests.isEmpty());
        assertEquals("ann", app.username);
        assertEquals("old", app.password);
        assertNull(prefs.getString("password", null));
        // progressDialog must already exist at this point, because isShowing is called on it
        // directly.
        assertFalse(settings.progressDialog.isShowing());
    }

    private GameServer startServer() throws Exception {
        GameServer server = GameServer.start(0);
        System.setProperty("fenrevo.server", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /**
     * Fills the application's account fields using the same name-pw password form the tests pass
     * to RequestRunner.logIn.
     */
    private void signedInAs(long id, String name) {
        app.userId = id;
        app.username = name;
        app.email = name + "@mail.example";
        app.password = name + "-pw";
    }

    /**
     * Password and confirmation get the same text so the mismatch check never stops the save; the
     * method returns once the activity has no pending request left.
     */
    private void save(SettingsActivity settings, String name, String email, String password) throws Exception {
        ((EditText) settings.findViewById(R.id.username)).setText(name);
        ((EditText) settings.findViewById(R.id.email)).setText(email);
        ((EditText) settings.findViewById(R.id.password)).setText(password);
        ((EditText) settings.findViewById(R.id.confirm_password)).setText(password);
        settings.findViewById(R.id.ButtonSave).performClick();
        waitFor(() -> settings.pendingRequests.isEmpty());
    }

    // New username, e-mail and password are saved on the server, kept by the app, and the new
    // name goes into the chat name index.
    @Test
    public void accountSavedOnServerAndNameIndexed() throws Exception {
        GameServer server = startServer();
        try {
            signedInAs(RequestRunner.signUpAndIn("ann"), "ann");
            // Cleared after sign-up, so the name index read below can only hold what the settings
            // save wrote.
            FirebaseDatabase.getInstance().getReference().removeValue();
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            save(settings, "Annie", "annie@mail.example", "new-pw");

            assertEquals(settings.getString(R.string.user_settings_saved), toastText());
            assertEquals("Annie", app.username);
            assertEquals("new-pw", app.password);
            assertEquals("annie@mail.example", prefs.getString("email", null));
            // Logging in with the new name and password must reach the same account id, so the
            // server stored both.
            assertEquals(app.userId.longValue(), RequestRunner.logIn("Annie", "new-pw").userID);
            // The index key is the new name in lower case, annie for Annie, and its a11yId child
            // must hold the user id as a string.
            Task<DataSnapshot> index = FirebaseDatabase.getInstance().getReference("AAA_CHATPROD/NameSearch/annie").get();
            waitFor(index::isComplete);
            assertEquals(app.userId.toString(), index.getResult().child("a11yId").getValue());
        } finally {
            server.stop();
        }
    }

    // A name another player has is refused by the server: the connection error shows, nothing changes.
    @Test
    public void takenNameShowsConnectionErrorAndKeepsAccount() throws Exception {
        GameServer server = startServer();
        try {
            RequestRunner.signUpAndIn("bob");
            signedInAs(RequestRunner.signUpAndIn("ann"), "ann");
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            // bob already belongs to another account and the password is left empty; the server's
            // refusal must surface as the connection_error toast.
            save(settings, "bob", "ann@mail.example", "");

            assertEquals(settings.getString(R.string.connection_error), toastText());
            assertEquals("ann", app.username);
            assertEquals("ann", prefs.getString("username", null));
        } finally {
            server.stop();
        }
    }

    // A new password alone leaves the account's stored name and e-mail in place.
    @Test
    public void aNewPasswordAloneKeepsTheStoredNameAndEmail() throws Exception {
        GameServer server = startServer();
        try {
            signedInAs(RequestRunner.signUpAndIn("ann"), "ann");
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            // Name and e-mail match what is on record, so only the password differs from what the
            // account holds.
            save(settings, "ann", "ann@mail.example", "new-pw");

            assertEquals("new-pw", prefs.getString("password", null));
            // The local user row, looked up by the user id, must still carry the original name and
            // e-mail after the save.
            try (Cursor c = app.getContentResolver().query(
                    ContentUris.withAppendedId(GameUserTable.CONTENT_URI, app.userId), null, null, null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals("ann", c.getString(c.getColumnIndexOrThrow(GameUserColumn.USERNAME.getName())));
                assertEquals("ann@mail.example", c.getString(c.getColumnIndexOrThrow(GameUserColumn.EMAIL.getName())));
            }
        } finally {
            server.stop();
        }
    }

    // Signing in again keeps a switch the player turned off.
    @Test
    public void signingInAgainKeepsASwitchTurnedOff() throws Exception {
        GameServer server = startServer();
        try {
            RequestRunner.signUpAndIn("ann");
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            MySwitch sound = settings.findViewById(R.id.sound_switch);
            // The sound switch starts on. After it is clicked off, logging in again through
            // RequestRunner must not bring back the stored true value.
            assertTrue(sound.isChecked());
            sound.performClick();
            RequestRunner.logIn("ann", "ann-pw");

            assertFalse(prefs.getBoolean("isSoundOn", true));
        } finally {
            server.stop();
        }
    }

    // A picked image is cropped to 100x100, saved as <userId>.png and uploaded to the server.
    @Test
    public void pickedAvatarCroppedSavedAndUploaded() throws Exception {
        GameServer server = startServer();
        try {
            signedInAs(RequestRunner.signUpAndIn("ann"), "ann");
            File picked = new File(app.getCacheDir(), "picked.png");
            try (FileOutputStream out = new FileOutputStream(picked)) {
                // A 400×300 source is larger than 100×100 in both directions, so the saved result
                // can only be that size if it was cropped.
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            settings.findViewById(R.id.user_image_button).performClick();
            // Item 1 of the avatar dialog starts an activity for result with request code 1; the
            // test answers it with RESULT_OK and the picked file's URI.
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
            ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
            assertEquals(1, pick.requestCode);
            shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            waitFor(() -> settings.pendingRequests.isEmpty());

            // The saved file is named after the user id in the app's files directory.
            File saved = new File(settings.getFilesDir(), app.userId + ".png");
            Bitmap avatar = BitmapFactory.decodeFile(saved.getPath());
            assertEquals(100, avatar.getWidth());
            assertEquals(100, avatar.getHeight());
            // The avatar URL is passed through HttpRequest.resolve before connecting, and the
            // bytes served must equal the saved file byte for byte.
            HttpURLConnection get = (HttpURLConnection) new URL(HttpRequest.resolve(
                    "https://dicegame.example/services/user/nosec/" + app.userId + "/avatar")).openConnection();
            try (InputStream in = get.getInputStream()) {
                assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
            }
            // No toast at all means neither the save nor the upload reported an error.
            assertNull(ShadowToast.getLatestToast());
        } finally {
            server.stop();
        }
    }
}
