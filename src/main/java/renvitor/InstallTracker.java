/*
 * Starts install and launch tracking for the host app through static state. start stores the app
 * ID and the country token, then checkRemote issues four one-time Firebase reads: package config,
 * the device's install record, a per-country record and a per-package record. Each snapshot goes
 * to its own listener. The install listener sets state and then calls recordLaunch, which reads
 * today's launch node for LaunchCountListener. The listeners read appId, token, state and callback
 * back through the getters here, so start must run first.
 */
package renvitor;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.firebase.client.Firebase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class InstallTracker {

    private static String appId;
    /**
     * token is used as a path segment in checkRemote, so it must hold the country code set in
     * start before those refs are built.
     */
    private static String token = "";
    /**
     * state is 1 for an install counted in this run and 0 otherwise; InstallRecordListener writes
     * it and LaunchCountListener reads it.
     */
    private static int state = 0;
    /**
     * callback stays null unless startWithCallback is used; ConfigListener checks for null before
     * each call.
     */
    private static ConfigCallback callback = null;
    private static final String[] stringTable;

    static {
        // Decodes the obfuscated string table
        String key = "";
        String[] table = new String[3];
        int count = 0;
        int start = 0;
        // The first chunk has this fixed length; each later chunk is prefixed by one char that
        // gives its own length.
        int chunkLength = '\n';
        if (key.isEmpty()) {
            java.util.Arrays.fill(table, "");
        } else while (true) {
            char[] chars = key.substring(start, start + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0: mask = 78; break;
                    case 1: mask = 111; break;
                    case 2: mask = 53; break;
                    case 3: mask = 61; break;
                    case 4: mask = 74; break;
                    case 5: mask = 100; break;
                    default: mask = 105; break;
                }
                // Each char is XORed with a key byte that cycles every seven positions within its
                // chunk.
                chars[i] = (char) (mask ^ chars[i]);
            }
            table[count++] = new String(chars).intern();
            start += chunkLength;
            if (start >= key.length()) {
                break;
            }
            chunkLength = key.charAt(start);
            start++;
        }
        stringTable = table;
    }

    /**
     * If the package lookup fails, this returns 1 instead of throwing, so the install record
     * always gets some version code.
     */
    public static int getVersionCode(Context context, String config) {
        try {
            return context.getPackageManager().getPackageInfo(config, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * The callback is stored before start runs, so it is already in place when ConfigListener's
     * read completes.
     */
    public static void startWithCallback(Activity activity, int appId, ConfigCallback configCallback) {
        InstallTracker.callback = configCallback;
        start(activity, appId);
    }

    /**
     * The date is formatted in a fixed time zone rather than the device's own, so all devices roll
     * over to the same daily key together.
     */
    public static String getDateKey() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(stringTable[2]);
        dateFormat.setTimeZone(TimeZone.getTimeZone(stringTable[1]));
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    private static void recordDailyLaunch(Firebase rootRef, Context context, String androidId) {
        String dateKey = getDateKey();
        // The launch node is keyed by date plus package name, so each package gets one node per
        // day.
        Firebase launchesRef = rootRef.child(ConfigStrings.dailyLaunchesNode).child(dateKey + "" + context.getPackageName().replace("", ""));
        launchesRef.addListenerForSingleValueEvent(new LaunchCountListener(context, dateKey, launchesRef, androidId));
    }

    private static void checkRemote(Activity activity) {
        String androidId = getAndroidId(activity);
        // The device key joins the package name and Android ID, so the same device is tracked
        // separately per app.
        String deviceKey = activity.getPackageName().replace("", "") + "" + androidId;
        int versionCode = getVersionCode(activity, activity.getPackageName());
        // Seconds since the epoch, cast to int to match InstallRecordListener's field.
        int currentTimestamp = (int) (System.currentTimeMillis() / 1000L);
        // Firebase needs its Android context set before any Firebase ref is created.
        Firebase.setAndroidContext(activity);
        Firebase rootRef = new Firebase(ConfigStrings.firebaseUrl);
        rootRef.child(AdStrings.getString(AdStrings.CONFIG_NODE)).child(activity.getPackageName().replace("", ""))
                .addListenerForSingleValueEvent(new ConfigListener(activity));
        // The ref is passed to its listener too, so the listener can write back to the same node
        // it read.
        Firebase deviceRef = rootRef.child(ConfigStrings.dataNode).child(ConfigStrings.devicesKey).child(deviceKey);
        deviceRef.addListenerForSingleValueEvent(
                new InstallRecordListener(androidId, versionCode, currentTimestamp, activity,
                        deviceRef, rootRef, deviceKey));
        Firebase countryRef = rootRef.child(ConfigStrings.dataNode).child(ConfigStrings.countryKey).child(token)
                .child(deviceKey);
        countryRef.addListenerForSingleValueEvent(
                new NewUserListener(androidId, activity, countryRef));
        Firebase packageRef = rootRef.child(ConfigStrings.dataNode).child(ConfigStrings.packagesNode)
                .child(activity.getPackageName().replace("", "")).child(token)
                .child(deviceKey);
        packageRef.addListenerForSingleValueEvent(
                new DeviceRecordListener(androidId, packageRef));
    }

    /**
     * With mode 0, a null ID or a lookup failure gives an empty string instead of null. Any other
     * mode returns the raw lookup result.
     */
    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), stringTable[0]);
            if (AdManager.mode != 0 || androidId != null) {
                return androidId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * appId and token must be assigned before checkRemote, because the paths and listeners built
     * there read them.
     */
    public static void start(Activity activity, int appId) {
        InstallTracker.appId = String.valueOf(appId);
        token = DeviceHelper.getCountryCode(activity);
        checkRemote(activity);
    }

    /**
     * @return the appId
     */
    static String getAppId() {
        return appId;
    }

    /**
     * @return the token
     */
    static String getToken() {
        return token;
    }

    /**
     * @return the state
     */
    static int getState() {
        return state;
    }

    /**
     * @param state the state to set
     */
    static void setState(int state) {
        InstallTracker.state = state;
    }

    /**
     * @return the callback
     */
    static ConfigCallback getCallback() {
        return callback;
    }

    /**
     * The third argument is stored as the key of the installed device; InstallRecordListener
     * passes the device key here.
     */
    static void recordLaunch(Firebase rootRef, Context context, String androidId) {
        recordDailyLaunch(rootRef, context, androidId);
    }

}
