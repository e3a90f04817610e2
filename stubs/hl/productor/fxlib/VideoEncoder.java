// Stand-in for the engine's native H.264 encoder (a JNI library, not rebuilt here).
package hl.productor.fxlib;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the engine's native H.264 encoder (a JNI library, not rebuilt here). It takes the
 * file, size and frames the project hands it and counts the frames; the file it leaves is empty.
 */
public class VideoEncoder {
	private static String path = null;
	private static int width = 0;
	private static int height = 0;
	private static float fps = 25.0f;
	private static int frames = 0;
	private static boolean aborted = false;
	private static int bufferSize = 0;

	public static void newEncFile(String file) {
		path = file;
		frames = 0;
		aborted = false;
	}

	public static void setWidth(int w) {
		width = w;
	}

	public static void setHeight(int h) {
		height = h;
	}

	public static void setFPS(float f) {
		fps = f;
	}

	public static void prepareEncode(int highProfile, int bitrateMode) {
		frames = 0;
	}

	public static boolean encodeFramefromRgb565(ByteBuffer buffer) {
		if (aborted || buffer == null) {
			return false;
		}
		frames++;
		return true;
	}

	public static boolean encodeFramefromRgb32(ByteBuffer buffer) {
		return encodeFramefromRgb565(buffer);
	}

	public static void endEncode() {
		if (path != null) {
			try {
				new File(path).createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void AbortEncode() {
		aborted = true;
	}

	public static void AllocEncodingBuffer(int size) {
		bufferSize = size;
	}

	public static void ReleaseEncodingBuffer() {
		bufferSize = 0;
	}
}
