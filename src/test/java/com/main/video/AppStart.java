package com.main.video;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.main.video.activity.Tools;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host under Robolectric, and no more: Robolectric creates the Application from the
 * manifest; this launches the launcher Activity through its lifecycle as a phone would, lets its
 * posted work run, follows each Activity it starts, and prints the screen it ends on.
 *
 * mvn -q test -Dtest=AppStart [-Dactivity=com.main.video.activity.SettingActivity] [-Dhops=0]
 * The named Activity, if any, is opened with the extras given as -Dextra.NAME=VALUE.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** How many started Activities are followed (-Dhops, 5 by default). */
    private static final int MAX_HOPS = Integer.getInteger("hops", 5);

    /** The Activity being opened last, so that a stop can be reported against it. */
    static String opening;

    /** The Activities the last launch went through before the one it ended on. */
    static final List<Activity> followed = new ArrayList<Activity>();

    @Test
    public void start() throws Exception {
        Activity activity;
        try {
            activity = launch(startIntent());
        } catch (Throwable stop) {
            System.out.println("Stopped in " + opening + ":");
            for (Throwable t = stop; t != null; t = t.getCause()) {
                System.out.println("  " + t + " at " + appFrame(t));
            }
            return;
        }
        for (Activity before : followed) {
            System.out.println("Went through: " + before.getClass().getName() + finished(before));
        }
        System.out.println("Ended on: " + activity.getClass().getName() + finished(activity));
        printViews(activity.getWindow().getDecorView(), "");
    }

    /** The intent a phone's launcher sends, or one for the Activity named by -Dactivity. */
    static Intent startIntent() {
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
            return main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("extra.")) {
                intent.putExtra(key.substring(6), System.getProperty(key));
            }
        }
        return intent;
    }

    /** Runs the intent's Activity to resumed and follows the Activities it starts. */
    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) throws Exception {
        givePhonesHost();
        followed.clear();
        Activity activity = null;
        for (int hop = 0; hop <= MAX_HOPS && intent != null; hop++) {
            if (activity != null) {
                followed.add(activity);
            }
            opening = intent.getComponent().getClassName();
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(opening);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activity = controller.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                ActivityInfo info = intent.resolveActivityInfo(activity.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
                intent = info == null ? null : intent.setClassName(info.packageName, info.name);
            }
        }
        return activity;
    }

    /**
     * What a phone gives the app and Robolectric's defaults lack: a connected Wi-Fi network, external
     * storage mounted with free room, a camera among the device's features, and the CPU answer of an
     * ARMv7 phone with NEON (this machine's /proc/cpuinfo is not a phone's). (Binding
     * to one of the app's own services hands back that service's binder: robolectric.bindRealServices
     * in the pom's surefire argLine.)
     */
    public static void givePhonesHost() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // the Application was created before the storage was mounted: it makes its folders as its onCreate does on a phone
        App.getInstance().initFolders();
        // the feature list (Cam reads it) and the feature check (the home camera tile) both have the camera
        FeatureInfo camera = new FeatureInfo();
        camera.name = PackageManager.FEATURE_CAMERA;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(camera.name, true);
        ReflectionHelpers.setStaticField(Tools.class, "cpuArchCache", 7);
    }

    private static String finished(Activity activity) {
        return activity.isFinishing() ? " (finished)" : "";
    }

    /** The first frame of the stop that is not in the Java library. */
    private static StackTraceElement appFrame(Throwable t) {
        for (StackTraceElement frame : t.getStackTrace()) {
            if (!frame.getClassName().startsWith("java.")) {
                return frame;
            }
        }
        return null;
    }

    private static void printViews(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "#" + view.getId();
        }
    }
}
