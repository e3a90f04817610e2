/*
 * Loads downscaled thumbnails of local files on a two-thread pool shared by every loader, keeps
 * them in a per-instance memory cache keyed by path, size and square flag, and posts each result
 * to the main thread. displayImage tags the view with the request key before anything else, so a
 * recycled view only receives the bitmap of its latest request. A cache miss blanks the view until
 * the worker finishes. A failed decode leaves the view empty and caches nothing.
 */
package com.main.video.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails of local image and video files off the UI thread into ImageViews, keeping
 * recent ones in a memory cache. The kind names the thumbnail size: "hsview_big" gives a large
 * one, every other kind ("hsview", "sortclip", ...) a small one.
 */
public class ImageLoader {

	private static final int SMALL_SIZE = 200;
	private static final int BIG_SIZE = 720;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Static, so all loaders queue on the same two worker threads, while each instance has its own
	 * cache.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final LruCache<String, Bitmap> cache;

	public ImageLoader(Context context) {
		this.context = context;
		// The cache budget is one sixteenth of the maximum heap, counted in bytes by sizeOf; a 256
		// MB heap gives 16 MB of thumbnails.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 16);
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public void displayImage(String path, ImageView imageView, String kind) {
		displayImage(path, imageView, kind, false);
	}

	/**
	 * Shows the thumbnail of path in imageView; with square set the thumbnail is cropped to a
	 * square.
	 */
	public void displayImage(final String path, final ImageView imageView, String kind, final boolean square) {
		if (path == null || imageView == null) {
			return;
		}
		final int size = "hsview_big".equals(kind) ? BIG_SIZE : SMALL_SIZE;
		// Size and square flag are part of the key, so one file shown in two forms is cached
		// twice, e.g. "/a.jpg#200#true" and "/a.jpg#720#false".
		final String key = path + "#" + size + "#" + square;
		// The tag is set before the cache lookup, so a load still pending for an earlier path on
		// this reused view fails the check in the posted runnable and is dropped.
		imageView.setTag(key);
		Bitmap cached = cache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageDrawable(null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path, size, square);
				if (bitmap == null) {
					return;
				}
				// Cached even if the view has since been rebound, so the next request for this key
				// is served at once.
				cache.put(key, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	public void clearCache() {
		cache.evictAll();
	}

	private Bitmap decode(String path, int size, boolean square) {
		Bitmap bitmap;
		if (isVideo(path)) {
			// Only the big size asks for the larger MINI_KIND frame; small thumbnails use
			// MICRO_KIND.
			bitmap = ThumbnailUtils.createVideoThumbnail(path, size > SMALL_SIZE
					? MediaStore.Images.Thumbnails.MINI_KIND : MediaStore.Images.Thumbnails.MICRO_KIND);
		} else {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, op);
			int sample = 1;
			// Doubles the sample while halving once more still leaves both sides at least size;
			// for 4000x3000 and size 200 it stops at 8, decoding 500x375. When the bounds cannot
			// be read the loop does not run.
			while (op.outWidth / (sample * 2) >= size && op.outHeight / (sample * 2) >= size) {
				sample *= 2;
			}
			op.inJustDecodeBounds = false;
			op.inSampleSize = sample;
			bitmap = BitmapFactory.decodeFile(path, op);
		}
		if (bitmap != null && square) {
			// The side is capped by the shorter edge and by size, so a small bitmap is never
			// scaled up; extractThumbnail crops the centre and recycles the input.
			int side = Math.min(Math.min(bitmap.getWidth(), bitmap.getHeight()), size);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, side, side, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	private static boolean isVideo(String path) {
		// Video is decided by file extension alone, ignoring case; every other path is decoded as
		// an image.
		String lower = path.toLowerCase();
		return lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mov") || lower.endsWith(".mkv")
				|| lower.endsWith(".avi") || lower.endsWith(".flv") || lower.endsWith(".wmv") || lower.endsWith(".m4v")
				|| lower.endsWith(".ts") || lower.endsWith(".webm") || lower.endsWith(".mpg") || lower.endsWith(".mpeg");
	}
}
