/*
 * Sends two font-change broadcasts that differ only in the package name fed into the signature
 * digest. Each time it checks whether the app's font map object was replaced. A digest over
 * another package must leave the very same map. One over this package must make the app build a
 * new map.
 */
package com.xx.f.receiver;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.main.video.App;
import com.xx.common.util.CodecUtils;
import com.xx.fontsdk.security.PermissionManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChangeFontBroadcastReceiverTest {

    /** A signed font-change broadcast runs the installer that fontsdk.config names; a forged one does not. */
    @Test
    public void aSignedFontChangeMakesTheAppReadItsFontListsAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // Signs the text that is also sent as the right extra; the result goes into the json key
        // and into both digests.
        String sign = new PermissionManager(app.getPackageName()).sign("check");
        Map<String, String> before = App.getFontMap();

        app.sendBroadcast(fontChange(app, CodecUtils.digest("appkey" + "another.package" + sign), sign));
        // Broadcasts are delivered on the main looper, which must be idled before the map is
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame compares identity, so any reload, even one with identical content, would fail
        // here.
        assertSame(before, App.getFontMap());

        app.sendBroadcast(fontChange(app, CodecUtils.digest("appkey" + app.getPackageName() + sign), sign));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, App.getFontMap());
    }

    /**
     * Puts the digest, the app key, the signed text and a json payload holding the signed key into
     * one intent aimed at this package.
     */
    private static Intent fontChange(Application app, String signature, String fontKey) {
        return new Intent("com.xinmei365.fontsdk.change").setPackage(app.getPackageName())
                .putExtra("", signature).putExtra("appkey", "appkey").putExtra("right", "check")
                .putExtra("json", "{\"key\":\"" + fontKey + "\"}");
    }
}
