// Stand-in for the engine's native video decoder (a JNI library, not rebuilt here).
package hl.productor.fxlib;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.nio.ByteBuffer;

/**
 * Stand-in for the engine's native video decoder (a JNI library, not rebuilt here). It hands on
 * to android.media.MediaMetadataRetriever: the size, rotation and frame rate of the file, and its
 * frames one after another between the start and end times, as RGB565 (or RGB24) pixels.
 */
public class VideoProvider {
	private static volatile boolean abort = false;
	private MediaMetadataRetriever retriever = null;
	private int width = 0;
	private int height = 0;
	private int rotation = 0;
	private float fps = 25.0f;
	private float duration = 0;
	private float startTime = 0;
	private float endTime = 0;
	private float position = 0;

	public static void AbortEncoding() {
		abort = true;
	}

	public static void clearAVDecPktNum() {
		abort = false;
	}

	public void loadFromFile(String path) {
		abort = false;
		release();
		retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
			duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;
			int count = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));
			if (count > 0 && duration > 0) {
				fps = count / duration;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		startTime = 0;
		endTime = duration;
		position = 0;
	}

	public void SetStartTime(float time) {
		startTime = time;
		position = time;
	}

	public void SetEndTime(float time) {
		endTime = time;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public float getFPS() {
		return fps;
	}

	public int getVideoRotation() {
		return rotation;
	}

	/**
	 * Fills buffer with the next frame. Returns {1, time in ms} for a frame, {0, -1} at the end or
	 * when no frame can be had.
	 */
	public int[] nextFrame(ByteBuffer buffer, int rgb24) {
		if (abort || retriever == null || position >= endTime) {
			return new int[] { 0, -1 };
		}
		int timeMs = (int) (position * 1000);
		Bitmap frame = null;
		try {
			frame = retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
		} catch (Exception e) {
			e.printStackTrace();
		}
		position += 1.0f / fps;
		if (frame == null) {
			return new int[] { 0, -1 };
		}
		Bitmap scaled = frame.getWidth() == width && frame.getHeight() == height ? frame
				: Bitmap.createScaledBitmap(frame, Math.max(1, width), Math.max(1, height), true);
		buffer.clear();
		int[] row = new int[scaled.getWidth()];
		for (int y = 0; y < scaled.getHeight(); y++) {
			scaled.getPixels(row, 0, scaled.getWidth(), 0, y, scaled.getWidth(), 1);
			for (int p : row) {
				int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
				if (rgb24 == 1) {
					if (buffer.remaining() < 3) {
						return new int[] { 1, Math.max(1, timeMs) };
					}
					buffer.put((byte) r).put((byte) g).put((byte) b);
				} else {
					if (buffer.remaining() < 2) {
						return new int[] { 1, Math.max(1, timeMs) };
					}
					buffer.putShort((short) (((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3)));
				}
			}
		}
		buffer.rewind();
		return new int[] { 1, Math.max(1, timeMs) };
	}

	private void release() {
		if (retriever != null) {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			retriever = null;
		}
	}

	private static int parse(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
