/*
 * Shape drawing an axis-aligned rectangle between the touch-down point and the last significant
 * move point.
 */
package com.main.video.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.main.video.drawing.Stroke;

public class Rectangle extends Shape {

    public Rectangle(Stroke source) {
        super(source);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        // Corners come straight from the bounds, in drag order.
        canvas.drawRect(left, top, right, bottom, paint);
    }

    @Override
    public String toString() {
        return "rectangle";
    }
}
