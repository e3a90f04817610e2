// Stand-in for the Facebook SDK (sign-in, sharing, app events): no Facebook service can be had
// here, so sign-in and sharing report failure to the callback given and app events record nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
