/*
 * Shape drawing a circle centered in the drag box, with the box diagonal as its diameter.
 */
package com.main.video.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.main.video.drawing.Stroke;

public class Circle extends Shape {

    public Circle(Stroke source) {
        super(source);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (canvas == null || paint == null) {
            return;
        }
        super.draw(canvas, paint);
        // The radius is half the diagonal. For example, box (0,0)-(60,80) gives center (30,40) and
        // radius 50, so the circle passes through the box corners.
        canvas.drawCircle((left + right) / 2, (top + bottom) / 2, (float) Math.sqrt(Math.pow(left - right, 2) + Math.pow(top - bottom, 2)) / 2, paint);
    }

    @Override
    public String toString() {
        return " circle";
    }
}
