package renvitor;

/**
 * Shows the AdMob interstitial that was requested on demand, as soon as it has loaded.
 */
class AdShowListener extends AdForwardListener {

    AdShowListener(AdManager manager) {
        super(manager);
    }

    @Override
    public void onAdLoaded() {
        manager.admobAd.show();
        manager.tracker.onAdShown();
    }
}
