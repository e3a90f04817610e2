/*
 * Checks two paths by which the audio picker hands back an audio path with result code 1. The
 * first path takes a row of downloaded materials read from the app's database. The second takes a
 * path chosen on the screen the "more" button opens. The first test saves rows through the real
 * database before it builds the activity. It then waits for the list to fill, because the rows
 * arrive from another thread and are posted to the main looper.
 */
package com.main.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import com.main.video.App;
import com.main.video.gsonentity.Material;
import com.main.video.gsonentity.SiteInfoBean;
import com.videoshow.editor.videoslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The audio picker lists the downloaded audio materials and returns the one added. */
@RunWith(RobolectricTestRunner.class)
public class AudioPickerActivityTest {

    /** Lets the loader thread post its list and the main looper show it. */
    private static void waitForRows(ListView list) {
        // Polls for up to 5 s until the adapter has a row. Each pass runs whatever is queued on
        // the main looper and yields so the loader thread can move on. On timeout it returns
        // quietly, and the count assertion in the test reports the failure.
        long end = System.currentTimeMillis() + 5000;
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // Runs any work posted after the last check, so the list is settled before the test reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addedAudioIsReturned() {
        SiteInfoBean bean = new SiteInfoBean();
        bean.materialID = 77;
        bean.materialType = 4;
        bean.materialName = "Bell";
        // Both rows are saved before the activity is built, so its loader finds them on its first
        // read.
        App.getInstance().getDatabase().materialDao.saveMaterial(bean);
        SiteInfoBean music = new SiteInfoBean();
        music.materialID = 78;
        // The list must leave out this type 7 entry: only the type 4 "Bell" row may show, so the
        // expected count is 1, not 2.
        music.materialType = 7;
        music.materialName = "Song";
        App.getInstance().getDatabase().materialDao.saveMaterial(music);

        Activity picker = Robolectric.buildActivity(AudioPickerActivity.class).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.audio_picker_listview);
        waitForRows(list);
        assertEquals(1, list.getAdapter().getCount());
        Material bell = (Material) list.getAdapter().getItem(0);
        // getView with a null convertView inflates a fresh row bound to position 0. Clicking its
        // add button goes through the same handler a real row uses.
        list.getAdapter().getView(0, null, list).findViewById(R.id.bt_add).performClick();

        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals(bell.getAudioPath(), shadowOf(picker).getResultIntent().getStringExtra("extra_data"));
        // The path is built from the material ID, so ID 77 ends in "77material/audio.mp3".
        assertTrue(bell.getAudioPath().endsWith("77material/audio.mp3"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void audioPickedInTheStoreIsPassedOn() {
        Activity picker = Robolectric.buildActivity(AudioPickerActivity.class).setup().get();
        picker.findViewById(R.id.ln_picker_more).performClick();
        Intent store = shadowOf(picker).getNextStartedActivity();
        Intent picked = new Intent().putExtra("extra_data", "/sdcard/bell.mp3");
        // receiveResult routes the store's reply to the picker's onActivityResult. The picker is
        // expected to pass the path on unchanged with result code 1.
        shadowOf(picker).receiveResult(store, 1, picked);
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals("/sdcard/bell.mp3", shadowOf(picker).getResultIntent().getStringExtra("extra_data"));
    }
}
