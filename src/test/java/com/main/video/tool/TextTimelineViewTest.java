/*
 * Builds a TextTimelineView over two overlapping TextEntity items. It then taps and drags the view
 * through TimelineTouch to check which text is selected, where the cursor seeks and how far the
 * left handle may trim. The listener records only tap and release callbacks, so the final event
 * list also proves their order.
 */
package com.main.video.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextTimelineViewTest {

  /**
   * Sets the entity's timeline span and sort, then adds it straight to the database's text list,
   * so no other field of the entity is set.
   */
  private static TextEntity text(MediaDatabase db, int start, int end, int sort) {
    TextEntity e = new TextEntity();
    e.gVideoStartTime = start;
    e.gVideoEndTime = end;
    e.sort = sort;
    db.getTextList().add(e);
    return e;
  }

  /** A tap picks the topmost text under it; its left handle trims it but keeps the minimum length. */
  @Test
  public void tapSelectsTheTopTextAndItsHandleKeepsTheMinimumLength() {
    MediaDatabase db = TimelineTouch.database();
    TextEntity under = text(db, 0, 5000, 1);
    // The top text has the larger sort and spans 1000 to 2020 ms, a length of 1020, inside the 0
    // to 5000 text.
    TextEntity top = text(db, 1000, 2020, 2);
    TextTimelineView view = TimelineTouch.laidOut(new TextTimelineView(RuntimeEnvironment.getApplication()), db, 10000);
    final List<String> events = new ArrayList<String>();
    view.setOnTimelineListener(new TextTimelineView.OnTimelineListener() {
      public void onTimelineTouched(TextTimelineView timeline) {
      }

      public void onTimeChanged(boolean rightBar, float msec) {
        events.add("tap " + rightBar);
      }

      public void onScrolled(int msec) {
      }

      public void onEntitySelected(TextEntity e) {
      }

      public void onHandleMoved(int left, TextEntity e) {
      }

      public void onHandleReleased(int left, TextEntity e) {
        events.add("released " + left);
      }
    });
    view.seekTo(1000, false);

    // With the cursor at 1000 ms, 1100 ms lies in the left half of the 1000 to 2020 text, which is
    // why the tap seeks to its start.
    float tap = TimelineTouch.x(view, 1100, 1000);
    TimelineTouch.drag(view, tap, tap);
    assertSame(top, view.selectEntityAtCursor(false));
    assertEquals("a tap in the left half seeks to the start", 1000, view.getMsecForTimeline());

    // The cursor is now at the text's start, so the handle sits at the view centre. The 45 px drag
    // right stops the start at 1020, exactly 1000 ms before the end, and leaves the text beneath
    // unchanged.
    float handle = TimelineTouch.x(view, 1000, 1000);
    TimelineTouch.drag(view, handle, handle + 40, handle + 45);
    assertEquals(1020, top.gVideoStartTime);
    assertEquals(2020, top.gVideoEndTime);
    assertEquals(0, under.gVideoStartTime);
    // The tap reports rightBar true and the release reports left 0, and no other recorded callback
    // fired.
    assertEquals("[tap true, released 0]", events.toString());
  }
}
