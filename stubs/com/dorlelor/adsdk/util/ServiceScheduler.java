// Stand-in for the PingStart ad SDK (ads): its ad server cannot be had, so a request fails at once,
// the Facebook fallback (itself a stand-in) has no fill, and the listener hears onAdError.
package com.dorlelor.adsdk.util;

import android.content.Context;
import android.content.Intent;

public class ServiceScheduler {
    public static String getDelayTimeKey() {
        return "delay_time";
    }

    public static String getRequestPeriodKey() {
        return "request_period";
    }

    public static void cancelService(Context context, Class<?> service) {
        context.stopService(new Intent(context, service));
    }

    /** The SDK's periodic poll of its ad server is not run here. */
    public static void scheduleService(Context context, Class<?> service) {
    }
}
