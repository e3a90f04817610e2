// Stand-in for the PingStart ad SDK (ads): its ad server cannot be had, so a request fails at once,
// the Facebook fallback (itself a stand-in) has no fill, and the listener hears onAdError.
package com.dorlelor.adsdk;

import android.content.Context;

import com.android.volley.VolleyError;
import com.dorlelor.adsdk.util.AdLogger;
import com.facebook.ads.NativeAdsManager;

public class AdLoader {
    static final String TAG = AdLogger.getTag(AdLoader.class);

    Context context;
    o.a adListener;
    /** Options handed on when an ad is opened. */
    Object openOptions;
    /** 2: PingStart only, with no Facebook fallback. */
    int adType;
    /** 0 loading, 1 loaded, -1 failed. */
    int primaryAdsState;
    int backupAdsState;

    private final int count;
    private final String primaryPlacementId;
    private final String backupPlacementId;

    AdLoader(Context context, int count, String primaryPlacementId, String backupPlacementId) {
        this.context = context;
        this.count = count;
        this.primaryPlacementId = primaryPlacementId;
        this.backupPlacementId = backupPlacementId;
    }

    /** The PingStart request: there is no ad server, so it fails at once. */
    void loadPingStartAds() {
        new AdLoadErrorListener(this).onErrorResponse(new VolleyError("no ad server"));
    }

    /** Falls back to the two Facebook placements. */
    void handleRequestError() {
        primaryAdsState = 0;
        backupAdsState = 0;
        NativeAdsManager primary = new NativeAdsManager(context, primaryPlacementId, count);
        primary.setListener(new FirstAdsLoadListener(this));
        primary.loadAds();
        NativeAdsManager backup = new NativeAdsManager(context, backupPlacementId, count);
        backup.setListener(new SecondAdsLoadListener(this));
        backup.loadAds();
    }

    /** Reports the failure once both fallbacks have failed; the stand-ins never load an ad. */
    void checkAdsLoaded() {
        if (primaryAdsState == -1 && backupAdsState == -1 && adListener != null) {
            adListener.onAdError();
        }
    }
}
