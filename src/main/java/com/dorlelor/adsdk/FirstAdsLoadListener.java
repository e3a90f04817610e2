/*
 * Records the outcome of the primary native ads request on the loader as a state, -1 on error and
 * 1 on success. Each result is followed by the loader's check of whether loading has finished,
 * which also weighs the backup request's state.
 */
package com.dorlelor.adsdk;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;

/**
 * Records the result of the primary native ads request
 */
final class FirstAdsLoadListener implements NativeAdsManager.Listener {

    private AdLoader loader;

    FirstAdsLoadListener(AdLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onAdError(AdError arg0) {
        loader.primaryAdsState = -1;
        loader.checkAdsLoaded();
    }

    @Override
    public final void onAdsLoaded() {
        loader.primaryAdsState = 1;
        loader.checkAdsLoaded();
    }
}
