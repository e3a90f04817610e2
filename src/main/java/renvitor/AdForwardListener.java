/*
 * Forwards the preloaded AdMob interstitial's load, load failure and close to the manager's
 * AdsListener as onLoaded, onError and onDismissed, each keyed by the manager's ad key.
 * AdShowListener extends it and replaces only onAdLoaded.
 */
package renvitor;

import com.google.android.gms.ads.AdListener;

/**
 * Passes the preloaded AdMob interstitial's events on to the manager's listener.
 */
class AdForwardListener extends AdListener {
    /**
     * Package-visible so AdShowListener can reach the manager's ad and tracker.
     */
    final AdManager manager;

    AdForwardListener(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdLoaded() {
        if (AdManager.listenerOf(manager) != null)
            AdManager.listenerOf(manager).onLoaded(AdManager.adKeyOf(manager));
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (AdManager.listenerOf(manager) != null)
            AdManager.listenerOf(manager).onError(AdManager.adKeyOf(manager), String.valueOf(errorCode));
    }

    @Override
    public void onAdClosed() {
        if (AdManager.listenerOf(manager) != null)
            AdManager.listenerOf(manager).onDismissed(AdManager.adKeyOf(manager));
    }
}
