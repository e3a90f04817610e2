/*
 * Base renderer for shapes. Each draw re-reads the source stroke's bounds and path into fields
 * that subclasses then draw from, so a shape follows the stroke as it changes.
 */
package com.main.video.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.main.video.drawing.Renderable;
import com.main.video.drawing.Stroke;
import com.main.video.pen.Bounds;

public class Shape implements Renderable {
    protected Stroke source = null;
    protected Bounds bounds;
    protected float left = 0;
    protected float top = 0;
    protected float right = 0;
    protected float bottom = 0;
    /**
     * Package-private; null until the first draw.
     */
    Path path;

    Shape(Stroke source) {
        // assert is checked only when assertions are enabled; otherwise a null source fails at the
        // first draw.
        assert source != null;
        this.source = source;
    }

    // Copies the current bounds and path of the source stroke for subclasses to draw
    @Override
    public void draw(Canvas canvas, Paint paint) {
        bounds = source.getBounds();
        path = source.getPath();
        left = bounds.left;
        top = bounds.top;
        right = bounds.right;
        bottom = bounds.bottom;
    }
}
