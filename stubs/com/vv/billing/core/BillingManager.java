// Stand-in for the vendor's Google Play billing wrapper: no store can be reached here, so it owns
// no item and every query answers unpaid.
package com.vv.billing.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

public class BillingManager {
    private static BillingManager instance;
    /** Items the user owns; no purchase can be made here, so it stays empty. */
    private final Set<String> ownedItems = new HashSet<String>();

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public static boolean isAvailable() {
        return true;
    }

    /** Returns the item id when it is owned, else an empty string. */
    public String queryPurchase(Context context, String itemId) {
        return ownedItems.contains(itemId) ? itemId : "";
    }

    /** The check ends at once (nothing is owned): the handler gets message {@code what}. */
    public void checkPurchase(Activity activity, Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public void release() {
    }
}
