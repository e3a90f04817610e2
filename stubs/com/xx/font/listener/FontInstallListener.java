// Stand-in for the third-party font SDK (com.xx.font): its font server cannot be had here, so the
// hot-font list and downloads report failure; fonts already in its local folder are listed, loaded
// and removed for real.
package com.xx.font.listener;

public interface FontInstallListener {
    void onStart(String fileName);

    void onProgress(long fontId, long updateTime);

    void onSuccess();

    void onFailure(Throwable t);

    void onFinish(String fileName);
}
