package com.zalvito.fenrevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.widget.MySwitch;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        prefs.edit().clear().putLong("userID", 7).putString("sessionID", "s=1").commit();
        app.userId = 7L;
        app.username = "ann";
        app.email = "ann@mail.example";
        app.password = "old";
    }

    @After
    public void tearDown() {
        System.clearProperty("fenrevo.server");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(
                toast.getView().getId() == R.id.error_layout ? R.id.error_text : R.id.success_text)).getText().toString();
    }

    // J74: every switch writes its preference, and the application reads it back at its next start.
    @Test
    public void eachToggleIsStoredAndReadBackByTheApplication() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        int[] switches = {R.id.sound_switch, R.id.notification_sound_switch, R.id.farkle_splat_switch,
                R.id.pig_squeal_switch, R.id.bonus_games_switch, R.id.tweet_loser_switch, R.id.video_prompt_switch,
                R.id.talkback_switch, R.id.vo_hints_switch, R.id.vo_dice_switch, R.id.auto_advance_switch,
                R.id.kid_mode_switch, R.id.celebration_animation_switch};
        String[] keys = {"isSoundOn", "isNotificationSoundOn", "isFarkleSplatOn", "isPigSquealOn", "isBonusGamesOn",
                "isTweetLosersNameOn", "isGoldVideoPromptOn", "isTalkBackOn", "isVOHintsOn", "isVODiceOn",
                "isAutoAdvanceOn", "isKidModeOn", "isCelebrationAnimationOn"};
        boolean[] now = new boolean[switches.length];
        for (int i = 0; i < switches.length; i++) {
            MySwitch toggle = settings.findViewById(switches[i]);
            now[i] = !toggle.isChecked();
            toggle.performClick();
            assertEquals(keys[i], now[i], prefs.getBoolean(keys[i], !now[i]));
        }
        assertTrue("TalkBack stays off while accessibility is off", now[7] && !app.talkBackOn);

        shadowOf(app.accessibilityManager).setEnabled(true);
        app.onCreate();
        boolean[] read = {app.soundOn, app.notificationSoundOn, app.farkleSplatOn, app.pigSquealOn, app.bonusGamesOn,
                app.tweetLosersNameOn, app.goldVideoPromptOn, app.talkBackOn, app.voHintsOn, app.voDiceOn,
                app.autoAdvanceOn, app.kidModeOn, app.celebrationAnimationOn};
        for (int i = 0; i < switches.length; i++) {
            assertEquals(keys[i], now[i], read[i]);
        }
        MySwitch sound = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.sound_switch);
        assertEquals(now[0], sound.isChecked());
    }

    private Dialog openDiceDialog(SettingsActivity settings) {
        settings.findViewById(R.id.dice_button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    // J75: a locked skin cannot be chosen until it is owned; a chosen skin is stored and shown.
    @Test
    public void diceSkinLockedUntilOwnedThenChosenAndStored() {
        app.notificationFlags = 0;
        app.blackWidowOwned = false;
        app.lastAdTime = 0;
        app.musicOn = false;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        Dialog dice = openDiceDialog(settings);
        assertFalse(dice.findViewById(R.id.custom_dice_blackwidow).isEnabled());
        assertFalse(dice.findViewById(R.id.custom_dice_wood).isEnabled());
        assertEquals(View.VISIBLE, dice.findViewById(R.id.label_store_blackwidow).getVisibility());
        dice.findViewById(R.id.custom_dice_dismiss).performClick();
        assertFalse(dice.isShowing());

        app.blackWidowOwned = true;
        dice = openDiceDialog(settings);
        assertTrue(dice.findViewById(R.id.custom_dice_blackwidow).isEnabled());
        assertEquals(View.INVISIBLE, dice.findViewById(R.id.label_store_blackwidow).getVisibility());
        dice.findViewById(R.id.custom_dice_blackwidow).performClick();

        assertFalse(dice.isShowing());
        assertEquals(20, prefs.getInt("default_dice", 0));
        assertEquals("blackwidow", app.diceName);
        ImageView preview = settings.findViewById(R.id.dice_button);
        assertEquals(R.drawable.blackwidow5_60, shadowOf(preview.getDrawable()).getCreatedFromResId());
    }

    // The level thresholds unlock the plain skins one by one; an unlimited pass skips every lock.
    @Test
    public void levelUnlocksFollowTheThresholdsAndUnlimitedSkipsThem() {
        app.notificationFlags = 12;
        app.lastAdTime = 0;
        app.musicOn = false;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Dialog dice = openDiceDialog(settings);
        assertTrue(dice.findViewById(R.id.custom_dice_marble).isEnabled());
        assertFalse(dice.findViewById(R.id.custom_dice_silver).isEnabled());
        assertEquals(View.INVISIBLE, dice.findViewById(R.id.label_level_10).getVisibility());
        assertEquals(View.VISIBLE, dice.findViewById(R.id.label_level_20).getVisibility());

        app.musicOn = true;
        dice = openDiceDialog(settings);
        assertTrue(dice.findViewById(R.id.custom_dice_diamond).isEnabled());
        assertEquals(View.GONE, dice.findViewById(R.id.label_level_150).getVisibility());
    }

    // A new password whose confirmation differs is not sent, and nothing else in the form is sent with it.
    @Test
    public void mismatchedPasswordSendsNothing() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.username)).setText("annie");
        ((EditText) settings.findViewById(R.id.password)).setText("secret1");
        ((EditText) settings.findViewById(R.id.confirm_password)).setText("secret2");
        settings.findViewById(R.id.ButtonSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(settings.pendingRequests.isEmpty());
        assertEquals("ann", app.username);
        assertEquals("old", app.password);
        assertNull(prefs.getString("password", null));
    }

    // When the server cannot be reached the save shows the connection error and changes nothing.
    @Test
    public void unreachableServerShowsConnectionError() throws Exception {
        System.setProperty("fenrevo.server", "http://127.0.0.1:1");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.email)).setText("new@mail.example");
        settings.findViewById(R.id.ButtonSave).performClick();
        waitFor(() -> settings.pendingRequests.isEmpty());

        assertEquals(settings.getString(R.string.connection_error), toastText());
        assertEquals("ann@mail.example", app.email);
        assertNull(prefs.getString("email", null));
    }
}
