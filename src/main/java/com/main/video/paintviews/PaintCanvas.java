/*
 * Keeps the finished strokes in an offscreen bitmap of the canvas size, which redrawStrokes
 * rebuilds from the foreground picture and then every brush in history. onDraw and getSnapShoot
 * both layer the background colour, the background picture and that bitmap. Each touch gesture
 * makes one brush: a pen stroke is drawn live over the view until release, while an eraser stroke
 * is painted straight into the offscreen bitmap as it moves. On release the brush joins history,
 * and undo and redo move brushes between history and undone before rebuilding.
 */
package com.main.video.paintviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.main.video.drawing.Brush;
import com.main.video.drawing.Session;
import com.main.video.pen.Eraser;
import com.main.video.pen.PlainPen;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed-size drawing surface: a background colour, an optional background picture, an optional
 * foreground picture (a loaded draft), and the strokes drawn with the current painter on top.
 * Painter type 1 is the plain pen, 2 the eraser. Strokes are kept for undo and redo.
 */
public class PaintCanvas extends View {
  public static final int PAINTER_PEN = 1;
  public static final int PAINTER_ERASER = 2;

  private final int canvasWidth;
  private final int canvasHeight;
  private Bitmap strokeBitmap;
  private Canvas strokeCanvas;
  private Bitmap foreBitmap;
  private Bitmap backgroundBitmap;
  private int backgroundColor = Color.WHITE;
  private int penColor = Color.BLACK;
  private int penSize = 18;
  private int eraserSize = 40;
  private int painterType = PAINTER_PEN;
  private Brush currentBrush;
  private final List<Brush> history = new ArrayList<Brush>();
  private final List<Brush> undone = new ArrayList<Brush>();
  private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
  private Session callBack;

  public PaintCanvas(Context context, int width, int height) {
    super(context);
    // Sizes of zero or less become 1 so that createBitmap gets a valid size.
    canvasWidth = width > 0 ? width : 1;
    canvasHeight = height > 0 ? height : 1;
    strokeBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
    strokeCanvas = new Canvas(strokeBitmap);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The layout's measure specs are ignored; the view always takes the size fixed at
    // construction.
    setMeasuredDimension(canvasWidth, canvasHeight);
  }

  public void setCallBack(Session callBack) {
    this.callBack = callBack;
  }

  public void setPenColor(int color) {
    penColor = color;
  }

  public int getPenColor() {
    return penColor;
  }

  public void setPenSize(int size) {
    penSize = size;
  }

  public int getPenSize() {
    return penSize;
  }

  public void setEraserSize(int size) {
    eraserSize = size;
  }

  public int getCurrentPainter() {
    return painterType;
  }

  public void setCurrentPainterType(int type) {
    painterType = type;
  }

  public void setBackGroundColor(int color) {
    backgroundColor = color;
    invalidate();
  }

  public int getBackGroundColor() {
    return backgroundColor;
  }

  public void setBackgroundBitmap(Bitmap bitmap) {
    setBackgroundBitmap(bitmap, canvasWidth, canvasHeight);
  }

  /** Draws the picture scaled to width x height, or removes it when it is null. */
  public void setBackgroundBitmap(Bitmap bitmap, int width, int height) {
    if (bitmap == null || bitmap.isRecycled()) {
      backgroundBitmap = null;
    } else {
      // drawAll stretches this copy to the canvas rectangle again, so a width and height other
      // than the canvas's only change the copy's resolution.
      backgroundBitmap = copyScaled(bitmap, Math.max(1, width), Math.max(1, height));
    }
    invalidate();
  }

  /** Puts a picture under the strokes, as the drawn content of a loaded draft. */
  public void setForeBitMap(Bitmap bitmap) {
    if (bitmap == null || bitmap.isRecycled()) {
      foreBitmap = null;
    } else {
      foreBitmap = copyScaled(bitmap, canvasWidth, canvasHeight);
    }
    // The foreground lies inside the stroke bitmap under the strokes, so the bitmap must be
    // rebuilt to show it.
    redrawStrokes();
  }

