// Stand-in for the legacy Firebase 2.x client (com.firebase.client): its database cannot be had
// here, so writes go nowhere and each read is answered on the main thread with onCancelled.
package com.firebase.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class Firebase {
    private final String url;

    public Firebase(String url) {
        this.url = url;
    }

    public static void setAndroidContext(Context context) {
    }

    public Firebase child(String pathString) {
        return new Firebase(url + "/" + pathString);
    }

    public Firebase push() {
        return new Firebase(url + "/" + Long.toString(System.nanoTime(), 36));
    }

    public void setValue(Object value) {
    }

    public void updateChildren(Map<String, Object> children) {
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancelled(new FirebaseError(FirebaseError.DISCONNECTED, "No database at " + url));
            }
        });
    }
}
