// Stand-in for the StartApp ad SDK (ads): it loads no ad and reports "no fill" through the
// listener it is given, so the app goes on as it does without ads.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppSDK {
    public static void init(Activity activity, String appId, boolean returnAds) {
    }
}
