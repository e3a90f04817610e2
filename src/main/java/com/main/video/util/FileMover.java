package com.main.video.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips a directory into one file, and unpacks a zip file into a directory.
 */
public class FileMover {

	/** Writes every file under srcDir into zipPath, with paths relative to srcDir. */
	public static void zipDirectory(String srcDir, String zipPath) throws IOException {
		File src = new File(srcDir);
		File zip = new File(zipPath);
		if (zip.getParentFile() != null) {
			zip.getParentFile().mkdirs();
		}
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip)));
		try {
			addToZip(out, src, "");
		} finally {
			out.close();
		}
	}

	private static void addToZip(ZipOutputStream out, File file, String prefix) throws IOException {
		File[] children = file.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			String name = prefix + child.getName();
			if (child.isDirectory()) {
				addToZip(out, child, name + "/");
			} else {
				out.putNextEntry(new ZipEntry(name));
				InputStream in = new BufferedInputStream(new FileInputStream(child));
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		}
	}

	/**
	 * Unpacks zipPath into destDir (created when missing); with deleteZip set the zip file is
	 * deleted afterwards.
	 */
	public static void unpack(String zipPath, String destDir, boolean deleteZip) throws IOException {
		File dest = new File(destDir);
		dest.mkdirs();
		ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(dest, entry.getName());
				String destCanon = dest.getCanonicalPath();
				String targetCanon = target.getCanonicalPath();
				if (!targetCanon.equals(destCanon) && !targetCanon.startsWith(destCanon + File.separator)) {
					throw new IOException("Zip entry is outside the destination directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					if (target.getParentFile() != null) {
						target.getParentFile().mkdirs();
					}
					OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
					try {
						copy(in, out);
					} finally {
						out.close();
					}
				}
				in.closeEntry();
			}
		} finally {
			in.close();
		}
		if (deleteZip) {
			new File(zipPath).delete();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
	}
}
