/*
 * Runs on the IntentService worker thread for each push: it reads the JSON message, takes title
 * and text from its "body" object, and posts one notification that opens MainActivity. A missing
 * or unreadable message ends the work with no notification.
 */
package com.main.video.umengpush;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.main.video.activity.MainActivity;
import com.main.video.tool.LogUtil;
import com.videoshow.editor.videoslide.R;

import org.json.JSONObject;

/**
 * Receives the push messages handed on by the push SDK (PushAgent.setPushIntentServiceClass). The
 * message JSON comes in the extra "body"; its "body" object holds "title" and "text", which are
 * shown as a notification that opens the home screen with REQUEST_CODE 2 and pushOpen set.
 */
public class MyPushIntentService extends IntentService {

	private static final String TAG = "MyPushIntentService";

	public MyPushIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String message = intent.getStringExtra("body");
		LogUtil.debug(TAG, "push message:" + message);
		if (message == null) {
			return;
		}
		// The app name stays the title when the message has no "title".
		String title = getString(R.string.app_name);
		String text = "";
		try {
			JSONObject json = new JSONObject(message);
			JSONObject body = json.optJSONObject("body");
			if (body != null) {
				title = body.optString("title", title);
				text = body.optString("text", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Intent open = new Intent(this, MainActivity.class);
		open.putExtra("REQUEST_CODE", 2);
		open.putExtra("pushOpen", true);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, updating its extras
		// each time.
		PendingIntent pending = PendingIntent.getActivity(this, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		// From Android 8 a notification needs a channel; creating one that already exists changes
		// nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(TAG,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(TAG);
		}
		Notification notification = builder
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pending)
				.setAutoCancel(true)
				.build();
		// The fixed id means a new push replaces the previous notification instead of adding
		// another.
		manager.notify(TAG.hashCode(), notification);
	}
}
