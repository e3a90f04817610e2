/*
 * Draws, over its whole area, two faint lines each way splitting it into thirds, then a white
 * border on top; stroke widths are given in dp.
 */
package com.main.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The guide drawn over the clip being framed: the square output frame and its thirds.
 */
public class OverlayView extends View {

	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public OverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts dp to pixels: on density 3 the 2 dp border is 6 pixels.
		float density = context.getResources().getDisplayMetrics().density;
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(2 * density);
		gridPaint.setColor(Color.argb(128, 255, 255, 255));
		gridPaint.setStrokeWidth(1 * density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		// i = 1 and 2 give lines at one and two thirds: width 300 puts them at 100 and 200.
		for (int i = 1; i < 3; i++) {
			canvas.drawLine(w * i / 3, 0, w * i / 3, h, gridPaint);
			canvas.drawLine(0, h * i / 3, w, h * i / 3, gridPaint);
		}
		// Drawn last so the border covers the ends of the grid lines.
		canvas.drawRect(0, 0, w, h, framePaint);
	}
}
