package renvitor;

import android.app.Activity;

/**
 * Shows the ad of one network, named by the ad type (facebook, startapp, unity or admob), on the
 * thread it is run on.
 */
class AdDispatchTask implements Runnable {
    private final AdManager manager;
    private final String adType;
    private final String foreignKey;
    private final Activity activity;

    AdDispatchTask(AdManager manager, String adType, String foreignKey, Activity activity) {
        this.manager = manager;
        this.adType = adType;
        this.foreignKey = foreignKey;
        this.activity = activity;
    }

    @Override
    public void run() {
        if ("facebook".equalsIgnoreCase(adType)) {
            AdManager.showFacebookOn(manager, foreignKey, activity);
        } else if ("startapp".equalsIgnoreCase(adType)) {
            AdManager.showStartAppOn(manager, foreignKey, activity);
        } else if ("unity".equalsIgnoreCase(adType)) {
            AdManager.showUnityOn(manager, foreignKey, activity);
        } else if ("admob".equalsIgnoreCase(adType)) {
            AdManager.showAdmobOn(manager, foreignKey, activity);
        }
    }
}
