// Stand-in for the third-party font SDK (com.xx.font): its font server cannot be had here, so the
// hot-font list and downloads report failure; fonts already in its local folder are listed, loaded
// and removed for real.
package com.xx.font.listener;

public interface FontDownloadListener {
    void onStart(String fileName);

    void onProgress(String url, long currentLength, long finalLength);

    void onPause(String fileName);

    void onCancel(String fileName);

    void onSuccess(String url, String filePath);

    void onFailure(String url, int resultType, String resultMessage);
}
