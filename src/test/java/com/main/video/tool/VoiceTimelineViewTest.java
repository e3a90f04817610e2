/*
 * Covers VoiceTimelineView. The tests record voice-overs at the cursor, select clips by tap with
 * edge seeking, trim a left handle against the previous clip, scroll after an empty tap and extend
 * a selected clip's end. Recordings are empty cache files that ShadowMediaPlayer reports with a
 * chosen duration, so finishRecording sees that length without real audio. Each view is laid out
 * through TimelineTouch with a 10000 ms duration.
 */
package com.main.video.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoiceTimelineViewTest {

  /**
   * Creates an empty file and registers its path with ShadowMediaPlayer under durationMsec, so a
   * MediaPlayer given that path reports that duration.
   */
  private static String recording(Context context, String name, int durationMsec) throws IOException {
    File file = new File(context.getCacheDir(), name);
    file.createNewFile();
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
        new ShadowMediaPlayer.MediaInfo(durationMsec, 0));
    return file.getPath();
  }

  /**
   * A voice-over recorded at the cursor takes the recording's length; one under a second is
   * dropped with its file; no clip starts where less than the minimum length is left.
   */
  @Test
  public void recordingAtTheCursorAddsAVoiceClip() throws IOException {
    Context context = RuntimeEnvironment.getApplication();
    MediaDatabase db = TimelineTouch.database();
    VoiceTimelineView view = TimelineTouch.laidOut(new VoiceTimelineView(context), db, 10000);

    view.seekToTime(2000, false);
    // addEntityAtCursor returns the new clip, which finishRecording later fills. The test calls
    // startRecording between the two calls.
    SoundEntity voice = view.addEntityAtCursor(null, false, true);
    view.startRecording();
    String path = recording(context, "v1.aac", 3000);
    // The 3000 ms recording made at 2000 ms gives the clip a span of 2000 to 5000 and the recorded
    // path, and the call returns 2.
    assertEquals(2, view.finishRecording(context, path, 3000));
    assertEquals(2000, voice.gVideoStartTime);
    assertEquals(5000, voice.gVideoEndTime);
    assertEquals(path, voice.path);

    view.seekToTime(6000, false);
    view.addEntityAtCursor(null, false, true);
    view.startRecording();
    String shortPath = recording(context, "v2.aac", 500);
    // The 500 ms recording is too short, so finishRecording returns 1, deletes the file and does
    // not keep the clip.
    assertEquals(1, view.finishRecording(context, shortPath, 500));
    assertFalse(new File(shortPath).exists());

    // At 9500 ms only 500 ms remain before the 10000 ms end, so no clip is created and null comes
    // back.
    view.seekToTime(9500, false);
    assertNull(view.addEntityAtCursor(null, false, true));
    // Only the 2000 to 5000 clip remains in the database.
    assertEquals(1, db.getVoiceList().size());
  }

  /** A tap selects a voice clip; dragging its left handle trims it back to the previous clip's end. */
  @Test
  public void tapSelectsAClipAndItsHandleTrimsIt() {
    MediaDatabase db = TimelineTouch.database();
    VoiceTimelineView view = TimelineTouch.laidOut(new VoiceTimelineView(RuntimeEnvironment.getApplication()), db, 10000);
    SoundEntity previous = SoundEntity.createSoundEntity("", "", 1000, 0, 2000, 2000, false, 50);
    previous.gVideoEndTime = 3000;
    // The clip starts 32 ms after the previous one ends. Its length of 1968 makes it end at 5000.
    SoundEntity clip = SoundEntity.createSoundEntity("", "", 3032, 0, 1968, 1968, false, 50);
    clip.gVideoEndTime = 5000;
    db.addVoiceEntity(previous);
    db.addVoiceEntity(clip);
    view.seekToTime(3000, false);

    // 3100 lies in the left half of the 3032 to 5000 clip, so the tap seeks to 3032.
    float tap = TimelineTouch.x(view, 3100, 3000);
    TimelineTouch.drag(view, tap, tap);
    assertSame(clip, view.getCurSoundEntity());
    assertEquals("a tap in the left half seeks to the start", 3032, view.getMsecForTimeline());

    // The 45 px drag left asks for a start before 3000, so the start stops at the previous clip's
    // end and the previous clip stays unchanged.
    float handle = TimelineTouch.x(view, 3032, 3032);
    TimelineTouch.drag(view, handle, handle - 40, handle - 45);
    assertEquals(3000, clip.gVideoStartTime);
    assertEquals(5000, clip.gVideoEndTime);
    assertEquals(3000, previous.gVideoEndTime);
    assertEquals("the cursor follows the dragged edge", 3000, view.getMsecForTimeline());
  }

  /** After a tap on empty track, the next drag still scrolls the timeline. */
  @Test
  public void dragAfterATapOnEmptyTrackScrolls() {
    VoiceTimelineView view = TimelineTouch.laidOut(new VoiceTimelineView(RuntimeEnvironment.getApplication()),
        TimelineTouch.database(), 10000);
    // The view centre is the cursor, which sits at time 0 over empty track, so this first drag is
    // only a tap.
    float x = view.getWidth() / 2f;
    TimelineTouch.drag(view, x, x);
    // The drag moves the finger 200 px left, and the timeline scrolls by 200 × msecPerFrame / 50
    // ms, the scale TimelineTouch uses.
    TimelineTouch.drag(view, x, x - 100, x - 200, x - 200);
    assertEquals(200 * TimelineView2.msecPerFrame / 50, view.getMsecForTimeline());
  }

  /** Extending the selected clip stops at the next clip, and the last one at the timeline end. */
  @Test
  public void extendingTheEndStopsAtTheNextClipOrTheEnd() {
    MediaDatabase db = TimelineTouch.database();
    VoiceTimelineView view = TimelineTouch.laidOut(new VoiceTimelineView(RuntimeEnvironment.getApplication()), db, 10000);
    SoundEntity first = SoundEntity.createSoundEntity("", "", 0, 0, 1000, 1000, false, 50);
    first.gVideoEndTime = 1000;
    SoundEntity last = SoundEntity.createSoundEntity("", "", 3000, 0, 1000, 1000, false, 50);
    last.gVideoEndTime = 4000;
    db.addVoiceEntity(first);
    db.addVoiceEntity(last);

    // setCurSoundEntity selects the clip directly, without a tap.
    view.setCurSoundEntity(first);
    // Extending the 0 to 1000 clip by 1500 returns 2. The further 1000 would pass the next clip's
    // start at 3000, so the end stops there and the call returns 1.
    assertEquals(2, view.extendSelectedEnd(1500));
    assertEquals(1, view.extendSelectedEnd(1000));
    assertEquals(3000, first.gVideoEndTime);
    assertEquals(3000, first.end_time);

    view.setCurSoundEntity(last);
    // 4000 + 8000 would pass the 10000 ms end, so the end is capped there and end_time reads 7000.
    assertEquals(1, view.extendSelectedEnd(8000));
    assertEquals(10000, last.gVideoEndTime);
    assertEquals(7000, last.end_time);
  }
}
