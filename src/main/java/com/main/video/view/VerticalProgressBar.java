/*
 * Draws one filled rectangle from the bottom up, its height the share progress/max of the view
 * height. The setters, getters and onDraw share one lock, and each setter asks for a redraw.
 */
package com.main.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress bar that fills from the bottom up (download progress over a filter's icon).
 */
public class VerticalProgressBar extends View {
	private final Paint paint = new Paint();
	private int max = 100;
	private int progress;

	public VerticalProgressBar(Context context) {
		this(context, null);
	}

	public VerticalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The 0x80 alpha makes the fill half transparent.
		paint.setColor(0x8033B5E5);
		paint.setStyle(Paint.Style.FILL);
	}

	public synchronized void setMax(int max) {
		// At least 1 so onDraw never divides by zero.
		this.max = Math.max(1, max);
		invalidate();
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized void setProgress(int progress) {
		// Clamped into 0..max, using max as it stands at the time.
		this.progress = Math.max(0, Math.min(max, progress));
		invalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getHeight();
		// Computed in long to avoid overflow: height 200, progress 25, max 100 give 50 pixels,
		// filling 150 to 200.
		int filled = (int) ((long) h * progress / max);
		canvas.drawRect(0, h - filled, getWidth(), h, paint);
	}
}
