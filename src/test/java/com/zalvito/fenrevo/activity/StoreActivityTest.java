/*
 * Checks the store screen's purchase flow with a test Purchases subclass installed as the shared
 * billing instance. Each test sets the application's user, gold and ownership fields, opens the
 * store with the main looper idled, and clicks item views. The unpaid and owned-item tests need no
 * server. The paid test starts a local game server and reads the account back through the game
 * list, and the failure test points the app at a port where no server runs. buy() is the shared
 * click-and-wait step and returns only once the store has no pending requests.
 */
package com.zalvito.fenrevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.RequestRunner;
import com.zalvito.fenrevo.data.model.GameUser;

import gameserver.GameServer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import requests.GameRequests;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    private FenreVoApplication app;
    private TestPurchases billing;

    @Before
    public void setUp() throws Exception {
        // Every test starts from the same state: user 7, 100 gold, no flags, no ad time and music
        // off. The shared Purchases instance is replaced before any store is built.
        app = (FenreVoApplication) RuntimeEnvironment.getApplication();
        app.userId = 7L;
        app.gold = 100L;
        app.notificationFlags = 0;
        app.lastAdTime = 0;
        app.musicOn = false;
        billing = TestPurchases.install(app);
    }

    private StoreActivity openStore() {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // Runs whatever the store posted to the main looper while being set up, before a test
        // reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return store;
    }

    // Each item buys its package from the billing offering; a purchase that ends unpaid sends
    // nothing to the server and grants nothing.
    @Test
    public void offeringsListedAndUnpaidPurchaseGrantsNothing() {
        StoreActivity store = openStore();
        store.findViewById(R.id.store_ad_free).performClick();
        store.findViewById(R.id.store_25_gold).performClick();
        store.findViewById(R.id.store_blackwidow).performClick();
        store.findViewById(R.id.store_24hours_unlimited_gold).performClick();
        // The unlimited-gold item opens a dialog first; choosing three days there sends the fourth
        // purchase.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_3_days).performClick();
        // Idles one second of looper time, so delayed work following the unpaid purchases runs
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // One package per click, in click order, since paid is false and nothing else here calls
        // purchase.
        assertEquals(Arrays.asList("adFree", "25gold", "Spider", "3days"), billing.asked);
        assertTrue(store.pendingRequests.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Gold stays at the 100 set in setUp.
        assertEquals(100L, (long) app.gold);
        assertFalse(app.adFree);
        assertFalse(app.blackWidowOwned);
        assertFalse(app.musicOn);
        assertEquals(View.INVISIBLE, store.findViewById(R.id.purchased_ad_free).getVisibility());
        assertTrue(store.findViewById(R.id.store_ad_free).isEnabled());
    }

    // Items already owned, or unlocked by level, show as owned and cannot be bought again.
    @Test
    public void ownedItemsShownOwnedAndDisabled() {
        // With flag value 55 and the Black Widow already owned, the Black Widow and beer items
        // come up disabled, and opening the store marks the tutorial done.
        app.notificationFlags = 55;
        app.blackWidowOwned = true;
        app.rated = false;
        StoreActivity store = openStore();

        assertEquals(View.VISIBLE, store.findViewById(R.id.purchased_blackwidow).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.store_blackwidow_text).getVisibility());
        assertFalse(store.findViewById(R.id.store_blackwidow).isEnabled());
        assertFalse(store.findViewById(R.id.store_beer).isEnabled());
        assertTrue(app.tutorialDone);
        assertTrue(store.findViewById(R.id.store_wine).isEnabled());
        assertFalse(app.rated);
        // Wine stays buyable while rated is false; clicking it asks billing for the Wine package
        // without opening a dialog.
        store.findViewById(R.id.store_wine).performClick();
        assertEquals(Arrays.asList("Wine"), billing.asked);
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static GameUser serverAccount() {
        // The game list response carries the account under the gameuser extra, as the server
        // recorded it.
        return RequestRunner.run(GameRequests.gameList()).result.getParcelable("com.zalvito.fenrevo.data.extra.gameuser");
    }

    private void buy(StoreActivity store, int item) throws InterruptedException {
        store.findViewById(item).performClick();
        // Polls every 10 ms for up to 10000 ms. The do-while idles at least once even if the list
        // is empty right after the click, which is needed because TestPurchases posts its paid
        // callback to the main looper instead of calling it during the click.
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!store.pendingRequests.isEmpty() && System.currentTimeMillis() < end);
        assertTrue(store.pendingRequests.isEmpty());
    }

    // Paid: the purchase is reported to the server, which records it, and the item is granted.
    @Test
    public void paidPurchasesReachServerAndAreGranted() throws Exception {
        GameServer server = GameServer.start(0);
        System.setProperty("fenrevo.server", "http://127.0.0.1:" + server.getPort());
        try {
            // The signed-up account's ID replaces the fixed 7, so the purchase is reported for an
            // account the server knows.
            app.userId = RequestRunner.signUpAndIn("ann");
            billing.paid = true;
            StoreActivity store = openStore();

            buy(store, R.id.store_125_gold);
            TextView told = ShadowDialog.getLatestDialog().findViewById(R.id.purchase_item_text);
            // 125 bought on top of the 100 from setUp gives 225, both in the dialog text and in
            // app.gold; the server shows 125 bonus rolls for the new account.
            assertEquals(store.getString(R.string.purchase_gold_text, "125", 225L), told.getText().toString());
            assertEquals(225L, (long) app.gold);
            assertEquals(125L, serverAccount().bonusRolls);

            buy(store, R.id.store_blackwidow);
            assertTrue(app.blackWidowOwned);
            assertEquals(View.VISIBLE, store.findViewById(R.id.purchased_blackwidow).getVisibility());
            // Owning the Black Widow also writes 20 as the default_dice preference.
            assertEquals(20, PreferenceManager.getDefaultSharedPreferences(app).getInt("default_dice", 0));
            assertTrue(serverAccount().blackWidowDice);
        } finally {
            System.clearProperty("fenrevo.server");
            server.stop();
        }
    }

    // Paid but the server's record of it fails: the error dialog shows and the purchasing
    // spinner, which cannot be cancelled, is not left up under it.
    @Test
    public void aPurchaseTheServerFailsShowsTheErrorWithoutTheSpinner() throws Exception {
        billing.paid = true;
        // Port 1 on the local host, where no server is started, so the report of the paid purchase
        // fails.
        System.setProperty("fenrevo.server", "http://127.0.0.1:1");
        try {
            StoreActivity store = openStore();
            buy(store, R.id.store_blackwidow);
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.email_support_button).isShown());
            // Any dialog that has the sending text must no longer be showing.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                assertTrue(shown.findViewById(R.id.sending_text) == null || !shown.isShowing());
            }
        } finally {
            System.clearProperty("fenrevo.server");
        }
    }
}
