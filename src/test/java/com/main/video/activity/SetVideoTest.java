/*
 * Opens the video setting screen in one of two ways: as called from the editor, or as the step
 * before a new project. Tests then pick choices in its single-choice dialogs and check what is
 * passed on. From the editor that is a result with the chosen mode; for a new project it is a
 * started EditAc intent carrying the project. The screen writes the static FxConfig fields, so
 * their values are captured when each test instance is built and restored after the test.
 */
package com.main.video.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.main.video.tool.PrefUtil;
import com.videoshow.editor.videoslide.R;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import hl.productor.fxlib.FxConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The project's video setting: aspect and background, handed back to the editor. */
@RunWith(RobolectricTestRunner.class)
public class SetVideoTest {

    /**
     * JUnit builds a new instance for each test method, so these hold the values from just before
     * that test ran.
     */
    private final boolean blur = FxConfig.blurBackground;
    private final int backgroundType = FxConfig.backgroundType;

    @After
    public void restoreFxConfig() {
        FxConfig.blurBackground = blur;
        FxConfig.backgroundType = backgroundType;
    }

    /**
     * fromEditor picks the intent shape. "is_from_EditAc" asks for a result back. "load_type" plus
     * "is_from_editor_choose" asks the screen to start the editor. Both carry an empty
     * MediaDatabase as the project.
     */
    private static Activity open(boolean fromEditor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetVideo.class);
        intent.putExtra("serializableImgData", new MediaDatabase("", ""));
        if (fromEditor) {
            intent.putExtra("is_from_EditAc", true);
        } else {
            intent.putExtra("load_type", "image/video");
            intent.putExtra("is_from_editor_choose", true);
        }
        return Robolectric.buildActivity(SetVideo.class, intent).setup().get();
    }

    /** Opens the choice under rowId and picks the radio choiceId. */
    private static RadioGroup choose(Activity screen, int rowId, int choiceId) {
        // The row must be clicked first, because ShadowDialog.getLatestDialog returns whichever
        // dialog was created last.
        screen.findViewById(rowId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_dialog_choice);
        // RadioGroup.check notifies the group's change listener, and the test relies on that
        // listener to apply the choice.
        group.check(choiceId);
        return group;
    }

    @Test
    public void editorGetsTheChosenModeAndBackground() {
        Activity screen = open(true);
        choose(screen, R.id.setting_resolution, R.id.rb_1);
        choose(screen, R.id.setting_background, R.id.rb_1);
        screen.findViewById(R.id.rl_back).performClick();

        // Picking the second radio (rb_1) in both dialogs is expected to give videoMode 1, a
        // stored background of 2, FxConfig.backgroundType 2 and the black label. So the background
        // index is stored one higher than the radio position.
        assertEquals(13, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(result.getBooleanExtra("is_complete_setting_video", false));
        assertEquals(1, result.getIntExtra("videoMode", -1));
        // The default of 0 is never a valid stored background, so the assertion only passes if a
        // value was written.
        assertEquals(2, PrefUtil.getVideoBackground(screen, 0));
        assertEquals(2, FxConfig.backgroundType);
        assertEquals(screen.getString(R.string.setting_video_background_black),
                ((android.widget.TextView) screen.findViewById(R.id.label_background)).getText().toString());
    }

    @Test
    public void blurIsTheBackgroundOfferedFirst() {
        Activity screen = open(true);
        screen.findViewById(R.id.setting_background).performClick();
        RadioGroup group = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rg_dialog_choice);
        // With nothing stored, the third radio (rb_2), blur, is the one checked.
        assertEquals(R.id.rb_2, group.getCheckedRadioButtonId());
    }

    @Test
    public void verticalIsNotOfferedForLandscapeClips() {
        Activity screen = open(true);
        // With the empty project passed in, the resolution dialog shows rb_1 and hides rb_2.
        screen.findViewById(R.id.setting_resolution).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rb_1).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.rb_2).getVisibility());
    }

    @Test
    public void newProjectOpensTheEditorInTheChosenMode() {
        Activity screen = open(false);
        choose(screen, R.id.setting_resolution, R.id.rb_1);
        screen.findViewById(R.id.rl_back).performClick();

        // Without "is_from_EditAc", the back row starts the editor instead of setting a result. It
        // passes on load_type, the flag and the project, with videoMode set from the pick.
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditAc.class.getName(), editor.getComponent().getClassName());
        assertEquals("image/video", editor.getStringExtra("load_type"));
        assertTrue(editor.getBooleanExtra("is_from_editor_choose", false));
        MediaDatabase project = (MediaDatabase) editor.getSerializableExtra("serializableImgData");
        assertEquals(1, project.videoMode);
    }
}
