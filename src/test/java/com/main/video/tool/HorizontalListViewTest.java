/*
 * Lays out a HorizontalListView holding three text items in a 600 × 100 frame. It then checks that
 * one down and up touch on the middle item reports exactly one item click, for position 1.
 */
package com.main.video.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The item strip of the editor's toolbox and the transition/effect lists. */
@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

  /** One tap on an item is one click on that item (the toolbox opens one screen per tap). */
  @Test
  public void oneTapIsOneItemClick() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    HorizontalListView strip = new HorizontalListView(activity);
    strip.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
        new String[] {"clip", "text", "sticker"}));
    final List<Integer> clicks = new ArrayList<Integer>();
    // Records the position of every item click.
    strip.setOnItemClickListener((parent, view, position, id) -> clicks.add(position));
    // A fixed 600 × 100 size gives the strip bounds, so its children get laid out.
    activity.setContentView(strip, new FrameLayout.LayoutParams(600, 100));
    // Runs the pending layout pass that creates the child views.
    shadowOf(Looper.getMainLooper()).idle();

    // Child 1 is the second item, "text". The strip has not been scrolled, so children line up
    // with positions.
    View item = strip.getChildAt(1);
    // The tap lands at the child's horizontal centre, with y at 50, the middle of the strip's 100
    // px height.
    float x = (item.getLeft() + item.getRight()) / 2f;
    long t = SystemClock.uptimeMillis();
    strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
    // The up event comes 50 ms after the down at the same point: a short tap with no movement.
    strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 50, 0));
    // Idles again so a click that was posted rather than delivered at once is also counted.
    shadowOf(Looper.getMainLooper()).idle();

    // Exactly one click at position 1. A click reported twice, or for another item, fails here.
    assertEquals(java.util.Arrays.asList(1), clicks);
  }
}
