/*
 * Shape drawing an ellipse inscribed in the drag box.
 */
package com.main.video.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.main.video.drawing.Stroke;

public class Oval extends Shape {
    /**
     * Reused on every draw; set copies the corners exactly as the bounds hold them.
     */
    RectF rect = new RectF();

    public Oval(Stroke source) {
        super(source);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        rect.set(left, top, right, bottom);
        canvas.drawOval(rect, paint);
    }

    @Override
    public String toString() {
        return " oval";
    }
}
