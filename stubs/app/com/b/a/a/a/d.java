package com.b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Billing stand-in for the in-app billing helper; Google Play billing is not here. Setup
 * succeeds, and the store lists no products and owns nothing: a purchase flow ends unpaid. Only a
 * test's own call puts products or owned purchases into the two maps below; a purchase flow for
 * an sku with an owned purchase hands that purchase over, and consuming takes it away.
 */
public class d {
    /** Products the store lists, by sku. */
    public static final Map<String, i> products = new ConcurrentHashMap<String, i>();
    /** Purchases the account owns, by sku. */
    public static final Map<String, g> purchases = new ConcurrentHashMap<String, g>();

    // Response codes of Play's billing API.
    private static final int RESULT_OK = 0;
    private static final int RESULT_ERROR = 6;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Consume finished. */
    public interface b {
        void a(List<g> purchases, List<com.b.a.a.a.e> results);
    }

    /** Purchase finished. */
    public interface c {
        void a(com.b.a.a.a.e result, g purchase);
    }

    /** Setup finished. */
    public interface d_2 {
        void a(com.b.a.a.a.e result);
    }

    /** Inventory query finished. */
    public interface e {
        void a(com.b.a.a.a.e result, f inventory);
    }

    private boolean debug = false;
    private boolean setUp = false;

    public d(Context context, String base64PublicKey) {
    }

    private void log(String message) {
        if (debug) {
            Log.d("IabHelper", message);
        }
    }

    /** Debug logging on or off. */
    public void a(boolean enable) {
        debug = enable;
    }

    /** Starts setup. */
    public void a(d_2 listener) {
        setUp = true;
        log("Setup");
        listener.a(new com.b.a.a.a.e(RESULT_OK, "Setup successful."));
    }

    /** Queries the owned purchases and, with querySkuDetails, the details of skus. */
    public f a(boolean querySkuDetails, List<String> skus) throws com.b.a.a.a.c {
        if (!setUp) {
            throw new com.b.a.a.a.c(new com.b.a.a.a.e(RESULT_ERROR, "Billing is not set up."));
        }
        log("Query inventory " + skus);
        f inventory = new f();
        inventory.purchases.putAll(purchases);
        if (querySkuDetails) {
            for (String sku : skus) {
                i details = products.get(sku);
                if (details != null) {
                    inventory.details.put(sku, details);
                }
            }
        }
        return inventory;
    }

    /** The same query, answered to the listener. */
    public void a(boolean querySkuDetails, List<String> skus, e listener) {
        try {
            f inventory = a(querySkuDetails, skus);
            listener.a(new com.b.a.a.a.e(RESULT_OK, "Inventory refresh successful."), inventory);
        } catch (com.b.a.a.a.c ex) {
            listener.a(ex.a(), null);
        }
    }

    /** The purchase flow: no payment is taken here. */
    public void a(Activity activity, String sku, int requestCode, c listener) {
        log("Purchase " + sku);
        g purchase = purchases.get(sku);
        if (purchase == null) {
            listener.a(new com.b.a.a.a.e(RESULT_ERROR, "No payment was made."), null);
        } else {
            listener.a(new com.b.a.a.a.e(RESULT_OK, "Success"), purchase);
        }
    }

    /** Whether this activity result belongs to a purchase flow: none starts an activity here. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Consumes owned purchases; each gets its own result. */
    public void a(List<g> items, b listener) {
        List<com.b.a.a.a.e> results = new ArrayList<com.b.a.a.a.e>();
        for (g purchase : items) {
            log("Consume " + purchase.c());
            if (purchases.remove(purchase.c(), purchase)) {
                results.add(new com.b.a.a.a.e(RESULT_OK, "Consumed " + purchase.c()));
            } else {
                results.add(new com.b.a.a.a.e(RESULT_ITEM_NOT_OWNED, "Not owned " + purchase.c()));
            }
        }
        listener.a(items, results);
    }

    /** Disposes the helper. */
    public void a() {
        setUp = false;
    }
}
