package com.main.video.cache;

import android.os.Environment;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps an image URL (or a video/photo path) to the local file its image was cached in. Files go
 * under rootPath.
 */
public class UrlPathCache {
	public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + ".1vv" + File.separator + "imagecache" + File.separator;

	private static final Map<String, String> paths = new ConcurrentHashMap<String, String>();

	/** The cached file of the URL, or null. */
	public static String get(String url) {
		return url == null ? null : paths.get(url);
	}

	public static void put(String url, String path) {
		if (url != null && path != null) {
			paths.put(url, path);
		}
	}

	public static void remove(String url) {
		if (url != null) {
			paths.remove(url);
		}
	}
}
