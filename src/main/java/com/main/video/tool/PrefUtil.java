/*
 * Wraps SharedPreferences access behind named getters and setters so callers never handle key
 * strings. Most values go through the private helpers to the default preferences file, while the
 * export record methods write to a separate private file named export. Every write uses commit(),
 * which returns only after the value is written, so a read right after a write sees the new value.
 * The once helper backs the one-shot tip checks: the first call for a key returns true and stores
 * false, so later calls return false.
 */
package com.main.video.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings and one-time flags. Everything lives in the default preferences (the same
 * file as App.getPreferences()), except the export record, which is kept in the "export" file that
 * MainActivity reads after a failed export.
 */
public class PrefUtil {

	private static final String EXPORT_PREFS = "export";

	/**
	 * This is the same file LanguageHelper uses for its language and first-run keys.
	 */
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static SharedPreferences exportPrefs(Context context) {
		// MODE_PRIVATE limits the file to this app.
		return context.getSharedPreferences(EXPORT_PREFS, Context.MODE_PRIVATE);
	}

	private static boolean getBoolean(Context context, String key, boolean def) {
		// A key that was never written yields the caller's default, so each public getter's
		// default is its answer on a fresh install.
		return prefs(context).getBoolean(key, def);
	}

	private static void putBoolean(Context context, String key, boolean value) {
		// Uses commit() rather than apply(), so the write finishes before this returns, at the
		// cost of blocking the calling thread on disk I/O.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	private static int getInt(Context context, String key, int def) {
		return prefs(context).getInt(key, def);
	}

