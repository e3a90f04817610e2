/*
 * Android service that runs material downloads one at a time on a single-thread executor. Each
 * start Intent carries a SiteInfoBean. onStart wires the bean to this service and to App's
 * listener, wraps it in a MaterialDownloadTask, queues it, saves it to the store, and records it
 * in App's task and id lists. Failures come back through onError2, which marks the bean as state 6
 * and posts a message to a Handler that shows a toast.
 */
package com.main.video.materialdownload;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.main.video.App;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloaderService extends Service implements com.main.video.materialdownload.DownloadListener {
    /**
     * With a single thread, queued tasks run strictly in submission order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    public static boolean stopped = false;
    public static int activeCount = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // shutdown still lets already queued tasks run but accepts no new ones.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null) {
            SiteInfoBean bean = (SiteInfoBean) intent.getSerializableExtra("download_bean");
            LogUtil.debug("FileDownloaderService", "bean" + bean.state + bean.materialID
                    + bean.materialIcon + bean.materialName + bean.downloadLength + "  " + bean.downloadstateHeader
                    + "  " + bean.fileSize + "  " + bean.nSplitter + "  " + bean.place + "  " + bean.sFileName + "  " + bean.sFilePath);
            bean.notification = this;
            bean.state = -1;
            if (App.getInstance().downloadListener != null) {
                bean.listener = App.getInstance().downloadListener;
            }
            MaterialDownloadTask task = new MaterialDownloadTask(bean);
            // When the task reports alreadyDownloaded, the bean is neither queued nor saved, and
            // super.onStart is skipped.
            if (task.alreadyDownloaded) {
                return;
            }
            bean.siteFileFecth = task;
            executor.execute(task);
            com.umeng.a.c.a(this, "MATERIAL_DOWNLOAD_START");
            App.getInstance().getDownloadManager().store.save(bean);
            App.getInstance().getTaskList().put(bean.materialID, bean);
            // Each material ID is added to the id list only once, even when the same material is
            // started again.
            if (!App.getInstance().getDownloadIdList().contains(bean.materialID)) {
                App.getInstance().getDownloadIdList().add(bean.materialID);
            }
        }
        super.onStart(intent, startId);
    }

    @Override
    public void onStarted(Object siteInfoBean) {
    }

    @Override
    public synchronized void onError2(final Exception e, final String msg, final Object siteinfoBean) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The static stopped flag suppresses error reporting for every instance of the
                // service.
                if (!stopped) {
                    SiteInfoBean bean = (SiteInfoBean) siteinfoBean;
                    // startDownload's branches do not handle state 6, so a later start queues the
                    // bean again.
                    bean.state = 6;
                    Message message = new Message();
                    message.what = 3;
                    message.getData().putString("materialName", bean.materialName);
                    message.getData().putInt("materialID", bean.materialID);
                    message.getData().putString("msg", msg);
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    @Override
    public void onFinished(Object siteinfoBean) {
        LogUtil.debug("FileDownloaderService", "updateFinish");
        activeCount--;
    }

    /**
     * Built with the no-argument constructor, so the Handler uses the Looper of the thread that
     * creates the service, and the toast runs there rather than on the error thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3://显示ERROR信息
                    String materialName = msg.getData().getString("materialName");
                    String bodymsg = msg.getData().getString("msg");
                    if (bodymsg != null && !bodymsg.equals("")) {
                        ToastHelper.showToast(materialName + bodymsg, -1, 0);
                    }
                    break;
            }
        }
    };
}
