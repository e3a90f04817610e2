// Stand-in for the Unity Ads SDK (ads): it loads no ad and reports "no fill" through the
// listener it is given, so the app goes on as it does without ads.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, final IUnityAdsListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsError("No fill");
            }
        });
    }

    public static boolean isReady() {
        return false;
    }

    /** Nothing is ready, so nothing shows. */
    public static void show(Activity activity) {
    }
}
