// Stand-in for the PingStart ad SDK (ads): its ad server cannot be had, so a request fails at once,
// the Facebook fallback (itself a stand-in) has no fill, and the listener hears onAdError.
package com.dorlelor.adsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

/** The SDK's native ads manager, under its obfuscated name. */
public class o extends AdLoader {

    public o(Activity activity, int appId, int slotId, int count, String primaryPlacementId,
             String backupPlacementId) {
        super(activity, count, primaryPlacementId, backupPlacementId);
    }

    /** Loads ads. */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new LoadAdsRunnable(this));
    }

    /** Whether the next load may refresh cached ads; nothing is cached here. */
    public void a(boolean refresh) {
    }

    /** Destroys the manager. */
    public void b() {
        adListener = null;
    }

    /** Makes the view open the ad when clicked. */
    public void a(com.dorlelor.adsdk.a.a ad, View view) {
        view.setOnClickListener(new AdClickListener(this, ad));
    }

    public interface a {
        void onAdLoaded(ArrayList<com.dorlelor.adsdk.a.a> ads);

        void onAdOpened();

        void onAdClicked();

        void onAdError();
    }
}
