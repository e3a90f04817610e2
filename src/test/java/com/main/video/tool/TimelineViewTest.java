/*
 * Exercises TimelineView's sound track. A tap selects a SoundEntity and seeks to one of its edges,
 * and a right-handle drag trims it against the next sound. addSoundEntity places new sounds at the
 * cursor only when there is room. Views are laid out through TimelineTouch with a 10000 ms
 * duration, and the listener records only selection and trim callbacks.
 */
package com.main.video.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimelineViewTest {

  /**
   * createSoundEntity receives the start and a length of end minus start. gVideoEndTime is then
   * set explicitly so the timeline span is exact before the sound goes into the database.
   */
  private static SoundEntity sound(MediaDatabase db, int start, int end) {
    SoundEntity s = SoundEntity.createSoundEntity("s", "/s.mp3", start, 0, end - start, end - start, false, 50);
    s.gVideoEndTime = end;
    db.addSoundEntity(s);
    return s;
  }

  /** A tap selects the sound under it; dragging its right handle trims it up to the next sound. */
  @Test
  public void tapSelectsASoundAndItsHandleTrimsIt() {
    MediaDatabase db = TimelineTouch.database();
    SoundEntity first = sound(db, 1000, 3000);
    // A 30 ms gap, from 3000 to 3030, separates the two sounds and bounds how far the first one's
    // end can be dragged.
    SoundEntity next = sound(db, 3030, 6000);
    TimelineView view = TimelineTouch.laidOut(new TimelineView(RuntimeEnvironment.getApplication()), db, 10000);
    final List<String> events = new ArrayList<String>();
    view.setOnTimelineListener(new TimelineView.OnTimelineListener() {
      public void onSelectionChanged(boolean outDuration, float curSound) {
        events.add("selection " + outDuration);
      }

      public void onTimelineScrolled(int newTimeline) {
      }

      public void onSoundChanged(SoundEntity sentity) {
      }

      public void onSoundTrimmed(int sindex, SoundEntity sentity) {
        events.add("trimmed " + sindex);
      }

      public void onSoundTrimming(int sindex, SoundEntity sentity) {
      }

      public void onTouchDown(TimelineView tv) {
      }
    });
    view.seekToMsec(2600, false);

    // With the cursor at 2600, 2700 lies in the right half of the 1000 to 3000 sound, so the tap
    // seeks to 3000.
    float tap = TimelineTouch.x(view, 2700, 2600);
    TimelineTouch.drag(view, tap, tap);
    assertSame(first, view.getCurSoundEntity());
    assertEquals("a tap in the right half seeks to the end", 3000, view.getMsecForTimeline());

    // The cursor is now at 3000, so the right handle sits at the view centre. The 45 px drag right
    // asks for more than the gap, and the end stops at 3030, the next sound's start.
    float handle = TimelineTouch.x(view, 3000, 3000);
    TimelineTouch.drag(view, handle, handle + 40, handle + 45);
    assertEquals(3030, first.gVideoEndTime);
    assertEquals(1000, first.gVideoStartTime);
    assertEquals(3030, next.gVideoStartTime);
    // The selection callback reports outDuration true, and the trim callback reports sindex 1.
    assertEquals("[selection true, trimmed 1]", events.toString());
  }

  /** A sound added at the cursor ends at the next sound or at the timeline end, and needs room. */
  @Test
  public void addedSoundsFitTheRoomAtTheCursor() {
    MediaDatabase db = TimelineTouch.database();
    TimelineView view = TimelineTouch.laidOut(new TimelineView(RuntimeEnvironment.getApplication()), db, 10000);
    SoundEntity last = SoundEntity.createSoundEntity("a", "/a.mp3", 0, 0, 5000, 5000, false, 50);
    SoundEntity before = SoundEntity.createSoundEntity("b", "/b.mp3", 0, 0, 5000, 5000, false, 50);
    SoundEntity tooTight = SoundEntity.createSoundEntity("c", "/c.mp3", 0, 0, 5000, 5000, false, 50);

    // At 7000 ms the room runs to the 10000 ms end, so the 5000 ms sound is cut to 3000 ms.
    view.seekToMsec(7000, false);
    assertTrue(view.addSoundEntity(last, null));
    // At 1000 ms the next sound starts at 7000, yet this one ends at 6000 because its own 5000 ms
    // length is shorter than the room.
    view.seekToMsec(1000, false);
    assertTrue(view.addSoundEntity(before, null));
    // At 6500 ms only 500 ms remain before the sound at 7000, so the add fails and the list keeps
    // two sounds.
    view.seekToMsec(6500, false);
    assertFalse(view.addSoundEntity(tooTight, null));

    assertEquals(7000, last.gVideoStartTime);
    assertEquals(10000, last.gVideoEndTime);
    assertEquals(1000, before.gVideoStartTime);
    assertEquals(6000, before.gVideoEndTime);
    assertEquals(2, db.getSoundList().size());
  }
}
