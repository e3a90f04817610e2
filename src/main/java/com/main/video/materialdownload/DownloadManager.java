/*
 * Holds the DownloadStore that persists download records. restoreRecords loads every record into
 * App's task list, and pauseTask marks a bean paused, cancels its running task and saves the
 * change.
 */
package com.main.video.materialdownload;

import android.content.Context;

import com.main.video.App;
import com.main.video.db.DownloadStore;
import com.main.video.gsonentity.SiteInfoBean;

/**
 * 文件下载管理器
 */
public class DownloadManager {
    private final int threadCount = 1;
    public DownloadStore store;


    /**
     * 下载管理器包括插入和读取下载信息
     */
    public DownloadManager(Context context) {
        store = new DownloadStore(context);
    }

    /**
     * Replaces App's task list with every stored record.
     */
    public void restoreRecords() {
        App.getInstance().setTaskList(store.loadAll());
    }

    /**
     * 暂停下载
     */
    public void pauseTask(SiteInfoBean bean) {

        if (bean != null) {
            // startDownload later reads state 1 as paused and queues the bean again.
            bean.state = 1;
            if (bean.siteFileFecth != null) {
                bean.siteFileFecth.cancel();
            }
            store.update(bean);
        }
    }
}
