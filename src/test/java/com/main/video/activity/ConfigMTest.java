/*
 * Robolectric tests for the music editor ConfigM, run against a database of three image clips.
 * open() places the preview cursor at a given render time and derives the clip index from it.
 * Tests either feed a picked song back through receiveResult or drag the volume bar. result()
 * presses a button, checks the activity finished with result code 6, and returns the database from
 * the result intent.
 */
package com.main.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.SeekBar;

import com.videoshow.editor.videoslide.R;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.time.Duration;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The music editor (EditAc toolbox "music", request 2, result 6). */
@RunWith(RobolectricTestRunner.class)
public class ConfigMTest {

  private Context app;
  private MediaDatabase db;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    File dir = app.getCacheDir();
    db = new MediaDatabase(dir.getPath(), dir.getPath());
    assertEquals(0, db.addClip(ConfSTest.png(dir, "a.png", Color.RED).getPath(), "image"));
    assertEquals(0, db.addClip(ConfSTest.png(dir, "b.png", Color.GREEN).getPath(), "image"));
    assertEquals(0, db.addClip(ConfSTest.png(dir, "c.png", Color.BLUE).getPath(), "image"));
  }

  private ConfigM open(float renderTime) {
    Intent intent = new Intent(app, ConfigM.class)
        .putExtra("serializableImgData", db)
        .putExtra("editorRenderTime", renderTime)
        .putExtra("editorClipIndex", (int) (renderTime / 2))
        .putExtra("glWidthEditor", 320)
        .putExtra("glHeightEditor", 240)
        .putExtra("load_type", "image");
    ActivityController<ConfigM> controller = Robolectric.buildActivity(ConfigM.class, intent).setup();
    controller.windowFocusChanged(true);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    return controller.get();
  }

  private static MediaDatabase result(ConfigM activity, int button) {
    activity.findViewById(button).performClick();
    assertTrue(activity.isFinishing());
    // Result code 6 answers request 2, as the class comment states.
    assertEquals(6, shadowOf(activity).getResultCode());
    return (MediaDatabase) shadowOf(activity).getResultIntent().getSerializableExtra("serializableImgData");
  }

  /** "Add" opens the music picker; the song it returns starts at the cursor and lasts its trim. */
  @Test
  public void pickedSongIsAddedAtTheCursor() {
    ConfigM activity = open(1.0f);
    activity.findViewById(R.id.conf_add_music).performClick();
    Intent picker = shadowOf(activity).getNextStartedActivity();
    assertEquals(MusicAs.class.getName(), picker.getComponent().getClassName());
    // The picker must be told request code 1 through its REQUEST_CODE extra, not only through
    // startActivityForResult.
    assertEquals(1, picker.getIntExtra("REQUEST_CODE", 0));

    // With the cursor at 1.0 s, the expected span from 1000 to 4000 ms is 3000 ms long, which is
    // the trimmed length these arguments give the song.
    SoundEntity song = SoundEntity.createSoundEntity("song", "/music/song.mp3", 0, 0, 3000, 60000, false, 50);
    // Result code 2 with the song in the "item" extra stands in for a pick in MusicAs; idling the
    // looper lets the activity handle it.
    shadowOf(activity).receiveResult(picker, 2, new Intent().putExtra("item", song));
    shadowOf(Looper.getMainLooper()).idle();

    MediaDatabase result = result(activity, R.id.rl_next);
    assertEquals(1, result.getSoundList().size());
    SoundEntity added = result.getSoundList().get(0);
    assertEquals("/music/song.mp3", added.path);
    assertEquals(1000, added.gVideoStartTime);
    assertEquals(4000, added.gVideoEndTime);
  }

  /** The volume bar sets the video share of the song at the cursor; music keeps at least 1%. */
  @Test
  public void volumeBarSetsTheVideoShareOfTheSongAtTheCursor() {
    // Set before open() so the flag is already on when the activity starts.
    FxConfig.independentSoundVolume = true;
    SoundEntity first = SoundEntity.createSoundEntity("one", "/music/one.mp3", 0, 0, 3000, 60000, false, 50);
    // The two songs lie back to back, 0–3000 ms and 3000–6000 ms, so a cursor at 1.0 s falls
    // inside the first song only.
    first.gVideoEndTime = 3000;
    db.addSoundEntity(first);
    SoundEntity second = SoundEntity.createSoundEntity("two", "/music/two.mp3", 3000, 0, 3000, 60000, false, 50);
    second.gVideoEndTime = 6000;
    db.addSoundEntity(second);
    ConfigM activity = open(1.0f);
    SeekBar bar = (SeekBar) activity.findViewById(R.id.conf_volume_seek);

    EditorClipActivityTest.drag(bar, 1f);
    // A drag to the far end stops at 99, not 100, leaving the music at least 1%.
    assertEquals(99, bar.getProgress());
    EditorClipActivityTest.drag(bar, 0.3f);
    MediaDatabase result = result(activity, R.id.rl_next);
    // The 0.3 drag writes 30 to the song under the cursor. The second song keeps the 50 both songs
    // were created with, showing the bar touches one song only.
    assertEquals(30, result.getSoundList().get(0).musicset_video);
    assertEquals(50, result.getSoundList().get(1).musicset_video);
  }
}
