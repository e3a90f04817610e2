package com.main.video.activity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small on-device records kept in preferences: the device id, and which community videos this
 * user has liked.
 */
public class DeviceIdStore {
	private static final String PREFS = "device_id_store";
	private static final String KEY_ID = "device_id";
	private static final String LIKE_PREFIX = "like_";

	private final SharedPreferences prefs;

	public DeviceIdStore(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The stored device id, or null. */
	public String readId() {
		return prefs.getString(KEY_ID, null);
	}

	public void saveId(String id) {
		prefs.edit().putString(KEY_ID, id).apply();
	}

	/** Stores the like state (1 liked) of a video for a user. */
	public void saveLikeState(String videoUrl, int state, String userId, String userName) {
		prefs.edit().putInt(likeKey(videoUrl, userId, userName), state).apply();
	}

	/** The stored like state of a video for a user, 0 when none is stored. */
	public int getLikeState(String videoUrl, String userId, String userName) {
		return prefs.getInt(likeKey(videoUrl, userId, userName), 0);
	}

	private static String likeKey(String videoUrl, String userId, String userName) {
		return LIKE_PREFIX + videoUrl + "|" + userId + "|" + userName;
	}
}
