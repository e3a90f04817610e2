/*
 * Turns Unity Ads ready, finish and error events into onLoaded, onDismissed and onError on the
 * manager's listener; UnityAdsHandler replaces only the ready event.
 */
package renvitor;

import com.unity3d.ads.IUnityAdsListener;

/**
 * Tells the manager's listener whether the preloaded Unity ad is ready.
 */
class UnityAdsForwarder implements IUnityAdsListener {
    final AdManager manager;

    UnityAdsForwarder(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        // Set before, and regardless of, the listener call; UnityAdsHandler shows only while this
        // shared flag is still false.
        manager.loaded = true;
        if (AdManager.listenerOf(manager) != null)
            AdManager.listenerOf(manager).onLoaded(AdManager.adKeyOf(manager));
    }

    @Override
    public void onUnityAdsFinish(String placementId) {
        if (AdManager.listenerOf(manager) != null)
            AdManager.listenerOf(manager).onDismissed(AdManager.adKeyOf(manager));
    }

    @Override
    public void onUnityAdsError(String message) {
        if (AdManager.listenerOf(manager) != null)
            AdManager.listenerOf(manager).onError(AdManager.adKeyOf(manager), message);
    }
}
