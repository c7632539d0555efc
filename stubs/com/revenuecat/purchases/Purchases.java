/*
 * Stand-in for RevenueCat's Purchases (billing is not rebuilt): it answers as a store where nothing
 * has been paid. logIn and getCustomerInfo report a customer with no entitlements and no purchases,
 * getOfferings lists the store items the app's StoreActivity asks for (package keys and product ids
 * taken from that screen; it names no prices or descriptions, so those are empty), and every
 * purchase ends in onError as cancelled. Callbacks run on the main thread.
 */
package com.revenuecat.purchases;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.revenuecat.purchases.interfaces.Callback;
import com.revenuecat.purchases.interfaces.LogInCallback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.Price;
import com.revenuecat.purchases.models.StoreProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Purchases {
    /** Package key and product id of each store item, as StoreActivity names them. */
    private static final String[][] CATALOGUE = {
            {"adFree", "zalvito.fenrevo.adfree"},
            {"power", "zalvito.fenrevo.powerpack"},
            {"stats", "zalvito.fenrevo.stats"},
            {"25gold", "zalvito.fenrevo.gold.25"},
            {"125gold", "zalvito.fenrevo.gold.125"},
            {"250gold", "zalvito.fenrevo.gold.250"},
            {"500gold", "zalvito.fenrevo.gold.500"},
            {"1000gold", "zalvito.fenrevo.gold.1000"},
            {"2000gold", "zalvito.fenrevo.gold.2000"},
            {"4000gold", "zalvito.fenrevo.gold.4000"},
            {"hearts", "zalvito.fenrevo.hearts"},
            {"Peace", "zalvito.fenrevo.peace"},
            {"Bunny", "zalvito.fenrevo.bunny"},
            {"Skull", "zalvito.fenrevo.skull"},
            {"Cat", "zalvito.fenrevo.cat"},
            {"Dog", "zalvito.fenrevo.dog"},
            {"Beer", "zalvito.fenrevo.beer"},
            {"Wine", "zalvito.fenrevo.wine"},
            {"Clown", "zalvito.fenrevo.clown"},
            {"Dragon", "zalvito.fenrevo.blackdragon"},
            {"Spider", "zalvito.fenrevo.blackwidow"},
            {"24hour", "zalvito.fenrevo.gold.unlimited.24hours"},
            {"3days", "com.a11y.3days"},
            {Offering.MONTHLY, "com.a11y.monthly"},
    };

    private static Purchases sharedInstance;

    private final PurchasesConfiguration configuration;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> knownUserIds = new HashSet<>();
    private final Map<String, String> attributes = new HashMap<>();
    private String appUserId;

    protected Purchases(PurchasesConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized Purchases configure(PurchasesConfiguration configuration) {
        sharedInstance = new Purchases(configuration);
        return sharedInstance;
    }

    public static synchronized Purchases getSharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("Purchases has not been configured. Call Purchases.configure first.");
        }
        return sharedInstance;
    }

    /** Store items can be listed here, so payments count as allowed; buying still never completes. */
    public static void canMakePayments(Context context, Callback<Boolean> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onReceived(true));
    }

    public void logIn(String newAppUserId, LogInCallback callback) {
        appUserId = newAppUserId;
        boolean created = knownUserIds.add(newAppUserId);
        CustomerInfo info = unpaidCustomer();
        mainHandler.post(() -> callback.onReceived(info, created));
    }

    public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
        CustomerInfo info = unpaidCustomer();
        mainHandler.post(() -> callback.onReceived(info));
    }

    public void getOfferings(ReceiveOfferingsCallback callback) {
        List<Package> packages = new ArrayList<>();
        for (String[] item : CATALOGUE) {
            packages.add(new Package(item[0], new StoreProduct(item[1], item[0], new Price(""))));
        }
        Offerings offerings = new Offerings(new Offering("default", packages));
        mainHandler.post(() -> callback.onReceived(offerings));
    }

    public void purchase(PurchaseParams params, PurchaseCallback callback) {
        PurchasesError error = new PurchasesError(PurchasesErrorCode.PurchaseCancelledError,
                "Purchase of " + params.getPackage().getProduct().getId() + " was not completed.");
        mainHandler.post(() -> callback.onError(error, true));
    }

    public void setAttributes(Map<String, String> newAttributes) {
        attributes.putAll(newAttributes);
    }

    private CustomerInfo unpaidCustomer() {
        return new CustomerInfo(new EntitlementInfos(Collections.<String, EntitlementInfo>emptyMap()),
                Collections.<String>emptySet());
    }
}
