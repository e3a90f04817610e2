// Stand-in for the vendor's Google Play billing wrapper: no store can be reached here, so it owns
// no item and every query answers unpaid.
package com.vv.pay.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

public class BillingHelper {
    private static BillingHelper instance;
    /** Items the user owns; no purchase can be made here, so it stays empty. */
    private final Set<String> ownedItems = new HashSet<String>();

    public static synchronized BillingHelper getInstance() {
        if (instance == null) {
            instance = new BillingHelper();
        }
        return instance;
    }

    public static boolean isSetupDone() {
        return true;
    }

    /** Returns the item id when it is owned, else an empty string. */
    public String queryPurchase(Context context, String itemId) {
        return ownedItems.contains(itemId) ? itemId : "";
    }

    /** There is no store to sell from here, so no purchase notice is shown. */
    public void showPurchaseNotice(Activity activity, Handler handler, int what) {
    }
}
