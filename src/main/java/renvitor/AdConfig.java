package renvitor;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Facade of the ad code. Screens ask for the ad of a key ("on_create", "on_share_activity", ...).
 * The ads come from the remote config that InstallTracker fetches: each JSON object in it is read
 * by an AdManager and filed under that manager's ad key. A key asked for before the config has
 * come waits for it.
 */
public class AdConfig {

    /** The app id StarApp starts the tracker with. */
    private static final int APP_ID = 1;

    /** True while an ad that was asked for waits for the config. */
    static boolean pendingAdLoaded = false;

    private static AdsListener adListener;
    private static final HashMap<String, AdSlot> slots = new HashMap<String, AdSlot>();
    private static boolean configRequested = false;
    private static boolean configLoaded = false;
    private static String pendingKey;
    private static WeakReference<Activity> pendingActivity;

    public static AdsListener getAdListener() {
        return adListener;
    }

    /**
     * Shows the ad filed under the key. Before the config has come, the key waits for it (only the
     * last one asked for) and the config is asked for once.
     */
    public static void loadAndShowAds(String key, Activity activity) {
        AdSlot slot = slots.get(key);
        if (slot != null) {
            pendingAdLoaded = false;
            AdManager ad = slot.getAd();
            ad.showAds(activity, slot.getUnitId(), ad.getPlacementId());
            return;
        }
        if (configLoaded) {
            return;
        }
        pendingKey = key;
        pendingActivity = new WeakReference<Activity>(activity);
        pendingAdLoaded = true;
        if (!configRequested) {
            configRequested = true;
            InstallTracker.startWithCallback(activity, APP_ID, new ConfigReceiver(activity));
        }
    }

    /** Files an AdManager for each JSON object in the config, then shows the waiting key. */
    static void onConfig(String config, Activity activity) {
        try {
            if (JsonUtils.isJsonArray(config)) {
                addSlots(new JSONArray(config), activity);
            } else if (JsonUtils.isJsonObject(config)) {
                JSONObject root = new JSONObject(config);
                Iterator<String> keys = root.keys();
                while (keys.hasNext()) {
                    Object value = root.opt(keys.next());
                    if (value instanceof JSONArray) {
                        addSlots((JSONArray) value, activity);
                    } else if (value instanceof JSONObject) {
                        addSlot((JSONObject) value, activity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        configLoaded = true;
        Activity waiting = pendingActivity == null ? null : pendingActivity.get();
        String key = pendingKey;
        pendingKey = null;
        pendingActivity = null;
        if (key != null && waiting != null && !waiting.isFinishing()) {
            loadAndShowAds(key, waiting);
        }
        pendingAdLoaded = false;
    }

    /** The config could not be had: nothing waits any more, and the next ask tries again. */
    static void onConfigError() {
        configRequested = false;
        pendingKey = null;
        pendingActivity = null;
        pendingAdLoaded = false;
    }

    private static void addSlots(JSONArray array, Activity activity) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                addSlot(object, activity);
            }
        }
    }

    private static void addSlot(JSONObject object, Activity activity) {
        AdManager ad = new AdManager(object, activity, new AdsListenerForwarder(activity));
        if (!TextUtils.isEmpty(ad.getAdKey())) {
            slots.put(ad.getAdKey(), new AdSlot(ad, ad.getAdUnitId()));
        }
    }

    private static class ConfigReceiver implements ConfigCallback {
        private final Activity activity;

        ConfigReceiver(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onConfig(String response) {
            AdConfig.onConfig(response, activity);
        }

        @Override
        public void onError(String errorCode) {
            AdConfig.onConfigError();
        }
    }
}
