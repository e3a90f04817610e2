/*
 * Shows and updates an export-progress notification built from a custom RemoteViews layout.
 * showExportNotification must be called first: it stores the application context, the
 * NotificationManager and a Notification in static fields that updateExportProgress and
 * cancelNotification reuse. All notification ids share that one Notification object, so the latest
 * show call defines its icon and tap intent. Tapping it starts the class of the context passed to
 * showExportNotification.
 */
package com.main.video.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.main.video.tool.LogUtil;
import com.videoshow.editor.videoslide.R;

public class NotificationHelper {

    private static Notification notification;
    private static NotificationManager notificationManager;
    private static Context context;

    /**
     * 初始化Notification
     */
    public static void showExportNotification(String name, int id, Context context) {
        // Stores the application context, not the caller, in the static field that the later
        // updates read.
        NotificationHelper.context = context.getApplicationContext();
        notificationManager = (NotificationManager) NotificationHelper.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // from Android 8 a notification shows only in a channel
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            // The same "export" channel id is created on every call. IMPORTANCE_LOW shows the
            // notification without sound.
            notificationManager.createNotificationChannel(new android.app.NotificationChannel(
                    "export", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            notification = new Notification.Builder(context, "export").build();
        } else {
            notification = new Notification();
        }
        notification.icon = R.drawable.main_title_save;
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.export_notification_layout);
        // The bar has a maximum of 100 and starts at 0 in determinate mode.
        contentView.setProgressBar(R.id.notification_progress, 100, 0, false);
        contentView.setTextViewText(R.id.notification_textview, context.getResources().getString(R.string.export_output_init));
        contentView.setTextViewText(R.id.notification_app_name, name);
        notification.contentView = contentView;
        LogUtil.debug("cxs", "class name = "+ String.valueOf(context.getClass()));
        // Targets the runtime class of the passed context, so the tap reopens that same component.
        Intent intent = new Intent(NotificationHelper.context, context.getClass());
        Uri uri = Uri.parse("package:");
        intent.setData(uri);
        // The notification id is also passed to the target as the string extra "app_id".
        intent.putExtra("app_id", ""+id);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        
        // Using id as the request code keeps one PendingIntent per notification id.
        // FLAG_UPDATE_CURRENT replaces its extras on reuse; Android 12 requires a mutability flag.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = contentIntent;

        notificationManager.notify(id, notification);
    }

    /**
     * 更新进度条
     * 
     * @param id
     *            Notification的ID
     * @param progress
     *            更新的进度
     */
    public static void updateExportProgress(String name, int id, int progress) {
        // Needs showExportNotification to have run first, because it reads the static context,
        // notification and manager. Progress of 100 or more shows success text and -1 shows
        // failure text; any other value shows a percentage, so 42 shows "42%". The raw value also
        // goes to the progress bar.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.export_notification_layout);
        contentView.setProgressBar(R.id.notification_progress, 100, progress, false);
        contentView.setTextViewText(R.id.notification_app_name, name);
        if (progress >= 100) {
            contentView.setTextViewText(R.id.notification_textview, context.getResources().getString(R.string.export_output_success));
            notification.icon = R.drawable.main_title_save;
        } else if(progress == -1) {
        	 contentView.setTextViewText(R.id.notification_textview, context.getResources().getString(R.string.export_output_faild));
        }else {
        	contentView.setTextViewText(R.id.notification_textview, progress+"%");
        	LogUtil.debug("cxs", "progress update="+progress);
        }

        notification.contentView = contentView;
        notificationManager.notify(id, notification);
    }

    /**
     * 删除Notification
     * 
     * @param id
     */
    public static void cancelNotification(int id) {
        // Uses the manager stored by showExportNotification.
        notificationManager.cancel(id);
    }

}
