// Stand-in for the Umeng analytics SDK (MobclickAgent): it records nothing, in the app or
// outside it.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
