/*
 * Runs launches through AppStart, which takes an intent to a resumed Activity, follows each
 * Activity it starts and keeps the ones it passed in AppStart.followed. The tests cover the
 * launcher path through the splash to the home screen and its first-run guide, the home camera
 * tile, and screens that load ads on creation, each opened from the intent the app builds for it.
 * Each is expected not to be finishing. The editor cases use EditAcTest's helpers to make a
 * three-photo project and open the editor.
 */
package com.main.video;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.main.video.activity.DrawStickerActivity;
import com.main.video.activity.EditAc;
import com.main.video.activity.EditAcTest;
import com.main.video.activity.EditorChooseActivityNew;
import com.main.video.activity.EditorPhotoActivity;
import com.main.video.activity.EditorPre;
import com.main.video.activity.EmojiAds;
import com.main.video.activity.FuncGuideActivity;
import com.main.video.activity.MainActivity;
import com.main.video.activity.MyStudioActivity;
import com.main.video.activity.PaintPad;
import com.main.video.activity.ShareActivity;
import com.main.video.activity.Tools;
import com.videoshow.editor.videoslide.R;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The launcher runs through the splash to the home screen, which stays open with no dialog under
     * its first-run guide; a second launch, the guide done, stays on the home screen.
     */
    @Test
    public void launcherReachesTheHomeScreensGuideAndThenTheHomeScreen() throws Exception {
        // launch returns the Activity the chain ended on, here the guide, so the home screen is
        // the last one passed on the way, at the end of followed.
        Activity last = AppStart.launch(AppStart.startIntent());
        assertEquals(FuncGuideActivity.class, last.getClass());
        Activity home = AppStart.followed.get(AppStart.followed.size() - 1);
        assertEquals(MainActivity.class, home.getClass());
        assertFalse(home.isFinishing());
        // getLatestDialog may be null; the test passes with no dialog or with one that is no
        // longer showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());

        // The first launch ran the guide within this test, so the second chain is expected to stop
        // at the home screen.
        last = AppStart.launch(AppStart.startIntent());
        assertEquals(MainActivity.class, last.getClass());
        assertFalse(last.isFinishing());
    }

    /** What the splash opens after its delay: the home screen with its tool grid, whose camera tile opens the camera. */
    @Test
    public void splashsDelayedStartOpensTheHomeScreen() {
        // Among other things gives the device a camera feature, which the home camera tile checks.
        AppStart.givePhonesHost();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        Activity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_nav_home).getVisibility());
        // Clears the starts made during setup, so the next started Activity is the one the click
        // at grid index 3 makes.
        shadowOf(home).clearNextStartedActivities();
        ((ViewGroup) home.findViewById(R.id.home_gridlayout)).getChildAt(3).performClick();
        assertEquals(Cam.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Each screen that loads its ads on creation opens from the intent the app builds for it. */
    @Test
    public void screensThatLoadAdsOnCreationOpen() throws Exception {
        AppStart.givePhonesHost();
        Application app = RuntimeEnvironment.getApplication();
        // A project of three photos, used by both the photo editor and the editor below.
        MediaDatabase project = EditAcTest.photos(app.getCacheDir(), 3);
        // The extras the app puts on the chooser's intent.
        Intent chooser = new Intent(app, EditorChooseActivityNew.class)
                .putExtra("type", "input").putExtra("load_type", "image/video")
                .putExtra("bottom_show", "true").putExtra("editortype", "editor_video");
        // The photo editor gets the project as a serializable extra and opens at item 1.
        Bundle photoExtras = new Bundle();
        photoExtras.putSerializable("serializableImgData", project);
        photoExtras.putInt("itemPosition", 1);
        Intent photoEditor = new Intent(app, EditorPhotoActivity.class).putExtras(photoExtras);
        Intent paintPad = new Intent(app, PaintPad.class).putExtra("type", "isFromMainActivity");
        for (Intent intent : new Intent[] {chooser, photoEditor, paintPad, new Intent(app, MyStudioActivity.class),
                new Intent(app, DrawStickerActivity.class), new Intent(app, EmojiAds.class)}) {
            // The class name is the assertion message, so a failure names the screen that ended
            // finishing.
            assertFalse(intent.getComponent().getClassName(), AppStart.launch(intent).isFinishing());
        }

        // The controller is kept so the editor can be paused, stopped and destroyed at the end.
        ActivityController<EditAc> controller = EditAcTest.open(app, project);
        EditAc edit = controller.get();
        assertFalse(edit.isFinishing());
        // The fullscreen button starts the preview, whose intent is then launched through
        // AppStart.
        edit.findViewById(R.id.bt_video_fullscreen).performClick();
        Activity preview = AppStart.launch(shadowOf(edit).getNextStartedActivity());
        assertEquals(EditorPre.class, preview.getClass());
        assertFalse(preview.isFinishing());

        // openShareActivity is given an empty mp4 file from the cache folder and is expected to
        // start ShareActivity.
        File video = new File(app.getCacheDir(), "exported.mp4");
        new FileOutputStream(video).close();
        Tools.openShareActivity(video.getPath(), edit);
        Activity share = AppStart.launch(shadowOf(edit).getNextStartedActivity());
        assertEquals(ShareActivity.class, share.getClass());
        assertFalse(share.isFinishing());
        // the editor leaves the app's event bus, as later tests need
        controller.pause().stop().destroy();
    }
}
