package com.main.video.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Size, rotation and duration probes for image and video files, and the bitmap operations built
 * on them (rotate, blur, colour adjust).
 */
public class BitmapRotator {

	/** Durations in ms already read by getVideoDuration or getVideoInfo, by path. */
	private static final Map<String, Integer> durationCache = new HashMap<String, Integer>();

	/**
	 * Returns a copy of src turned by degrees clockwise; src is recycled when recycleSource is set
	 * and a new bitmap was made.
	 */
	public static Bitmap rotate(int degrees, Bitmap src, boolean recycleSource) {
		if (src == null || degrees % 360 == 0) {
			return src;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		if (recycleSource && rotated != src && !src.isRecycled()) {
			src.recycle();
		}
		return rotated;
	}

	/** The EXIF rotation of an image file in degrees (0, 90, 180 or 270). */
	public static int readRotation(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/** {width, height} of an image file as stored, {0, 0} when it cannot be read. */
	public static int[] getImageSize(String path) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op);
		return new int[] { Math.max(op.outWidth, 0), Math.max(op.outHeight, 0) };
	}

	/** {width, height, rotation} of an image file. */
	public static int[] getImageInfo(String path) {
		int[] size = getImageSize(path);
		return new int[] { size[0], size[1], readRotation(path) };
	}

	/**
	 * {width, height, rotation, duration ms} of a video file, the same layout as
	 * Tools.getVideoRealWidthHeight; the width is -1 when the file cannot be probed.
	 */
	public static int[] getVideoInfo(String path) {
		int[] info = new int[] { -1, -1, 0, 0 };
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			info[0] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), -1);
			info[1] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), -1);
			info[2] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
			info[3] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
			if (info[3] > 0) {
				synchronized (durationCache) {
					durationCache.put(path, info[3]);
				}
			}
		} catch (Exception e) {
			info[0] = -1;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
		return info;
	}

	/** The rotation of a video file in degrees, 0 when unknown. */
	public static int getVideoRotation(String path) {
		return getVideoInfo(path)[2];
	}

	/** Reads the duration of a video file in ms, -1 when it cannot be read. */
	public static int getVideoDuration(String path) {
		int[] info = getVideoInfo(path);
		if (info[0] < 0 || info[3] <= 0) {
			return -1;
		}
		return info[3];
	}

	/** The duration already read for a path, without touching the file; -1 when not known yet. */
	public static int getDuration(String path) {
		synchronized (durationCache) {
			Integer duration = durationCache.get(path);
			return duration == null ? -1 : duration;
		}
	}

	/** Shows the view turned by degrees. */
	public static void applyRotation(int degrees, ImageView view) {
		if (view != null) {
			view.setRotation(degrees % 360);
		}
	}

	/**
	 * A box blur of the given radius (two passes each way); src is recycled when recycleSource is
	 * set.
	 */
	public static Bitmap blur(Bitmap src, int radius, boolean recycleSource) {
		if (src == null) {
			return null;
		}
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		if (recycleSource && out != src && !src.isRecycled()) {
			src.recycle();
		}
		if (radius < 1) {
			return out;
		}
		int w = out.getWidth();
		int h = out.getHeight();
		int[] pix = new int[w * h];
		out.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pix, tmp, w, h, radius, true);
			boxBlur(tmp, pix, w, h, radius, false);
		}
		out.setPixels(pix, 0, w, 0, 0, w, h);
		return out;
	}

	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int c = in[horizontal ? line * w + k : k * w + line];
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[horizontal ? line * w + i : i * w + line] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}

	/**
	 * Returns src with its brightness scaled, its contrast and saturation set (1 keeps them) and
	 * its hue turned by hueDegrees; src is recycled when recycleSource is set.
	 */
	public static Bitmap adjustColor(Bitmap src, float brightness, float contrast, float saturation,
			int hueDegrees, boolean recycleSource) {
		if (src == null) {
			return null;
		}
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(saturation);
		if (hueDegrees != 0) {
			ColorMatrix hue = new ColorMatrix();
			hue.setRotate(0, hueDegrees);
			cm.postConcat(hue);
			ColorMatrix hue1 = new ColorMatrix();
			hue1.setRotate(1, hueDegrees);
			cm.postConcat(hue1);
			ColorMatrix hue2 = new ColorMatrix();
			hue2.setRotate(2, hueDegrees);
			cm.postConcat(hue2);
		}
		float t = (1 - contrast) * 128;
		cm.postConcat(new ColorMatrix(new float[] { contrast, 0, 0, 0, t, 0, contrast, 0, 0, t, 0, 0, contrast, 0, t,
				0, 0, 0, 1, 0 }));
		ColorMatrix scale = new ColorMatrix();
		scale.setScale(brightness, brightness, brightness, 1);
		cm.postConcat(scale);
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(out).drawBitmap(src, 0, 0, paint);
		if (recycleSource && !src.isRecycled()) {
			src.recycle();
		}
		return out;
	}

	private static int parse(String value, int def) {
		try {
			return value == null ? def : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
