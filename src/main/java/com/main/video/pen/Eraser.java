/*
 * Brush that erases. Touch events build a quadratic-smoothed path, and drawing that path with a
 * DST_OUT paint clears the pixels it covers on the target canvas. touchDown starts a new path,
 * touchMove extends it, and draw paints it. Unlike Pen, it keeps no bounds and no renderer.
 */
package com.main.video.pen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.main.video.drawing.Brush;

public class Eraser implements Brush {

	private float lastX =0;
	private float lastY = 0;
	private Path path = new Path();
	private Paint paint = new Paint();
	/**
	 * Becomes true once any move passes the 4-pixel threshold. It is never reset, not even by
	 * touchDown.
	 */
	private boolean drawn = false;
	private int width = 0;

	public Eraser(int width){
		this.paint.setStrokeWidth(width);
		this.width = width;
		init();
	}
	
	// DST_OUT clears what lies under the stroke
	private  void init(){
		// Black only supplies full alpha; DST_OUT uses the source alpha, not the source color.
		paint.setColor(Color.BLACK);
		paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}
	@Override
	public void draw(Canvas canvas) {
		if(canvas == null){
			return;
		}
		canvas.drawPath(path, paint);
	}


	@Override
	public void touchDown(float x, float y) {
		// Discards the previous stroke, so draw shows only the latest one.
		path.reset();
		path.moveTo(x, y);
		this.lastX = x;
		this.lastY = y;
	}


	@Override
	public void touchMove(float x, float y) {
		// A move under 4 px on both axes is ignored and lastX/lastY stay put, so small jitter
		// accumulates until it crosses the threshold.
		if (isMoveSignificant(x, y)) {
			addQuad(x, y);
			this.lastX = x;
			this.lastY = y;
			drawn = true;
		}
	}

	@Override
	public void lineTo(float x, float y) {
		 // Straight segment that bypasses the threshold; it neither updates lastX/lastY nor sets
		 // drawn.
		 path.lineTo(x, y);
	}
	
	@Override
	public boolean isDrawn() {
		return drawn;
	}

	private boolean isMoveSignificant(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		
		return dx >= 4.0f || dy >= 4.0f;
	}
	
	private void addQuad(float x, float y) {
		// The previous point becomes the control point and the midpoint becomes the end. For
		// example, last point (0,0) and new point (10,6) give a curve toward (0,0) that ends at
		// (5,3).
		path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
	}

	@Override
	public String toString() {
		return "eraser\uff1a size is"+width;
	}
}
