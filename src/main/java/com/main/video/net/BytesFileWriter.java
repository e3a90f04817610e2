package com.main.video.net;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BytesFileWriter {
	public static void writeBytesToFile(String fullPath, byte[] data)
			throws FileNotFoundException, IOException {
		FileOutputStream ouputStream = null;
		File file = new File(fullPath);
		if(file.exists()){
			// Any old file is removed first, so the result never keeps stale trailing bytes.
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
			ouputStream = new FileOutputStream(file);
			ouputStream.write(data);
		} catch (Exception e) {
			// A failed write removes the partial file, and the exception is passed on to the
			// caller.
			file.delete();
			throw e;
		} finally {
			if (ouputStream != null) {
				try {
					// close still runs if flush throws.
					ouputStream.flush();
				} finally {
					ouputStream.close();
				}
			}
		}
	}
}
