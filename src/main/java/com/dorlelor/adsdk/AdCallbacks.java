/*
 * Holds a logging tag and the listener interface that is notified once an ad has opened.
 */
package com.dorlelor.adsdk;

import com.dorlelor.adsdk.util.AdLogger;

public class AdCallbacks {
    private final static String TAG = AdLogger.getTag(AdCallbacks.class);

    public interface AdOpenListener {
        public void onOpened();
    }
}
