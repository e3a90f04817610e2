/*
 * Writes a byte array to a path, replacing any existing file and creating missing parent folders
 * first; if the write fails, the partial file is deleted and the exception is rethrown to the
 * caller.
 */
package com.main.video.net;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BytesFileWriter {
	public static void writeBytesToFile(String fullPath, byte[] data)
			throws FileNotFoundException, IOException {
		FileOutputStream outputStream = null;
		File file = new File(fullPath);
		if(file.exists()){
			file.delete();
		}
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		file.createNewFile();
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			outputStream = new FileOutputStream(file);
			outputStream.write(data);
		} catch (Exception e) {
			// A failed write removes the partial file, and the exception is passed on to the
			// caller.
			file.delete();
			throw e;
		} finally {
			if (outputStream != null) {
				try {
					// The flush sits in an inner try so that close still runs when flush throws.
					outputStream.flush();
				} finally {
					outputStream.close();
				}
			}
		}
	}
}
