/*
 * Reports Home and recent-apps presses by listening for the system's close-system-dialogs
 * broadcast and reading its reason extra. Call register and unregister as a pair on the given
 * context. The listener can be set or replaced at any time, because it is read only when a
 * broadcast arrives.
 */
package com.main.video.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyWatcherUtil {
    private Context context;

    private HomeKeyListener listener;
    private HomeKeyReceiver homeKeyReceiver;

    private IntentFilter filter;

    public HomeKeyWatcherUtil(Context context) {
        this.context = context;

        this.homeKeyReceiver = new HomeKeyReceiver();
        this.filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setListener(HomeKeyListener l) {
        this.listener = l;
    }

    public void register() {
        if (null != this.homeKeyReceiver) {
            this.context.registerReceiver(this.homeKeyReceiver, this.filter);
        }
    }

    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered, so call this only after register.
     */
    public void unregister() {
        if (null != this.homeKeyReceiver) {
            this.context.unregisterReceiver(this.homeKeyReceiver);
        }
    }

    /**
     * Listener for home key and recent apps events
     */
    public interface HomeKeyListener {
        public void onRecentAppsPressed();
        public void onHomeKeyPressed();
    }

    /**
     * A non-static inner class, so onReceive reads the outer instance's current listener.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        final String reasonKey     = "reason";
        final String globalActionsValue  = "globalactions";
        final String recentAppsValue = "recentapps";
        final String homeKeyValue      = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);

                // Broadcasts without a reason are ignored. Only homekey and recentapps reach the
                // listener; other reasons such as globalactions are just logged.
                if (null != reason) {
                    com.nostra13.universalimageloader.utils.L.d("HomeKeyWatcherUtil", "action:" + action + "," + "reason:" + reason);

                    if (null != listener) {
                        if (reason.equals(homeKeyValue)) {
                            listener.onHomeKeyPressed();
                        } else if (reason.equals(recentAppsValue)) {
                            listener.onRecentAppsPressed();
                        }
                    }
                }
            }
        }
    }
}
