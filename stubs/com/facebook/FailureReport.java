// Stand-in for the Facebook SDK (sign-in, sharing, app events): no Facebook service can be had
// here, so sign-in and sharing report failure to the callback given and app events record nothing.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

/** Reports, on the main thread, that the Facebook service is not available. */
public final class FailureReport {
    private FailureReport() {
    }

    public static void post(final FacebookCallback<?> callback, final String what) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new FacebookException(what + " is not available"));
            }
        });
    }
}
