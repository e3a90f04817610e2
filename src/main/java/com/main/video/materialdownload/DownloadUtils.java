/*
 * Queues material downloads after checking the network, storage space and any existing record.
 * checkTaskState compares the bean with App's task list and returns a storage error code or -2 for
 * ready. startDownload turns those codes into a message pair and uses the stored state to decide
 * whether to queue again. addDownloadTask resets the bean and hands it to FileDownloaderService
 * through an Intent.
 */
package com.main.video.materialdownload;

import android.content.Context;
import android.content.Intent;

import com.main.video.App;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.tool.LogUtil;
import com.main.video.effect.FileManager;

public class DownloadUtils {
    /**
     * 开始下载
     */
    public static String[] startDownload(SiteInfoBean siteInfobean, Context context) {
        SiteInfoBean localBean;
        int taskState = checkTaskState(siteInfobean, context);
        LogUtil.info("DownloadUtils", "taskState" + taskState);
        if (!MaterialDownloadUtils.isNetworkAvailable(context)) {
            return new String[]{"网络错误，请检查网络状态", "-1"};
        } else {
            if (taskState == -3) {
                return new String[]{"您的SD不存在，或插入不正确", "-3"};
            } else if (taskState == -6) {
                return new String[]{"SD卡空间已满", "-6"};
            } else if (taskState == -7) {
                return new String[]{"内存空间已满", "-7"};
            } else if (taskState == -8) {
                return new String[]{"存储空间已满", "-8"};
            }

            // checkTaskState has already replaced a state-3 record with the incoming bean, so this
            // lookup sees that bean.
            localBean = App.getInstance().getTaskList().get(siteInfobean.materialID);
            if (localBean != null) {
                if (localBean.state == 3) {
                    App.getInstance().getTaskList().remove(siteInfobean.materialID);
                    App.getInstance().getTaskList().put(siteInfobean.materialID, siteInfobean);
                } else {
                    siteInfobean = localBean;
                }
                LogUtil.info("DownloadUtils", "bean.state" + siteInfobean.state);
                // States 0 and -1 count as queued or running and only report that the download
                // exists. A bean left at state 6 by a failed download matches no branch, keeps
                // taskState -2, and is queued again below.
                if (siteInfobean.state == 0 || siteInfobean.state == -1) {
                    App.getInstance().getMaterialStateMap().put(siteInfobean.materialID, 1);
                    taskState = 0;
                } else if (siteInfobean.state == 1) {
                    App.getInstance().getMaterialStateMap().put(siteInfobean.materialID, 1);
                    taskState = 1;
                } else if (siteInfobean.state == 2) {
                    String path = localBean.sFilePath + "/" + siteInfobean.sFileName;
                    // The last four characters of the joined path are dropped before the existence
                    // check. If that path is missing, the stored downloadLength is reset to 0 and
                    // the bean is queued again.
                    String zipPath = path.substring(0, path.length() - 4);
                    if (MaterialDownloadUtils.fileExists(zipPath)) {//本地存在文件
                        App.getInstance().getMaterialStateMap().put(siteInfobean.materialID, 1);
                        taskState = 0;
                    } else {
                        localBean.downloadLength = 0;
                        taskState = 2;
                    }
                }
                // States 1 and 2 are queued again here; any other state (-2) is queued once below
                if (taskState == 1 || taskState == 2) {
                    addDownloadTask(siteInfobean, context);
                }
            }
            if (taskState == -2) {//空间检查通过，加入下载任务
                LogUtil.debug("DownloadUtils", "bean.materialID" + siteInfobean.materialID
                        + "bean.sFilePath" + siteInfobean.sFilePath);
                addDownloadTask(siteInfobean, context);
                App.getInstance().getMaterialStateMap().put(siteInfobean.materialID, 1);
            }

            if (taskState == 0) {
                return new String[]{siteInfobean.materialName + "下载已存在!", "0"};
            } else {
                return new String[]{siteInfobean.materialName + "已开始下载!", "0"};
            }
        }
    }


    public static void addDownloadTask(SiteInfoBean bean, Context context) {
        LogUtil.info("DownloadUtils", "taskstate == -2addDownloadTaskbean" + bean.state + "," + bean.materialID
                + "," + bean.materialIcon + "," + bean.materialName + "," + bean.downloadLength + ","
                + bean.downloadstateHeader + "," + bean.fileSize + "," + bean.nSplitter + "," + bean.place + ","
                + bean.sFileName + "," + bean.sFilePath);
        // State -1 is what a later startDownload call reads as already queued.
        bean.state = -1;
        bean.downloadstateHeader = 2;
        Intent intent = new Intent();
        intent.setClass(context, FileDownloaderService.class);
        // These fields hold the service, the listener and the running task. FileDownloaderService
        // sets all three again in onStart, so only the plain record travels in the Intent.
        bean.notification = null;
        bean.listener = null;
        bean.siteFileFecth = null;
        intent.putExtra("download_bean", bean);
        context.startService(intent);
        App.getInstance().getDownloadManager().store.update(bean);
    }


    public static int checkTaskState(SiteInfoBean bean, Context context) {
        // An empty task list is taken as not yet loaded and is refilled from the store before the
        // lookup.
        if (App.getInstance().getTaskList().size() == 0) {
            App.getInstance().getDownloadManager().restoreRecords();//重新初始化
        }
        SiteInfoBean filebean = App.getInstance().getTaskList().get(bean.materialID);
        SiteInfoBean newBean = bean;
        if (filebean != null) {
            // A record in state 3 is replaced by the incoming bean, and the size and place checks
            // then use that bean.
            if (filebean.state == 3) {
                App.getInstance().getTaskList().remove(bean.materialID);
                App.getInstance().getTaskList().put(bean.materialID, bean);
                newBean = bean;
            } else {
                newBean = filebean;
            }
            if (newBean.place == 0) {//外部存储空间
                if (!FileManager.isSdCardMounted()) {
                    return -3;
                } else if (MaterialDownloadUtils.getExternalAvailableBytes() < newBean.fileSize) {
                    return -6;
                }
            } else {//内部存储空间
                if (MaterialDownloadUtils.getInternalAvailableBytes() < newBean.fileSize) {
                    return -7;
                }
            }

            return -2;
        } else {//本地不存在下载列表
            // With no record, only external space is checked, it must strictly exceed fileSize,
            // and the bean is assigned place 0.
            if (MaterialDownloadUtils.getExternalAvailableBytes() > bean.fileSize) {
                bean.place = 0;
                return -2;
            } else {
                return -8;
            }
        }
    }
}
