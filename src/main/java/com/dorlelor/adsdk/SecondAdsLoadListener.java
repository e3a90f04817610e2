package com.dorlelor.adsdk;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;

/**
 * Records the result of the backup native ads request while the primary one has not loaded
 */
final class SecondAdsLoadListener implements NativeAdsManager.Listener {

    private AdLoader loader;

    SecondAdsLoadListener(AdLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onAdError(AdError arg0) {
        if (loader.primaryAdsState != 1) {
            loader.backupAdsState = -1;
            loader.checkAdsLoaded();
        }
    }

    @Override
    public final void onAdsLoaded() {
        if (loader.primaryAdsState != 1) {
            loader.backupAdsState = 1;
            loader.checkAdsLoaded();
        }
    }
}
