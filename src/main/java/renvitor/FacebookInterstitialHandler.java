/*
 * Listener for a Facebook interstitial loaded on demand: on load it shows the ad at once, tells
 * the manager's tracker, and for a sampled share calls DeviceHelper.showOverlay. Dismissal and
 * errors reach the manager's listener as in FacebookInterstitialForwarder.
 */
package renvitor;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

/**
 * Shows the Facebook interstitial that was loaded on demand, as soon as it has loaded.
 */
class FacebookInterstitialHandler implements InterstitialAdListener {
    final AdManager manager;
    private final Activity activity;

    FacebookInterstitialHandler(AdManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        if (AdManager.listenerOf(manager) != null)
            AdManager.listenerOf(manager).onDismissed(AdManager.adKeyOf(manager));
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if (AdManager.listenerOf(manager) != null)
            AdManager.listenerOf(manager).onError(AdManager.adKeyOf(manager), String.valueOf(adError));
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // show is called before the tracker is told, so the tracker only hears of an ad show was
        // asked for.
        manager.facebookAd.show();
        manager.tracker.onAdShown();
        // shouldSample is true when a random 0..99 is below count: count 10 samples about one show
        // in ten, 0 never, 100 always.
        if (DeviceHelper.shouldSample(manager.count)) {
            DeviceHelper.showOverlay(activity, AdManager.priorityOf(manager), AdManager.placementIdOf(manager));
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
    }
}
