/*
 * Runs the in-app store screen and ties three asynchronous steps together. First,
 * applyPurchaseState draws owned items from flags on the application object. Next, Purchases is
 * asked whether payments are allowed; if they are, the current offering is fetched and each item
 * row is wired to buy its package. A completed store purchase becomes an item code in
 * purchaseItem, sent with orderId (and for gold, goldAmount) through the inherited requestManager
 * and tracked in pendingRequests. Only the server reply, via onRequestFinished, opens the result
 * dialog that marks the item owned or credits gold. Those three fields carry state between
 * callbacks, so a newer purchase overwrites what the result dialog and the support email later
 * read.
 */
package com.zalvito.fenrevo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.Callback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import requests.GameRequests;

/**
 * The store screen. It lists the items from the RevenueCat offering and buys them through
 * Purchases, reports each purchase to the game server, and on the server's reply grants the item.
 * Ownership lives in flags on the FenreVoApplication, which this screen both reads and sets.
 */
public class StoreActivity extends DataDroidNoTitleActivity implements RequestManager.RequestListener, View.OnClickListener {
    ///////////////////////
    ///// Member Data /////
    ///////////////////////
    private static final String TAG = StoreActivity.class.getSimpleName();
    /**
     * Connection error code from onRequestConnectionError; it stays 0 until such an error arrives
     * and is read only when the support email is built.
     */
    private int errorStatusCode;
    /**
     * Item code for the purchase in flight, such as "gold", "adFree", "unlimited3" or "bwDice".
     * The purchase callback sets it, it goes to the server, and the result dialog and support
     * email read it later, so a second purchase before the first reply overwrites it.
     */
    private String purchaseItem;
    /**
     * Gold count as text, set by requestGoldPurchase for the seven gold products; the result
     * dialog parses it as a long, and the support button replaces it with "0" for any other item.
     */
    private String goldAmount;
    /**
     * Store order id of the latest completed transaction, copied in by sendPurchaseRequest or
     * requestGoldPurchase and quoted as the receipt in the support email.
     */
    private String orderId;
    /**
     * Built fresh by showPurchaseItemDialog for each matched server reply; the OK button dismisses
     * the latest one through onClick.
     */
    private Dialog purchaseItemDialog;
    /**
     * Shared by the not-allowed dialog and the connection-error dialog; each of them replaces this
     * reference with a new Dialog.
     */
    private Dialog purchaseErrorDialog;
    /**
     * Built once in initViews and reused: sendPurchaseRequest shows it, and a finished or
     * connection-failed server request dismisses it.
     */
    private Dialog progressDialog;
    Dialog possibleMovesDialog;
    /**
     * Choice dialog for the time-limited unlimited packages, created by showUnlimitedDialog; its
     * dismiss button and all three option rows close it through onClick.
     */
    private Dialog unlimitedDialog;
    /**
     * Current offering, stored when getOfferings replies. It stays null until then;
     * purchaseMonthlyPackage, purchase3DaysPackage, purchase24HourPackage and showUnlimitedDialog
     * all read it directly, so they need the offerings to have arrived first.
     */
    private Offering offering;
    /**
     * Cast from getApplication in onCreate. Its boolean fields are the ownership flags this screen
     * reads in applyPurchaseState and sets in the mark methods and purchase callback; it also
     * supplies fonts, userId and the gold total.
     */
    FenreVoApplication app;
    /**
     * Each item row has a store text, shown while the item is for sale, and a purchased label,
     * shown once it is owned; the item's mark method swaps the two.
     */
    private TextView storeTitle;
    private TextView storeHeartsText;
    private TextView storeStatsText;
    private TextView storePowerPackText;
    private TextView store25GoldText;
    private TextView store125GoldText;
    private TextView store250GoldText;
    private TextView store500GoldText;
    private TextView store1000GoldText;
    private TextView store2000GoldText;
    private TextView store4000GoldText;
    private TextView storePeaceText;
    private TextView storeSkullText;
    private TextView storeBunnyText;
    private TextView store24HoursUnlimitedGoldText;
    private TextView storeAdFreeText;
    private TextView storeDogText;
    private TextView storeCatText;
    private TextView storeBeerText;
    private TextView storeWineText;
    /**
     * Purchased labels are set invisible by applyPurchaseState unless the item is owned, and made
     * visible by the matching mark method.
     */
    private TextView purchasedAdFreeText;
    private TextView purchasedStatsText;
    private TextView purchasedPowerPackText;
    private TextView purchasedHeartsText;
    private TextView purchasedPeaceText;
    private TextView purchasedBunnyText;
    private TextView purchasedSkullText;
    private TextView purchasedCatText;
    private TextView purchasedDogText;
    private TextView purchasedBeerText;
    private TextView purchasedWineText;
    private TextView storeBlackDragonText;
    private TextView storeBlackWidowText;
    private TextView storeClownText;
    private TextView purchasedUnlimitedGoldText;
    private TextView purchasedBlackDragonText;
    private TextView purchasedBlackWidowText;
    private TextView purchasedClownText;
    /**
     * Reassigned from whichever error dialog was built last; only the connection-error dialog
     * gives it a click listener.
     */
    private Button emailSupportButton;
    private Button purchaseOkButton;
    /**
     * One clickable row per item. initViews points each at this activity's onClick, and
     * bindPurchasePackage later replaces that listener on every row whose package the offering
     * supplies.
     */
    private RelativeLayout statsLayout;
    private RelativeLayout adFreeLayout;
    private RelativeLayout powerPackLayout;
    private RelativeLayout heartsLayout;
    private RelativeLayout peaceLayout;
    private RelativeLayout bunnyLayout;
    private RelativeLayout skullLayout;
    private RelativeLayout catLayout;
    private RelativeLayout dogLayout;
    private RelativeLayout beerLayout;
    private RelativeLayout wineLayout;
    private RelativeLayout gold25Layout;
    private RelativeLayout gold125Layout;
    private RelativeLayout gold250Layout;
    private RelativeLayout gold500Layout;
    private RelativeLayout gold1000Layout;
    private RelativeLayout gold2000Layout;
    private RelativeLayout gold4000Layout;
    private RelativeLayout blackDragonLayout;
    private RelativeLayout blackWidowLayout;
    private RelativeLayout clownLayout;
    /**
     * Views inside the unlimited choice dialog, looked up again each time showUnlimitedDialog
     * builds a new one.
     */
    private TextView threeDayText;
    private TextView monthlyText;
    private TextView oneDayText;
    private TextView threeDayPrice;
    private TextView monthlyPrice;
    private TextView oneDayPrice;
    private RelativeLayout monthlyLayout;
    private RelativeLayout threeDayLayout;
    private RelativeLayout oneDayLayout;
    private Button unlimitedDismissButton;
    /**
     * Kept as a field because loadOfferings fills it with the 2000 gold product's formatted price.
     */
    private TextView gold2000Price;
    /**
     * loadOfferings binds no package to this row, so it keeps the initViews listener and opens the
     * unlimited choice dialog through onClick.
     */
    private RelativeLayout unlimitedGoldLayout;
    ////////////////////////
    ///// Base Methods /////
    ////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //////////////////////////////////
        ///// Set Up Window Features /////
        //////////////////////////////////
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature above is requested before super.onCreate and setContentView,
        // because a window feature can only be requested before content is added.
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls search it; app is cast
        // next because initViews reads its fonts and ownership flags.
        setContentView(R.layout.activity_store);
        //////////////////
        ///// Set App ///
        ////////////////
        app = (FenreVoApplication) getApplication();
        /////////////////////////////
        ///// Initialize Layout /////
        /////////////////////////////
        initViews(savedInstanceState);
        // Runs after initViews because its callback may disable the item rows, and loadOfferings,
        // which it calls, binds packages to them; both need the views already found.
        checkCanMakePayments();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(app.amazonBuild){
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(app.amazonBuild){
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    ////////////////////
    ///// Methods /////
    ///////////////////
    private void initViews(Bundle savedInstanceState) {
        // Assembles the key string from its parts; the result is not used further
        String keyCode1 = new StringBuilder("COAAFEQAB0w9GikhqkgBNAjIBIIM").reverse().toString();
        String keyCode2 = new StringBuilder("xqQxixZzAEQACKgCBIIMA8QA").reverse().toString();
        String keyCode3 = new StringBuilder("vKJwazXvD+Pwoay8EQI7Rify").reverse().toString();
        String keyCode4 = new StringBuilder("dTFb07mN8AxE/iekGanj1quU").reverse().toString();
        String keyCode5 = new StringBuilder("yYdhdYjlPGOBuwWHis1wKKq1").reverse().toString();
        String keyCode6 = new StringBuilder("hLhp71nrimTMAXlA+1n8FEuI").reverse().toString();
        String keyCode7 = new StringBuilder("/fpDDecRoEYC2m8xyW8Ln/aD").reverse().toString();
        String keyCode8 = new StringBuilder("dQqQvLHPGikeK7iEHRIpaP4I").reverse().toString();
        String keyCode9 = new StringBuilder("c1mE2/L4ZJNVVzR0KNRRKRBV").toString();
        String keyCode10 = new StringBuilder("zqBKsj6vB+VNYQgC1B0n2t8d").toString();
        String keyCode11 = new StringBuilder("PUjcWQWHdkz340RZrt0XXLeJ").toString();
        String keyCode12 = new StringBuilder("MSLZfTLX3cnRIHDFRPURp5b2").toString();
        String keyCode13 = new StringBuilder("jDz0VOBAoTtNakPHKDH4eWaG").toString();
        String keyCode14 = new StringBuilder("71sUspxM3015IqAx+ylHyCsM").toString();
        String keyCode15 = new StringBuilder("IdcqZzjhoUhJwVsBRlFm+tBJ").toString();
        String keyCode16 = new StringBuilder("RDIARFvcb5BlXI4yr2+MSwIDAQAB").toString();
        String finalKeyCode = keyCode1 + keyCode2 + keyCode3 + keyCode4 + keyCode5 + keyCode6 + keyCode7 + keyCode8 + keyCode9 + keyCode10 + keyCode11 + keyCode12 + keyCode13 + keyCode14 + keyCode15 + keyCode16;
        /////////////////////////////
        ///// Progress Dialog /////
        ///////////////////////////
        progressDialog = new Dialog(this);
        // A transparent window background lets the progress layout show without the default dialog
        // frame.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.dialog_progressbar_bottom);
        // The progress dialog can't be dismissed by back or an outside touch. It closes when q or
        // p runs.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The label inside the progress layout is reused for the purchasing message, set in this
        // screen's bold font.
        TextView sendingText = (TextView) progressDialog.findViewById(R.id.sending_text);
        sendingText.setText(getResources().getString(R.string.purchasing));
        sendingText.setTypeface(app.fontGrobold);
        ////////////////////////////////
        ///// Declare Layout Views /////
        ////////////////////////////////
        storeTitle = (TextView) findViewById(R.id.store_title);
        storeAdFreeText = (TextView) findViewById(R.id.store_ad_free_text);
        storeStatsText = (TextView) findViewById(R.id.store_stats_text);
        storeStatsText.setContentDescription("\u00a0");
        storePowerPackText = (TextView) findViewById(R.id.store_power_pack_text);
        storeHeartsText = (TextView) findViewById(R.id.store_hearts_text);
        storePeaceText = (TextView) findViewById(R.id.store_peace_text);
        storeBunnyText = (TextView) findViewById(R.id.store_bunny_text);
        storeSkullText = (TextView) findViewById(R.id.store_skull_text);
        storeCatText = (TextView) findViewById(R.id.store_cat_text);
        storeDogText = (TextView) findViewById(R.id.store_dog_text);
        storeBeerText = (TextView) findViewById(R.id.store_beer_text);
        storeWineText = (TextView) findViewById(R.id.store_wine_text);
        storeBlackDragonText = (TextView) findViewById(R.id.store_blackdragon_text);
        storeBlackWidowText = (TextView) findViewById(R.id.store_blackwidow_text);
        storeClownText = (TextView) findViewById(R.id.store_clown_text);
        store25GoldText = (TextView) findViewById(R.id.store_25_gold_text);
        store125GoldText = (TextView) findViewById(R.id.store_125_gold_text);
        store250GoldText = (TextView) findViewById(R.id.store_250_gold_text);
        store500GoldText = (TextView) findViewById(R.id.store_500_gold_text);
        store1000GoldText = (TextView) findViewById(R.id.store_1000_gold_text);
        store2000GoldText = (TextView) findViewById(R.id.store_2000_gold_text);
        store4000GoldText = (TextView) findViewById(R.id.store_4000_gold_text);
        store24HoursUnlimitedGoldText = (TextView) findViewById(R.id.store_24hours_unlimited_gold_text);
        /////////////////////////////
        ///// Declare Price View /////
        /////////////////////////////
        TextView statsPrice = (TextView) findViewById(R.id.stats_price);
        TextView adFreePrice = (TextView) findViewById(R.id.ad_free_price);
        TextView powerPackPrice = (TextView) findViewById(R.id.power_pack_price);
        TextView heartsPrice = (TextView) findViewById(R.id.hearts_price);
        TextView peacePrice = (TextView) findViewById(R.id.peace_price);
        TextView bunnyPrice = (TextView) findViewById(R.id.bunny_price);
        TextView skullPrice = (TextView) findViewById(R.id.skull_price);
        TextView catPrice = (TextView) findViewById(R.id.cat_price);
        TextView dogPrice = (TextView) findViewById(R.id.dog_price);
        TextView beerPrice = (TextView) findViewById(R.id.beer_price);
        TextView winePrice = (TextView) findViewById(R.id.wine_price);
        TextView blackDragonPrice = (TextView) findViewById(R.id.blackdragon_price);
        TextView blackWidowPrice = (TextView) findViewById(R.id.blackwidow_price);
        TextView clownPrice = (TextView) findViewById(R.id.clown_price);
        TextView gold25Price = (TextView) findViewById(R.id.gold_25_price);
        TextView gold125Price = (TextView) findViewById(R.id.gold_125_price);
        TextView gold250Price = (TextView) findViewById(R.id.gold_250_price);
        TextView gold500Price = (TextView) findViewById(R.id.gold_500_price);
        TextView gold1000Price = (TextView) findViewById(R.id.gold_1000_price);
        // Only this price view is kept as a field, because loadOfferings later sets its text.
        gold2000Price = (TextView) findViewById(R.id.gold_2000_price);
        TextView gold4000Price = (TextView) findViewById(R.id.gold_4000_price);
        /////////////////////////////////////////
        ///// Declare Store Item Layout Views /////
        /////////////////////////////////////////
        statsLayout = (RelativeLayout) findViewById(R.id.store_stats);
        adFreeLayout = (RelativeLayout) findViewById(R.id.store_ad_free);
        powerPackLayout = (RelativeLayout) findViewById(R.id.store_power_pack);
        heartsLayout = (RelativeLayout) findViewById(R.id.store_hearts);
        peaceLayout = (RelativeLayout) findViewById(R.id.store_peace);
        bunnyLayout = (RelativeLayout) findViewById(R.id.store_bunny);
        skullLayout = (RelativeLayout) findViewById(R.id.store_skull);
        catLayout = (RelativeLayout) findViewById(R.id.store_cat);
        dogLayout = (RelativeLayout) findViewById(R.id.store_dog);
        beerLayout = (RelativeLayout) findViewById(R.id.store_beer);
        wineLayout = (RelativeLayout) findViewById(R.id.store_wine);
        blackDragonLayout = (RelativeLayout) findViewById(R.id.store_blackdragon);
        blackWidowLayout = (RelativeLayout) findViewById(R.id.store_blackwidow);
        clownLayout = (RelativeLayout) findViewById(R.id.store_clown);
        gold25Layout = (RelativeLayout) findViewById(R.id.store_25_gold);
        gold125Layout = (RelativeLayout) findViewById(R.id.store_125_gold);
        gold250Layout = (RelativeLayout) findViewById(R.id.store_250_gold);
        gold500Layout = (RelativeLayout) findViewById(R.id.store_500_gold);
        gold1000Layout = (RelativeLayout) findViewById(R.id.store_1000_gold);
        gold2000Layout = (RelativeLayout) findViewById(R.id.store_2000_gold);
        gold4000Layout = (RelativeLayout) findViewById(R.id.store_4000_gold);
        unlimitedGoldLayout = (RelativeLayout) findViewById(R.id.store_24hours_unlimited_gold);
        // Every row first routes to onClick. A row with no bound package reaches onClick's default
        // case and does nothing; the exception is the unlimited row, which opens the choice
        // dialog.
        statsLayout.setOnClickListener(this);
        adFreeLayout.setOnClickListener(this);
        powerPackLayout.setOnClickListener(this);
        heartsLayout.setOnClickListener(this);
        peaceLayout.setOnClickListener(this);
        bunnyLayout.setOnClickListener(this);
        skullLayout.setOnClickListener(this);
        catLayout.setOnClickListener(this);
        dogLayout.setOnClickListener(this);
        beerLayout.setOnClickListener(this);
        wineLayout.setOnClickListener(this);
        blackDragonLayout.setOnClickListener(this);
        blackWidowLayout.setOnClickListener(this);
        clownLayout.setOnClickListener(this);
        gold25Layout.setOnClickListener(this);
        gold125Layout.setOnClickListener(this);
        gold250Layout.setOnClickListener(this);
        gold500Layout.setOnClickListener(this);
        gold1000Layout.setOnClickListener(this);
        gold2000Layout.setOnClickListener(this);
        gold4000Layout.setOnClickListener(this);
        unlimitedGoldLayout.setOnClickListener(this);
        purchasedAdFreeText = (TextView) findViewById(R.id.purchased_ad_free);
        purchasedStatsText = (TextView) findViewById(R.id.purchased_stats);
        purchasedPowerPackText = (TextView) findViewById(R.id.purchased_power_pack);
        purchasedHeartsText = (TextView) findViewById(R.id.purchased_hearts);
        purchasedPeaceText = (TextView) findViewById(R.id.purchased_peace);
        purchasedBunnyText = (TextView) findViewById(R.id.purchased_bunny);
        purchasedSkullText = (TextView) findViewById(R.id.purchased_skull);
        purchasedCatText = (TextView) findViewById(R.id.purchased_cat);
        purchasedDogText = (TextView) findViewById(R.id.purchased_dog);
        purchasedBeerText = (TextView) findViewById(R.id.purchased_beer);
        purchasedWineText = (TextView) findViewById(R.id.purchased_wine);
        purchasedBlackDragonText = (TextView) findViewById(R.id.purchased_blackdragon);
        purchasedBlackWidowText = (TextView) findViewById(R.id.purchased_blackwidow);
        purchasedClownText = (TextView) findViewById(R.id.purchased_clown);
        purchasedUnlimitedGoldText = (TextView) findViewById(R.id.purchased_24hour_unlimited_gold);
        //////////////////////////////////////
        ///// Set Layout View Typefaces /////
        //////////////////////////////////////
        storeTitle.setTypeface(app.fontGroboldPro);
        storeAdFreeText.setTypeface(app.fontGroboldPro);
        storeStatsText.setTypeface(app.fontGroboldPro);
        storePowerPackText.setTypeface(app.fontGroboldPro);
        storeHeartsText.setTypeface(app.fontGroboldPro);
        storePeaceText.setTypeface(app.fontGroboldPro);
        storeBunnyText.setTypeface(app.fontGroboldPro);
        storeSkullText.setTypeface(app.fontGroboldPro);
        storeCatText.setTypeface(app.fontGroboldPro);
        storeDogText.setTypeface(app.fontGroboldPro);
        storeBeerText.setTypeface(app.fontGroboldPro);
        storeWineText.setTypeface(app.fontGroboldPro);
        storeBlackDragonText.setTypeface(app.fontGroboldPro);
        storeBlackWidowText.setTypeface(app.fontGroboldPro);
        storeClownText.setTypeface(app.fontGroboldPro);
        store25GoldText.setTypeface(app.fontGroboldPro);
        store125GoldText.setTypeface(app.fontGroboldPro);
        store250GoldText.setTypeface(app.fontGroboldPro);
        store500GoldText.setTypeface(app.fontGroboldPro);
        store1000GoldText.setTypeface(app.fontGroboldPro);
        store2000GoldText.setTypeface(app.fontGroboldPro);
        store4000GoldText.setTypeface(app.fontGroboldPro);
        store24HoursUnlimitedGoldText.setTypeface(app.fontGroboldPro);
        // Called last because the mark methods toggle the store and purchased views found above;
        // called earlier, they would touch null views.
        applyPurchaseState();
    }

    /**
     * Asks Purchases whether this device can pay. The answer comes back in a callback, so until it
     * does the rows keep their initViews listeners.
     */
    private void checkCanMakePayments() {
        Purchases.canMakePayments(this, new Callback<Boolean>() {
            @Override
            public void onReceived (Boolean canMake){
                // Offerings are fetched only when payments are allowed; otherwise no row is ever
                // bound to a package.
                if (canMake) {
                    loadOfferings();
                } else {
                    // All 22 item rows are disabled so none takes clicks, including the unlimited
                    // row that would otherwise open the choice dialog.
                    showPurchaseNotAllowedDialog();
                    statsLayout.setEnabled(false);
                    adFreeLayout.setEnabled(false);
                    powerPackLayout.setEnabled(false);
                    heartsLayout.setEnabled(false);
                    peaceLayout.setEnabled(false);
                    bunnyLayout.setEnabled(false);
                    skullLayout.setEnabled(false);
                    catLayout.setEnabled(false);
                    dogLayout.setEnabled(false);
                    beerLayout.setEnabled(false);
                    wineLayout.setEnabled(false);
                    blackDragonLayout.setEnabled(false);
                    blackWidowLayout.setEnabled(false);
                    clownLayout.setEnabled(false);
                    gold25Layout.setEnabled(false);
                    gold250Layout.setEnabled(false);
                    gold125Layout.setEnabled(false);
                    gold500Layout.setEnabled(false);
                    gold2000Layout.setEnabled(false);
                    gold4000Layout.setEnabled(false);
                    gold1000Layout.setEnabled(false);
                    unlimitedGoldLayout.setEnabled(false);
                }
            }
        });
    }

    /**
     * Shows ownership from the application flags. An item shows as purchased when its flag is set
     * or, for some items, when app.notificationFlags reaches a threshold; otherwise its purchased
     * label is hidden. Each mark method also sets its flag, so this pass can switch flags on. With
     * notificationFlags at 50 and no flags set, stats, cat and dog are marked and app.adsLoaded,
     * app.debugMode and app.premiumUser become true; beer needs 55.
     */
    private void applyPurchaseState() {
        /////////////////////////////////
        ///// Power Pack /////
        /////////////////////////////////
        if (app.hintsShown) {
            markPowerPackPurchased();
        } else {
            purchasedPowerPackText.setVisibility(View.INVISIBLE);
        }
        ///////////////////////////
        ///// Ad Free /////
        //////////////////////////
        if (app.adFree) {
            markAdFreePurchased();
        } else {
            purchasedAdFreeText.setVisibility(View.INVISIBLE);
        }
        //////////////////////////
        ///// Stats Purchased 10 /////
        //////////////////////////
        if (app.adsLoaded || app.notificationFlags >= 10) {
            markStatsPurchased();
        } else {
            purchasedStatsText.setVisibility(View.INVISIBLE);
        }
        ///////////////////////////////
        ///// Hearts Purchased /////
        ///////////////////////////////
        if (app.onlineMode) {
            markHeartsPurchased();
        } else {
            purchasedHeartsText.setVisibility(View.INVISIBLE);
        }
        //////////////////////////
        ///// Peace Purchased /////
        //////////////////////////
        if (app.vibrationOn) {
            markPeacePurchased();
        } else {
            purchasedPeaceText.setVisibility(View.INVISIBLE);
        }
        ////////////////////////////
        ///// Bunny Purchased /////
        ////////////////////////////
        if (app.facebookLogin) {
            markBunnyPurchased();
        } else {
            purchasedBunnyText.setVisibility(View.INVISIBLE);
        }
        ///////////////////////////
        ///// Skull Purchased /////
        ///////////////////////////
        if (app.offlineMode) {
            markSkullPurchased();
        } else {
            purchasedSkullText.setVisibility(View.INVISIBLE);
        }
        //////////////////////////
        ///// Cat Purchased 45 /////
        //////////////////////////
        if (app.debugMode || app.notificationFlags >= 45) {
            markCatPurchased();
        } else {
            purchasedCatText.setVisibility(View.INVISIBLE);
        }
        //////////////////////////
        ///// Dog Purchased 50 /////
        //////////////////////////
        if (app.premiumUser || app.notificationFlags >= 50) {
            markDogPurchased();
        } else {
            purchasedDogText.setVisibility(View.INVISIBLE);
        }
        //////////////////////////
        ///// Beer Purchased 55 /////
        //////////////////////////
        if (app.tutorialDone || app.notificationFlags >= 55) {
            markBeerPurchased();
        } else {
            purchasedBeerText.setVisibility(View.INVISIBLE);
        }
        //////////////////////////
        ///// Wine Purchased 60 /////
        //////////////////////////
        if (app.rated || app.notificationFlags >= 60) {
            markWinePurchased();
        } else {
            purchasedWineText.setVisibility(View.INVISIBLE);
        }
        ////////////////////////////////
        ///// Black Dragon Purchased 85 /////
        ////////////////////////////////
        if (app.resumeAfterAd || app.notificationFlags >= 85) {
            markBlackDragonPurchased();
        } else {
            purchasedBlackDragonText.setVisibility(View.INVISIBLE);
        }
        ////////////////////////////////
        ///// Black Widow Purchased 80 /////
        ////////////////////////////////
        if (app.blackWidowOwned || app.notificationFlags >= 80) {
            markBlackWidowPurchased();
        } else {
            purchasedBlackWidowText.setVisibility(View.INVISIBLE);
        }
        ////////////////////////////////
        ///// Clown Owned 65 /////
        ////////////////////////////////
        if (app.lastUserSeen || app.notificationFlags >= 65) {
            markClownPurchased();
        } else {
            purchasedClownText.setVisibility(View.INVISIBLE);
        }
        ////////////////////////////////////////
        ///// Unlimited Active /////
        ////////////////////////////////////////
        if (app.lastAdTime > 0L || app.musicOn) {
            markUnlimitedPurchased();
            markClownPurchased();
            markBlackWidowPurchased();
            markBlackDragonPurchased();
            markWinePurchased();
            markBeerPurchased();
            markPowerPackPurchased();
            markDogPurchased();
            markCatPurchased();
        }
    }

    /**
     * Disables the row, swaps the store text for the purchased label, and sets app.adsLoaded, the
     * flag applyPurchaseState reads for stats. A repeat call leaves the same state, so the power
     * pack and unlimited cascades can call it freely.
     */
    private void markStatsPurchased() {
        //////////////////////////
        ///// Purchased Layout /////
        //////////////////////////
        statsLayout.setEnabled(false);
        purchasedStatsText.setTypeface(app.fontGroboldPro);
        //////////////////////////////
        ///// Store Item Layouts /////
        //////////////////////////////
        storeStatsText.setVisibility(View.GONE);
        purchasedStatsText.setVisibility(View.VISIBLE);
        ///////////////////////
        ///// Stats Owned /////
        ///////////////////////
        app.adsLoaded = true;
    }

    /**
     * Same pattern for ad free; its flag is app.adFree.
     */
    private void markAdFreePurchased() {
        //////////////////////////
        ///// Purchased Layout /////
        //////////////////////////
        adFreeLayout.setEnabled(false);
        storeAdFreeText.setVisibility(View.GONE);
        purchasedAdFreeText.setTypeface(app.fontGroboldPro);
        ///////////////////////////////
        ///// Mark Item Purchased /////
        ///////////////////////////////
        purchasedAdFreeText.setVisibility(View.VISIBLE);
        //////////////////////////
        ///// Ad Free On /////
        ///////////////////////////////////
        app.adFree = true;
    }

    /**
     * Same pattern for the hearts dice; its flag is app.onlineMode, which applyPurchaseState
     * checks for this item.
     */
    private void markHeartsPurchased() {
        //////////////////////////
        ///// Purchased Layout /////
        //////////////////////////
        heartsLayout.setEnabled(false);
        purchasedHeartsText.setTypeface(app.fontGroboldPro);
        //////////////////////////////
        ///// Mark Item Purchased /////
        //////////////////////////////
        storeHeartsText.setVisibility(View.GONE);
        purchasedHeartsText.setVisibility(View.VISIBLE);
        ///////////////////////////
        ///// Hearts Dice Owned /////
        ///////////////////////////
        app.onlineMode = true;
    }

    /**
     * Same pattern for the peace dice; its flag is app.vibrationOn.
     */
    private void markPeacePurchased() {
        //////////////////////////
        ///// Purchased Layout /////
        //////////////////////////
        peaceLayout.setEnabled(false);
        purchasedPeaceText.setTypeface(app.fontGroboldPro);
        //////////////////////////////
        ///// Mark Item Purchased /////
        //////////////////////////////
        purchasedPeaceText.setVisibility(View.VISIBLE);
        storePeaceText.setVisibility(View.GONE);
        ///////////////////////////
        ///// Peace Dice Owned /////
        ///////////////////////////
        app.vibrationOn = true;
    }

    /**
     * Same pattern for the wine dice; its flag is app.rated, which also counts once
     * notificationFlags reaches 60.
     */
    private void markWinePurchased() {
        //////////////////////////
        ///// Purchased Layout /////
        //////////////////////////
        wineLayout.setEnabled(false);
        purchasedWineText.setTypeface(app.fontGroboldPro);
        //////////////////////////////
        ///// Mark Item Purchased /////
        //////////////////////////////
        purchasedWineText.setVisibility(View.VISIBLE);
        storeWineText.setVisibility(View.GONE);
        ///////////////////////////////
        ///// Wine Dice Owned /////
        ///////////////////////////////
        app.rated = true;
    }

    /**
     * Same pattern for the beer dice; its flag is app.tutorialDone, and the tier threshold is 55.
     */
    private void markBeerPurchased() {
        //////////////////////////
        ///// Purchased Layout /////
        //////////////////////////
        beerLayout.setEnabled(false);
        purchasedBeerText.setTypeface(app.fontGroboldPro);
        //////////////////////////////
        ///// Mark Item Purchased /////
        //////////////////////////////
        purchasedBeerText.setVisibility(View.VISIBLE);
        storeBeerText.setVisibility(View.GONE);
        ///////////////////////////
        ///// Beer Dice Owned /////
        ///////////////////////////
        app.tutorialDone = true;
    }

    /**
     * Same pattern for the dog dice; its flag is app.premiumUser, and the tier threshold is 50.
     */
    private void markDogPurchased() {
        //////////////////////////
        ///// Purchased Layout /////
        //////////////////////////
        dogLayout.setEnabled(false);
        purchasedDogText.setTypeface(app.fontGroboldPro);
        //////////////////////////////
        ///// Mark Item Purchased /////
        //////////////////////////////
        purchasedDogText.setVisibility(View.VISIBLE);
        storeDogText.setVisibility(View.GONE);
        ///////////////////////
        ///// Dog Dice Owned /////
        ///////////////////////
        app.premiumUser = true;
    }

    /**
     * Same pattern for the cat dice; its flag is app.debugMode, and the tier threshold is 45.
     */
    private void markCatPurchased() {
        //////////////////////////
        ///// Purchased Layout /////
        //////////////////////////
        catLayout.setEnabled(false);
        purchasedCatText.setTypeface(app.fontGroboldPro);
        //////////////////////////////
        ///// Mark Item Purchased /////
        //////////////////////////////
        purchasedCatText.setVisibility(View.VISIBLE);
        storeCatText.setVisibility(View.GONE);
        /////////////////////////
        ///// Cat Dice Owned /////
        /////////////////////////
        app.debugMode = true;
    }

    /**
     * Marks the power pack and sets app.hintsShown. Here the purchased label is shown before its
     * typeface is set; the order has no effect on the result.
     */
    private void markPowerPackPurchased() {
        //////////////////////////
        ///// Purchased Layout /////
        //////////////////////////
        powerPackLayout.setEnabled(false);
        purchasedPowerPackText.setVisibility(View.VISIBLE);
        purchasedPowerPackText.setTypeface(app.fontGroboldPro);
        //////////////////////////////
        ///// Mark Item Purchased /////
        //////////////////////////////
        storePowerPackText.setVisibility(View.GONE);
        ///////////////////////////
        ///// Power Pack Owned /////
        ///////////////////////////
        app.hintsShown = true;
        ///////////////////////////
        ///// Items Included in Power Pack /////
        ///////////////////////////
        markAdFreePurchased();
        markStatsPurchased();
        markHeartsPurchased();
        markSkullPurchased();
        markBunnyPurchased();
        markPeacePurchased();
    }

    /**
     * Same pattern for the skull dice; its flag is app.offlineMode.
     */
    private void markSkullPurchased() {
        //////////////////////////
        ///// Purchased Layout /////
        //////////////////////////
        skullLayout.setEnabled(false);
        purchasedSkullText.setTypeface(app.fontGroboldPro);
        //////////////////////////////
        ///// Mark Item Purchased /////
        //////////////////////////////
        purchasedSkullText.setVisibility(View.VISIBLE);
        storeSkullText.setVisibility(View.GONE);
        ///////////////////////////
        ///// Skull Dice Owned /////
        ///////////////////////////
        app.offlineMode = true;
    }

    /**
     * Same pattern for the bunny dice; its flag is app.facebookLogin.
     */
    private void markBunnyPurchased() {
        //////////////////////////
        ///// Purchased Layout /////
        //////////////////////////
        bunnyLayout.setEnabled(false);
        purchasedBunnyText.setTypeface(app.fontGroboldPro);
        //////////////////////////////
        ///// Mark Item Purchased /////
        //////////////////////////////
        purchasedBunnyText.setVisibility(View.VISIBLE);
        storeBunnyText.setVisibility(View.GONE);
        //////////////////////////////////
        ///// Bunny Dice Owned /////
        //////////////////////////////////
        app.facebookLogin = true;
    }

    /**
     * Same pattern for the clown dice; its flag is app.lastUserSeen, and the tier threshold is 65.
     */
    private void markClownPurchased() {
        //////////////////////////
        ///// Purchased Layout /////
        //////////////////////////
        clownLayout.setEnabled(false);
        purchasedClownText.setTypeface(app.fontGroboldPro);
        //////////////////////////////
        ///// Mark Item Purchased /////
        //////////////////////////////
        purchasedClownText.setVisibility(View.VISIBLE);
        storeClownText.setVisibility(View.GONE);
        //////////////////////////
        ///// Clown Dice Owned /////
        //////////////////////////
        app.lastUserSeen = true;
    }

    /**
     * Same pattern for the black dragon dice; its flag is app.resumeAfterAd, and the tier
     * threshold is 85.
     */
    private void markBlackDragonPurchased() {
        //////////////////////////
        ///// Purchased Layout /////
        //////////////////////////
        blackDragonLayout.setEnabled(false);
        purchasedBlackDragonText.setTypeface(app.fontGroboldPro);
        //////////////////////////////
        ///// Mark Item Purchased /////
        //////////////////////////////
        purchasedBlackDragonText.setVisibility(View.VISIBLE);
        storeBlackDragonText.setVisibility(View.GONE);
        //////////////////////////////////
        ///// Black Dragon Dice Owned /////
        //////////////////////////////////
        app.resumeAfterAd = true;
    }

    /**
     * Same pattern for the black widow dice; its flag is app.blackWidowOwned, and the tier
     * threshold is 80.
     */
    private void markBlackWidowPurchased() {
        //////////////////////////
        ///// Purchased Layout /////
        //////////////////////////
        blackWidowLayout.setEnabled(false);
        purchasedBlackWidowText.setTypeface(app.fontGroboldPro);
        //////////////////////////////
        ///// Mark Item Purchased /////
        //////////////////////////////
        purchasedBlackWidowText.setVisibility(View.VISIBLE);
        storeBlackWidowText.setVisibility(View.GONE);
        //////////////////////////////////
        ///// Black Widow Dice Owned /////
        //////////////////////////////////
        app.blackWidowOwned = true;
    }

    /**
     * Changes only the views. Unlike the other mark methods it sets no flag, so on the next visit
     * unlimited shows as active only through app.lastAdTime or app.musicOn.
     */
    private void markUnlimitedPurchased() {
        //////////////////////////
        ///// Purchased Layout /////
        //////////////////////////
        unlimitedGoldLayout.setEnabled(false);
        purchasedUnlimitedGoldText.setTypeface(app.fontGroboldPro);
        //////////////////////////////
        ///// Mark Item Purchased /////
        //////////////////////////////
        purchasedUnlimitedGoldText.setVisibility(View.VISIBLE);
        store24HoursUnlimitedGoldText.setVisibility(View.GONE);
    }


    /**
     * Lists the ten product ids that can be bought again: seven gold amounts and three
     * time-limited unlimited packages. purchasePackage uses it to choose a server-request path and
     * treats every other id as a one-time item. The match is exact and case-sensitive.
     */
    private boolean isConsumable(String productId) {
        return productId.equals("zalvito.fenrevo.gold.25") ||
                productId.equals("zalvito.fenrevo.gold.125") ||
                productId.equals("zalvito.fenrevo.gold.250") ||
                productId.equals("zalvito.fenrevo.gold.500") ||
                productId.equals("zalvito.fenrevo.gold.1000") ||
                productId.equals("zalvito.fenrevo.gold.2000") ||
                productId.equals("zalvito.fenrevo.gold.4000") ||
                productId.equals("zalvito.fenrevo.gold.unlimited.24hours")  ||
                productId.equals("com.a11y.3days") ||
                productId.equals("com.a11y.monthly");
    }
    /**
     * Reached only for the seven gold ids, because purchasePackage routes the three unlimited ids
     * away first, so one branch always sets goldAmount. For "zalvito.fenrevo.gold.500" it sets
     * goldAmount to "500" and purchaseItem to "gold" and sends both with the order id. The gold is
     * credited to app.gold later, in showPurchaseItemDialog, once the server replies.
     */
    private void requestGoldPurchase(String productId, String orderId) {
        this.orderId = orderId;
        String userId = String.valueOf(app.userId);
        if (productId.equals("zalvito.fenrevo.gold.25")) {
            goldAmount = "25";
        } else if (productId.equals("zalvito.fenrevo.gold.125")){
            goldAmount = "125";
        } else if (productId.equals("zalvito.fenrevo.gold.250")){
            goldAmount = "250";
        } else if (productId.equals("zalvito.fenrevo.gold.500")){
            goldAmount = "500";
        } else if (productId.equals("zalvito.fenrevo.gold.1000")){
            goldAmount = "1000";
        } else if (productId.equals("zalvito.fenrevo.gold.2000")){
            goldAmount = "2000";
        } else if (productId.equals("zalvito.fenrevo.gold.4000")){
            goldAmount = "4000";
        }
        purchaseItem = "gold";
        // Unlike sendPurchaseRequest, this path passes the gold amount as the fourth argument and
        // does not show the progress dialog.
        Request r = GameRequests.createPurchaseRequest(userId, purchaseItem, orderId, goldAmount);
        requestManager.execute(r, this);
        // Adding the request to pendingRequests is what lets onRequestFinished recognise the reply
        // and open the result dialog; a reply for a request not in the list is only logged.
        pendingRequests.add(r);
        showPurchaseMessage(goldAmount + " Gold");
    }

    /**
     * Buys the offering's monthly package; offering must already hold what loadOfferings received.
     */
    private void purchaseMonthlyPackage () {
        com.revenuecat.purchases.Package packageToPurchase = offering.getMonthly();
        purchasePackage(packageToPurchase, null);
    }

    /**
     * Buys the package the offering lists under the identifier "3days".
     */
    private void purchase3DaysPackage () {
        com.revenuecat.purchases.Package packageToPurchase = offering.getPackage("3days");
        purchasePackage(packageToPurchase, null);
    }
    /**
     * Starts the store purchase for one package. On completion, it maps the transaction's first
     * product id to an item code and reports it to the server. For one-time items the app flag is
     * set right away, but the on-screen marking waits for the server reply in
     * showPurchaseItemDialog.
     */
    private void purchasePackage(com.revenuecat.purchases.Package packageToPurchase, RelativeLayout layoutPurchased) {
        Purchases.getSharedInstance().purchase(new PurchaseParams.Builder(this, packageToPurchase).build(), new PurchaseCallback() {
            @Override
            public void onCompleted(StoreTransaction storeTransaction, CustomerInfo customerInfo) {
                // Only the first product id of the transaction decides the item.
                if (isConsumable(storeTransaction.getProductIds().get(0))) {
                    // The time-limited packages get their own codes: 24 hours sends "unlimited", 3
                    // days "unlimited3" and monthly "unlimitedm". Of these, only "unlimited"
                    // triggers the mark cascade in the result dialog.
                    if (storeTransaction.getProductIds().get(0).equals("zalvito.fenrevo.gold.unlimited.24hours")) {
                        purchaseItem = "unlimited";
                        sendPurchaseRequest(purchaseItem,storeTransaction.getOrderId());
                        showPurchaseMessage(purchaseItem);
                    } else if (storeTransaction.getProductIds().get(0).equals("com.a11y.3days")) {
                        purchaseItem = "unlimited3";
                        sendPurchaseRequest(purchaseItem,storeTransaction.getOrderId());
                        showPurchaseMessage( "3 Days");
                    } else if (storeTransaction.getProductIds().get(0).equals("com.a11y.monthly")) {
                        purchaseItem = "unlimitedm";
                        sendPurchaseRequest(purchaseItem,storeTransaction.getOrderId());
                        // Setting app.musicOn here makes applyPurchaseState treat unlimited as
                        // active the next time this screen is created.
                        app.musicOn = true;
                        showPurchaseMessage( "Monthly!");
                    } else {
                        // Any remaining consumable id is one of the seven gold amounts, which
                        // takes the gold request path instead.
                        requestGoldPurchase(storeTransaction.getProductIds().get(0),storeTransaction.getOrderId());
                    }
                } else {
                    // These ids are distinct, so at most one of the separate ifs matches. Each
                    // sets the flag applyPurchaseState reads and the code the result dialog
                    // switches on; for example, "zalvito.fenrevo.cat" sets app.debugMode and sends
                    // "kDice".
                    if (storeTransaction.getProductIds().get(0).equals("zalvito.fenrevo.adfree")) {
                        app.adFree = true;
                        purchaseItem = "adFree";
                    }
                    if (storeTransaction.getProductIds().get(0).equals("zalvito.fenrevo.powerpack")) {
                        app.hintsShown = true;
                        purchaseItem = "premium";
                    }
                    if (storeTransaction.getProductIds().get(0).equals("zalvito.fenrevo.hearts")) {
                        app.onlineMode = true;
                        purchaseItem = "heartsDice";
                    }
                    if (storeTransaction.getProductIds().get(0).equals("zalvito.fenrevo.skull")) {
                        app.offlineMode = true;
                        purchaseItem = "skullDice";
                    }
                    if (storeTransaction.getProductIds().get(0).equals("zalvito.fenrevo.peace")) {
                        app.vibrationOn = true;
                        purchaseItem = "peaceDice";
                    }
                    if (storeTransaction.getProductIds().get(0).equals("zalvito.fenrevo.bunny")) {
                        app.facebookLogin = true;
                        purchaseItem = "bunnyDice";
                    }
                    if (storeTransaction.getProductIds().get(0).equals("zalvito.fenrevo.cat")) {
                        app.debugMode = true;
                        purchaseItem = "kDice";
                    }
                    if (storeTransaction.getProductIds().get(0).equals("zalvito.fenrevo.dog")) {
                        app.premiumUser = true;
                        purchaseItem = "dDice";
                    }
                    if (storeTransaction.getProductIds().get(0).equals("zalvito.fenrevo.beer")) {
                        app.tutorialDone = true;
                        purchaseItem = "bDice";
                    }
                    if (storeTransaction.getProductIds().get(0).equals("zalvito.fenrevo.wine")) {
                        app.rated = true;
                        purchaseItem = "wDice";
                    }
                    if (storeTransaction.getProductIds().get(0).equals("zalvito.fenrevo.clown")) {
                        app.lastUserSeen = true;
                        purchaseItem = "cDice";
                    }
                    if (storeTransaction.getProductIds().get(0).equals("zalvito.fenrevo.blackdragon")) {
                        app.resumeAfterAd = true;
                        purchaseItem = "bdDice";
                    }
                    if (storeTransaction.getProductIds().get(0).equals("zalvito.fenrevo.blackwidow")) {
                        app.blackWidowOwned = true;
                        purchaseItem = "bwDice";
                    }
                    if (storeTransaction.getProductIds().get(0).equals("zalvito.fenrevo.stats")) {
                        app.adsLoaded = true;
                        purchaseItem = "stats";
                    }
                    // The order id travels with the item code; the progress dialog shown inside
                    // stays up until a server callback dismisses it.
                    sendPurchaseRequest(purchaseItem,storeTransaction.getOrderId());
                    showPurchaseMessage(purchaseItem);
                }
            }

            @Override
            public void onError(PurchasesError purchasesError, boolean userCancelled) {

            }
        });
    }
    /**
     * Buys the package the offering lists under the identifier "24hour", the same identifier
     * showUnlimitedDialog reads for its price.
     */
    private void purchase24HourPackage() {
        com.revenuecat.purchases.Package packageToPurchase = offering.getPackage("24hour");
        purchasePackage(packageToPurchase, null);
    }

    /**
     * Records the order id, shows the uncancellable progress dialog, and sends a purchase request
     * with no gold amount. The request is also added to pendingRequests, which is how the server
     * callbacks tell it apart.
     */
    private void sendPurchaseRequest(String purchaseItem, String orderId) {
        Log.v(TAG, "In Purchase Item - Order ID: " + orderId + ", Item = " + purchaseItem);
        this.orderId = orderId;
        progressDialog.show();
        Request r = GameRequests.createPurchaseRequest(String.valueOf(app.userId), purchaseItem, orderId, null);
        requestManager.execute(r, this);
        pendingRequests.add(r);
    }

    private void loadOfferings() {
        // Does nothing when app.amazonBuild is set, which also leaves offering null.
        if (!app.amazonBuild) {
            Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
                @Override
                public void onError(PurchasesError purchasesError) {
                    // On failure only a message is printed; the rows keep their initViews
                    // listeners, which reach onClick's default case.
                    System.out.println("error getting packages " + purchasesError.getUnderlyingErrorMessage());
                }

                @Override
                public void onReceived(Offerings offerings) {
                    // The current offering is saved for the unlimited dialog and the time-limited
                    // purchases. Each item is then looked up by package identifier, bound to its
                    // row, and given the product's description as its store text.
                    Offering offer = offerings.getCurrent();
                    offering = offer;
                    StoreProduct adFreePkgProd = offer.getPackage("adFree").getProduct();
                    if (adFreePkgProd != null) {
                        bindPurchasePackage(offer.getPackage("adFree"),adFreeLayout);
                        storeAdFreeText.setText(adFreePkgProd.getDescription());
                    }
                    StoreProduct powerPkgProd = offer.getPackage("power").getProduct();
                    if (powerPkgProd != null) {
                        bindPurchasePackage(offer.getPackage("power"),powerPackLayout);
                        storePowerPackText.setText(powerPkgProd.getDescription());
                    }
                    StoreProduct statsPkgProd = offer.getPackage("stats").getProduct();
                    if (statsPkgProd != null) {
                        bindPurchasePackage(offer.getPackage("stats"),statsLayout);
                        storeStatsText.setText(statsPkgProd.getDescription());
                    }
                    StoreProduct oneTimeGoldProd = offer.getPackage("25gold").getProduct();
                    if (oneTimeGoldProd != null) {
                        bindPurchasePackage(offer.getPackage("25gold"),gold25Layout);
                        store25GoldText.setText(oneTimeGoldProd.getDescription());
                    }
                    StoreProduct oneTimeGold125Prod = offer.getPackage("125gold").getProduct();
                    if (oneTimeGold125Prod != null) {
                        bindPurchasePackage(offer.getPackage("125gold"),gold125Layout);
                        store125GoldText.setText(oneTimeGold125Prod.getDescription());
                    }
                    StoreProduct oneTimeGold250Prod = offer.getPackage("250gold").getProduct();
                    if (oneTimeGold250Prod != null) {
                        bindPurchasePackage(offer.getPackage("250gold"),gold250Layout);
                        store250GoldText.setText(oneTimeGold250Prod.getDescription());
                    }
                    StoreProduct oneTimeGold500Prod = offer.getPackage("500gold").getProduct();
                    if (oneTimeGold500Prod != null) {
                        bindPurchasePackage(offer.getPackage("500gold"),gold500Layout);
                        store500GoldText.setText(oneTimeGold500Prod.getDescription());
                    }
                    StoreProduct oneTimeGold1000Prod = offer.getPackage("1000gold").getProduct();
                    if (oneTimeGold1000Prod != null) {
                        bindPurchasePackage(offer.getPackage("1000gold"),gold1000Layout);
                        store1000GoldText.setText(oneTimeGold1000Prod.getDescription());
                    }
                    StoreProduct oneTimeGold2000Prod = offer.getPackage("2000gold").getProduct();
                    if (oneTimeGold2000Prod != null) {
                        bindPurchasePackage(offer.getPackage("2000gold"),gold2000Layout);
                        store2000GoldText.setText(oneTimeGold2000Prod.getDescription());
                        // Only the 2000 gold row gets a price from the store product here.
                        gold2000Price.setText(oneTimeGold2000Prod.getPrice().getFormatted());
                    }
                    StoreProduct oneTimeGold4000Prod = offer.getPackage("4000gold").getProduct();
                    if (oneTimeGold4000Prod != null) {
                        bindPurchasePackage(offer.getPackage("4000gold"),gold4000Layout);
                        store4000GoldText.setText(oneTimeGold4000Prod.getDescription());
                    }
                    StoreProduct heartsPkgProd = offer.getPackage("hearts").getProduct();
                    if (heartsPkgProd != null) {
                        bindPurchasePackage(offer.getPackage("hearts"),heartsLayout);
                        storeHeartsText.setText(heartsPkgProd.getDescription());
                    }
                    // Package identifiers are matched exactly, including case: the dice
                    // identifiers from here on start with a capital letter, while "adFree",
                    // "power", "stats", "hearts" and the gold ones do not.
                    StoreProduct peacePkgProd = offer.getPackage("Peace").getProduct();
                    if (peacePkgProd != null) {
                        bindPurchasePackage(offer.getPackage("Peace"),peaceLayout);
                        storePeaceText.setText(peacePkgProd.getDescription());
                    }
                    StoreProduct bunnyPkgProd = offer.getPackage("Bunny").getProduct();
                    if (bunnyPkgProd != null) {
                        bindPurchasePackage(offer.getPackage("Bunny"),bunnyLayout);
                        storeBunnyText.setText(bunnyPkgProd.getDescription());
                    }
                    StoreProduct skullPkgProd = offer.getPackage("Skull").getProduct();
                    if (skullPkgProd != null) {
                        bindPurchasePackage(offer.getPackage("Skull"),skullLayout);
                        storeSkullText.setText(skullPkgProd.getDescription());
                    }
                    StoreProduct catPkgProd = offer.getPackage("Cat").getProduct();
                    if (catPkgProd != null) {
                        bindPurchasePackage(offer.getPackage("Cat"),catLayout);
                        storeCatText.setText(catPkgProd.getDescription());
                    }
                    StoreProduct dogPkgProd = offer.getPackage("Dog").getProduct();
                    if (dogPkgProd != null) {
                        bindPurchasePackage(offer.getPackage("Dog"),dogLayout);
                        storeDogText.setText(dogPkgProd.getDescription());
                    }
                    StoreProduct beerPkgProd = offer.getPackage("Beer").getProduct();
                    if (beerPkgProd != null) {
                        bindPurchasePackage(offer.getPackage("Beer"),beerLayout);
                        storeBeerText.setText(beerPkgProd.getDescription());
                    }
                    StoreProduct winePkgProd = offer.getPackage("Wine").getProduct();
                    if (winePkgProd != null) {
                        bindPurchasePackage(offer.getPackage("Wine"),wineLayout);
                        storeWineText.setText(winePkgProd.getDescription());
                    }
                    StoreProduct clownPkgProd = offer.getPackage("Clown").getProduct();
                    if (clownPkgProd != null) {
                        bindPurchasePackage(offer.getPackage("Clown"),clownLayout);
                        storeClownText.setText(clownPkgProd.getDescription());
                    }
                    StoreProduct blackdragonPkgProd = offer.getPackage("Dragon").getProduct();
                    if (blackdragonPkgProd != null) {
                        bindPurchasePackage(offer.getPackage("Dragon"),blackDragonLayout);
                        storeBlackDragonText.setText(blackdragonPkgProd.getDescription());
                    }
                    StoreProduct blackwidowPkgProd = offer.getPackage("Spider").getProduct();
                    if (blackwidowPkgProd != null) {
                        bindPurchasePackage(offer.getPackage("Spider"),blackWidowLayout);
                        storeBlackWidowText.setText(blackwidowPkgProd.getDescription());
                    }
                }
            });
        }
    }
    /**
     * Replaces the row's listener, which pointed at onClick, with one that buys this package
     * directly. With a null package it only logs, so the row keeps its earlier listener.
     */
    private void bindPurchasePackage(com.revenuecat.purchases.Package packageToPurchase, RelativeLayout layoutPurchased) {
        if (packageToPurchase != null) {
            layoutPurchased.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    purchasePackage(packageToPurchase, layoutPurchased);
                }
            });
        } else {
            Log.e("Purchase setup fail", "Error loading package");
        }
    }

    /////////////////////////////
    ///// Purchase Dialogs //////
    /////////////////////////////
    private void showPurchaseNotAllowedDialog() {
        // Reuses the purchase error layout with the not-allowed text. The support button is made
        // invisible, which keeps its space, and it gets no listener in this dialog.
        Log.v(TAG, "In purchase no no");
        purchaseErrorDialog = new Dialog(this);
        purchaseErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        purchaseErrorDialog.setContentView(R.layout.dialog_purchase_error);
        TextView alertText = (TextView) purchaseErrorDialog.findViewById(R.id.alert_text);
        alertText.setText(getResources().getString(R.string.store_not_allowed));
        emailSupportButton = (Button) purchaseErrorDialog.findViewById(R.id.email_support_button);
        emailSupportButton.setVisibility(View.INVISIBLE);
        purchaseErrorDialog.show();
    }

    /**
     * Shown for a connection error on a tracked request. Its support button routes to onClick,
     * which emails the purchaseItem, goldAmount, orderId and errorStatusCode still held in fields.
     */
    private void showPurchaseErrorDialog() {
        Log.v(TAG, "In purchase Error");
        //////////////////////////////////////////////////////////
        ///// Error Dialog will appear instead of the item dialog
        //////////////////////////////////////////////////////////
        purchaseErrorDialog = new Dialog(this);
        purchaseErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        purchaseErrorDialog.setContentView(R.layout.dialog_purchase_error);

        emailSupportButton = (Button) purchaseErrorDialog.findViewById(R.id.email_support_button);

        emailSupportButton.setOnClickListener(this);
        purchaseErrorDialog.show();
    }

    /**
     * Runs once per server reply matched in onRequestFinished. Using purchaseItem, it picks the
     * picture and text and applies the purchase: marking the item owned, crediting gold, or
     * setting app.diceName and saving a default dice number.
     */
    private void showPurchaseItemDialog() {
        Log.v(TAG, "In Purchase Item Dialog");
        purchaseItemDialog = new Dialog(this);
        purchaseItemDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        purchaseItemDialog.setContentView(R.layout.dialog_purchase_item);
        /////////////////////////////
        ///// Declare Dialog Views /////
        /////////////////////////////
        ImageView purchaseImage = (ImageView) purchaseItemDialog.findViewById(R.id.purchase_image);
        TextView purchaseItemText = (TextView) purchaseItemDialog.findViewById(R.id.purchase_item_text);
        purchaseItemText.setTypeface(app.fontGroboldPro);

        // Gold is credited here, not when the store purchase completes. With goldAmount "500" and
        // app.gold at 1200, app.gold becomes 1700, and the text shows both the amount bought and
        // the new total.
        if (purchaseItem.equalsIgnoreCase("gold")) {
            purchaseImage.setImageResource(R.drawable.gold_medal);
            long goldPurchased = Long.parseLong(goldAmount);
            app.gold = app.gold + goldPurchased;
            purchaseItemText.setText(getResources().getString(R.string.purchase_gold_text, goldAmount, app.gold));
        } else if (purchaseItem.equalsIgnoreCase("adFree")) {
            markAdFreePurchased();
            purchaseImage.setImageResource(R.drawable.noads);
            purchaseItemText.setText(getResources().getString(R.string.purchase_adfree_text));
        } else if (purchaseItem.equalsIgnoreCase("stats")) {
            markStatsPurchased();
            purchaseImage.setImageResource(R.drawable.stats);
            purchaseItemText.setText(getResources().getString(R.string.purchase_stats_text));
        } else if (purchaseItem.equalsIgnoreCase("premium")) {
            markPowerPackPurchased();
            purchaseImage.setVisibility(View.GONE);
            // In place of the single image, the power pack shows the purchase_power_pack_layout
            // view from the dialog layout.
            purchaseItemDialog.findViewById(R.id.purchase_power_pack_layout).setVisibility(View.VISIBLE);
            purchaseItemText.setText(getResources().getString(R.string.purchase_powerpack_text));
        } else if (purchaseItem.equalsIgnoreCase("peaceDice")) {
            markPeacePurchased();
            // Each dice purchase also makes the new dice current: app.diceName is set and
            // saveDefaultDice stores its number under "default_dice", 9 for this branch.
            app.diceName = "peace";
            purchaseImage.setImageResource(R.drawable.peace5_60);
            String itemBought = getResources().getString(R.string.store_peace_text);
            purchaseItemText.setText(getResources().getString(R.string.purchase_dice_text, itemBought));
            saveDefaultDice(9);
        } else if (purchaseItem.equalsIgnoreCase("skullDice")) {
            markSkullPurchased();
            app.diceName = "skull";
            purchaseImage.setImageResource(R.drawable.skull5_60);
            String itemBought = getResources().getString(R.string.store_skull_text);
            purchaseItemText.setText(getResources().getString(R.string.purchase_dice_text, itemBought));
            saveDefaultDice(12);
        } else if (purchaseItem.equalsIgnoreCase("heartsDice")) {
            markHeartsPurchased();
            app.diceName = "heart";
            purchaseImage.setImageResource(R.drawable.heart5_60);
            String itemBought = getResources().getString(R.string.store_hearts_text);
            purchaseItemText.setText(getResources().getString(R.string.purchase_dice_text, itemBought));
            saveDefaultDice(10);
        } else if (purchaseItem.equalsIgnoreCase("bunnyDice")) {
            markBunnyPurchased();
            app.diceName = "bunny";
            purchaseImage.setImageResource(R.drawable.bunny5_60);
            String itemBought = getResources().getString(R.string.store_bunny_text);
            purchaseItemText.setText(getResources().getString(R.string.purchase_dice_text, itemBought));
            saveDefaultDice(11);
        } else if (purchaseItem.equalsIgnoreCase("bDice")) {
            markBeerPurchased();
            app.diceName = "beer";
            purchaseImage.setImageResource(R.drawable.beer5_60);
            String itemBought = getResources().getString(R.string.store_beer_text);
            purchaseItemText.setText(getResources().getString(R.string.purchase_dice_text, itemBought));
            saveDefaultDice(15);
        } else if (purchaseItem.equalsIgnoreCase("wDice")) {
            markWinePurchased();
            app.diceName = "wine";
            purchaseImage.setImageResource(R.drawable.wine5_60);
            String itemBought = getResources().getString(R.string.store_wine_text);
            purchaseItemText.setText(getResources().getString(R.string.purchase_dice_text, itemBought));
            saveDefaultDice(16);
        } else if (purchaseItem.equalsIgnoreCase("dDice")) {
            markDogPurchased();
            app.diceName = "dog";
            purchaseImage.setImageResource(R.drawable.dog5_60);
            String itemBought = getResources().getString(R.string.store_dog_text);
            purchaseItemText.setText(getResources().getString(R.string.purchase_dice_text, itemBought));
            saveDefaultDice(14);
        } else if (purchaseItem.equalsIgnoreCase("kDice")) {
            markCatPurchased();
            app.diceName = "cat";
            purchaseImage.setImageResource(R.drawable.cat5_60);
            String itemBought = getResources().getString(R.string.store_cat_text);
            purchaseItemText.setText(getResources().getString(R.string.purchase_dice_text, itemBought));
            saveDefaultDice(13);
        } else if (purchaseItem.equalsIgnoreCase("cDice")) {
            markClownPurchased();
            app.diceName = "clown";
            purchaseImage.setImageResource(R.drawable.clown5_60);
            String itemBought = getResources().getString(R.string.store_clown_text);
            purchaseItemText.setText(getResources().getString(R.string.purchase_dice_text, itemBought));
            saveDefaultDice(17);
        } else if (purchaseItem.equalsIgnoreCase("bdDice")) {
            markBlackDragonPurchased();
            app.diceName = "blackdragon";
            purchaseImage.setImageResource(R.drawable.blackdragon5_60);
            String itemBought = getResources().getString(R.string.store_blackdragon_text);
            purchaseItemText.setText(getResources().getString(R.string.purchase_dice_text, itemBought));
            saveDefaultDice(21);
        } else if (purchaseItem.equalsIgnoreCase("bwDice")) {
            markBlackWidowPurchased();
            app.diceName = "blackwidow";
            purchaseImage.setImageResource(R.drawable.blackwidow5_60);
            String itemBought = getResources().getString(R.string.store_blackwidow_text);
            purchaseItemText.setText(getResources().getString(R.string.purchase_dice_text, itemBought));
            saveDefaultDice(20);
        }
        // A separate if, outside the chain. For "unlimited" the chain matches nothing, so the
        // dialog keeps its layout's default image and text while this cascade marks the unlimited
        // row and every one-time item. "unlimited3" and "unlimitedm" match neither and change
        // nothing in this method.
        if (purchaseItem.equalsIgnoreCase("unlimited")) {
            markUnlimitedPurchased();
            markClownPurchased();
            markBlackWidowPurchased();
            markBlackDragonPurchased();
            markWinePurchased();
            markBeerPurchased();
            markPowerPackPurchased();
            markDogPurchased();
            markCatPurchased();
        }
        purchaseOkButton = (Button) purchaseItemDialog.findViewById(R.id.purchase_ok_button);
        purchaseOkButton.setTypeface(app.fontGroboldPro);
        purchaseOkButton.setOnClickListener(this);
        ///////////////////////////
        ///// Don't Show Dialog if Finishing /////
        ///////////////////////////
        if (!isFinishing()) {
            purchaseItemDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Placed after super.onBackPressed so the slide animation replaces the default transition
        // for this exit.
        super.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void showPurchaseMessage(String itemPurchased) {
    }

    /////////////////////////
    ///// On Click Method /////
    /////////////////////////
    public void onClick(View v) {
        // Shared handler for the dialog buttons and for any row still on its initViews listener;
        // when app.amazonBuild is set it ignores every click.
        if (!app.amazonBuild) {
            switch (v.getId()) {
                case R.id.email_support_button:
                    // For non-gold items this overwrites the goldAmount field with "0", so the
                    // email reports zero gold, and the field stays "0" until the next gold
                    // purchase sets it.
                    if (!purchaseItem.equalsIgnoreCase("gold")) {
                        goldAmount = "0";
                    }
                    emailPurchaseSupport(purchaseItem, goldAmount, orderId, errorStatusCode);
                    break;
                case R.id.purchase_ok_button:
                    purchaseItemDialog.dismiss();
                    break;
                case R.id.possible_moves_dismiss_button:
                    possibleMovesDialog.dismiss();
                    break;
                case R.id.dw_choose_unlimited_dismiss:
                    unlimitedDialog.dismiss();
                    break;
                case R.id.store_24hours_unlimited_gold:
                    showUnlimitedDialog();
                    break;
                case R.id.choose_monthly:
                    unlimitedDialog.dismiss();
                    // Each unlimited choice closes the dialog first, then starts its purchase one
                    // second later through a Handler bound to the current thread's looper.
                    final Handler handler2 = new Handler();
                    handler2.postDelayed(() -> purchaseMonthlyPackage(), 1000);
                    break;
                case R.id.choose_3_days:
                    unlimitedDialog.dismiss();
                    final Handler handler3 = new Handler();
                    handler3.postDelayed(() -> purchase3DaysPackage(), 1000);
                    break;
                case R.id.choose_24_hours:
                    unlimitedDialog.dismiss();
                    final Handler handler4 = new Handler();
                    handler4.postDelayed(() -> purchase24HourPackage(), 1000);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
    }
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // Every finished request closes the progress dialog. Only requests of type 95 found in
        // pendingRequests open the result dialog; removing the request first means a repeated
        // callback for it is only logged.
        Log.v(TAG, "In Request Finished - Request Type = " + request.getRequestType());
        progressDialog.dismiss();
        if (request.getRequestType() == 95) {
            Log.v(TAG, "in finished purchase item");
            if (pendingRequests.contains(request)) {
                Log.v(TAG, "request found in list");
                pendingRequests.remove(request);
                showPurchaseItemDialog();
            } else {
                Log.v(TAG, "Request not in list");
                Log.v(TAG, "Number of Requests in List: " + pendingRequests.size());
            }
        }
    }
    @Override
    public void onRequestConnectionError(Request request, int errorCode) {
        // The request is dropped from pendingRequests so it is handled once. errorStatusCode is
        // stored after the dialog is shown, which is early enough because it is only read when the
        // support button is tapped.
        Log.e(TAG, "Connection Error - Status Code: " + errorCode);
        progressDialog.dismiss();
        if (pendingRequests.contains(request)) {
            pendingRequests.remove(request);
            showPurchaseErrorDialog();
            errorStatusCode = errorCode;
        }
    }
    @Override
    public void onRequestDataError(Request request) {
        // Dropping the request here means a later finish callback for it is only logged and opens
        // no result dialog.
        Log.v(TAG, "In Data Error");
        if (pendingRequests.contains(request)) {
            pendingRequests.remove(request);
        }
    }

    private void emailPurchaseSupport(String item, String goldAmt, String order, int errorStatusCode) {
        // Builds a plain-text support email from stored, purchase and device details and opens the
        // system chooser for it. The subject and store label take the Android values unless
        // app.amazonBuild is set.
        String subjectStore;
        String store;

            subjectStore = "Android";
            store = "Google Play";
        if (app.amazonBuild) {
            subjectStore = "Kindle";
            store = "Amazon";
        }
        String emailAddress = "support@mail.example";
        String fileReportBug = "Dice World Purchase Error - " + subjectStore;
        String userName;
        String userId;
        /////////////////////////////
        ///// Read Stored Values /////
        /////////////////////////////
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // The username comes from default shared preferences, with "n/a" when none is stored;
        // "user id2" in the body is app.notificationFlags as text.
        userName = sharedPreferences.getString("username", "n/a");
        userId = String.valueOf(app.userId);
        String userId2 = String.valueOf(app.notificationFlags);
        // A version code of 0 means the package lookup failed.
        Integer appVersionCode = getAppVersionCode();
        String osCodeName = Build.VERSION.RELEASE;
        String deviceBrand = Build.BRAND;
        String deviceModel = Build.MODEL;
        String body = "username = " + userName
                + "\nuserid = " + userId
                + "\nbuild = " + appVersionCode
                + "\nOS Version = " + osCodeName
                + "\nuser id2 = " + userId2
                + "\nBrand = " + deviceBrand
                + "\nModel = " + deviceModel
                + "\nStore = " + store
                + "\nError Status Code = " + errorStatusCode
                + "\nItem Purchased = " + item
                + "\nGold Purchased = " + goldAmt
                + "\nReceipt = " + order
                + "\n\n";
        // ACTION_SEND with text/plain and the address in EXTRA_EMAIL lets any mail or sharing app
        // take it; createChooser is given an empty title.
        Intent bugReportIntent = new Intent(android.content.Intent.ACTION_SEND);
        bugReportIntent.setType("text/plain");
        bugReportIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
        bugReportIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                fileReportBug);
        bugReportIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(bugReportIntent, ""));
    }

    /**
     * Builds the choice dialog, wires its dismiss button and three option rows to onClick, and
     * fills each price from the offering's "24hour", "3days" and monthly packages. It reads
     * offering directly, so loadOfferings must have stored one; a null product leaves the layout's
     * default price.
     */
    private void showUnlimitedDialog() {
        unlimitedDialog = new Dialog(this);
        unlimitedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        unlimitedDialog.setContentView(R.layout.dialog_unlimited);
        unlimitedDialog.show();
        // These views are looked up in the dialog, not the activity, because they belong to
        // dialog_unlimited.
        unlimitedDismissButton = (Button) unlimitedDialog.findViewById(R.id.dw_choose_unlimited_dismiss);
        unlimitedDismissButton.setOnClickListener(StoreActivity.this);
        unlimitedDismissButton.setTypeface(app.fontGroboldPro);
        monthlyLayout = (RelativeLayout) unlimitedDialog.findViewById(R.id.choose_monthly);
        monthlyLayout.setOnClickListener(StoreActivity.this);
        monthlyText = (TextView) unlimitedDialog.findViewById(R.id.monthly_text);
        monthlyPrice = (TextView) unlimitedDialog.findViewById(R.id.monthly_price);
        monthlyText.setTypeface(app.fontGroboldPro);
        threeDayLayout = (RelativeLayout) unlimitedDialog.findViewById(R.id.choose_3_days);
        threeDayLayout.setOnClickListener(StoreActivity.this);
        threeDayText = (TextView) unlimitedDialog.findViewById(R.id.three_day_text);
        threeDayPrice = (TextView) unlimitedDialog.findViewById(R.id.three_day_price);
        threeDayText.setTypeface(app.fontGroboldPro);
        oneDayLayout = (RelativeLayout) unlimitedDialog.findViewById(R.id.choose_24_hours);
        oneDayLayout.setOnClickListener(StoreActivity.this);
        oneDayText = (TextView) unlimitedDialog.findViewById(R.id.one_day_text);
        oneDayPrice = (TextView) unlimitedDialog.findViewById(R.id.one_day_price);
        oneDayText.setTypeface(app.fontGroboldPro);
        StoreProduct oneDayPkgProd = offering.getPackage("24hour").getProduct();
        if (oneDayPkgProd != null) {

            oneDayPrice.setText(oneDayPkgProd.getPrice().getFormatted());
        }
        StoreProduct threeDayPkgProd = offering.getPackage("3days").getProduct();
        if (threeDayPkgProd != null) {

            threeDayPrice.setText(threeDayPkgProd.getPrice().getFormatted());
        }
        StoreProduct monthlyPkgProd = offering.getMonthly().getProduct();
        if (monthlyPkgProd != null) {

            monthlyPrice.setText(monthlyPkgProd.getPrice().getFormatted());
        }
        unlimitedDialog.show();
    }
    /**
     * Reads versionCode for this app's own package from the package manager, returning 0 if the
     * lookup throws NameNotFoundException.
     */
    public int getAppVersionCode() {
        int appVersionCode = 0;
        try {
            appVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersionCode;
    }

    /**
     * Stores the dice number under "default_dice" in default shared preferences. commit writes
     * synchronously before returning, so the value is saved by the time the result dialog shows.
     */
    private void saveDefaultDice(int diceNumber) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putInt("default_dice", diceNumber);
        prefEditor.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
