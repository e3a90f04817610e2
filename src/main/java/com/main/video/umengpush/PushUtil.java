package com.main.video.umengpush;

import android.content.Intent;

/**
 * Push helpers. A screen opened from a push notification carries the boolean extra "pushOpen".
 */
public class PushUtil {

	public static boolean isPushOpen(Intent intent) {
		return intent != null && intent.getBooleanExtra("pushOpen", false);
	}
}
