// Stand-in for the third-party font SDK (com.xx.font): its font server cannot be had here, so the
// hot-font list and downloads report failure; fonts already in its local folder are listed, loaded
// and removed for real.
package com.xx.sdk.callback;

public interface ResultCallback {
    void onSuccess(Object result);

    void onFailure(String message);
}
