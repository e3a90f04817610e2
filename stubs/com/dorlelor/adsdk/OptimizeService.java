// Stand-in for the PingStart ad SDK (ads): its ad server cannot be had, so a request fails at once,
// the Facebook fallback (itself a stand-in) has no fill, and the listener hears onAdError.
package com.dorlelor.adsdk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/** The SDK's background service; with no ad server it has no task and stops. */
public class OptimizeService extends Service {
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                runTask();
            }
        }
    };

    void runTask() {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
