/*
 * Tests the doodle editor ConD opened as the main editor would open it, and the drawing screen it
 * starts. setUp caches a GL read format and builds a two-clip project in the cache directory.
 * add() opens ConD at 1 s and taps "add". The preview must capture a frame before the drawing
 * screen starts, so add() waits for that start. One test sends a drawing back and checks it is
 * stored for 1000 to 3000 ms with result code 9. The other draws a stroke and checks the saved
 * bitmap's alpha.
 */
package com.main.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.main.video.AppStart;
import com.main.video.effect.FileManager;
import com.videoshow.editor.videoslide.R;

import hl.productor.fxlib.FxFrame;
import hl.productor.render.RenderView;

import java.io.File;
import java.time.Duration;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The doodle editor (EditAc toolbox "draw", request 2, result 9). */
@RunWith(RobolectricTestRunner.class)
public class ConDTest {

  /**
   * Application context and its cache directory; the test files and the project are written there.
   */
  private Context app;
  private File dir;
  private MediaDatabase db;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    dir = app.getCacheDir();
    // the device's measured GL read format: RGBA (the host's bitmaps take 4-byte pixels only)
    FxFrame.saveFormatCache(app, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, 2);
    // The project is created under the cache directory. Each clip's colour gives it its own
    // content.
    db = new MediaDatabase(dir.getPath(), dir.getPath());
    // Each addClip call must return 0 for setup to go on; a different code fails the test at once.
    assertEquals(0, db.addClip(ConfSTest.png(dir, "a.png", Color.RED).getPath(), "image"));
    assertEquals(0, db.addClip(ConfSTest.png(dir, "b.png", Color.GREEN).getPath(), "image"));
  }

  @After
  public void tearDown() {
    // captureRequested is a static field of RenderView. It is reset so a capture left pending by a
    // failed test cannot carry into the next.
    RenderView.captureRequested = false;
  }

  /** Opens the doodle editor at 1 s and taps "add"; returns it once it has started the drawing screen. */
  private ConD add() {
    Intent intent = new Intent(app, ConD.class)
        .putExtra("serializableImgData", db)
        .putExtra("editorRenderTime", 1.0f)
        .putExtra("editorClipIndex", 0)
        .putExtra("glWidthEditor", 320)
        .putExtra("glHeightEditor", 240);
    ActivityController<ConD> controller = Robolectric.buildActivity(ConD.class, intent).setup();
    // Window focus is given before idling, and the preview's setup is expected to need it. The 500
    // ms idle then advances the main looper clock so that setup runs.
    controller.windowFocusChanged(true);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    ConD activity = controller.get();

    // The capture file is deleted first, so the later isFile check proves this tap saved a new
    // frame.
    new File(FileManager.getVideoCapturePath()).delete();
    activity.findViewById(R.id.ib_add_sticker_conf_draw).performClick();
    // Waits up to 5 s, advancing the looper 20 ms at a time and yielding to the render thread,
    // until an activity start is queued. It returns even on timeout, and the caller's assertions
    // then fail.
    long deadline = System.currentTimeMillis() + 5000;
    while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      Thread.yield();
    }
    return activity;
  }

  /**
   * "Add" asks the preview for a frame; once the render thread has saved it (event 5) the drawing
   * screen opens with it, and the drawing it returns lasts 2 s from the preview time.
   */
  @Test
  public void drawingIsAddedAtThePreviewTime() throws Exception {
    ConD activity = add();
    Intent drawing = shadowOf(activity).getNextStartedActivity();
    assertEquals(DrawStickerActivity.class.getName(), drawing.getComponent().getClassName());
    // captureRequested is back to false once the render thread has served the request.
    assertFalse(RenderView.captureRequested);
    assertTrue(new File(FileManager.getVideoCapturePath()).isFile());

    String path = ConfSTest.png(dir, "doodle.png", Color.YELLOW).getPath();
    shadowOf(activity).receiveResult(drawing, Activity.RESULT_OK, new Intent()
        .putExtra("draw_sticker_path", path)
        .putExtra("draw_sticker_width", 300)
        .putExtra("draw_sticker_height", 200));
    // Runs the handler posted by onActivityResult, so the drawing is in the project before Done is
    // pressed.
    shadowOf(Looper.getMainLooper()).idle();

    activity.findViewById(R.id.rl_next).performClick();
    assertEquals(9, shadowOf(activity).getResultCode());
    MediaDatabase result = (MediaDatabase) shadowOf(activity).getResultIntent().getSerializableExtra("serializableImgData");
    assertEquals(1, result.getDrawStickerList().size());
    FxStickerEntity doodle = result.getDrawStickerList().get(0);
    assertEquals(path, doodle.path);
    // Preview time 1.0 s gives a start of 1000 ms. Adding 2 s gives the 3000 ms end below.
    assertEquals(1000, doodle.gVideoStartTime);
    assertEquals(3000, doodle.gVideoEndTime);
  }

  /** A drawing saved from the drawing screen is transparent outside its stroke. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void savedDrawingIsTransparentOutsideTheStroke() throws Exception {
    AppStart.givePhonesHost();
    Intent drawing = shadowOf(add()).getNextStartedActivity();
    // The drawing screen is built from the intent ConD started, so it gets the extras ConD put in.
    DrawStickerActivity draw = Robolectric.buildActivity(DrawStickerActivity.class, drawing).setup().get();
    View canvas = ((ViewGroup) draw.findViewById(R.id.paintViewLayout_drawsticker)).getChildAt(0);
    long t = SystemClock.uptimeMillis();
    // A stroke from (10, 10) through (35, 35) to (60, 60) in the canvas's coordinates. The down,
    // move and up events are 5 ms apart.
    canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_MOVE, 35, 35, 0));
    canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 60, 60, 0));
    draw.findViewById(R.id.rl_next).performClick();
    // Saving finishes the screen, possibly later, so the test polls for isFinishing through
    // EditAcTest.await instead of checking once.
    assertTrue(EditAcTest.await(() -> draw.isFinishing(), 5));

    Bitmap sticker = BitmapFactory.decodeFile(shadowOf(draw).getResultIntent().getStringExtra("draw_sticker_path"));
    assertEquals(255, Color.alpha(sticker.getPixel(35, 35)));
    // (35, 35) lies on the stroke and is opaque. A point 5 px inside the bottom-right corner is
    // far from the stroke and must be fully transparent.
    assertEquals(0, Color.alpha(sticker.getPixel(sticker.getWidth() - 5, sticker.getHeight() - 5)));
  }
}
