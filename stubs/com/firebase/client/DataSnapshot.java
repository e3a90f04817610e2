// Stand-in for the legacy Firebase 2.x client (com.firebase.client): its database cannot be had
// here, so writes go nowhere and each read is answered on the main thread with onCancelled.
package com.firebase.client;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }
}
