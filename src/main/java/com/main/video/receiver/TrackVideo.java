/*
 * Broadcast receiver that acts only in the lite edition. It reads the referrer extra and passes
 * every non-null value to c.a. When the referrer starts with the lite source prefix, it also calls
 * c.a with a second key and calls unlockProTime(0) on the App.
 */
package com.main.video.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.main.video.App;
import com.main.video.tool.LogUtil;
import com.umeng.a.c;

public class TrackVideo extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.debug("GAV3", "[dev]com.android.vending.INSTALL_REFERRER");
        if (App.isLiteEdition()) {
            String referrer = intent.getStringExtra("referrer");
            // A broadcast without the referrer extra does nothing further.
            if (referrer != null) {
                c.a(context, "LITE_UNLOCK_PRO_TIME_INSTALL_REFERRER_BEFOR", referrer);
                // Accepts both the plain and the percent-encoded form of the same prefix.
                if (referrer.startsWith("utm_source=lite&") || referrer.startsWith("utm_source%3Dlite%26")) {
                    c.a(context, "LITE_UNLOCK_PRO_TIME_INSTALL_REFERRER");
                    ((App) context.getApplicationContext()).unlockProTime(0);
                }
            }
        }
    }
}
