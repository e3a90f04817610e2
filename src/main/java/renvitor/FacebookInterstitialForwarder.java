/*
 * Maps Facebook interstitial callbacks onto the manager's AdsListener: load becomes onLoaded,
 * dismissal onDismissed, and an error onError with the AdError turned into text; display and click
 * do nothing. Each forward is skipped when the manager has no listener.
 */
package renvitor;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

/**
 * Passes the loaded Facebook interstitial's events on to the manager's listener.
 */
class FacebookInterstitialForwarder implements InterstitialAdListener {
    final AdManager manager;

    FacebookInterstitialForwarder(AdManager manager) {
        this.manager = manager;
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
        // String.valueOf gives the AdError's toString, or "null" when it is absent.
        if (AdManager.listenerOf(manager) != null)
            AdManager.listenerOf(manager).onError(AdManager.adKeyOf(manager), String.valueOf(adError));
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (AdManager.listenerOf(manager) != null)
            AdManager.listenerOf(manager).onLoaded(AdManager.adKeyOf(manager));
    }

    @Override
    public void onAdClicked(Ad ad) {
    }
}
