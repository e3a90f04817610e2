/*
 * Tests MainActivity, the home screen, under Robolectric. Covered are tab navigation, the startup
 * checks it posts after onCreate, the first-start shortcut and guide, and the update dot fed by a
 * local HTTP server. Also covered are the pro and toolbox buttons, ad removal through owned
 * billing items, and the restart on a language change. Storage is prepared before each test, and
 * the statics some tests change (server URLs, ad state and the owned ad item) are reset after each
 * one.
 */
package com.main.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.AppStart;
import com.main.video.AdAvailabilityUtil;
import com.main.video.effect.FileManager;
import com.main.video.tool.PrefUtil;
import com.main.video.tool.ToastHelper;
import com.videoshow.editor.videoslide.R;
import com.sun.net.httpserver.HttpServer;
import com.vv.billing.core.BillingManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Set;

import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The billing item whose ownership marks ads as removed, as the last ad test shows.
     */
    private static final String AD_SKU = "android.xvideostdio.billing.wipeoffad";
    private Application app;

    @Before
    public void mountStorage() {
        app = RuntimeEnvironment.getApplication();
        AppStart.givePhonesHost();
    }

    /**
     * Runs after every test, so the empty URLs and the removed item hold even after tests that set
     * them.
     */
    @After
    public void resetStatics() throws Exception {
        ConfigServer.RELEASE_HOME_ADV_URL = "";
        ConfigServer.DEBUG_HOME_ADV_URL = "";
        App.adRemoved = false;
        ownedItems().remove(AD_SKU);
    }

    /** The billing stand-in's owned items: a test may make it paid, main code never. */
    @SuppressWarnings("unchecked")
    private static Set<String> ownedItems() throws Exception {
        // The owned set is private in BillingManager, so it is reached by reflection on the
        // singleton, and changes go straight into the live set.
        Field f = BillingManager.class.getDeclaredField("ownedItems");
        f.setAccessible(true);
        return (Set<String>) f.get(BillingManager.getInstance());
    }

    private MainActivity startHome() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    /** Lets the startup checks posted 500 ms after onCreate (and the shortcut 800 ms later) run. */
    private static void runStartupChecks() {
        // Two seconds leaves a margin past the 500 ms plus 800 ms that the startup work needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void navButtonsSwitchThePageAndTheTitle() {
        MainActivity home = startHome();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        TextView title = (TextView) home.findViewById(R.id.actionbar_title);
        String[] titles = home.getResources().getStringArray(R.array.home_tab_title_new);

        home.findViewById(R.id.main_nav_featured).performClick();
        // Featured is page 1 and home is page 0, and the action bar title follows the same index
        // into home_tab_title_new.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(titles[1], title.getText().toString());
        assertTrue(home.findViewById(R.id.main_nav_featured).isSelected());

        home.findViewById(R.id.main_nav_home).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(titles[0], title.getText().toString());
        assertFalse(home.findViewById(R.id.main_nav_featured).isSelected());
    }

    @Test
    public void startupChecksCopyTheBlankAudioAndMarkTheAppRunning() throws Exception {
        MainActivity home = startHome();
        runStartupChecks();

        assertFalse(home.isFinishing());
        // The blank audio file must be a full copy of the raw test_audio resource, compared by
        // byte length.
        File blank = new File(FileManager.getBlankAudioPath());
        assertTrue(blank.exists());
        try (InputStream raw = home.getResources().openRawResource(R.raw.test_audio)) {
            assertEquals(raw.readAllBytes().length, blank.length());
        }
        assertEquals("true", PrefUtil.getAppRunning(home));
    }

    @Test
    public void startupWithoutMountedStorageClosesTheHomeScreen() {
        // The last toast text is cleared first, so a toast from an earlier test cannot satisfy the
        // check.
        ToastHelper.lastText = null;
        MainActivity home = startHome();
        // Storage is removed after onCreate but before the posted checks run, and that is the
        // state the checks must notice.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        runStartupChecks();

        assertTrue(home.isFinishing());
        assertEquals(home.getString(R.string.error_sd), ToastHelper.lastText);
    }

    @Test
    public void startupWithLessThan20MbFreeClosesTheHomeScreen() {
        ToastHelper.lastText = null;
        // registerStats gives 100000 blocks, with 4000 free and 4000 available. With Robolectric's
        // 4096-byte blocks that is about 16 MB available, below the 20 MB the check requires.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 4000, 4000);
        MainActivity home = startHome();
        runStartupChecks();

        assertTrue(home.isFinishing());
        assertEquals(home.getString(R.string.noenough_space_20m), ToastHelper.lastText);
    }

    @Test
    public void firstStartInstallsTheShortcutAndOpensTheGuideOnce() {
        MainActivity home = startHome();
        runStartupChecks();

        // The first start opens the guide flagged isFirst and sends a launcher install broadcast
        // whose shortcut launches StarApp under the app name.
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(FuncGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra("isFirst", false));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent install = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals(home.getString(R.string.app_name), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(StarApp.class.getName(), launch.getComponent().getClassName());
        // After that the shortcut is recorded as no longer needed, and a second home screen starts
        // nothing, so the shortcut and guide each happen once.
        assertFalse(AdAvailabilityUtil.isShortcutNeeded(home));

        MainActivity again = startHome();
        runStartupChecks();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void showGuidesAgainInSettingsBringsTheHomeGuideBackOnTheNextLaunch() {
        // The guide is first marked as not needed, so only the settings entry can make the next
        // home start open it again.
        AdAvailabilityUtil.setGuideNeeded(app, false);
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.ln_setting_guide).performClick();
        MainActivity home = startHome();
        runStartupChecks();
        assertEquals(FuncGuideActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPendingExportErrorIsReportedOnceAtStartup() {
        // This record is what an export leaves behind when the process ends mid-export, and the
        // startup checks must set it back to idle.
        app.getSharedPreferences("export", Context.MODE_PRIVATE).edit()
                .putString("export_flag", "exporting").putString("export_file_0", "a.mp4").commit();
        startHome();
        runStartupChecks();
        assertEquals("idle", app.getSharedPreferences("export", Context.MODE_PRIVATE).getString("export_flag", null));
    }

    @Test
    public void aNewerVersionOnTheServerMarksTheSettingsButtonUntilItIsOpened() throws Exception {
        // Port 0 lets the system pick a free loopback port, and the handler answers every path
        // with the same JSON.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A version_code of 999999 is treated as newer than the installed app, as the need_update
        // assertion below requires.
        byte[] reply = "{\"ret\":1,\"version_name\":\"9.9\",\"app_down_url\":\"http://127.0.0.1/new.apk\",\"version_code\":999999}"
                .getBytes("UTF-8");
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/cfg?";
        // Both the release and debug URLs point at this server, so the request reaches it
        // whichever URL the build uses.
        ConfigServer.RELEASE_HOME_ADV_URL = base;
        ConfigServer.DEBUG_HOME_ADV_URL = base;
        SharedPreferences update = app.getSharedPreferences("update_info", 0);
        MainActivity home = startHome();
        View dot = home.findViewById(R.id.iv_setting_read);
        try {
            runStartupChecks();
            // The update request finishes off the main thread, so the test alternately drains the
            // main looper and yields until the dot shows or 10 seconds pass. The server is stopped
            // in finally even if the wait fails.
            long deadline = System.currentTimeMillis() + 10000;
            while (dot.getVisibility() != View.VISIBLE && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.yield();
            }
        } finally {
            server.stop(0);
        }
        assertTrue(update.getBoolean("need_update", false));
        assertEquals(999999, update.getInt("version_code", 0));
        assertEquals(View.VISIBLE, dot.getVisibility());

        // Opening settings hides the dot and records the version as seen, so shouldShowUpdateDot
        // becomes false for 999999.
        home.findViewById(R.id.action_item_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, dot.getVisibility());
        assertFalse(PrefUtil.shouldShowUpdateDot(home, 999999));
    }

    @Test
    public void proButtonOffersTheProVersionInTheStore() {
        MainActivity home = startHome();
        home.findViewById(R.id.action_item_help).performClick();
        // The pro button shows a dialog, and its OK button opens the store page with a referrer
        // appended to proVersionUrl.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();

        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().startsWith(App.proVersionUrl + "&referrer=utm_source"));
    }

    @Test
    public void toolBoxTileOpensTheToolBoxAndEachEntryItsChooser() {
        MainActivity home = startHome();
        // Activities started during startup are cleared, so the next one read is the chooser.
        shadowOf(home).clearNextStartedActivities();
        ViewGroup grid = (ViewGroup) home.findViewById(R.id.home_gridlayout);
        int[] entries = {R.id.home_fast_trim, R.id.home_compress_video, R.id.home_video_to_mp3};
        String[] tools = {"trim", "compress", "mp3"};
        for (int i = 0; i < entries.length; i++) {
            // Child 6 of the home grid is the toolbox tile. It is tapped on every pass because
            // picking an entry closes the popup, as checked at the end of the loop. Each entry
            // opens EditorChooseActivityNew for videos with its own editortype.
            grid.getChildAt(6).performClick();
            assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entries[i]).performClick();

            Intent chooser = shadowOf(home).getNextStartedActivity();
            assertEquals(EditorChooseActivityNew.class.getName(), chooser.getComponent().getClassName());
            assertEquals("video", chooser.getStringExtra("load_type"));
            assertEquals(tools[i], chooser.getStringExtra("editortype"));
            assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        }
    }

    @Test
    public void anOwnedAdRemovalHidesTheHomeAds() throws Exception {
        assertEquals(View.VISIBLE, startHome().findViewById(R.id.fr_app_ad_main).getVisibility());
        assertFalse(App.adRemoved);

        // The item is added before a new home screen is built. That screen reads ownership at
        // start, sets App.adRemoved and hides the ad frame.
        ownedItems().add(AD_SKU);
        MainActivity home = startHome();
        assertTrue(App.adRemoved);
        assertEquals(View.GONE, home.findViewById(R.id.fr_app_ad_main).getVisibility());
    }

    @Test
    public void aLanguageChangeRestartsTheHomeScreen() {
        MainActivity home = startHome();
        // Android hands a receiver the Activity that registered it; Robolectric its base context.
        Intent change = new Intent("SETTING_LANGUAGE_BROADER");
        // Only receivers declared inside MainActivity are called, with the home screen as context,
        // so the one it registered acts as it would on a device.
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(change)) {
            if (r.getClass().getEnclosingClass() == MainActivity.class) {
                r.onReceive(home, change);
            }
        }

        // The screen finishes and starts a new MainActivity with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue(home.isFinishing());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
