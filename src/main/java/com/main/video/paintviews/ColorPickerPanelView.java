/*
 * Paints a grey rectangle over the whole view, then the current colour one pixel inside it, so the
 * grey shows only as a one-pixel frame. setColor stores the colour and asks for a redraw.
 */
package com.main.video.paintviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A swatch that fills itself with one colour, inside a thin grey border.
 */
public class ColorPickerPanelView extends View {
  private final Paint borderPaint = new Paint();
  private final Paint colorPaint = new Paint();
  private int color = Color.BLACK;

  public ColorPickerPanelView(Context context) {
    this(context, null);
  }

  public ColorPickerPanelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    borderPaint.setColor(Color.GRAY);
  }

  public void setColor(int color) {
    this.color = color;
    invalidate();
  }

  public int getColor() {
    return color;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
    colorPaint.setColor(color);
    // The colour rectangle is inset by one pixel on every side: in a 40x20 view it covers 1..39 by
    // 1..19, leaving the grey edge.
    canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, colorPaint);
  }
}
