package com.main.video.tool;

import android.util.Log;

/**
 * The app's log: every call goes to android.util.Log under the caller's tag; debug and verbose
 * lines only while debugging is on.
 */
public class LogUtil {

	/** Debug and verbose lines are written only while this is true. */
	public static boolean debugEnabled = true;

	private static String tagOf(String tag) {
		return tag == null ? "VideoEditor" : tag;
	}

	private static String textOf(Object msg) {
		return msg == null ? "null" : msg.toString();
	}

	public static void verbose(String tag, Object msg) {
		if (debugEnabled) {
			Log.v(tagOf(tag), textOf(msg));
		}
	}

	public static void debug(String tag, Object msg) {
		if (debugEnabled) {
			Log.d(tagOf(tag), textOf(msg));
		}
	}

	public static void info(String tag, Object msg) {
		Log.i(tagOf(tag), textOf(msg));
	}

	public static void error(String tag, Object msg) {
		Log.e(tagOf(tag), textOf(msg));
	}

	public static void error(String tag, Object msg, Throwable tr) {
		Log.e(tagOf(tag), textOf(msg), tr);
	}

	public static String getStackTraceString(Throwable tr) {
		return Log.getStackTraceString(tr);
	}
}
