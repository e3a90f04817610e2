// Stand-in for the PingStart ad SDK (ads): its ad server cannot be had, so a request fails at once,
// the Facebook fallback (itself a stand-in) has no fill, and the listener hears onAdError.
package com.dorlelor.adsdk.util;

import android.util.Log;

public class AdLogger {
    public static String getTag(Class<?> type) {
        return type.getSimpleName();
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
