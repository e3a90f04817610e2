package com.main.video.gifdecoder;

import android.graphics.Bitmap;

/**
 * One decoded frame of a GIF: the whole picture at this frame and how long it shows (ms).
 */
public class GifFrame {
	public Bitmap image;
	public int delay;

	public GifFrame(Bitmap image, int delay) {
		this.image = image;
		this.delay = delay;
	}
}
