package com.main.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.opengl.GLES20;
import android.os.Looper;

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

/** The doodle editor (EditAc toolbox "draw", request 2, result 9). */
@RunWith(RobolectricTestRunner.class)
public class ConDTest {

  private Context app;
  private File dir;
  private MediaDatabase db;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    dir = app.getCacheDir();
    // the device's measured GL read format: RGBA (the host's bitmaps take 4-byte pixels only)
    FxFrame.saveFormatCache(app, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, 2);
    db = new MediaDatabase(dir.getPath(), dir.getPath());
    assertEquals(0, db.addClip(ConfSTest.png(dir, "a.png", Color.RED).getPath(), "image"));
    assertEquals(0, db.addClip(ConfSTest.png(dir, "b.png", Color.GREEN).getPath(), "image"));
  }

  @After
  public void tearDown() {
    RenderView.captureRequested = false;
  }

  /**
   * "Add" asks the preview for a frame; once the render thread has saved it (event 5) the drawing
   * screen opens with it, and the drawing it returns lasts 2 s from the preview time.
   */
  @Test
  public void drawingIsAddedAtThePreviewTime() throws Exception {
    Intent intent = new Intent(app, ConD.class)
        .putExtra("serializableImgData", db)
        .putExtra("editorRenderTime", 1.0f)
        .putExtra("editorClipIndex", 0)
        .putExtra("glWidthEditor", 320)
        .putExtra("glHeightEditor", 240);
    ActivityController<ConD> controller = Robolectric.buildActivity(ConD.class, intent).setup();
    controller.windowFocusChanged(true);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    ConD activity = controller.get();

    File capture = new File(FileManager.getVideoCapturePath());
    capture.delete();
    activity.findViewById(R.id.ib_add_sticker_conf_draw).performClick();
    long deadline = System.currentTimeMillis() + 5000;
    while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      Thread.yield();
    }
    Intent drawing = shadowOf(activity).getNextStartedActivity();
    assertEquals(DrawStickerActivity.class.getName(), drawing.getComponent().getClassName());
    assertFalse(RenderView.captureRequested);
    assertTrue(capture.isFile());

    String path = ConfSTest.png(dir, "doodle.png", Color.YELLOW).getPath();
    shadowOf(activity).receiveResult(drawing, Activity.RESULT_OK, new Intent()
        .putExtra("draw_sticker_path", path)
        .putExtra("draw_sticker_width", 300)
        .putExtra("draw_sticker_height", 200));
    shadowOf(Looper.getMainLooper()).idle();

    activity.findViewById(R.id.rl_next).performClick();
    assertEquals(9, shadowOf(activity).getResultCode());
    MediaDatabase result = (MediaDatabase) shadowOf(activity).getResultIntent().getSerializableExtra("serializableImgData");
    assertEquals(1, result.getDrawStickerList().size());
    FxStickerEntity doodle = result.getDrawStickerList().get(0);
    assertEquals(path, doodle.path);
    assertEquals(1000, doodle.gVideoStartTime);
    assertEquals(3000, doodle.gVideoEndTime);
  }
}
