/*
 * Drives a PaintCanvas with synthetic touch strokes and checks its undo and redo history, the
 * Session callbacks around each stroke, and the size of its snapshot bitmap.
 */
package com.main.video.paintviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.main.video.drawing.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaintCanvasTest {

  /**
   * Sends one down, move, up gesture from x0 to x1 while y goes 10, 20, 30. All three events share
   * down time t, so they form a single stroke.
   */
  private static void stroke(PaintCanvas canvas, float x0, float x1) {
    long t = SystemClock.uptimeMillis();
    canvas.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 10, 0));
    canvas.onTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 20, 0));
    canvas.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x1, 30, 0));
  }

  /** Undo and redo walk the strokes; a new stroke drops what was undone; clearing empties both. */
  @Test
  public void undoRedoFollowTheStrokes() {
    PaintCanvas canvas = new PaintCanvas(RuntimeEnvironment.getApplication(), 100, 80);
    // Index 0 counts start calls and index 1 counts stop calls.
    final int[] sessions = new int[2];
    canvas.setCallBack(new Session() {
      @Override
      public void start() {
        sessions[0]++;
      }

      @Override
      public void stop() {
        sessions[1]++;
      }
    });
    assertFalse(canvas.canUndo());

    stroke(canvas, 10, 50);
    // The second stroke uses the eraser, so eraser strokes also count in the history.
    canvas.setCurrentPainterType(PaintCanvas.PAINTER_ERASER);
    stroke(canvas, 20, 60);
    // Each stroke opens and closes one session, so two strokes give two of each.
    assertEquals(2, sessions[0]);
    assertEquals(2, sessions[1]);
    assertTrue(canvas.canUndo());

    canvas.undo();
    canvas.undo();
    // Two undos use up both strokes on the undo side. The single redo after them brings one back.
    assertFalse(canvas.canUndo());
    assertTrue(canvas.canRedo());
    canvas.redo();
    assertTrue(canvas.canUndo());

    canvas.setCurrentPainterType(PaintCanvas.PAINTER_PEN);
    stroke(canvas, 30, 70);
    // Drawing after an undo clears the redo side, even though one stroke was still undone.
    assertFalse("a new stroke drops the undone one", canvas.canRedo());

    // resetHistory empties both the undo and the redo side.
    canvas.resetHistory();
    assertFalse(canvas.canUndo());
    assertFalse(canvas.canRedo());

    Bitmap snapshot = canvas.getSnapShoot();
    // The snapshot keeps the 100 × 80 size passed to the constructor.
    assertEquals(100, snapshot.getWidth());
    assertEquals(80, snapshot.getHeight());
  }
}
