/*
 * Shows a centre tip from PopupTipsHelper next to a button, and reads Robolectric's record of
 * popup windows. No popup may appear while the anchor is invisible. Once the anchor is visible, a
 * showing popup must carry the tip text.
 */
package com.main.video.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.videoshow.editor.videoslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopupTipsHelperTest {

  /** A tip shows its text in a popup by a laid-out anchor, and not by a hidden one. */
  @Test
  public void tipShowsByAVisibleAnchorOnly() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FrameLayout root = new FrameLayout(activity);
    Button anchor = new Button(activity);
    // A 120 × 60 button inside a frame gives the anchor a real size and position once laid out.
    root.addView(anchor, new FrameLayout.LayoutParams(120, 60));
    activity.setContentView(root);
    // Lets the layout pass finish before any tip is requested.
    shadowOf(Looper.getMainLooper()).idle();

    anchor.setVisibility(View.INVISIBLE);
    // Both calls pass the same arguments, so only the anchor's visibility differs between them.
    PopupTipsHelper.showCenterTips(activity, anchor, R.string.paint_save, 0, 0, 1);
    // With the anchor invisible, no popup window is recorded at all, not merely a hidden one.
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

    anchor.setVisibility(View.VISIBLE);
    PopupTipsHelper.showCenterTips(activity, anchor, R.string.paint_save, 0, 0, 1);
    // Idles before reading the popup, in case showing it is posted to the main thread.
    shadowOf(Looper.getMainLooper()).idle();
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(popup.isShowing());
    // The popup's content view holds the tip in textView_poptipscenter, and it must read the
    // paint_save string.
    TextView text = (TextView) popup.getContentView().findViewById(R.id.textView_poptipscenter);
    assertEquals(activity.getString(R.string.paint_save), text.getText().toString());
  }
}
