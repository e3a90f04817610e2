// Stand-in for the helpers of the vendor's server client (com.vv.vs.Api): a network check and
// request ids.
package com.vv.vs.Api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

public class VSCommunityUtils {
    /** Whether a network is connected; showTip is for a tip the server client would show. */
    public static boolean isConnectNetWork(Context context, boolean showTip) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getRequestID() {
        return UUID.randomUUID().toString();
    }
}
