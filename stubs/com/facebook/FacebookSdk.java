// Stand-in for the Facebook SDK (sign-in, sharing, app events): no Facebook service can be had
// here, so sign-in and sharing report failure to the callback given and app events record nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
