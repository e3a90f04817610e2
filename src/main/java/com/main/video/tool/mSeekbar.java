/*
 * Draws the play-position bar: a grey track, a coloured part up to progress, a white thumb and a
 * short white tick where each clip but the last ends. max and progress are the only values the
 * drawing and touch handling share; xForValue and valueForX map between a value and an x position
 * over the same span, the width minus one thumb radius at each end. On a touch, the value under
 * the finger becomes the new progress first, and only then is the listener told, so the bar and
 * the listener always agree.
 */
package com.main.video.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * The editor's play-position bar. Max and progress are in seconds of the project timeline; the
 * bar marks where each clip of the project ends (setList) and reports drags to its listener.
 */
public class mSeekbar extends View {

    /**
     * Each callback gets the value already clamped to [0, max], after progress has been set to it.
     */
    public interface OnSeekChangeListener {
        void onTouchDown(float value);

        void onTouchMove(float value);

        void onTouchUp(float value);
    }

    private float max = 0f;
    private float progress = 0f;
    private boolean touchable = true;
    private MediaDatabase mediaDatabase;
    private OnSeekChangeListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public mSeekbar(Context context) {
        this(context, null);
    }

    public mSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.GRAY);
        trackPaint.setStrokeWidth(3 * density);
        progressPaint.setColor(Color.rgb(0xff, 0x2d, 0x6f));
        progressPaint.setStrokeWidth(3 * density);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setList(MediaDatabase mediaDatabase) {
        this.mediaDatabase = mediaDatabase;
        invalidate();
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public float getMax() {
        return max;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setmOnSeekBarChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /**
     * A quarter of the height, so the thumb's diameter is half the view's height; the track is
     * inset by this radius at both ends, so the thumb is never cut off at 0 or at max.
     */
    private float thumbRadius() {
        return getHeight() / 4f;
    }

    /**
     * Example: width 200, height 40 gives r = 10; with max 20 and value 5 the fraction is 0.25, so
     * x = 10 + 0.25 * 180 = 55. With max 0 the thumb sits at x = r.
     */
    private float xForValue(float value) {
        float r = thumbRadius();
        float fraction = max > 0 ? Math.max(0f, Math.min(1f, value / max)) : 0f;
        return r + fraction * (getWidth() - 2 * r);
    }

    /**
     * The inverse of xForValue: x = 55 in the example above gives 45 / 180 = 0.25, times 20 = 5.
     * An x outside the track clamps to 0 or max, and a view too narrow for its thumb, or max 0,
     * gives 0.
     */
    private float valueForX(float x) {
        float r = thumbRadius();
        float width = getWidth() - 2 * r;
        if (width <= 0 || max <= 0) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, (x - r) / width)) * max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        float r = thumbRadius();
        canvas.drawLine(r, y, getWidth() - r, y, trackPaint);
        float x = xForValue(progress);
        canvas.drawLine(r, y, x, y, progressPaint);
        if (mediaDatabase != null && max > 0) {
            // One mark where each clip but the last ends.
            int endMs = 0;
            // Clip durations are summed in milliseconds and divided by 1000 to match max in
            // seconds; clips of 3000, 4000 and 5000 ms give ticks at 3 s and 7 s. The last clip
            // gets no tick.
            int count = mediaDatabase.getClipArray().size();
            for (int i = 0; i < count - 1; i++) {
                MediaClip clip = mediaDatabase.getClipArray().get(i);
                endMs += clip.duration;
                float markX = xForValue(endMs / 1000f);
                canvas.drawLine(markX, y - r / 2, markX, y + r / 2, markPaint);
            }
        }
        canvas.drawCircle(x, y, r, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when not touchable lets the event go on to the views below.
        if (!touchable || !isEnabled()) {
            return false;
        }
        float value = valueForX(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the drag over; this is released again on up
                // or cancel.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setProgress(value);
                if (listener != null) {
                    listener.onTouchDown(value);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                setProgress(value);
                if (listener != null) {
                    listener.onTouchMove(value);
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancel is handled like an up, so the parent is released and the listener always
            // gets its closing call.
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                setProgress(value);
                if (listener != null) {
                    listener.onTouchUp(value);
                }
                break;
            default:
                break;
        }
        // True keeps the move and up events coming after the down.
        return true;
    }
}
