/*
 * Draws a full grey ring with a 90-degree colored arc over it whose start moves 8 degrees per
 * frame. onDraw drives the turning itself: after drawing, it advances angle and requests another
 * frame with postInvalidateOnAnimation. The loop therefore stops once isShow is false or the view
 * is not VISIBLE, and setIsShow(true) restarts it with one redraw.
 */
package com.main.video.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate loading wheel: an arc that turns while the view is shown. setIsShow(false)
 * stops the turning while the view stays in the layout.
 */
public class ProgressWheel extends View {
    private static final int SWEEP = 90;
    private static final int STEP = 8;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int angle = 0;
    private boolean isShow = true;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(3 * density);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(3 * density);
        barPaint.setColor(Color.rgb(0xff, 0x57, 0x22));
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is inset by the stroke width so the stroke, which is centered on the path, is
        // not clipped at the view edges.
        float inset = barPaint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // The view is too small to hold a ring after the inset, so nothing is drawn and no further
        // frame is requested.
        if (size <= 2 * inset) {
            return;
        }
        // Centers a square of side size in the padded area; a 200x100 view with no padding gets
        // size 100 and left 50 + inset.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + inset;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + inset;
        bounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        canvas.drawArc(bounds, angle - 90, SWEEP, false, barPaint);
        if (isShow && getVisibility() == VISIBLE) {
            // The modulo keeps angle in 0..352, and the arc start of angle - 90 places angle 0 at
            // the top of the ring.
            angle = (angle + STEP) % 360;
            postInvalidateOnAnimation();
        }
    }
}
