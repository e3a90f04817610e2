/*
 * Default renderer: paints the source stroke's smoothed path as-is and ignores the bounds.
 */
package com.main.video.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.main.video.drawing.Stroke;

public class Curve extends Shape {
    public Curve(Stroke source) {
        super(source);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        // path was refreshed from the source by super.draw just above.
        canvas.drawPath(path, paint);
    }

    @Override
    public String toString() {
        return "curv";
    }
}
