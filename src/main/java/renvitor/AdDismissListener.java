/*
 * StartApp display callback that acts only when the ad is hidden. It then reports onDismissed with
 * the manager's ad key, if the manager has a listener. Click, display and not-displayed events are
 * ignored.
 */
package renvitor;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

class AdDismissListener implements AdDisplayListener {
    final AdManager manager;

    AdDismissListener(AdManager ad) {
        this.manager = ad;
    }

    @Override
    public void adHidden(Ad ad) {
        // The listener is read when the event arrives, so one set later through setListener still
        // receives it.
        if(AdManager.listenerOf(manager) != null)
            AdManager.listenerOf(manager).onDismissed(AdManager.adKeyOf(manager));
    }

    @Override
    public void adClicked(Ad ad) {
    }

    @Override
    public void adDisplayed(Ad ad) {
    }

    @Override
    public void adNotDisplayed(Ad ad) {
    }

}
