/*
 * Contract for a touch-driven drawing tool: touch events build a path, and draw paints it.
 */
package com.main.video.drawing;

import android.graphics.Canvas;

public interface Brush {

    void touchDown(float x, float y);

    void draw(Canvas canvas);

    void touchMove(float x, float y);

    void lineTo(float x, float y);

    boolean isDrawn();

}
