/*
 * Robolectric tests for the effect editor ConfigF, each checking the MediaDatabase it hands back
 * rather than what is on screen. setUp builds a database of two image clips. open() starts the
 * activity with that database, a render time of 0 and a 320x240 preview size, then lets the main
 * looper settle. Tests tap the storyboard, the effect strip or the "apply to all" dialog. result()
 * then presses Done and reads each clip's fxFilterEntity from the result intent.
 */
package com.main.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.main.video.effect.FxManager;
import com.main.video.model.FxFilterEntity;
import com.main.video.view.StoryBoardView;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.time.Duration;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The effect editor (EditAc toolbox "effect", request 10, result 11). */
@RunWith(RobolectricTestRunner.class)
public class ConfigFTest {

  private Context app;
  private MediaDatabase db;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    File dir = app.getCacheDir();
    db = new MediaDatabase(dir.getPath(), dir.getPath());
    // Asserting the return value of addClip stops the test in setUp if a clip is not added, so a
    // setup failure is not mistaken for an editor fault.
    assertEquals(0, db.addClip(ConfSTest.png(dir, "a.png", Color.RED).getPath(), "image"));
    assertEquals(0, db.addClip(ConfSTest.png(dir, "b.png", Color.GREEN).getPath(), "image"));
  }

  private ConfigF open() {
    Intent intent = new Intent(app, ConfigF.class)
        .putExtra("serializableImgData", db)
        .putExtra("editorRenderTime", 0f)
        .putExtra("editorClipIndex", 0)
        .putExtra("glWidthEditor", 320)
        .putExtra("glHeightEditor", 240);
    // setup() drives the activity through create, start and resume. Window focus and a 500 ms idle
    // let posted layout and start-up tasks run before any view is touched.
    ActivityController<ConfigF> controller = Robolectric.buildActivity(ConfigF.class, intent).setup();
    controller.windowFocusChanged(true);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    return controller.get();
  }

  private static void tapEffect(ConfigF activity, int position) {
    ViewGroup strip = (ViewGroup) activity.findViewById(R.id.hlv_fx);
    // Sends a touch down/up pair at the child's centre through the strip, using ConfigTTest.tap,
    // instead of calling performClick on the child.
    ConfigTTest.tap(strip, strip.getChildAt(position));
  }

  /** Chooses a row of the "apply to all" dialog. */
  private static void applyToAll(ConfigF activity, int row) {
    activity.findViewById(R.id.bt_autofx_editor_activity).performClick();
    // The caller passes the dialog row id: opera_current_values copies the current effect to all
    // clips, and opera_auto_values picks random effects.
    ShadowDialog.getLatestDialog().findViewById(row).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
  }

  private static MediaDatabase result(ConfigF activity) {
    activity.findViewById(R.id.rl_next).performClick();
    assertTrue(activity.isFinishing());
    // Result code 11 is the answer to request 10, as the class comment states; any other code
    // fails here before the extra is read.
    assertEquals(11, shadowOf(activity).getResultCode());
    return (MediaDatabase) shadowOf(activity).getResultIntent().getSerializableExtra("serializableImgData");
  }

  /** Tapping an effect gives it to the picked clip only, handed back on Done. */
  @Test
  public void tappedEffectGoesToThePickedClip() {
    ConfigF activity = open();
    GridView board = ((StoryBoardView) activity.findViewById(R.id.choose_storyboard_view_fx)).getSortClipGridView();
    // Position 1 selects the second clip, so the effect goes to clip 1 and clip 0 serves as the
    // untouched control.
    board.performItemClick(board.getChildAt(1), 1, 1);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    tapEffect(activity, 5);

    MediaDatabase result = result(activity);
    assertEquals(5, result.getClip(1).fxFilterEntity.index);
    // Both the strip index and the filter id that FxManager maps from it must be stored, not only
    // the index.
    assertEquals(FxManager.getFxTypeId(5), result.getClip(1).fxFilterEntity.filterId);
    // Only requires that clip 0 did not also get effect 5; its default index is left unchecked.
    assertTrue(result.getClip(0).fxFilterEntity.index != 5);
  }

  /** "Apply to all" gives every clip the current clip's effect. */
  @Test
  public void currentEffectAppliedToAllClips() {
    ConfigF activity = open();
    tapEffect(activity, 5);
    applyToAll(activity, R.id.opera_current_values);

    MediaDatabase result = result(activity);
    assertEquals(FxManager.getFxTypeId(5), result.getClip(0).fxFilterEntity.filterId);
    assertEquals(FxManager.getFxTypeId(5), result.getClip(1).fxFilterEntity.filterId);
  }

  /** "Random for all" gives each clip an effect over its own time span (s). */
  @Test
  public void randomEffectsCoverEachClipsOwnSpan() {
    // Clip 0 is set to 2500 ms before opening, so clip 1 starts 2.5 s into the video. The expected
    // end of 4.5 s means clip 1's own span is 2 s, and its random effect must match that span, in
    // seconds.
    db.getClip(0).duration = 2500;
    ConfigF activity = open();
    tapEffect(activity, 5);
    applyToAll(activity, R.id.opera_auto_values);

    FxFilterEntity second = result(activity).getClip(1).fxFilterEntity;
    assertEquals(2.5f, second.startTime, 0.001f);
    assertEquals(4.5f, second.endTime, 0.001f);
  }
}
