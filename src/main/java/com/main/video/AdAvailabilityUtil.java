/*
 * Reads and writes small app flags through static helpers over a private preferences file named by
 * PREFS. Each setter commits at once, so the value is on disk before it returns. The guide flag
 * alone lives in the default preferences instead. When nothing is stored, getters return fixed
 * defaults: the shortcut flag is true, the other flags are false, and the version codes and colour
 * position are 0.
 */
package com.main.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Flags kept in the "ad_availability" preferences: the first-run shortcut, the stored
 * hash of the native ffmpeg library, the Facebook-ad switch, the theme unlocked by sharing, the
 * material versions last seen in the store and the text colour picker position.
 */
public class AdAvailabilityUtil {
	private static final String PREFS = "ad_availability";

	/**
	 * Opens the file in MODE_PRIVATE; every key of this class except the guide flag is kept here.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static boolean getBoolean(Context context, String key, boolean def) {
		return prefs(context).getBoolean(key, def);
	}

	private static void putBoolean(Context context, String key, boolean value) {
		// commit writes synchronously and blocks the caller until the file is saved, unlike apply.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	private static int getInt(Context context, String key, int def) {
		return prefs(context).getInt(key, def);
	}

	private static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	/**
	 * Defaults to true, so a fresh install counts as needing the shortcut until
	 * setShortcutNeeded(false) is stored.
	 */
	public static boolean isShortcutNeeded(Context context) {
		return getBoolean(context, "shortcut_needed", true);
	}

	public static void setShortcutNeeded(Context context, boolean needed) {
		putBoolean(context, "shortcut_needed", needed);
	}

	/** The home guide's flag is "main_menu" in the default preferences, which Settings sets back. */
	public static boolean isGuideNeeded(Context context) {
		// Reads the default preferences, not PREFS, so clearing the "ad_availability" file leaves
		// this flag unchanged.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("main_menu", true);
	}

	public static void setGuideNeeded(Context context, boolean needed) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("main_menu", needed).commit();
	}

	public static String getStoredSoHash(Context context) {
		return prefs(context).getString("so_hash", "");
	}

	public static void setStoredSoHash(Context context, String hash) {
		prefs(context).edit().putString("so_hash", hash).commit();
	}

	public static boolean isFacebookAdBlocked(Context context) {
		return getBoolean(context, "facebook_ad_blocked", false);
	}

	/**
	 * Takes a boxed Boolean and stores null as false; for example, setFacebookAdBlocked(ctx, null)
	 * makes isFacebookAdBlocked return false.
	 */
	public static void setFacebookAdBlocked(Context context, Boolean blocked) {
		putBoolean(context, "facebook_ad_blocked", blocked != null && blocked);
	}

	public static boolean isThemeUnlocked(Context context) {
		return getBoolean(context, "theme_unlocked", false);
	}

	public static void setThemeUnlocked(Context context, Boolean unlocked) {
		putBoolean(context, "theme_unlocked", unlocked != null && unlocked);
	}

	/**
	 * Returns 0 until a code is stored; the four version-code keys are separate, so setting one
	 * leaves the others unchanged.
	 */
	public static int getThemeVerCode(Context context) {
		return getInt(context, "theme_ver_code", 0);
	}

	public static void setThemeVerCode(Context context, int verCode) {
		putInt(context, "theme_ver_code", verCode);
	}

	public static int getMusicVerCode(Context context) {
		return getInt(context, "music_ver_code", 0);
	}

	public static void setMusicVerCode(Context context, int verCode) {
		putInt(context, "music_ver_code", verCode);
	}

	public static int getMaterialVerCode(Context context) {
		return getInt(context, "material_ver_code", 0);
	}

	public static void setMaterialVerCode(Context context, int verCode) {
		putInt(context, "material_ver_code", verCode);
	}

	public static int getSoundVerCode(Context context) {
		return getInt(context, "sound_ver_code", 0);
	}

	public static void setSoundVerCode(Context context, int verCode) {
		putInt(context, "sound_ver_code", verCode);
	}

	/**
	 * Returns 0 until saveColorProgress has stored a position.
	 */
	public static int getColorProgress(Context context) {
		return getInt(context, "color_progress", 0);
	}

	public static void saveColorProgress(Context context, int progress) {
		putInt(context, "color_progress", progress);
	}
}
