/*
 * Drives the moments grid of EditorMomentsActivity under Robolectric. Each test writes small PNG
 * files into the workspace, adds them to a MediaDatabase, and opens the activity with that project
 * under the "serializableImgData" extra. The first test follows one clip out to
 * EditorPhotoActivity and feeds a delete result back. It then checks that both the grid and the
 * project returned by the next button have lost that clip. The second test checks that a grid cell
 * reused as convertView takes its rotation from the new clip.
 */
package com.main.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.main.video.AppStart;
import com.main.video.effect.FileManager;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.io.FileOutputStream;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EditorMomentsActivityTest {

    @Test
    public void editingAClipHandsItToThePhotoEditorAndItsDeletionComesBack() throws Exception {
        AppStart.givePhonesHost();
        MediaDatabase project = new MediaDatabase(FileManager.getDcimDirByType(3), FileManager.getWorkspaceDir());
        for (int i = 0; i < 3; i++) {
            File photo = new File(FileManager.getWorkspaceDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // A real encoded image is written because addClip is given a path on disk; the
                // assertion expects 0 from addClip for each of the three photos.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            assertEquals(0, project.addClip(photo.getPath(), "image"));
        }
        // The middle clip's path is kept so the end of the test can prove that exactly this clip,
        // and not another one, was removed.
        String second = project.getClipArray().get(1).path;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditorMomentsActivity.class)
                .putExtra("serializableImgData", project);
        EditorMomentsActivity moments = Robolectric.buildActivity(EditorMomentsActivity.class, open).setup().get();
        GridView grid = (GridView) moments.findViewById(R.id.gv_editor_moments);
        ListAdapter cells = grid.getAdapter();
        assertEquals(3, cells.getCount());

        // Passing null as convertView makes the adapter build a fresh cell for position 1, whose
        // edit button must start the photo editor for that same position.
        cells.getView(1, null, grid).findViewById(R.id.btn_momentEditor).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(moments).getNextStartedActivityForResult();
        assertEquals(EditorPhotoActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(1, edit.intent.getIntExtra("itemPosition", -1));
        MediaDatabase handedOn = (MediaDatabase) edit.intent.getSerializableExtra("serializableImgData");
        assertEquals(3, handedOn.getClipArray().size());

        // This is the reply the photo editor sends when the clip is deleted: the project it was
        // handed, position 1, and both the input and delete flags, delivered with request code
        // 1115 and result code 1.
        Intent deleted = new Intent().putExtra("serializableImgData", handedOn)
                .putExtra("itemPosition", 1).putExtra("isinput", true).putExtra("isDelete", true);
        shadowOf(moments).receiveResult(edit.intent, 1115, deleted);
        // The count is read from the adapter fetched before the edit, so the activity must change
        // that adapter's data in place: 3 clips minus the deleted one leaves 2.
        assertEquals(2, cells.getCount());

        moments.findViewById(R.id.rl_next).performClick();
        assertTrue(moments.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(moments).getResultCode());
        MediaDatabase result = (MediaDatabase) shadowOf(moments).getResultIntent().getSerializableExtra("serializableImgData");
        assertEquals(2, result.getClipArray().size());
        // Both remaining clips are compared with the saved path, so deleting at the wrong index
        // fails here even when the count is right.
        for (int i = 0; i < 2; i++) {
            assertTrue(!second.equals(result.getClipArray().get(i).path));
        }
    }

    @Test
    public void aCellReusedForAnUnrotatedPhotoDropsTheRotationOfTheRotatedOne() throws Exception {
        AppStart.givePhonesHost();
        MediaDatabase project = new MediaDatabase(FileManager.getDcimDirByType(3), FileManager.getWorkspaceDir());
        for (int i = 0; i < 2; i++) {
            File photo = new File(FileManager.getWorkspaceDir(), "turned" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            assertEquals(0, project.addClip(photo.getPath(), "image"));
        }
        // as addClip reads it from a portrait camera photo's EXIF orientation
        project.getClipArray().get(0).video_rotate = 90;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditorMomentsActivity.class)
                .putExtra("serializableImgData", project);
        EditorMomentsActivity moments = Robolectric.buildActivity(EditorMomentsActivity.class, open).setup().get();
        GridView grid = (GridView) moments.findViewById(R.id.gv_editor_moments);
        ListAdapter cells = grid.getAdapter();

        // Cell 0 shows the clip set to 90, and the same view is then passed back as convertView
        // for clip 1, which has no rotation. The expected 0 means the adapter must set the
        // rotation on every bind, or a reused cell would keep the earlier 90.
        View cell = cells.getView(0, null, grid);
        assertEquals(90f, cell.findViewById(R.id.img_moment).getRotation(), 0f);
        cell = cells.getView(1, cell, grid);
        assertEquals(0f, cell.findViewById(R.id.img_moment).getRotation(), 0f);
    }
}
