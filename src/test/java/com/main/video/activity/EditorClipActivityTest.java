/*
 * Exercises the clip editor on a project of three photos, a.png, b.png and c.png, opened at clip 0
 * on a chosen tab. setUp builds the project, and open puts it into the launch intent. Touch
 * helpers act on the story board's grid or the duration bar. done presses rl_next and reads the
 * project back from the result intent, so each test asserts on what would be handed back rather
 * than on the views. drag is package-visible because the editor's own test uses it to set a
 * photo's length.
 */
package com.main.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.main.video.view.StoryBoardView;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The clip editor the main editor opens with request 10 (reorder, delete, photo duration). */
@RunWith(RobolectricTestRunner.class)
public class EditorClipActivityTest {

  private File dir;
  private MediaDatabase db;

  @Before
  public void setUp() throws Exception {
    // The cache dir serves as the project's directories and as the folder where the photos are
    // written.
    dir = RuntimeEnvironment.getApplication().getCacheDir();
    db = new MediaDatabase(dir.getPath(), dir.getPath());
    assertEquals(0, db.addClip(ConfSTest.png(dir, "a.png", Color.RED).getPath(), "image"));
    assertEquals(0, db.addClip(ConfSTest.png(dir, "b.png", Color.GREEN).getPath(), "image"));
    assertEquals(0, db.addClip(ConfSTest.png(dir, "c.png", Color.BLUE).getPath(), "image"));
  }

  /**
   * startType picks the tab the editor opens on. editorClipIndex 0 selects the first clip.
   */
  private EditorClipActivity open(String startType) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorClipActivity.class)
        .putExtra("serializableImgData", db)
        .putExtra("editorClipIndex", 0)
        .putExtra("startType", startType);
    EditorClipActivity activity = Robolectric.buildActivity(EditorClipActivity.class, intent).setup().get();
    // Idles the main looper so posted layout work finishes and the grid has child views to touch.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private static MotionEvent touch(int action, float x, float y) {
    long t = SystemClock.uptimeMillis();
    // Down time and event time both come from the uptime clock, as views expect for touch events.
    // The meta state is 0.
    return MotionEvent.obtain(t, t, action, x, y, 0);
  }

  /**
   * Compares by file name only, so assertions do not depend on the cache path.
   */
  private static List<String> names(MediaDatabase result) {
    List<String> names = new ArrayList<String>();
    for (MediaClip clip : result.getClipArray()) {
      names.add(new File(clip.path).getName());
    }
    return names;
  }

  private static MediaDatabase done(EditorClipActivity activity) {
    // rl_next must finish with RESULT_OK and put the project under serializableImgData. Each test
    // depends on this.
    activity.findViewById(R.id.rl_next).performClick();
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    return (MediaDatabase) shadowOf(activity).getResultIntent().getSerializableExtra("serializableImgData");
  }

  private static GridView board(Activity activity) {
    return ((StoryBoardView) activity.findViewById(R.id.storyboard_editor_clip)).getSortClipGridView();
  }

  private static float centerX(View v) {
    // Gives the coordinates in the parent's space, which is what the grid's dispatchTouchEvent
    // takes for its children.
    return v.getLeft() + v.getWidth() / 2f;
  }

  private static float centerY(View v) {
    return v.getTop() + v.getHeight() / 2f;
  }

  /** Drags the duration bar to the given share of its length. */
  static void drag(SeekBar bar, float share) {
    // Maps the share onto the track between the paddings. For example, width 100 with paddings 10
    // and 10 at share 0.25 gives 10 + 0.25 * 80 = 30.
    float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
    float y = bar.getHeight() / 2f;
    // Down, move and up at one point make the bar jump to that spot and report the change.
    bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
    bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y));
    bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
  }

  /** A long press on the first clip and lifting the finger over the third moves it there. */
  @Test
  public void longPressAndDropReordersTheClips() {
    EditorClipActivity activity = open("tab_pro_edit");
    GridView grid = board(activity);
    View first = grid.getChildAt(0);
    View third = grid.getChildAt(2);
    grid.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, centerX(first), centerY(first)));
    // Idling 1 s lets the long-press timeout fire, so the grid starts a drag instead of a tap.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    grid.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, centerX(third), centerY(third)));

    // Dropping a over the third slot moves it to the end, and b and c shift forward.
    assertEquals(Arrays.asList("b.png", "c.png", "a.png"), names(done(activity)));
  }

  /** A clip's delete button takes it out of the project that is handed back. */
  @Test
  public void deleteButtonRemovesTheClip() {
    EditorClipActivity activity = open("tab_pro_edit");
    // Child 1 is b.
    board(activity).getChildAt(1).findViewById(R.id.clip_del).performClick();

    MediaDatabase result = done(activity);
    assertEquals(Arrays.asList("a.png", "c.png"), names(result));
    // After the removal, c sits at position 1 and its index is renumbered to match.
    assertEquals(1, result.getClip(1).index);
  }

  /** On the duration tab the bar sets the selected photo's duration, in tenths of a second. */
  @Test
  public void durationBarSetsTheSelectedPhotosDuration() {
    EditorClipActivity activity = open("tab_duration");
    GridView grid = board(activity);
    // Selects b, so the bar edits clip 1 while clip 0 keeps its length.
    grid.performItemClick(grid.getChildAt(1), 1, 1);
    drag((SeekBar) activity.findViewById(R.id.seekbar_clip_duration_editor_clip), 0.25f);

    MediaDatabase result = done(activity);
    // Photos default to 2000 ms. Share 0.25 of the bar gives 2500 ms, so the total is 2000 + 2500
    // + 2000 = 6500.
    assertEquals(2000, result.getClip(0).duration);
    assertEquals(2500, result.getClip(1).duration);
    assertEquals(6500, result.getTotalDuration());
  }

  /** A video clip keeps its own length: the bar is off while it is selected. */
  @Test
  public void videoClipDurationCannotBeChanged() {
    // Built by hand, without creating the file. It is inserted before the photos, and updateIndex
    // renumbers the clips so their indexes match their positions.
    MediaClip video = new MediaClip(dir.getPath(), dir.getPath());
    video.path = new File(dir, "v.mp4").getPath();
    video.mediaType = VideoEditData.VIDEO_TYPE;
    video.duration = 5000;
    db.getClipArray().add(0, video);
    db.updateIndex();
    EditorClipActivity activity = open("tab_duration");
    SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar_clip_duration_editor_clip);
    // The selected clip 0 is the video, so the bar starts disabled. The drag that follows must
    // leave its 5000 ms unchanged.
    assertFalse(bar.isEnabled());
    drag(bar, 0.25f);

    assertEquals(5000, done(activity).getClip(0).duration);
  }
}
