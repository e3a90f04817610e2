/*
 * Exercises the draft list screen under Robolectric. The first test saves two one-photo drafts
 * through the app's draft handler and builds the activity. It checks that the list shows the
 * newest draft first with its clip count, and that the empty-text view is hidden. It then checks
 * that tapping a row starts EditAc with the project and entity extras, and that the row's delete
 * button removes the row, the draft's file and the handler's entry together. The second test saves
 * nothing, and checks the tab strip against the draftbox_titles array and that the empty text
 * shows.
 */
package com.main.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.AppStart;
import com.main.video.effect.FileManager;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.io.FileOutputStream;

import org.dradelor.videoeditor.database.DraftBoxEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DraftBoxActivityTest {

    /** Saves a new draft of one image clip, the way the clip chooser saves one on back. */
    private static void saveDraft(String photo) {
        // addClip returns 0 when the clip is taken, which every save here relies on.
        MediaDatabase project = new MediaDatabase(FileManager.getDcimDirByType(3), FileManager.getWorkspaceDir());
        assertEquals(0, project.addClip(photo, "image"));
        // Spins until the clock moves to a new millisecond. Without it, two back-to-back saves
        // would get the same name, and the two rows asserted below would not both exist.
        long t = System.currentTimeMillis();
        while (System.currentTimeMillis() == t) {
            Thread.yield(); // drafts are named by the millisecond they are saved in
        }
        assertTrue(App.getInstance().getDraftBoxHandler().saveDraft(project, true));
    }

    @Test
    public void draftsAreListedNewestFirstAndOneCanBeDeletedOrOpened() throws Exception {
        AppStart.givePhonesHost();
        // Writes a real 8x8 PNG into the workspace, so both drafts point to an image file that
        // exists.
        File photo = new File(FileManager.getWorkspaceDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        saveDraft(photo.getPath());
        saveDraft(photo.getPath());
        // Read right after the second save, so this is the draft the list must put in row 0.
        DraftBoxEntity newest = App.getInstance().getDraftBoxHandler().getDraftEntity();

        DraftBoxActivity box = Robolectric.buildActivity(DraftBoxActivity.class).setup().get();
        ListView list = (ListView) box.findViewById(R.id.lv_studio_list);
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        assertEquals(newest.getPath(), ((DraftBoxEntity) rows.getItem(0)).getPath());
        assertEquals(View.GONE, box.findViewById(R.id.tv_studio_empty).getVisibility());
        // Inflates a fresh view for row 0. Its info line is home_draft_clips formatted with 1, the
        // one clip each draft holds.
        View row = rows.getView(0, null, list);
        assertEquals(box.getString(R.string.home_draft_clips, 1),
                ((TextView) row.findViewById(R.id.tv_studio_info)).getText().toString());

        // Tapping row 0 opens the editor on that draft rather than listing it again.
        list.performItemClick(row, 0, 0);
        Intent editor = shadowOf(box).getNextStartedActivity();
        assertEquals(EditAc.class.getName(), editor.getComponent().getClassName());
        assertNotNull(editor.getSerializableExtra("serializableImgData"));
        assertNotNull(editor.getSerializableExtra("draftboxentity"));

        // The delete button lives on the row view just built. The adapter count, the draft file
        // and the handler list are all checked straight after the click, so the removal has to
        // happen synchronously.
        row.findViewById(R.id.bt_studio_delete).performClick();
        assertEquals(1, rows.getCount());
        assertFalse(new File(newest.getPath()).exists());
        assertEquals(1, App.getInstance().getDraftBoxHandler().getDraftList().size());
    }

    @Test
    public void theTabStripNamesTheDraftPage() {
        DraftBoxActivity box = Robolectric.buildActivity(DraftBoxActivity.class).setup().get();
        // The tab container's first child is the strip, which holds one TextView per title.
        ViewGroup strip = (ViewGroup) ((ViewGroup) box.findViewById(R.id.tabs_draft_box)).getChildAt(0);
        assertEquals(box.getResources().getStringArray(R.array.draftbox_titles).length, strip.getChildCount());
        assertEquals(box.getResources().getStringArray(R.array.draftbox_titles)[0],
                ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, box.findViewById(R.id.tv_studio_empty).getVisibility());
    }
}
