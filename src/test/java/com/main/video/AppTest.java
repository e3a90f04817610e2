/*
 * Checks the Application's static state under Robolectric: the ad and pro flags as read when the
 * home Activity is set up, the work folders made once storage is mounted, the output folder when
 * the second storage is chosen, built-in music read from the preload folder, and the locale set by
 * the language index. The tests change statics on App, on the billing singleton and on Locale, so
 * the @After method puts them back after each test and no test depends on the ones run before it.
 */
package com.main.video;

import android.os.Environment;

import com.main.video.activity.MainActivity;
import com.main.video.effect.FileManager;
import com.main.video.tool.LanguageHelper;
import com.main.video.tool.PrefUtil;
import com.vv.billing.core.BillingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Application: paid state, storage and work folders, built-in music, locale. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The item id whose ownership the paid-state test adds; owning it is expected to turn ads off
     * while leaving pro off.
     */
    private static final String AD_FREE = "android.xvideostdio.billing.wipeoffad";
    /**
     * Read when the test instance is built, before any test changes the default, so resetStatics
     * can restore it.
     */
    private final Locale systemLocale = Locale.getDefault();

    @SuppressWarnings("unchecked")
    private static Set<String> ownedItems() throws Exception {
        // Reaches the billing singleton's private owned-items set by reflection; the tests add to
        // and clear that same set, so the app sees the change without any purchase flow.
        Field f = BillingManager.class.getDeclaredField("ownedItems");
        f.setAccessible(true);
        return (Set<String>) f.get(BillingManager.getInstance());
    }

    @After
    public void resetStatics() throws Exception {
        ownedItems().clear();
        // The flags are reset by hand as well as the set, since clearing the set alone leaves the
        // values last derived from it.
        App.adRemoved = false;
        App.isPurchased = false;
        Locale.setDefault(systemLocale);
        App.localeName = "";
    }

    @Test
    public void appStaysUnpaidAndAdRemovalGrantsNoPro() throws Exception {
        // With nothing owned, setting up the home Activity leaves ads on and pro off.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(App.isAdEnabled());
        assertFalse(App.isProUser());

        ownedItems().add(AD_FREE);
        // A second home Activity is built after the item is added, so the flags are derived again
        // from the new set.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(App.isAdEnabled());
        assertFalse(App.isProUser());
    }

    @Test
    public void startMakesTheWorkFolders() {
        // Robolectric leaves external storage unmounted, so it is mounted first and initFolders is
        // called again, as AppStart.givePhonesHost does.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App.getInstance().initFolders();
        assertTrue(new File(FileManager.getVideoshowDir()).isDirectory());
        assertTrue(new File(App.getWorkDir()).isDirectory());
        assertTrue(new File(App.getTempDir()).isDirectory());
        assertTrue(new File(FileManager.getPreloadMusicDir()).isDirectory());
    }

    @Test
    public void sdCardChoiceWithoutACardKeepsThePhoneStorage() {
        // Index 1 chooses the second storage; with no card present, refreshStorage is expected to
        // keep the output folder under phone storage.
        PrefUtil.setOutputPathIndex(RuntimeEnvironment.getApplication(), 1);
        App.getInstance().refreshStorage();
        assertFalse(App.isSecondStorageSelected());
        assertTrue(App.getOutputDir().startsWith(FileManager.getStorageRoot()));
    }

    @Test
    public void builtInMusicIsReadFromThePreloadFolder() throws Exception {
        new File(FileManager.getPreloadMusicDir()).mkdirs();
        // An empty file is enough: the map is keyed by file name and musicName is that name
        // without its extension, "new_york_love.aac" giving "new_york_love".
        new FileOutputStream(new File(FileManager.getPreloadMusicDir(), "new_york_love.aac")).close();
        App.getInstance().initData(true, false);
        Map<String, String> song = App.getMusicMap().get("new_york_love.aac");
        assertEquals("new_york_love", song.get("musicName"));
        assertEquals("new_york_love.aac", song.get("fileName"));
    }

    @Test
    public void languageSettingSwitchesTheAppLocale() {
        // Under a Chinese default, index 0 keeps the Qzone flag on; index 1 turns it off and sets
        // the resources' language to "en".
        Locale.setDefault(Locale.CHINA);
        LanguageHelper.setLanguageIndex(RuntimeEnvironment.getApplication(), 0);
        assertTrue(App.isQzoneEnabled());
        LanguageHelper.setLanguageIndex(RuntimeEnvironment.getApplication(), 1);
        assertFalse(App.isQzoneEnabled());
        assertEquals("en", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
    }
}
