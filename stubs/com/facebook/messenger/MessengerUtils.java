// Stand-in for the Facebook Messenger sharing SDK: Messenger cannot be reached from here, so a
// share request does nothing.
package com.facebook.messenger;

import android.app.Activity;

public class MessengerUtils {
    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
    }
}
