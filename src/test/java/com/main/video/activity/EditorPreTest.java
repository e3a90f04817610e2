/*
 * Checks the full-screen preview's play button. An editor is opened on three photos, paused, and
 * sent to full screen, and the intent it starts is used to build EditorPre. Elapsed time is read
 * from each screen's tx_bar_1 label and compared after fixed waits.
 */
package com.main.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.main.video.AppStart;
import com.videoshow.editor.videoslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The full-screen preview, opened from the editor's full-screen button. */
@RunWith(RobolectricTestRunner.class)
public class EditorPreTest {

  /** Opened from a paused editor, a tap on its play button plays the preview and a second tap pauses it. */
  @Test
  public void playButtonPlaysAndPausesThePreview() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    AppStart.givePhonesHost();
    ActivityController<EditAc> controller = EditAcTest.open(app, EditAcTest.photos(app.getCacheDir(), 3));
    EditAc editor = controller.get();
    TextView editorTime = (TextView) editor.findViewById(R.id.tx_bar_1);
    assertTrue(EditAcTest.await(() -> "00:01".contentEquals(editorTime.getText()), 10));
    // Tapping the preview area pauses the editor, which is why the full-screen intent must carry
    // isPlaying as false; with the default of true, a missing extra would fail the assertion.
    editor.findViewById(R.id.fm_editor).performClick();
    editor.findViewById(R.id.bt_video_fullscreen).performClick();
    Intent intent = shadowOf(editor).getNextStartedActivity();
    assertFalse(intent.getBooleanExtra("isPlaying", true));

    ActivityController<EditorPre> preview = Robolectric.buildActivity(EditorPre.class, intent).setup();
    // The preview is given window focus after setup, as it would receive on screen.
    preview.windowFocusChanged(true);
    Activity screen = preview.get();
    TextView time = (TextView) screen.findViewById(R.id.tx_bar_1);
    assertTrue(EditAcTest.await(() -> "00:01".contentEquals(time.getText()), 5));
    // A condition that is never true makes await run for its whole span, so this is a plain wait.
    // The time still reading 00:01 afterwards shows that the preview opened paused, as the editor
    // was.
    EditAcTest.await(() -> false, 1);
    assertEquals("00:01", time.getText().toString());

    screen.findViewById(R.id.bt_video_play).performClick();
    assertTrue(EditAcTest.await(() -> "00:02".contentEquals(time.getText()), 5));
    // The second tap pauses playback. The time is sampled after one wait and must not change
    // during a further wait, so a preview that kept playing would show a later time.
    screen.findViewById(R.id.bt_video_play).performClick();
    EditAcTest.await(() -> false, 1);
    String paused = time.getText().toString();
    EditAcTest.await(() -> false, 2);
    assertEquals(paused, time.getText().toString());
    preview.pause().stop().destroy();
    controller.pause().stop().destroy();
  }
}
