package com.main.video.paintviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Shows the pen's stroke width, as a short line in the preview colour.
 */
public class PenSizePreview extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int size;

  public PenSizePreview(Context context) {
    super(context);
  }

  /** size in pixels and the preview colour; the painter type (1 pen, 2 eraser) does not change the look. */
  public void setPreview(int size, int color, int painterType) {
    this.size = size;
    paint.setColor(color);
    requestLayout();
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int side = Math.max(size, 1) * 2;
    setMeasuredDimension(resolveSize(side * 3, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float cx = getWidth() / 2f;
    float cy = getHeight() / 2f;
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeWidth(size);
    canvas.drawLine(cx - getWidth() / 4f, cy, cx + getWidth() / 4f, cy, paint);
  }
}
