/*
 * Creates paint drafts on disk through the App's PaintDraftHandler and opens the draft list once
 * its progress bar is hidden. It checks the list order, picking a draft, deleting selected drafts
 * and the clean-up done on load. Each draft has a thumbnail and a foreground file in the construct
 * directory, plus a record file in the draft directory. FxConfig.maxDraftCount is a static limit:
 * its starting value is kept by each test instance and put back after each test.
 */
package com.main.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.main.video.App;
import com.videoshow.editor.videoslide.R;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.dradelor.videoeditor.database.PaintDraftEntity;
import org.dradelor.videoeditor.database.PaintDraftHandler;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaintaaaaTest {
  /**
   * JUnit creates a new instance for each test, so this captures the limit before the test changes
   * it.
   */
  private final int maxDrafts = FxConfig.maxDraftCount;

  @After
  public void restore() {
    FxConfig.maxDraftCount = maxDrafts;
  }

  /** Saves a draft the way PaintPad does: thumbnail and foreground files, then the record. */
  private static String saveDraft(long time) throws IOException {
    // File names carry the time. For 2000 the files are thumbnail2000.png and fg2000.png, and the
    // record is expected at draft2000.xvid in the draft directory.
    String dir = PaintDraftHandler.getPaintDraftConstructDirPath();
    String thumb = dir + "thumbnail" + time + ".png";
    String fg = dir + "fg" + time + ".png";
    for (String path : new String[] {thumb, fg}) {
      FileOutputStream out = new FileOutputStream(path);
      // One byte is enough for each file to exist and be non-empty.
      out.write(1);
      out.close();
    }
    App.getInstance().getPaintDraftHandler().savePaintDraftData("" + time, 0, "transparent", fg, thumb);
    return PaintDraftHandler.getPaintDraftDirPath() + "draft" + time + ".xvid";
  }

  private static Paintaaaa openLoaded() {
    Paintaaaa activity = Robolectric.buildActivity(Paintaaaa.class).setup().get();
    ProgressBar progress = (ProgressBar) activity.findViewById(R.id.pb_load_paintdraft);
    long deadline = System.currentTimeMillis() + 10000;
    // Loading counts as done once pb_load_paintdraft stops being visible. The loop advances the
    // main looper's clock 20 ms at a time for at most 10 seconds, and a final idle runs whatever
    // the last step posted.
    while (progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      Thread.yield();
    }
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private static View cell(GridView grid, int position) {
    // GridView holds views only for visible rows, so the child index is the position minus the
    // first visible position. With position 0 shown first, that is child 0.
    return grid.getChildAt(position - grid.getFirstVisiblePosition());
  }

  @Test
  public void tappingADraftReturnsIt() throws IOException {
    saveDraft(1000L);
    saveDraft(2000L);
    Paintaaaa activity = openLoaded();
    GridView grid = (GridView) activity.findViewById(R.id.gv_paintdraft);
    assertEquals(2, grid.getAdapter().getCount());

    // Drafts saved at 1000 and 2000 are listed newest first, so position 0 is the draft from 2000.
    grid.performItemClick(cell(grid, 0), 0, 0);

    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    PaintDraftEntity draft = (PaintDraftEntity) shadowOf(activity).getResultIntent()
        .getSerializableExtra("paintDraft");
    assertEquals("the newest draft comes first", 2000L, draft.getTime());
  }

  @Test
  public void deletingSelectedDraftsRemovesTheirFiles() throws IOException {
    String kept = saveDraft(1000L);
    String deleted = saveDraft(2000L);
    Paintaaaa activity = openLoaded();
    GridView grid = (GridView) activity.findViewById(R.id.gv_paintdraft);

    View first = cell(grid, 0);
    // A long click on position 0, the 2000 draft, selects it and returns true. rl_next then asks
    // for confirmation before anything is deleted.
    assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, first, 0, 0));
    activity.findViewById(R.id.rl_next).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialog.findViewById(R.id.bt_dialog_ok).performClick();
    // Runs what the confirmation posted before the files and the count are checked; the screen
    // stays open after deleting.
    shadowOf(Looper.getMainLooper()).idle();

    assertFalse(new File(deleted).exists());
    assertFalse(new File(PaintDraftHandler.getPaintDraftConstructDirPath() + "thumbnail2000.png").exists());
    assertFalse(new File(PaintDraftHandler.getPaintDraftConstructDirPath() + "fg2000.png").exists());
    assertTrue(new File(kept).exists());
    assertEquals(1, grid.getAdapter().getCount());
    assertFalse(activity.isFinishing());
  }

  /** A draft whose thumbnail is gone is not listed, and its other files are deleted. */
  @Test
  public void draftsMissingAFileAreDroppedOnLoad() throws IOException {
    saveDraft(1000L);
    String broken = saveDraft(2000L);
    // Only the 2000 draft's thumbnail is removed. Loading then drops that draft, deletes its
    // record and foreground file, and lists just one.
    new File(PaintDraftHandler.getPaintDraftConstructDirPath() + "thumbnail2000.png").delete();
    Paintaaaa activity = openLoaded();

    assertEquals(1, ((GridView) activity.findViewById(R.id.gv_paintdraft)).getAdapter().getCount());
    assertFalse(new File(broken).exists());
    assertFalse(new File(PaintDraftHandler.getPaintDraftConstructDirPath() + "fg2000.png").exists());
  }

  @Test
  public void draftsOverTheLimitAreDeletedOnLoad() throws IOException {
    // With a limit of 2 and drafts at 1000, 2000 and 3000, the two newest are listed and the 1000
    // draft is deleted.
    FxConfig.maxDraftCount = 2;
    String oldest = saveDraft(1000L);
    String middle = saveDraft(2000L);
    saveDraft(3000L);
    Paintaaaa activity = openLoaded();
    GridView grid = (GridView) activity.findViewById(R.id.gv_paintdraft);
    assertEquals(2, grid.getAdapter().getCount());

    long deadline = System.currentTimeMillis() + 10000;
    // The delete may still be running when the list shows. The loop yields for up to 10 seconds,
    // without idling the main looper, until the oldest record is gone.
    while (new File(oldest).exists() && System.currentTimeMillis() < deadline) {
      Thread.yield();
    }
    assertFalse(new File(oldest).exists());
    assertFalse(new File(PaintDraftHandler.getPaintDraftConstructDirPath() + "thumbnail1000.png").exists());
    assertTrue(new File(middle).exists());
  }
}
