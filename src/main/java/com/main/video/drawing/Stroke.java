/*
 * Exposes a stroke's path and bounds, so that a swappable Renderable can draw it.
 */
package com.main.video.drawing;

import android.graphics.Path;

import com.main.video.pen.Bounds;

public interface Stroke {
    Path getPath();

    void setRenderer(Renderable renderer);

    Bounds getBounds();

}
