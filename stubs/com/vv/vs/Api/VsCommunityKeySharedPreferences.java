// Stand-in for the preferences of the vendor's server client (com.vv.vs.Api): values kept in the
// app's own SharedPreferences; an unset key reads as an empty string.
package com.vv.vs.Api;

import android.content.Context;

public class VsCommunityKeySharedPreferences {
    private static final String NAME = "vs_community";

    public static String get(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
