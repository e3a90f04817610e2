package renvitor;

import android.app.Activity;

/**
 * Loads the ad of the network the manager's placement names (facebook, startapp, unity or admob),
 * on the thread it is run on.
 */
class AdLoadTask implements Runnable {
    private final AdManager manager;
    private final Activity activity;

    AdLoadTask(AdManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void run() {
        String network = AdManager.placementIdOf(manager);
        if ("facebook".equalsIgnoreCase(network)) {
            manager.loadFacebook(activity);
        } else if ("startapp".equalsIgnoreCase(network)) {
            AdManager.initStartAppOn(manager, activity);
        } else if ("unity".equalsIgnoreCase(network)) {
            AdManager.loadUnityOn(manager, activity);
        } else if ("admob".equalsIgnoreCase(network)) {
            AdManager.prepareAdmobOn(manager, activity);
        }
    }
}
