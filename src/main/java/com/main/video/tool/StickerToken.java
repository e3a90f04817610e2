package com.main.video.tool;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.main.video.App;

import java.util.ArrayList;
import java.util.List;

/**
 * One item (text, sticker or drawn sticker) edited on a {@link FreePuzzleView}: its size, the
 * matrix that places it on the preview, its time range and, for texts, the text layout.
 * tokenType is 0 for a text, 1 for a sticker and 2 for a drawn sticker; tokenId is the id of the
 * entity it stands for. Times are in milliseconds.
 */
public class StickerToken {

    /** Told once, when the token has been laid out on the view, with its corners and matrix. */
    public interface TokenPointsListener {
        void onPointsChanged(float[] points, Matrix matrix);
    }

    public int tokenId;
    public int tokenType;
    public String name;
    public int startMsec = 0;
    public int endMsec = Integer.MAX_VALUE;
    /** The token's angle in degrees; taken from its matrix while rotationSet is true. */
    public float rotateInit = 0f;
    public boolean rotationSet = true;
    public boolean editable = true;
    public List<String> texts = new ArrayList<String>();
    public int tempHeight;
    public int highLines;

    private float width;
    private float height;
    private float offsetX;
    private float offsetY;
    private final Matrix matrix = new Matrix();
    private TokenPointsListener pointsListener;
    boolean pointsReported = false;
    boolean placed = false;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerToken(String name, int[] border, int tokenType) {
        this.name = name;
        this.tokenType = tokenType;
        if (border != null && border.length >= 4) {
            width = Math.max(1, border[2] - border[0]);
            height = Math.max(1, border[3] - border[1]);
        } else {
            width = height = 1;
        }
        setTexts();
    }

    private void setTexts() {
        texts.clear();
        if (tokenType == 0 && name != null) {
            for (String line : name.split("\n")) {
                texts.add(line);
            }
        }
        highLines = texts.size();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        tempHeight = (int) Math.ceil((metrics.bottom - metrics.top) * highLines);
    }

    public void setTimeRange(int startMsec, int endMsec) {
        this.startMsec = startMsec;
        this.endMsec = endMsec;
    }

    /** Whether the token shows at timeMs. */
    public boolean isShownAt(int timeMs) {
        return timeMs >= startMsec && timeMs <= endMsec;
    }

    public void setTokenId(int tokenId) {
        this.tokenId = tokenId;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setPointsListener(TokenPointsListener listener) {
        pointsListener = listener;
    }

    void reportPoints() {
        if (rotationSet) {
            rotateInit = getRotation();
        }
        pointsReported = true;
        if (pointsListener != null) {
            pointsListener.onPointsChanged(getPoints(), matrix);
        }
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix m) {
        matrix.set(m);
        placed = true;
    }

    /** Corners in view coordinates: left-top, right-top, right-bottom, left-bottom (x, y each). */
    public float[] getPoints() {
        float[] points = {0, 0, width, 0, width, height, 0, height};
        matrix.mapPoints(points);
        return points;
    }

    public PointF getCenter() {
        float[] point = {width / 2f, height / 2f};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    public RectF getRect() {
        RectF rect = new RectF(0, 0, width, height);
        matrix.mapRect(rect);
        return rect;
    }

    /** The angle of the matrix in degrees, -180 to 180. */
    public float getRotation() {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    /** The scale of the matrix. */
    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /** Whether the view point (x, y) lies on the token. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= width && point[1] >= 0 && point[1] <= height;
    }

    /** Changes the unscaled size, keeping the token's center where it is. */
    public void setBitmapSize(int bitmapWidth, int bitmapHeight) {
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            return;
        }
        PointF center = getCenter();
        matrix.preTranslate((width - bitmapWidth) / 2f, (height - bitmapHeight) / 2f);
        width = bitmapWidth;
        height = bitmapHeight;
        PointF moved = getCenter();
        matrix.postTranslate(center.x - moved.x, center.y - moved.y);
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    public PointF getOffset() {
        return new PointF(offsetX, offsetY);
    }

    /** Size of the token on the view under the given matrix. */
    public PointF measureCell(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        float scale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        return new PointF(width * scale, height * scale);
    }

    /** Size of the token's text box on the view. */
    public PointF getTextBounds() {
        return measureCell(matrix);
    }

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        setTexts();
    }

    public void setColor(int color) {
        textPaint.setColor(color);
    }

    /** The typeface when given, else the font named fontType (App.getTypeface). */
    public void setFont(Typeface typeface, String fontType) {
        textPaint.setTypeface(typeface != null ? typeface : App.getTypeface(fontType));
        setTexts();
    }

    float getWidth() {
        return width;
    }

    float getHeight() {
        return height;
    }
}
