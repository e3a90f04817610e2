/*
 * Builds a project with two overlapping draw stickers and lays out a DrawStickerTimelineView over
 * it. A tap must select the sticker with the higher sort and move the cursor to its end. Dragging
 * the sticker's right handle must then stop at the minimum length. Listener callbacks are logged
 * as strings, so both their order and their arguments can be compared in one assertion.
 */
package com.main.video.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawStickerTimelineViewTest {

  /**
   * Adds a draw sticker running from start to end ms with the given sort value directly to the
   * database's list, and returns it so its times can be checked later.
   */
  private static FxStickerEntity sticker(MediaDatabase db, int start, int end, int sort) {
    FxStickerEntity e = new FxStickerEntity();
    e.gVideoStartTime = start;
    e.gVideoEndTime = end;
    e.sort = sort;
    db.getDrawStickerList().add(e);
    return e;
  }

  /** A tap picks the topmost drawn sticker; its right handle shortens it to the minimum length. */
  @Test
  public void tapSelectsTheTopStickerAndItsHandleKeepsTheMinimumLength() {
    MediaDatabase db = TimelineTouch.database();
    sticker(db, 0, 5000, 1);
    // This sticker lies inside the first one from 1000 to 2020 ms and has the higher sort, so a
    // tap at 1900 must pick it.
    FxStickerEntity top = sticker(db, 1000, 2020, 2);
    DrawStickerTimelineView view = TimelineTouch.laidOut(
        new DrawStickerTimelineView(RuntimeEnvironment.getApplication()), db, 10000);
    final List<String> events = new ArrayList<String>();
    view.setOnTimelineListener(new DrawStickerTimelineView.TimelineListener() {
      public void onTimeChanged(int time) {
      }

      public void onStickerChanged(int operate, FxStickerEntity sticker) {
      }

      public void onTimelineAttached(DrawStickerTimelineView timeLine) {
      }

      public void onStickerSelected(FxStickerEntity stickerInside) {
      }

      // Only selection changes and drag ends are logged. Every other callback is left empty.
      public void onSelectionChanged(boolean b, float length) {
        events.add("tap " + b);
      }

      public void onStickerDragEnd(int opSticker, FxStickerEntity sticker) {
        events.add("dragged " + opSticker);
      }
    });
    // Seeking to 1800 ms puts the cursor inside both stickers before the tap.
    view.seekToTime(1800, false);

    float tap = TimelineTouch.x(view, 1900, 1800);
    // A drag that starts and ends at the same point acts as a tap.
    TimelineTouch.drag(view, tap, tap);
    assertSame(top, view.selectCurrentSticker(false));
    // 1900 lies past the middle of the 1000–2020 span (1510), so the cursor jumps to the end,
    // 2020.
    assertEquals("a tap in the right half seeks to the end", 2020, view.getMsecForTimeline());

    float handle = TimelineTouch.x(view, 2020, 2020);
    // Dragging the right handle left by 40 and then 45 would shorten the sticker further, but its
    // end stops at 2000. That leaves a length of 1000 ms, the minimum.
    TimelineTouch.drag(view, handle, handle - 40, handle - 45);
    assertEquals(1000, top.gVideoStartTime);
    assertEquals(2000, top.gVideoEndTime);
    // Exactly one selection event (true) and one drag end (operation 1) are reported, in that
    // order.
    assertEquals("[tap true, dragged 1]", events.toString());
  }
}
