// Stand-in for the Facebook SDK (sign-in, sharing, app events): no Facebook service can be had
// here, so sign-in and sharing report failure to the callback given and app events record nothing.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FailureReport;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<?> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The sign-in fails: the callback registered by then hears of it on the main thread. */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        final LoginManager self = this;
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FailureReport.post(self.callback, "Facebook sign-in");
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback callback) {
        this.callback = callback;
    }
}
