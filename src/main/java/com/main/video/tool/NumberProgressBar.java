/*
 * Draws progress out of max as a line split by its percentage label: a thicker reached segment
 * from the left padding, then the label, then a thin unreached segment to the right padding.
 * setMax and setProgress keep 0 <= progress <= max, ignore values outside that range, and
 * invalidate after each accepted change so onDraw repaints.
 */
package com.main.video.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with the percentage drawn after the reached part.
 */
public class NumberProgressBar extends View {

	private int max = 100;
	private int progress = 0;
	private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		reachedPaint.setColor(Color.rgb(66, 145, 241));
		unreachedPaint.setColor(Color.rgb(204, 204, 204));
		textPaint.setColor(Color.rgb(66, 145, 241));
		textPaint.setTextSize(12 * density);
		reachedPaint.setStrokeWidth(2 * density);
		unreachedPaint.setStrokeWidth(1 * density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is one and a half times the text size plus vertical padding, resolved against the
		// parent's spec; width takes whatever the parent allows.
		int height = (int) (textPaint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		if (max > 0) {
			this.max = max;
			progress = Math.min(progress, max);
			invalidate();
		}
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		if (progress >= 0 && progress <= max) {
			this.progress = progress;
			invalidate();
		}
	}

	public void incrementProgressBy(int by) {
		if (by > 0) {
			// Clamps to max, so a step past the end fills the bar instead of being rejected by
			// setProgress.
			setProgress(Math.min(max, progress + by));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Integer percent, rounded down: progress 33 of max 200 gives 3300 / 200 = 16%.
		String text = progress * 100 / max + "%";
		float textWidth = textPaint.measureText(text);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2f;
		float gap = textPaint.getTextSize() / 3;
		// The line space leaves out the label and a gap of one third of the text size on each side
		// of it, so at full progress the label ends at the right padding.
		float usable = right - left - textWidth - gap * 2;
		float reachedEnd = left + usable * progress / max;
		if (progress > 0) {
			canvas.drawLine(left, centerY, reachedEnd, centerY, reachedPaint);
		}
		float textStart = reachedEnd + gap;
		canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		float unreachedStart = textStart + textWidth + gap;
		if (unreachedStart < right) {
			canvas.drawLine(unreachedStart, centerY, right, centerY, unreachedPaint);
		}
	}
}
