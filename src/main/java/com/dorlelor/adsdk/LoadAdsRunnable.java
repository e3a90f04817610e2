/*
 * Logs a load attempt and then asks the loader to load ps ads, so that load can be posted or
 * scheduled as a Runnable.
 */
package com.dorlelor.adsdk;

import com.dorlelor.adsdk.util.AdLogger;

/**
 * Starts loading ps ads
 */
final class LoadAdsRunnable implements Runnable {

    private AdLoader loader;

    LoadAdsRunnable(AdLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        AdLogger.log(AdLoader.TAG, AdLoader.TAG + "  try to load ps ads");
        loader.loadPingStartAds();
    }
}