	private static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	private static String getString(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	private static void putStringPref(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** True the first time it is asked for key, false afterwards (a tip shown once). */
	private static boolean once(Context context, String key) {
		// The missing-key default of true is what marks the first call; storing false right after
		// makes every later call read false.
		boolean first = getBoolean(context, key, true);
		if (first) {
			putBoolean(context, key, false);
		}
		return first;
	}

	// ---- app run state ----

	/** "true" while the home screen is up, "false" once the app has left it. */
	public static void setAppRunning(Context context, String running) {
		putStringPref(context, "app_running", running);
	}

	public static String getAppRunning(Context context) {
		// Defaults to the string "false" when never set, so a fresh install reads as not running.
		return getString(context, "app_running", "false");
	}

	/** false once the built-in materials of this version are in place. */
	public static void setFirstInit(Context context, boolean first, int versionCode) {
		// The key carries the version code, such as first_init_42, so each new version starts with
		// no stored flag of its own.
		putBoolean(context, "first_init_" + versionCode, first);
	}

	public static boolean isPushLaunch(Context context, boolean def) {
		return getBoolean(context, "push_launch", def);
	}

	/** false the first time (the native library check runs once), true afterwards. */
	public static boolean isSoChecked(Context context) {
		// Inverts once: returns false on the very first call and true on every call after, across
		// restarts.
		return !once(context, "so_checked");
	}

	public static boolean hasPendingDraft(Context context) {
		// Defaults to true, so before any setPendingDraft call a draft is reported as pending.
		return getBoolean(context, "pending_draft", true);
	}

	public static void setPendingDraft(Context context, boolean pending) {
		putBoolean(context, "pending_draft", pending);
	}

	/** The red dot on settings for a new version, until it is seen. */
	public static boolean shouldShowUpdateDot(Context context, int versionCode) {
		// Per-version key: a version with no stored flag reports true, so each new version code
		// shows the dot again until setUpdateNotified stores false for it.
		return getBoolean(context, "update_dot_" + versionCode, true);
	}

	public static void setUpdateNotified(Context context, int versionCode, boolean show) {
		// Storing show=false is what hides the dot for that version; storing true shows it again.
		putBoolean(context, "update_dot_" + versionCode, show);
	}

	public static boolean shouldShowProInfo(Context context, int versionCode) {
		// Like the update dot, this is keyed by version code and defaults to true.
		return getBoolean(context, "pro_info_" + versionCode, true);
	}

	public static void setProInfoShown(Context context, int versionCode, boolean show) {
		putBoolean(context, "pro_info_" + versionCode, show);
	}

	public static void setLiteUnlockTime(Context context, long time, int days) {
		// Both values are written in one editor and committed together, so they are stored as a
		// pair.
		prefs(context).edit().putLong("lite_unlock_time", time).putInt("lite_unlock_days", days).commit();
	}

	// ---- settings ----

	/** 0 manual, 1 fast, 2 HD, 3 1080p. */
	public static void setExportQuality(Context context, int quality) {
		putInt(context, "export_quality", quality);
	}

	public static int getExportQuality(Context context, int def) {
		// The caller supplies the default, so the fallback quality depends on the call site.
		return getInt(context, "export_quality", def);
	}

	/** The last button of the share screen's quality dialog (0 compress, 1 keep, 2 1080p). */
	public static void setQualityChoice(Context context, int choice) {
		putInt(context, "quality_choice", choice);
	}

	/** Export in the background (0) or in the foreground (1). */
	public static void setExportMode(Context context, int mode) {
		putInt(context, "export_mode", mode);
	}

	public static int getExportMode(Context context, int def) {
		return getInt(context, "export_mode", def);
	}

	public static void setExportPromptState(Context context, int state) {
		putInt(context, "export_prompt_state", state);
	}

	public static int getPromptFlag(Context context) {
		return getInt(context, "prompt_flag", 0);
	}

	public static void setHwEncodeMode(Context context, int mode) {
		putInt(context, "hw_encode_mode", mode);
	}

	public static int getHwEncodeMode(Context context) {
		return getInt(context, "hw_encode_mode", 0);
	}

	public static void setHwEncoderErr(Context context, boolean err) {
		putBoolean(context, "hw_encoder_err", err);
	}

	/** 0 phone storage, 1 SD card. */
	public static void setOutputPathIndex(Context context, int index) {
		putInt(context, "output_path_index", index);
	}

	public static int getOutputPathIndex(Context context, int def) {
		return getInt(context, "output_path_index", def);
	}

	/** The storage path chosen in the settings, and whether the work folders still need making. */
	public static void saveStorageState(Context context, boolean pending, String path) {
		// One commit covers both keys, so the pending flag and the path are stored together.
		prefs(context).edit().putBoolean("storage_pending", pending).putString("storage_path", path).commit();
	}

	public static void setPushEnabled(Context context, boolean enabled) {
		putBoolean(context, "push_enabled", enabled);
	}

	public static boolean isPushEnabled(Context context) {
		return getBoolean(context, "push_enabled", true);
	}

	public static void setWatermarkState(Context context, int state) {
		putInt(context, "watermark_state", state);
	}

	public static int getWatermarkState(Context context) {
		return getInt(context, "watermark_state", 0);
	}

	/** The clip background: 1 white, 2 black, 3 blur. */
	public static void setVideoBackground(Context context, int type) {
		putInt(context, "video_background", type);
	}

	public static int getVideoBackground(Context context, int def) {
		return getInt(context, "video_background", def);
	}

	public static void setSquareMode(Context context, int mode) {
		putInt(context, "square_mode", mode);
	}

	public static int getSquareMode(Context context) {
		return getInt(context, "square_mode", 0);
	}

	public static void setSortType(Context context, int type) {
		putInt(context, "sort_type", type);
	}

	public static int getSortType(Context context) {
		return getInt(context, "sort_type", 0);
	}

	/** Camera video size "W×H" of a camera. */
	public static void saveVideoHdpi(Context context, String value, int cameraIndex) {
		// Each camera index gets its own key, such as video_dpi_0 and video_dpi_1; the value is
		// stored and returned unchanged.
		putStringPref(context, "video_dpi_" + cameraIndex, value);
	}

	public static String loadVideoHdpi(Context context, int cameraIndex) {
		return getString(context, "video_dpi_" + cameraIndex, "");
	}

	/** Camera picture size "W×H" of a camera. */
	public static void saveImageHdpi(Context context, String value, int cameraIndex) {
		putStringPref(context, "image_dpi_" + cameraIndex, value);
	}

	public static String loadImageHdpi(Context context, int cameraIndex) {
		return getString(context, "image_dpi_" + cameraIndex, "");
	}

	public static int getTextureSpeed(Context context, int def) {
		return getInt(context, "texture_speed", def);
	}

	public static void setTextureSpeed(Context context, int speed) {
		putInt(context, "texture_speed", speed);
	}

	public static int getVideoDecodeFormat(Context context, int def) {
		return getInt(context, "video_decode_format", def);
	}

	public static int getSavedClipIndex(Context context, int def) {
		return getInt(context, "saved_clip_index", def);
	}

	// ---- export record ("export" file) ----

	/** "exporting" while an export runs, "idle" after. */
	public static void setExportState(Context context, String state) {
		// This goes to the export file rather than the default one, so readers must open that file
		// to see it.
		exportPrefs(context).edit().putString("export_flag", state).commit();
	}

	public static void setExportInfo(Context context, String info) {
		// The argument is stored under the key debug_log_path.
		exportPrefs(context).edit().putString("debug_log_path", info).commit();
	}

	public static void setExportId(Context context, String id) {
		exportPrefs(context).edit().putString("export_id", id).commit();
	}

	public static void putString(Context context, String key, String value) {
		// Public, and unlike the private putStringPref it writes to the export file, so a key
		// written here cannot be read through the default-file getters.
		exportPrefs(context).edit().putString(key, value).commit();
	}

	// ---- rating ----

	/** -1 once the user has rated (the "evaluate" flag MyStudioActivity reads). */
	public static void setRatingState(Context context, int state) {
		// Only -1 stores true; any other state stores false, which makes canShowRatingDialog
		// return true again.
		putBoolean(context, "evaluate", state == -1);
	}

	public static boolean canShowRatingDialog(Context context) {
		// An unset flag reads as false, so the dialog may show until the flag is stored as true.
		return !getBoolean(context, "evaluate", false);
	}

	// ---- be-pro tasks ----

	public static void setProActivated(Context context, boolean activated) {
		putBoolean(context, "pro_activated", activated);
	}

	public static boolean isProActivated(Context context) {
		// This flag and the task flags below all default to false, meaning not done until their
		// setter stores true.
		return getBoolean(context, "pro_activated", false);
	}

	public static void setEditingSkillTaskDone(Context context, boolean done) {
		putBoolean(context, "pro_task_editing_skill", done);
	}

	public static boolean isEditingSkillTaskDone(Context context) {
		return getBoolean(context, "pro_task_editing_skill", false);
	}

	public static void setShareTaskDone(Context context, boolean done) {
		putBoolean(context, "pro_task_share", done);
	}

	public static boolean isShareTaskDone(Context context) {
		return getBoolean(context, "pro_task_share", false);
	}

	public static void setFollowTaskDone(Context context, boolean done) {
		putBoolean(context, "pro_task_follow", done);
	}

	public static boolean isFollowTaskDone(Context context) {
		return getBoolean(context, "pro_task_follow", false);
	}

	public static void setAdTaskDone(Context context, boolean done) {
		putBoolean(context, "pro_task_ad", done);
	}

	public static boolean isAdTaskDone(Context context) {
		return getBoolean(context, "pro_task_ad", false);
	}

	public static void setSkillViewed(Context context, boolean viewed, int index) {
		// Each index gets its own key, such as pro_skill_viewed_3; the index is not bounded here,
		// so any int creates its own key.
		putBoolean(context, "pro_skill_viewed_" + index, viewed);
	}

	public static boolean isSkillViewed(Context context, int index) {
		return getBoolean(context, "pro_skill_viewed_" + index, false);
	}

	// ---- "new" marks and clicks ----

	public static boolean isMaterialStoreNew(Context context) {
		// Defaults differ by mark: the material store starts without the new mark, while the
		// sticker, text and clip-edit marks start with it.
		return getBoolean(context, "material_store_new", false);
	}

	public static void setMaterialStoreNew(Context context, boolean isNew) {
		putBoolean(context, "material_store_new", isNew);
	}

	public static boolean isStickerNew(Context context) {
		return getBoolean(context, "sticker_new", true);
	}

	public static void setStickerNew(Context context, boolean isNew) {
		putBoolean(context, "sticker_new", isNew);
	}

	public static boolean isTextNew(Context context) {
		return getBoolean(context, "text_new", true);
	}

	public static void setTextNew(Context context, boolean isNew) {
		putBoolean(context, "text_new", isNew);
	}

	public static boolean isClipEditNew(Context context) {
		return getBoolean(context, "clip_edit_new", true);
	}

	public static void setClipEditNew(Context context, boolean isNew) {
		putBoolean(context, "clip_edit_new", isNew);
	}

	public static boolean isBgMusicClicked(Context context) {
		// The click flags here and below default to false, meaning not yet clicked.
		return getBoolean(context, "bg_music_clicked", false);
	}

	public static void setBgMusicClicked(Context context, boolean clicked) {
		putBoolean(context, "bg_music_clicked", clicked);
	}

	public static boolean isLocalMusicClicked(Context context) {
		return getBoolean(context, "local_music_clicked", false);
	}

	public static void setLocalMusicClicked(Context context, boolean clicked) {
		putBoolean(context, "local_music_clicked", clicked);
	}

	public static boolean isThemeDownloadClicked(Context context) {
		return getBoolean(context, "theme_download_clicked", false);
	}

	public static void setThemeDownloadClicked(Context context, boolean clicked) {
		putBoolean(context, "theme_download_clicked", clicked);
	}

	// ---- tips ----

	public static boolean isFacebookTipShown(Context context) {
		// A plain flag rather than once: reading it never changes it, and only its setter does.
		return getBoolean(context, "facebook_tip_shown", false);
	}

	public static void setFacebookTipShown(Context context, boolean shown) {
		putBoolean(context, "facebook_tip_shown", shown);
	}

	public static boolean isShowDurationGuide(Context context) {
		// Defaults to true, so the guide shows until it is turned off.
		return getBoolean(context, "duration_guide", true);
	}

	public static void setShowDurationGuide(Context context, boolean show) {
		putBoolean(context, "duration_guide", show);
	}

	public static boolean isBackgroundTipShown(Context context) {
		// These two invert once, like isSoChecked: the first call returns false, meaning the tip
		// has not been shown yet, and marks it as shown.
		return !once(context, "tip_background_export");
	}

	public static boolean isDurationTipsShown(Context context) {
		return !once(context, "tip_text_duration");
	}

	public static boolean isFilterTipShown(Context context) {
		// These two only read and default to false; unlike the once-based tips, reading them does
		// not mark them.
		return getBoolean(context, "tip_filter_shown", false);
	}

	public static boolean isFrameTipShown(Context context) {
		return getBoolean(context, "tip_frame_shown", false);
	}

	public static boolean isClipTipNeeded(Context context) {
		// From here down, each check consumes its tip: it returns true only the first time until
		// the preferences are cleared, so a caller must show the tip when it gets true or the tip
		// is lost.
		return once(context, "tip_music_clip");
	}

	public static boolean isClipTipsEnabled(Context context) {
		return once(context, "tip_clip");
	}

	public static boolean needClipTips(Context context) {
		return once(context, "tip_text_clip");
	}

	public static boolean needFontTips(Context context) {
		return once(context, "tip_font");
	}

	public static boolean isMuteTipEnabled(Context context) {
		return once(context, "tip_mute");
	}

	public static boolean isPhotoMusicTipNeeded(Context context) {
		return once(context, "tip_photo_music");
	}

	public static boolean isShowFilterTip(Context context) {
		return once(context, "tip_chooser_filter");
	}

	public static boolean isShowMoveTip(Context context) {
		return once(context, "tip_chooser_move");
	}

	public static boolean shouldShowBatchDurationTip(Context context) {
		return once(context, "tip_batch_duration");
	}

	public static boolean shouldShowCameraTip(Context context) {
		return once(context, "tip_camera");
	}

	public static boolean shouldShowExportTip(Context context) {
		return once(context, "tip_export");
	}

	public static boolean shouldShowTapClipTips(Context context) {
		return once(context, "tip_tap_clip");
	}

	// ---- contact (set from the server's start config) ----

	private static String contact(String key) {
		// Uses the application context from App so callers need no Context; a null context returns
		// an empty string instead of failing.
		Context context = com.main.video.App.getAppContext();
		return context == null ? "" : getString(context, key, "");
	}

	public static String getFeedbackEmail() {
		return contact("contact_feedback_email");
	}

	public static String getQqNumber() {
		return contact("contact_qq_number");
	}

	public static String getQqGroup() {
		return contact("contact_qq_group");
	}

	public static String getWechatId() {
		return contact("contact_wechat_id");
	}
}
