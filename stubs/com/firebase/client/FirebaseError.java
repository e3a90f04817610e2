// Stand-in for the legacy Firebase 2.x client (com.firebase.client): its database cannot be had
// here, so writes go nowhere and each read is answered on the main thread with onCancelled.
package com.firebase.client;

public class FirebaseError {
    public static final int DISCONNECTED = -4;

    private final int code;
    private final String message;

    public FirebaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
