/*
 * Robolectric tests for the transition editor ConfigT on a two-clip database. They pick a clip on
 * the storyboard, tap a transition in the strip, or use the "apply to all" dialog, and read the
 * clips back after Done. One test drives the lifecycle through a Home press while the preview
 * plays a song. setUp clears ToastHelper.lastText so toast checks see only this test's toast. The
 * touch-based tap helper here is also used by ConfigFTest.
 */
package com.main.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.main.video.effect.FxManager;
import com.main.video.tool.ToastHelper;
import com.main.video.view.StoryBoardView;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The transition editor (EditAc toolbox "transition", request 10, result 11). */
@RunWith(RobolectricTestRunner.class)
public class ConfigTTest {

  private Context app;
  private MediaDatabase db;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    File dir = app.getCacheDir();
    db = new MediaDatabase(dir.getPath(), dir.getPath());
    assertEquals(0, db.addClip(ConfSTest.png(dir, "a.png", Color.RED).getPath(), "image"));
    assertEquals(0, db.addClip(ConfSTest.png(dir, "b.png", Color.GREEN).getPath(), "image"));
    // lastText is static and persists across tests, so it is cleared to keep an earlier toast from
    // satisfying a later assertion.
    ToastHelper.lastText = null;
  }

  private ConfigT open() {
    return openController().get();
  }

  /**
   * Returns the controller instead of the activity, so a test can drive pause, stop, restart and
   * resume.
   */
  private ActivityController<ConfigT> openController() {
    Intent intent = new Intent(app, ConfigT.class)
        .putExtra("serializableImgData", db)
        .putExtra("editorRenderTime", 0f)
        .putExtra("editorClipIndex", 0)
        .putExtra("glWidthEditor", 320)
        .putExtra("glHeightEditor", 240);
    ActivityController<ConfigT> controller = Robolectric.buildActivity(ConfigT.class, intent).setup();
    controller.windowFocusChanged(true);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    return controller;
  }

  static void tap(View parent, View item) {
    // getLeft and getTop are in the parent's coordinates, which is where the event is dispatched,
    // so the point is the child's centre as the parent sees it.
    float x = item.getLeft() + item.getWidth() / 2f;
    float y = item.getTop() + item.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    // Both events share the down time t, which makes them one gesture. The up event is stamped 50
    // ms later, a short press rather than a long one.
    parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    // The 300 ms idle lets any click work posted to the main looper finish before the caller
    // checks the result.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
  }

  private static void pickClip(ConfigT activity, int index) {
    GridView board = ((StoryBoardView) activity.findViewById(R.id.choose_storyboard_view_trans)).getSortClipGridView();
    // Passes the index as both position and id, so a listener reading either one sees the same
    // clip.
    board.performItemClick(board.getChildAt(index), index, index);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
  }

  private static MediaDatabase result(ConfigT activity) {
    activity.findViewById(R.id.rl_next).performClick();
    assertTrue(activity.isFinishing());
    assertEquals(11, shadowOf(activity).getResultCode());
    return (MediaDatabase) shadowOf(activity).getResultIntent().getSerializableExtra("serializableImgData");
  }

  /** Tapping a transition gives it to the picked clip, handed back on Done. */
  @Test
  public void tappedTransitionGoesToThePickedClip() {
    ConfigT activity = open();
    pickClip(activity, 1);
    View strip = activity.findViewById(R.id.hlv_trans);
    // Child 3 of the strip is transition index 3. The test expects that index, and the id
    // FxManager maps from it, on clip 1.
    tap(strip, ((android.view.ViewGroup) strip).getChildAt(3));

    MediaDatabase result = result(activity);
    assertEquals(3, result.getClip(1).fxTransEntityNew.index);
    assertEquals(FxManager.getFxIdFromIndex(3), result.getClip(1).fxTransEntityNew.transId);
  }

  /** A preview playing when Home is pressed plays its song again on return, as it plays the video again. */
  @Test
  public void songPlaysAgainAfterHome() {
    SoundEntity song = SoundEntity.createSoundEntity("song", "/music/song.mp3", 0, 0, 0, 60000, false, 50);
    song.gVideoEndTime = 4000;
    db.addSoundEntity(song);
    // Registering a 60 s duration for the path lets ShadowMediaPlayer accept the song as a data
    // source. The create listener records every player created from here on.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/song.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
    List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    ActivityController<ConfigT> controller = openController();
    controller.get().findViewById(R.id.conf_btn_preview).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    // The last player created after the preview click is taken to be the song's player.
    MediaPlayer player = players.get(players.size() - 1);
    assertTrue(player.isPlaying());

    // pause then stop stands in for pressing Home. The song must be stopped before restart and
    // resume, which stand in for coming back.
    controller.pause().stop();
    assertFalse(player.isPlaying());
    controller.restart().resume();
    // The 1000 ms idle gives the resumed preview time to start the song again.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    assertTrue(player.isPlaying());
  }

  /** The first clip takes no transition. */
  @Test
  public void firstClipTakesNoTransition() {
    ConfigT activity = open();
    View strip = activity.findViewById(R.id.hlv_trans);
    // No clip is picked, so clip 0 is the current clip when transition 3 is tapped.
    tap(strip, ((android.view.ViewGroup) strip).getChildAt(3));

    assertEquals(app.getString(R.string.firstclip_noSupport), ToastHelper.lastText);
    MediaDatabase result = result(activity);
    // The refused tap leaves clip 0 at transition index 0.
    assertEquals(0, result.getClip(0).fxTransEntityNew.index);
  }

  /** "Apply to all" gives every clip the picked clip's transition. */
  @Test
  public void currentTransitionAppliedToAllClips() {
    ConfigT activity = open();
    pickClip(activity, 1);
    ViewGroup strip = (ViewGroup) activity.findViewById(R.id.hlv_trans);
    tap(strip, strip.getChildAt(3));
    activity.findViewById(R.id.bt_autotr_editor_activity).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.opera_current_values).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

    MediaDatabase result = result(activity);
    // Both clips are checked, clip 0 included: "apply to all" sets the first clip's transition
    // too, even though a direct tap on it is refused.
    for (int i = 0; i < 2; i++) {
      assertEquals(3, result.getClip(i).fxTransEntityNew.index);
      assertEquals(FxManager.getFxIdFromIndex(3), result.getClip(i).fxTransEntityNew.transId);
    }
  }
}
