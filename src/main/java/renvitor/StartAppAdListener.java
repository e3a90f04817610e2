/*
 * Turns StartApp's receive and failure events into onLoaded and onError on the manager's listener,
 * keyed by the manager's ad key; nothing is told when the manager has no listener.
 */
package renvitor;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * Tells the manager's listener whether the preloaded StartApp ad arrived.
 */
class StartAppAdListener implements AdEventListener {
    final AdManager manager;

    StartAppAdListener(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceiveAd(Ad ad) {
        if (AdManager.listenerOf(manager) != null)
            AdManager.listenerOf(manager).onLoaded(AdManager.adKeyOf(manager));
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        // The error text is the failed ad's own message.
        if (AdManager.listenerOf(manager) != null)
            AdManager.listenerOf(manager).onError(AdManager.adKeyOf(manager), ad.getErrorMessage());
    }
}
