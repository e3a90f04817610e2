/*
 * Checks the studio list of exported videos by adding MyVideoFragment to a plain FragmentActivity
 * and reading its ListView adapter. Files are put straight into the directory FileManager returns
 * for type 3, so the list is built from what is on disk when the fragment is added. Each menu
 * action taps row 0 and picks a label. The same adapter is then read again to see the list follow
 * the change to the file.
 */
package com.main.video.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.main.video.AppStart;
import com.main.video.activity.EditAcTest;
import com.main.video.activity.ShareActivity;
import com.main.video.effect.FileManager;
import com.main.video.tool.FileActionsTest;
import com.videoshow.editor.videoslide.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyVideoFragmentTest {

    /**
     * Creates an empty file in that directory with the given last-modified time, so a test can set
     * the sort order; the asserts fail early if the file already exists or its time cannot be set.
     */
    private static File video(String name, long modified) throws Exception {
        File f = new File(FileManager.getDcimDirByType(3), name);
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
        assertTrue(f.setLastModified(modified));
        return f;
    }

    @Before
    public void mount() {
        AppStart.givePhonesHost();
    }

    /** The studio's first page, as MyStudioActivity's pager shows it (that screen stops on renvitor). */
    private static ListView studio(FragmentActivity host) {
        // commitNow adds the fragment synchronously, so its views exist before findViewById runs
        // on the activity.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyVideoFragment()).commitNow();
        return (ListView) host.findViewById(R.id.lv_studio_list);
    }

    /** Taps the first row and picks a row of the video menu it opens. */
    private static void menu(ListView list, String label) {
        // Row 0's view is built from the adapter and passed as the clicked view, so the tap works
        // whether or not the list has laid out children.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        FileActionsTest.pick(label);
    }

    @Test
    public void exportedVideosAreListedNewestFirstAndOneCanBeDeleted() throws Exception {
        File older = video("older.mp4", 1000000000000L);
        File newer = video("newer.mp4", 1100000000000L);
        // This file is the newest of the three but is not a video; the count of 2 below shows it
        // is left out of the list.
        video("notes.txt", 1200000000000L);

        ListView list = studio(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        assertEquals(newer, rows.getItem(0));
        assertEquals(older, rows.getItem(1));

        // The row's delete button removes the file at once, with no confirm dialog, and the same
        // adapter shrinks to one row.
        View row = rows.getView(0, null, list);
        row.findViewById(R.id.bt_studio_delete).performClick();
        assertFalse(newer.exists());
        assertEquals(1, rows.getCount());
        assertEquals(older, rows.getItem(0));
    }

    /** A video's menu renames it, hands it to the share screen and deletes it; the list follows. */
    @Test
    public void videoMenuRenamesSharesAndDeletesTheVideo() throws Exception {
        File video = new File(FileManager.getDcimDirByType(3), "export.mp4");
        video.getParentFile().mkdirs();
        // Makes a real one-second 320x240 test-pattern clip in place of an empty file.
        EditAcTest.ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-t", "1", "-pix_fmt", "yuv420p", video.getPath());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListView list = studio(host);
        ListAdapter rows = list.getAdapter();

        menu(list, "Rename");
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_input)).setText("Holiday trip");
        rename.findViewById(R.id.bt_dialog_ok).performClick();
        // Drains the main looper so anything the OK click posted has run before the file and
        // adapter are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The typed name keeps the .mp4 extension: "Holiday trip" becomes "Holiday trip.mp4" in
        // the same folder.
        File renamed = new File(video.getParent(), "Holiday trip.mp4");
        assertFalse(video.exists());
        assertEquals(renamed, rows.getItem(0));
        assertEquals("Holiday trip.mp4", ((TextView) rows.getView(0, null, list).findViewById(R.id.tv_studio_name)).getText().toString());

        menu(list, "Share");
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), open.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, open).setup().get();
        share.findViewById(R.id.to_email).performClick();
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share screen was handed the renamed path, so the mail intent streams the file under
        // its new name.
        assertEquals(Uri.fromFile(renamed), send.getParcelableExtra(Intent.EXTRA_STREAM));

        menu(list, "Delete");
        // Delete opens a confirm dialog; after OK the test polls until the adapter is empty rather
        // than checking once.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        assertTrue(EditAcTest.await(() -> rows.getCount() == 0, 10));
        assertFalse(renamed.exists());
        // With no rows left, the fragment shows its empty-state view.
        assertTrue(host.findViewById(R.id.tv_studio_empty).isShown());
    }
}
