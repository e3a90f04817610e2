/*
 * Shape drawing a five-pointed star stretched to fill the drag box. Ten vertices, alternating
 * outer points and inner corners, sit at fixed fractions of the box width and height and are
 * joined into one closed path.
 */
package com.main.video.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.main.video.drawing.Stroke;

public class Star extends Shape {

    public Star(Stroke source) {
        super(source);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        // Signed sizes: dragging up or left gives a negative width or height, which flips the
        // star.
        float width = right - left;
        float height = bottom - top;
        // A new local Path on every draw, shadowing the inherited path field.
        Path path = new Path();
        // The top point sits at the horizontal center; for example, box (0,0)-(100,100) starts at
        // (50,0).
        path.moveTo(
                left + width / 2,
                top);
        path.lineTo(
                left + 0.61803f * width,
                top + height * 0.363f);
        // The right point lies on the right edge at 0.363 of the height, which is (100,36.3) in a
        // 100x100 box.
        path.lineTo(
                right,
                top + height * 0.363f);
        path.lineTo(
                left + 0.691f * width,
                top + height * 0.58778f);
        // The lower-right point lies on the bottom edge, which is (86.327,100) in a 100x100 box.
        path.lineTo(
                left + 0.86327f * width,
                bottom);
        path.lineTo(
                left + width / 2,
                top + 0.736f * height);
        path.lineTo(
                left + 0.1367f * width,
                bottom);
        path.lineTo(
                left + 0.309f * width,
                top + height * 0.58778f);
        // The left point mirrors the right one, which is (0,36.3) in a 100x100 box.
        path.lineTo(
                left,
                top + height * 0.363f);
        path.lineTo(
                left + 0.38197f * width,
                height * 0.363f + top);
        path.lineTo(
                width / 2 + left,
                top);
        // close joins the last vertex back to the start of the path.
        path.close();

        canvas.drawPath(path, paint);
    }

}
