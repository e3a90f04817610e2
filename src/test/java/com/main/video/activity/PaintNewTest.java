/*
 * Drives the painting screen as the editor opens it, with type isFromEditAc. One test draws a
 * stroke, taps the tick and waits for the screen to finish. It then reads the returned project to
 * find the saved image clip. The other presses back, confirms the dialog, and checks the cancelled
 * result and a stored preference.
 */
package com.main.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.main.video.AppStart;
import com.main.video.paintviews.PaintCanvas;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.time.Duration;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaintNewTest {

  /** Painting a blank clip and ticking saves a PNG, adds it to the project and returns result 5. */
  @Test
  public void tickSavesTheDrawingAsAClipOfTheProject() {
    AppStart.givePhonesHost();
    // The flag is static, so it is reset here to make sure only this save can set it to true for
    // the final check.
    EditorChooseActivityNew.clipsChanged = false;
    Intent intent = new Intent()
        .putExtra("type", "isFromEditAc")
        .putExtra("glWidthEditor", 320)
        .putExtra("glHeightEditor", 240)
        .putExtra("clips_number", 0);
    PaintNew activity = Robolectric.buildActivity(PaintNew.class, intent).setup().get();
    PaintCanvas canvas = (PaintCanvas) ((ViewGroup) activity.findViewById(R.id.paintViewLayout)).getChildAt(0);
    long t = SystemClock.uptimeMillis();
    // One stroke from (20, 20) through (120, 90) to (200, 150), all sharing downTime t, is enough
    // to make undo available.
    canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
    canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 90, 0));
    canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 150, 0));
    assertTrue(canvas.canUndo());

    activity.findViewById(R.id.rl_next).performClick();
    // Saving finishes later, so the loop advances the main looper's clock in 60 ms steps and
    // yields to other threads. It stops once the screen finishes or after 10 seconds.
    long deadline = System.currentTimeMillis() + 10000;
    while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
      Thread.yield();
    }

    assertTrue(activity.isFinishing());
    assertEquals(5, shadowOf(activity).getResultCode());
    MediaDatabase db = (MediaDatabase) shadowOf(activity).getResultIntent()
        .getSerializableExtra("serializableImgData");
    assertEquals(1, db.getClipArray().size());
    File png = new File(db.getClipArray().get(0).path);
    // The message is the path, printed if the file is not a .png under DCIM/1vv/PaintClip.
    assertTrue(png.getPath(), png.getPath().endsWith(".png") && png.getParent().endsWith("DCIM/1vv/PaintClip"));
    assertTrue(png.length() > 0);
    assertTrue(EditorChooseActivityNew.clipsChanged);
    assertFalse("the canvas starts blank again", canvas.canUndo());
  }

  /** Back asks first; confirming closes without a clip and keeps the slider position. */
  @Test
  public void backAsksAndLeavesWithoutSaving() {
    Intent intent = new Intent().putExtra("type", "isFromEditAc");
    PaintNew activity = Robolectric.buildActivity(PaintNew.class, intent).setup().get();

    // Back on key up does not finish at once. It shows the confirm dialog, and only that dialog's
    // ok button closes the screen.
    activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertFalse(activity.isFinishing());
    ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();

    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    // The slider value reads back as 1745; -1 is the default returned if it had never been
    // written.
    assertEquals(1745, activity.getSharedPreferences("paintpad_info", Activity.MODE_PRIVATE)
        .getInt("bgColorProgressForPaintNewClip", -1));
  }
}
