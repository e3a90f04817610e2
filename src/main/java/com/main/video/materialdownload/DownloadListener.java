/*
 * Callbacks for a download's start, failure with a message, and completion.
 */
package com.main.video.materialdownload;

public interface DownloadListener {
    public void onStarted(Object siteInfoBean);

    public void onError2(Exception e, String msg, Object siteinfoBean);

    public void onFinished(Object siteinfoBean);

}
