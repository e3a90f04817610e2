/*
 * Builds the help screen under a chosen app locale, lets the main looper run, and reads the URL
 * its web view last loaded. The locale is a static field that each test sets before building the
 * screen and that the @After hook clears.
 */
package com.main.video.activity;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.main.video.App;
import com.videoshow.editor.videoslide.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The help screen shows the bundled help page of the app's language. */
@RunWith(RobolectricTestRunner.class)
public class SetAddTest {

    @After
    public void resetLocale() {
        // App.localeName is static, so a value left here would carry into later tests in the same
        // process.
        App.localeName = "";
    }

    private static String shownPage() {
        Activity help = Robolectric.buildActivity(SetAdd.class).setup().get();
        // Running the queued main-looper tasks first lets any load the screen posted reach the
        // WebView before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void showsTheEnglishHelpPage() {
        // A British English locale is still expected to get the en-US page, so the page name is
        // not simply the locale string.
        App.localeName = "en-GB";
        assertEquals("file:///android_asset/help/setting_help_en-US.html", shownPage());
    }

    @Test
    public void showsTheChineseHelpPageInSimplifiedChinese() {
        App.localeName = "zh-CN";
        assertEquals("file:///android_asset/help/setting_help_zh-CN.html", shownPage());
    }
}
