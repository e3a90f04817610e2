package renvitor;

import android.app.Activity;

/**
 * Shows the Unity ad that was requested on demand, once it is ready.
 */
class UnityAdsHandler extends UnityAdsForwarder {
    private final Activity activity;

    UnityAdsHandler(AdManager manager, Activity activity) {
        super(manager);
        this.activity = activity;
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        if (!manager.loaded) {
            manager.loaded = true;
            AdManager.showUnityOn(manager, placementId, activity);
        }
    }
}
