/*
 * Starts the local GameServer, points the app at it through the fenrevo.server property, then
 * builds the package's launcher activity. If that screen started another activity, it builds that
 * one too. It prints the final screen's class name, then its visible non-empty texts in view-tree
 * order. The property is cleared and the server stopped even when the launch throws.
 */
package com.zalvito.fenrevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's part for LaunchMain (not a test: Surefire runs only *Test classes). */
@RunWith(RobolectricTestRunner.class)
public class LauncherRun {

    @Test
    public void launch() throws Exception {
        // Port 0 asks for a free port; getPort reports the one actually used, and that port goes
        // into the server URL.
        GameServer server = GameServer.start(0);
        System.setProperty("fenrevo.server", "http://127.0.0.1:" + server.getPort());
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity shown = show(intent);
            Intent next = shadowOf(shown).getNextStartedActivity();
            // Only one forward hop is followed, such as a launcher screen that immediately starts
            // another; a second redirect would not be shown.
            if (next != null) {
                shown = show(next);
            }
            System.out.println("== " + shown.getClass().getSimpleName());
            print(shown.getWindow().getDecorView());
        } finally {
            System.clearProperty("fenrevo.server");
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) throws ClassNotFoundException {
        // The class is loaded from the component's name, so the intent must name an explicit
        // component.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling runs work posted during setup before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(View view) {
        // A TextView, buttons and edit fields included, is treated as a leaf and its text is
        // printed only when shown and non-empty. Groups recurse through their children in index
        // order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
