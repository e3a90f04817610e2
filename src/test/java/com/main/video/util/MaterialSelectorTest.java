/*
 * Checks that choosing a music material gives the editor the path of its downloaded song, and that
 * a material not yet on disk gives no result and shows a not-downloaded toast. choose builds the
 * material from JSON holding an id and a save path. It runs the selector and returns whatever
 * intent the callback captured.
 */
package com.main.video.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.main.video.gsonentity.Material;
import com.main.video.tool.ToastHelper;
import com.videoshow.editor.videoslide.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaterialSelectorTest {

    /**
     * Set by the callback; stays null when the selector reports no result.
     */
    private Intent picked;

    private Intent choose(Activity activity, File materialDir) {
        // Cleared first so a result from the previous call cannot leak into this call's answer.
        picked = null;
        // Gson fills the material from the id and save_path keys, with save_path pointing at the
        // directory under test.
        Material music = new Gson().fromJson("{\"id\":7,\"save_path\":\"" + materialDir.getPath() + "\"}", Material.class);
        new MaterialSelector(activity, music, new MaterialSelector.ResultCallback() {
            @Override
            public void onResult(Intent intent) {
                picked = intent;
            }
        }).start();
        // Read right after start, so this relies on the callback having fired before start
        // returns.
        return picked;
    }

    @Test
    public void onlyADownloadedSongIsHandedToTheEditor() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File downloaded = new File(activity.getFilesDir(), "7material");
        downloaded.mkdirs();
        File song = new File(downloaded, "music.mp3");
        song.createNewFile();

        // The song is the only file in the downloaded directory, so the expected extra is its full
        // path.
        assertEquals(song.getPath(), choose(activity, downloaded).getStringExtra("extra_data"));

        // Reset so the next assertion sees only the toast raised by this call.
        ToastHelper.lastText = null;
        // This directory is never created, so the material counts as not downloaded and no intent
        // comes back.
        assertNull(choose(activity, new File(activity.getFilesDir(), "8material")));
        assertEquals(activity.getString(R.string.home_material_not_downloaded), ToastHelper.lastText);
    }
}
