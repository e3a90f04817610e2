/*
 * Drives ShareGridDialog in a Robolectric activity. It builds ShareTarget rows, shows the dialog
 * and checks that the grid adapter mirrors the targets. It then checks that a grid tap or the left
 * button reports to the ItemSelectionListener and dismisses the dialog.
 */
package com.main.video.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareGridDialogTest {

  /**
   * Records each callback as text in arrival order, so one list shows both which callback fired
   * and with what position.
   */
  private static class Picks implements ItemSelectionListener {
    final List<String> picks = new ArrayList<String>();

    public void onItemSelected(int position) {
      picks.add("item " + position);
    }

    public void onButtonClick(int position) {
      picks.add("button " + position);
    }
  }

  /**
   * Builds one target per label, each with index -1 and the launcher icon, shows the dialog and
   * returns it.
   */
  private static ShareGridDialog show(Activity activity, Picks picks, String... labels) {
    ArrayList<ShareTarget> targets = new ArrayList<ShareTarget>();
    for (String label : labels) {
      ShareTarget target = new ShareTarget();
      target.label = label;
      target.index = -1;
      target.icon = activity.getResources().getDrawable(R.drawable.ic_launcher);
      targets.add(target);
    }
    ShareGridDialog dialog = new ShareGridDialog(activity, targets, picks);
    dialog.show();
    // Runs the main looper's pending work so the dialog's content is in place before the test
    // queries its views.
    shadowOf(Looper.getMainLooper()).idle();
    return dialog;
  }

  /** The grid lists the targets by label; picking one reports its position and closes the grid. */
  @Test
  public void pickingATargetReportsItsPosition() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Picks picks = new Picks();
    ShareGridDialog dialog = show(activity, picks, "Mail", "Chat");
    GridView grid = (GridView) dialog.findViewById(R.id.gridview);
    assertEquals(2, grid.getAdapter().getCount());

    // With a null convertView, getView builds a fresh cell for position 1, the second label.
    View cell = grid.getAdapter().getView(1, null, grid);
    assertEquals("Chat", ((TextView) cell.findViewById(R.id.txt_name)).getText().toString());
    // Position 1 and id 1 go through the grid's item click listener, which Picks records as "item
    // 1".
    grid.performItemClick(cell, 1, 1);
    assertEquals("[item 1]", picks.picks.toString());
    assertFalse(dialog.isShowing());

    // A second dialog reuses the same Picks. Its left button reports position 0, which lands after
    // the earlier pick.
    dialog = show(activity, picks, "Mail");
    dialog.findViewById(R.id.com_dialog_btn_left).performClick();
    assertEquals("[item 1, button 0]", picks.picks.toString());
    assertFalse(dialog.isShowing());
  }
}
