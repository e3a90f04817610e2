/*
 * Stores the language choice and a first-run flag in the default shared preferences, and applies
 * the choice to the app's resources. setLanguageIndex writes the index and then calls
 * applyLanguage, so a change takes effect in the current Resources at once; applyLanguage can also
 * be called on its own to reapply the stored choice.
 */
package com.main.video.tool;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.main.video.App;
import com.main.video.util.DeviceUtil;

import java.util.Locale;

/**
 * The app's language setting: 0 follows the system, 1 is English. Also the first-run flag.
 */
public class LanguageHelper {
	private static final String KEY_LANGUAGE = "language_index";
	private static final String KEY_FIRST_RUN = "first_run";

	public static boolean isLanguageSwitchEnabled() {
		return true;
	}

	public static int getLanguageIndex(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_LANGUAGE, 0);
	}

	public static void setLanguageIndex(Context context, int index) {
		// commit() writes synchronously, so applyLanguage on the next line reads the new index
		// back.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_LANGUAGE, index).commit();
		applyLanguage(context);
	}

	/** Puts the chosen language into the resources' configuration and App.localeName. */
	public static void applyLanguage(Context context) {
		// Any index other than 1, including the default 0 when nothing is stored, falls back to
		// the system default locale.
		Locale locale = getLanguageIndex(context) == 1 ? Locale.ENGLISH : Locale.getDefault();
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
		App.localeName = "";
		App.localeName = DeviceUtil.getAppLocale();
	}

	public static boolean isFirstRun(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_FIRST_RUN, true);
	}

	public static void setFirstRun(Context context, boolean firstRun) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_FIRST_RUN, firstRun).commit();
	}
}
