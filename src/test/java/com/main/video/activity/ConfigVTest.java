/*
 * Robolectric tests for the voice-over editor ConfigV on three image clips; it returns result code
 * 6. A voice file is added through a stubbed AudioPickerActivity result, and its span is checked.
 * A test plays the preview to check the take plays and pauses with it. Short voices are dropped on
 * open but kept by Back. ShadowMediaPlayer is given each file's length so the activity can read
 * durations without real audio.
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
import android.net.Uri;
import android.os.Looper;

import com.main.video.util.SoundListUtil;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The voice-over editor (EditAc toolbox "voice", request 2, result 6). */
@RunWith(RobolectricTestRunner.class)
public class ConfigVTest {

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

  /**
   * Public and static, taking the context and database as arguments, so tests outside this class
   * can open ConfigV as well.
   */
  public static ConfigV open(Context app, MediaDatabase db, float renderTime) {
    Intent intent = new Intent(app, ConfigV.class)
        .putExtra("serializableImgData", db)
        .putExtra("editorRenderTime", renderTime)
        .putExtra("editorClipIndex", (int) (renderTime / 2))
        .putExtra("glWidthEditor", 320)
        .putExtra("glHeightEditor", 240);
    ActivityController<ConfigV> controller = Robolectric.buildActivity(ConfigV.class, intent).setup();
    controller.windowFocusChanged(true);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    return controller.get();
  }

  private static MediaDatabase result(ConfigV activity, int button) {
    activity.findViewById(button).performClick();
    assertTrue(activity.isFinishing());
    assertEquals(6, shadowOf(activity).getResultCode());
    return (MediaDatabase) shadowOf(activity).getResultIntent().getSerializableExtra("serializableImgData");
  }

  /** An audio file picked as voice-over starts at the cursor and lasts the file's length. */
  @Test
  public void pickedAudioFileIsAddedAsVoiceAtTheCursor() {
    String path = "/voice/hello.m4a";
    // The 2500 ms registered here is the file length the voice should last. It is registered for
    // the Uri form of the path, the form the activity reads.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(2500, 0));
    ConfigV activity = open(app, db, 1.0f);
    activity.findViewById(R.id.conf_add_audio).performClick();
    Intent picker = shadowOf(activity).getNextStartedActivity();
    assertEquals(AudioPickerActivity.class.getName(), picker.getComponent().getClassName());

    // Result code 1 with the path in "extra_data" stands in for a pick in AudioPickerActivity.
    shadowOf(activity).receiveResult(picker, 1, new Intent().putExtra("extra_data", path));
    shadowOf(Looper.getMainLooper()).idle();

    MediaDatabase result = result(activity, R.id.rl_next);
    assertEquals(1, result.getVoiceList().size());
    SoundEntity voice = result.getVoiceList().get(0);
    assertEquals(path, voice.path);
    assertEquals(1000, voice.gVideoStartTime);
    // The expected end is the cursor plus the file length: 1000 + 2500 = 3500 ms.
    assertEquals(3500, voice.gVideoEndTime);
  }

  /** A picked take is heard through the voice service while the preview plays over it, and not once paused. */
  @Test
  public void pickedTakePlaysWithThePreview() {
    String path = "/voice/take.m4a";
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(2500, 0));
    ConfigV activity = open(app, db, 0f);
    activity.findViewById(R.id.conf_add_audio).performClick();
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 1, new Intent().putExtra("extra_data", path));
    List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    // The listener is set after the voice is added, so it records only players created from the
    // preview onward.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

    activity.findViewById(R.id.conf_btn_preview).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    MediaPlayer take = players.get(players.size() - 1);
    // Matching the data source confirms the last player created is the take, not some other sound.
    assertEquals(DataSource.toDataSource(path), shadowOf(take).getDataSource());
    assertTrue(take.isPlaying());

    // A click on the preview container pauses the preview, and the take must pause with it.
    activity.findViewById(R.id.conf_preview_container).performClick();
    assertFalse(take.isPlaying());
  }

  /** Voices under a second are dropped when the screen opens; Back hands back the list as it came. */
  @Test
  public void voicesUnderASecondAreDroppedUnlessLeftByBack() {
    SoundEntity kept = SoundEntity.createSoundEntity("kept", "/voice/kept.m4a", 0, 0, 3000, 3000, false, 50);
    kept.gVideoEndTime = 3000;
    db.addVoiceEntity(kept);
    // kept lasts 3000 ms, while tooShort spans 3000 to 3500 ms, only 500 ms.
    SoundEntity tooShort = SoundEntity.createSoundEntity("short", "/voice/short.m4a", 3000, 0, 500, 500, false, 50);
    tooShort.gVideoEndTime = 3500;
    db.addVoiceEntity(tooShort);

    // A deep copy of the two-voice database is taken before either editor opens, so the Back case
    // starts from the same two voices.
    MediaDatabase entry = (MediaDatabase) SoundListUtil.deepCopy(db);

    MediaDatabase done = result(open(app, db, 0f), R.id.rl_next);
    // After open and Done only the 3000 ms voice is left, because the 500 ms one is under a
    // second.
    assertEquals(1, done.getVoiceList().size());
    assertEquals("/voice/kept.m4a", done.getVoiceList().get(0).path);

    db = entry;
    // Back returns both voices, the short one included, as the list was when the screen opened.
    assertEquals(2, result(open(app, db, 0f), R.id.rl_back).getVoiceList().size());
  }
}
