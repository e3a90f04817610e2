/*
 * Receives broadcasts and initialises the SDK through SdkInitializer.init() before any action
 * check.
 */
package com.xx.f.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xx.fontsdk.SdkContext;
import com.xx.fontsdk.SdkInitializer;
import com.xx.fontsdk.callback.FontPackChangeCallback;

public class FontPackChangeFontBroadcasrReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SdkInitializer.init();
        FontPackChangeCallback securityPerformance = null;
        if (securityPerformance != null) {
            // The expected action is CHANGE_FONT_ plus the app key from the SdkContext singleton,
            // so each app matches only its own broadcasts.
            String action = "CHANGE_FONT_" + SdkContext.getInstance().getAppKey();
            if (action.equals(intent.getAction())) {
                // A missing extra becomes an empty string rather than null.
                String changedFontPackPath = intent.hasExtra("CHANGE_FONT_FILE") ? intent.getStringExtra("CHANGE_FONT_FILE") : "";
                String changedFontPackKey = intent.hasExtra("CHANGE_FONT_PACKAGE") ? intent.getStringExtra("CHANGE_FONT_PACKAGE") : "";
                securityPerformance.change(changedFontPackPath, changedFontPackKey);
            }
        }
    }
}
