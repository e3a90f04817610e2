/*
 * Shape drawing a straight segment from the touch-down point to the last significant move point.
 */
package com.main.video.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.main.video.drawing.Stroke;

public class Line extends Shape {

    public Line(Stroke source) {
        super(source);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        // Corners are used in drag order, so the segment's direction follows the drag.
        canvas.drawLine(left, top, right, bottom, paint);
    }

    @Override
    public String toString() {
        return " line";
    }

}
