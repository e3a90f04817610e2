/*
 * Shape drawing a square anchored at the touch-down corner. Its side is the shorter side of the
 * drag box, and it extends toward the drag.
 */
package com.main.video.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.main.video.drawing.Stroke;

public class Square extends Shape {
    public Square(Stroke source) {
        super(source);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        // Same-sign case: the drag went down-right or up-left, so the signed height or width can
        // be added directly.
        if ((bottom > top && right > left) || ((bottom < top) && (right < left))) {
            if (Math.abs(right - left) > Math.abs(bottom - top)) {
                // Wider than tall, so the side is the height. For example, box (0,0)-(100,40)
                // gives the square (0,0)-(40,40).
                canvas.drawRect(left, top, left + bottom - top, bottom, paint);
            } else {
                canvas.drawRect(left, top, right, top + right - left, paint);
            }
        } else {
            // Opposite signs: the offset is negated so the square still extends toward the drag.
            if (Math.abs(right - left) > Math.abs(bottom - top)) {
                // For example, box (0,0)-(100,-40) gives right = 0+0-(-40) = 40, so the rectangle
                // drawn is (0,0)-(40,-40).
                canvas.drawRect(left, top, left + top - bottom, bottom, paint);
            } else {
                canvas.drawRect(left, top, right, top + left - right, paint);
            }
        }
    }

    @Override
    public String toString() {
        return "Square";
    }
}
