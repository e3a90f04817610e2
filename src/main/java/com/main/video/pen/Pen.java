/*
 * Base class for pens. Touch events record a quadratic-smoothed Path plus a bounding box, and draw
 * hands both to a Renderable that decides what to paint. touchDown sets the box's top-left and
 * restarts the path. touchMove extends the path and tracks the last point. draw copies that last
 * point into the box's bottom-right before rendering. The default renderer is a Curve that paints
 * the path; setRenderer can swap in a shape such as Line, which uses only the bounds.
 */
package com.main.video.pen;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.main.video.drawing.Brush;
import com.main.video.drawing.Renderable;
import com.main.video.drawing.Stroke;
import com.main.video.shape.Curve;

/**
 * default -----------draw line by quadTo
 */
public abstract class Pen implements Stroke, Brush {

    private float lastX = 0;
    private float lastY = 0;
    /**
     * Created in the constructor and possibly replaced by setPath; renderers read it back through
     * getPath.
     */
    private Path path = null;
    protected Paint paint = null;
    private boolean drawn = false;
    protected Bounds bounds = null;
    protected Renderable renderer = null;
    protected int width;
    protected Paint.Style style;

    /**
     * configure must run first: it creates the paint that subclasses modify after super().
     */
    protected Pen(int width, int color, Paint.Style style) {
        configure(width, color, style);
        bounds = new Bounds();
        // Curve receives this pen as its Stroke and reads the path and bounds back at draw time.
        renderer = new Curve(this);
        path = new Path();
    }

    public Pen() {
        // Zero width and color 0, which as ARGB is fully transparent black.
        this(0, 0);
    }

    protected Pen(int width, int color) {
        this(width, color, Paint.Style.STROKE);
    }

    public void setPath(Path path) {
        this.path = path;
    }

    // call on down , will init start (x,y)
    private void setBoundsOrigin(float x, float y) {
        bounds.left = x;
        bounds.top = y;
    }

    // uses the last point as the end corner, then renders
    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            // The bottom-right corner is the last significant point. For example, down at (10,10)
            // then moving to (50,40) gives the box (10,10)-(50,40). Corners are not sorted, so
            // right may be less than left.
            bounds.right = lastX;
            bounds.bottom = lastY;
            renderer.draw(canvas, paint);
        }
    }

    @Override
    public void touchDown(float x, float y) {
        setBoundsOrigin(x, y);
        path.reset();
        path.moveTo(x, y);
        rememberPoint(x, y);
    }

    @Override
    public void touchMove(float x, float y) {
        if (isMoveSignificant(x, y)) {
            addQuad(x, y);
            rememberPoint(x, y);
            drawn = true;
        }
    }

    @Override
    public void lineTo(float x, float y) {
        // Bypasses the threshold and updates neither lastX/lastY nor the bounds.
        path.lineTo(x, y);
    }

    @Override
    public boolean isDrawn() {
        return drawn;
    }

    private void rememberPoint(float x, float y) {
        lastX = x;
        lastY = y;
    }

    private boolean isMoveSignificant(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Movement of 4 px or more on either axis counts: (2,3) from the last point is ignored,
        // while (4,0) is kept.
        return dx >= 4.0f || dy >= 4.0f;
    }

    private void addQuad(float x, float y) {
        path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
    }

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public Bounds getBounds() {
        return bounds;
    }

    @Override
    public void setRenderer(Renderable renderer) {
        this.renderer = renderer;
    }

    protected void configure(int width, int color, Paint.Style style) {
        // A fresh Paint on every call, so calling configure again drops any mask filter a subclass
        // set.
        paint = new Paint();
        paint.setStrokeWidth(width);
        paint.setColor(color);
        this.width = width;
        this.style = style;
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(style); // .FILL .STROKE
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Round caps here, whereas Eraser uses square caps.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

}
