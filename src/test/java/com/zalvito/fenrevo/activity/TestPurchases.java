/*
 * Subclasses RevenueCat's Purchases for tests. install() builds one and writes it into the private
 * static sharedInstance field by reflection, so code that gets the shared instance gets this
 * object. purchase() records each requested package identifier, then either hands the call to the
 * library or, when paid is set, completes it with its own transaction.
 */
package com.zalvito.fenrevo.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.models.StoreTransaction;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test-only billing: the RevenueCat stand-in, recording the packages asked for, that can be set to
 * complete purchases as paid. install() makes it the shared instance the screens use.
 */
class TestPurchases extends Purchases {

    final List<String> asked = new ArrayList<>();
    boolean paid;

    private TestPurchases(Context context) {
        super(new PurchasesConfiguration.Builder(context, "test").build());
    }

    static TestPurchases install(Context context) throws ReflectiveOperationException {
        TestPurchases purchases = new TestPurchases(context);
        Field shared = Purchases.class.getDeclaredField("sharedInstance");
        shared.setAccessible(true);
        shared.set(null, purchases);
        return purchases;
    }

    @Override
    public void purchase(PurchaseParams params, PurchaseCallback callback) {
        asked.add(params.getPackage().getIdentifier());
        if (!paid) {
            super.purchase(params, callback);
            return;
        }
        // The order ID is numbered by how many packages have been asked for so far. The callback
        // is posted to the main looper rather than called directly, so it runs only when the test
        // idles that looper.
        StoreTransaction paidFor = new StoreTransaction(
                Collections.singletonList(params.getPackage().getProduct().getId()), "GPA.0001-" + asked.size());
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(paidFor, null));
    }
}
