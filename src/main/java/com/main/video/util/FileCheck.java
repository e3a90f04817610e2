package com.main.video.util;

import java.io.File;
import java.util.Locale;

/**
 * Checks on files picked as music: that the file is there and not empty, and that its type is an
 * audio format the player reads.
 */
public class FileCheck {
	private static final String[] AUDIO_EXTENSIONS = {"mp3", "aac", "m4a", "wav", "ogg", "amr", "flac", "mid", "3gp"};

	public static boolean isValidFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.isFile() && file.length() > 0;
	}

	public static boolean isSupportedAudio(String path) {
		int dot = path == null ? -1 : path.lastIndexOf('.');
		if (dot < 0) {
			return false;
		}
		String extension = path.substring(dot + 1).toLowerCase(Locale.US);
		for (String supported : AUDIO_EXTENSIONS) {
			if (supported.equals(extension)) {
				return true;
			}
		}
		return false;
	}
}
