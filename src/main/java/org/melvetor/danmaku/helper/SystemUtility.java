package org.melvetor.danmaku.helper;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Formatting of play times and prices, and the check of which video files the player handles.
 */
public class SystemUtility {
	private static final String[] VIDEO_FORMATS = { "mp4", "3gp", "m4v", "mov", "mkv", "avi", "webm", "ts",
			"flv", "wmv", "mpg", "mpeg", "3g2" };

	/** a time in milliseconds as "mm:ss" (minutes go past 59) */
	public static String getTimeMinSecFormt(int msec) {
		if (msec < 0) {
			msec = 0;
		}
		int sec = msec / 1000;
		return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
	}

	/**
	 * A time in milliseconds in the given format of minutes, seconds and tenths of a second, such
	 * as "%02d:%02d:%01d".
	 */
	public static String getTimeMinSecMsFormt(int msec, String format) {
		if (msec < 0) {
			msec = 0;
		}
		int sec = msec / 1000;
		return String.format(Locale.US, format, sec / 60, sec % 60, (msec % 1000) / 100);
	}

	public static String formatDoublePrice(double price, String pattern) {
		return new DecimalFormat(pattern).format(price);
	}

	/**
	 * Whether the player handles this file: a name, a path or just its extension (with or without
	 * the dot).
	 */
	public static boolean isSupVideoFormatPont(String name) {
		if (name == null) {
			return false;
		}
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		for (String f : VIDEO_FORMATS) {
			if (f.equals(ext)) {
				return true;
			}
		}
		return false;
	}
}
