package com.main.video.gsonentity;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes a download's bytes into its file from a given offset on (resumed downloads).
 */
public class FileAccess {
	private final RandomAccessFile file;

	public FileAccess(String path, int offset) throws IOException {
		file = new RandomAccessFile(path, "rw");
		file.seek(offset);
	}

	public synchronized int write(byte[] b, int start, int len) throws IOException {
		file.write(b, start, len);
		return len;
	}

	public void close() throws IOException {
		file.close();
	}
}
