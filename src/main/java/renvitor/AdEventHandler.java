/*
 * StartApp load callback used by AdManager.showStartApp. On success it reports onLoaded and then
 * immediately shows the ad with the supplied display listener, so a later dismissal is reported as
 * well. On failure it reports onError with the SDK's error message.
 */
package renvitor;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

class AdEventHandler implements AdEventListener {
    final AdManager manager;
    private final AdDisplayListener displayListener;

    AdEventHandler(AdManager ad, AdDisplayListener displayListener) {
        this.manager = ad;
        this.displayListener = displayListener;
    }

    @Override
    public void onReceiveAd(Ad ad) {
        if (AdManager.listenerOf(manager) != null)
            AdManager.listenerOf(manager).onLoaded(AdManager.adKeyOf(manager));
        // The ad is shown even when no listener is set, because the null check guards only the
        // notification.
        manager.startAppAd.showAd(displayListener);
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        if (AdManager.listenerOf(manager) != null)
            AdManager.listenerOf(manager).onError(AdManager.adKeyOf(manager), ad.getErrorMessage());
    }
}
