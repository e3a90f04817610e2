/*
 * Paints a stroke onto a canvas with the paint the caller supplies.
 */
package com.main.video.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface Renderable {
    void draw(Canvas canvas, Paint paint);
}
