/*
 * Inflates the guide layout, lets GuideController fill it, and checks that the pager holds five
 * pages with a row of five indicator dots. Exactly one dot must be highlighted, and it must follow
 * the page shown. The close button must call the listener given to the controller.
 */
package com.main.video.qzone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.videoshow.editor.videoslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideControllerTest {

  /**
   * Returns the index of the dot whose drawable was created from the selected-indicator resource,
   * or −1 if none is. A second highlighted dot fails the test at once.
   */
  private static int selectedDot(LinearLayout dots) {
    int selected = -1;
    for (int i = 0; i < dots.getChildCount(); i++) {
      ImageView dot = (ImageView) dots.getChildAt(i);
      if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.func_guide_indictor_select) {
        assertEquals("one dot is highlighted", -1, selected);
        selected = i;
      }
    }
    return selected;
  }

  /** The guide pages through five pictures, one dot highlighted for the page shown; close is handed on. */
  @Test
  public void dotsFollowThePagesAndCloseIsHandedOn() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The layout is inflated without a parent. initView then wires the pager, dots and close
    // button inside it.
    View root = LayoutInflater.from(activity).inflate(R.layout.qqzoneshare_activity_page_view, null);
    final int[] closed = new int[1];
    // The close listener only counts clicks, so the test can see whether it is handed on.
    new GuideController(activity, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closed[0]++;
      }
    }).initView(root);
    ViewPager pager = (ViewPager) root.findViewById(R.id.viewpager);
    LinearLayout dots = (LinearLayout) root.findViewById(R.id.IndicatorView);

    // Five pages and five dots, with dot 0 highlighted at the start.
    assertEquals(5, pager.getAdapter().getCount());
    assertEquals(5, dots.getChildCount());
    assertEquals(0, selectedDot(dots));
    pager.setCurrentItem(3);
    // Moving to page 3 leaves five dots instead of adding more, and moves the highlight to dot 3.
    assertEquals(5, dots.getChildCount());
    assertEquals(3, selectedDot(dots));

    root.findViewById(R.id.CloseTutorial).performClick();
    // One click on the close button calls the given listener exactly once.
    assertEquals(1, closed[0]);
  }
}
