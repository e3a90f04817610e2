package com.main.video.session;

import android.app.Activity;

import com.main.video.tool.LogUtil;

/**
 * Keeps the start time of the app session that the home screen opens and closes, and logs its
 * length when it ends.
 */
public class AppSessionManager {

	private static long sessionStart = 0;

	public static void startSession(Activity activity) {
		sessionStart = System.currentTimeMillis();
		LogUtil.debug("AppSessionManager", "session start:" + activity.getClass().getSimpleName());
	}

	public static void endSession() {
		if (sessionStart > 0) {
			LogUtil.debug("AppSessionManager", "session length ms:" + (System.currentTimeMillis() - sessionStart));
			sessionStart = 0;
		}
	}
}
