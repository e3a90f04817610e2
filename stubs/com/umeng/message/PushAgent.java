// Stand-in for the Umeng push SDK: there is no push server here, so it registers nothing and
// delivers no message.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void enable() {
    }

    public void setPushIntentServiceClass(Class<?> serviceClass) {
    }
}
