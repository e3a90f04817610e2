package com.main.video.util;

import android.content.Context;
import android.os.Environment;

import com.main.video.App;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The storages of the device: "sdCard" is the primary external storage, "externalSdCard" a
 * removable card when one is mounted.
 */
public class SdCardUtil2 {

	public static Map<String, File> getStorageDirectories() {
		Map<String, File> map = new HashMap<String, File>();
		File primary = Environment.getExternalStorageDirectory();
		if (primary != null) {
			map.put("sdCard", primary);
		}
		Context context = App.getAppContext();
		if (context != null) {
			File[] dirs = context.getExternalFilesDirs(null);
			if (dirs != null) {
				for (File dir : dirs) {
					if (dir == null || !isMountedCard(dir)) {
						continue;
					}
					// .../Android/data/<package>/files: the card's root is four levels up.
					File root = dir;
					for (int i = 0; i < 4 && root.getParentFile() != null; i++) {
						root = root.getParentFile();
					}
					map.put("externalSdCard", root);
					break;
				}
			}
		}
		return map;
	}

	private static boolean isMountedCard(File dir) {
		try {
			return Environment.isExternalStorageRemovable(dir)
					&& Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
