// Stand-in for the Umeng analytics SDK, known to the code under its obfuscated name com.umeng.a.c
// (MobclickAgent): it records nothing, in the app or outside it.
package com.umeng.a;

import android.content.Context;

import java.util.Map;

public class c {
    /** Page resumed. */
    public static void b(Context context) {
    }

    /** Page paused. */
    public static void a(Context context) {
    }

    /** An event. */
    public static void a(Context context, String eventId) {
    }

    /** An event with a label. */
    public static void a(Context context, String eventId, String label) {
    }

    /** A counted event. */
    public static void a(Context context, String eventId, int count) {
    }

    /** An event with attributes. */
    public static void a(Context context, String eventId, Map<String, String> attributes) {
    }
}
