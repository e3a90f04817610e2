/*
 * Shows an export's progress as a custom-layout status-bar notification and removes it when the
 * export ends. The constructor obtains the notification service and builds an inner holder, which
 * creates the notification once with an edition-specific icon and a tap intent that reopens the
 * starting activity. Each notifyProgress call goes to the holder's update, which fills the remote
 * layout from the bean and reposts under the same id, or cancels that id when isLast is true.
 */
package com.main.video.effect;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.main.video.App;
import com.main.video.bean.ExportNotifyBean;
import com.videoshow.editor.videoslide.R;

public class ExportNotifier {
	private NotificationManager notificationManager;
	private ExportNotificationHolder holder = null;
	/**
	 * Instance field raised once in the constructor, so each notifier posts and cancels under id
	 * 1.
	 */
	private int count = 0;
	private Context context = null;

	/**
	 * The context must be an Activity: the holder's init casts it to read the class name for the
	 * tap intent and throws ClassCastException otherwise.
	 */
	public ExportNotifier(Context context) {
		this.context = context;
		count ++;
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (holder == null) {
			holder = new ExportNotificationHolder(context);
		}
	}
	
	public void notifyProgress(ExportNotifyBean bean, boolean isLast) {
		holder.update(bean, count, isLast);
	}
	
	class ExportNotificationHolder {
		private Context context;
		private Notification notification;
		private RemoteViews contentView;
		/**
		 * Activity class name that the current contentIntent targets; update compares the bean's
		 * class name against it to decide whether to rebuild the intent.
		 */
		private 	String currentClassName;
		
		public ExportNotificationHolder(Context context) {
			this.context = context;
			init();
		}

		private void init() {
			notification = new Notification();
			// 通知图标
			if (App.isBetaEdition()) {
				notification.icon = R.drawable.ic_launcher_beta;
			} else if (App.isProEdition()) {
				notification.icon = R.drawable.ic_launcher_pro;
			} else {
				notification.icon = R.drawable.ic_launcher;
			}
			
			PendingIntent pending = createPendingIntent(context, ((Activity)context).getLocalClassName());
			notification.contentIntent = pending;
			
			// 自定义布局
			contentView = new RemoteViews(context.getPackageName(),
					R.layout.layout_export_video_notify_view);
			notification.contentView = contentView;
		}

		/**
		 * Records localClassName, builds an intent for that activity in this app's package, and
		 * marks the notification auto-cancel so a tap dismisses it.
		 */
		public PendingIntent createPendingIntent(Context context, String localClassName) {
			currentClassName = localClassName;
			Intent intent = new Intent();
			
			// Names without the package get "com.main.video." prepended, e.g.
			// "activity.MyStudioActivity" becomes "com.main.video.activity.MyStudioActivity".
			if(localClassName.startsWith("com.main.video.")) {
				intent.setComponent(new ComponentName(context.getPackageName(), localClassName));
			} else {
				intent.setComponent(new ComponentName(context.getPackageName(), "com.main.video."+localClassName));
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The request code is uptime in milliseconds truncated to int, so successive calls
			// normally get distinct PendingIntents instead of updating one shared entry.
			return PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		/**
		 * Updates the export progress notification, or cancels it when isLast is set.
		 */
		public void update(ExportNotifyBean bean, int index, boolean isLast) {
			if (isLast) {
				cancelNotification(index);
			}
			else {
				// A null bean on a non-final call posts nothing and leaves any notification
				// already shown as it was.
				if (bean != null) {
					contentView.setTextViewText(R.id.tv_export_video_notify_name, bean.title);
					contentView.setTextViewText(R.id.tv_export_video_notify_speed, bean.tip);
					contentView.setTextViewText(R.id.tv_export_video_notify_progress, bean.progress + "%");
					contentView.setImageViewResource(R.id.iv_export_video_notify_icon, notification.icon);
					// The bar's maximum is 100, so bean.progress is read as a percent: 42 fills
					// 42/100 and the text shows "42%".
					contentView.setProgressBar(R.id.pb_export_video_notify_progress_datalen, 100, bean.progress, false);
					
					notification.tickerText = bean.title;
					
					// Rebuilt only when both names are known and differ, so repeated updates from
					// the same screen reuse the existing intent.
					if (bean.clsName != null && currentClassName != null &&
							!currentClassName.equals(bean.clsName)){
						PendingIntent pending = createPendingIntent(context,bean.clsName);
						notification.contentIntent = pending;
					}
					
					showNotification(index);
				}
			}
		}
		
		private void showNotification(int index) {
			notificationManager.notify(index, notification);
		}

		private void cancelNotification(int index) {
			notificationManager.cancel(index);
		}
	}
}
