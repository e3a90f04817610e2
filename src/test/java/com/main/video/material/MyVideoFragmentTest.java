package com.main.video.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.main.video.AppStart;
import com.main.video.effect.FileManager;
import com.videoshow.editor.videoslide.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyVideoFragmentTest {

    private static File video(String name, long modified) throws Exception {
        File f = new File(FileManager.getDcimDirByType(3), name);
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
        assertTrue(f.setLastModified(modified));
        return f;
    }

    /** The studio's first page, as MyStudioActivity's pager shows it (that screen stops on renvitor). */
    @Test
    public void exportedVideosAreListedNewestFirstAndOneCanBeDeletedOrPlayed() throws Exception {
        AppStart.givePhonesHost();
        File older = video("older.mp4", 1000000000000L);
        File newer = video("newer.mp4", 1100000000000L);
        video("notes.txt", 1200000000000L);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyVideoFragment()).commitNow();
        ListView list = (ListView) host.findViewById(R.id.lv_studio_list);
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        assertEquals(newer, rows.getItem(0));
        assertEquals(older, rows.getItem(1));

        View row = rows.getView(0, null, list);
        list.performItemClick(row, 0, 0);
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(newer), play.getData());
        assertEquals("video/*", play.getType());

        row.findViewById(R.id.bt_studio_delete).performClick();
        assertFalse(newer.exists());
        assertEquals(1, rows.getCount());
        assertEquals(older, rows.getItem(0));
    }
}