  /** A new bitmap of the given size, so that the caller may recycle its own. */
  private Bitmap copyScaled(Bitmap bitmap, int width, int height) {
    Bitmap copy = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    new Canvas(copy).drawBitmap(bitmap, null, new Rect(0, 0, width, height), bitmapPaint);
    return copy;
  }

  public boolean canUndo() {
    return !history.isEmpty();
  }

  public boolean canRedo() {
    return !undone.isEmpty();
  }

  public void undo() {
    if (canUndo()) {
      // Strokes cannot be taken out of the bitmap one by one, so the last one moves to undone and
      // the whole bitmap is repainted.
      undone.add(history.remove(history.size() - 1));
      redrawStrokes();
    }
  }

  public void redo() {
    if (canRedo()) {
      history.add(undone.remove(undone.size() - 1));
      redrawStrokes();
    }
  }

  /** Removes the strokes (and with clearForeground the foreground picture too). */
  public void clearCanvas(boolean clearForeground) {
    if (clearForeground) {
      foreBitmap = null;
    }
    history.clear();
    undone.clear();
    redrawStrokes();
  }

  /** Forgets the undo and redo history and keeps what is drawn. */
  public void resetHistory() {
    if (!history.isEmpty()) {
      // Flattens the drawing: a copy of the stroke bitmap, which already holds the old foreground
      // and all strokes, becomes the new foreground, so clearing history leaves the picture
      // unchanged. With an empty history the old foreground stays.
      Bitmap drawn = Bitmap.createBitmap(strokeBitmap);
      foreBitmap = drawn;
    }
    history.clear();
    undone.clear();
    redrawStrokes();
  }

  /** The whole picture as it shows: background, pictures and strokes. */
  public Bitmap getSnapShoot() {
    Bitmap snapshot = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
    drawAll(new Canvas(snapshot));
    return snapshot;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    drawAll(canvas);
    // The eraser is left out here because its moves are already painted into the stroke bitmap; a
    // pen stroke in progress is drawn on top until release.
    if (currentBrush != null && painterType != PAINTER_ERASER) {
      currentBrush.draw(canvas);
    }
  }

  private void drawAll(Canvas canvas) {
    canvas.drawColor(backgroundColor);
    if (backgroundBitmap != null) {
      canvas.drawBitmap(backgroundBitmap, null, new Rect(0, 0, canvasWidth, canvasHeight), bitmapPaint);
    }
    canvas.drawBitmap(strokeBitmap, 0, 0, bitmapPaint);
  }

  private void redrawStrokes() {
    // Cleared to transparent so that the background colour and picture show through wherever
    // nothing is drawn.
    strokeBitmap.eraseColor(Color.TRANSPARENT);
    if (foreBitmap != null) {
      strokeCanvas.drawBitmap(foreBitmap, 0, 0, bitmapPaint);
    }
    for (Brush brush : history) {
      brush.draw(strokeCanvas);
    }
    invalidate();
  }

  private Brush newBrush() {
    if (painterType == PAINTER_ERASER) {
      return new Eraser(eraserSize);
    }
    return new PlainPen(penSize, penColor, Paint.Style.STROKE);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float x = event.getX();
    float y = event.getY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        currentBrush = newBrush();
        currentBrush.touchDown(x, y);
        if (callBack != null) {
          callBack.start();
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (currentBrush != null) {
          currentBrush.touchMove(x, y);
          if (painterType == PAINTER_ERASER) {
            // Only the eraser paints into the stroke bitmap during the gesture, so its effect
            // shows while the finger moves.
            currentBrush.draw(strokeCanvas);
          }
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (currentBrush != null) {
          currentBrush.lineTo(x, y);
          // The finished brush is kept so that redrawStrokes can repaint it after an undo, redo or
          // foreground change.
          history.add(currentBrush);
          // A new stroke ends the redo chain: after two undos and a new stroke, canRedo is false.
          undone.clear();
          currentBrush = null;
          redrawStrokes();
        }
        if (callBack != null) {
          callBack.stop();
        }
        break;
      default:
        break;
    }
    invalidate();
    // Returning true keeps the move and up events of the gesture coming to this view.
    return true;
  }
}
