/*
 * Opens FxActivity for one clip with a given effect mode and works its strip of effect cells. A
 * picked cell is returned to the caller with result code 3, and the current mode is already
 * selected when the screen opens.
 */
package com.main.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.main.video.effect.FxManager;
import com.videoshow.editor.videoslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The effect preview: pick one of the 32 effects and hand it back to the editor. */
@RunWith(RobolectricTestRunner.class)
public class FxActivityTest {

    private static Activity open(int fxMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FxActivity.class)
                .putExtra("path", "/sdcard/clip.mp4").putExtra("name", "clip.mp4")
                .putExtra("fxmode", String.valueOf(fxMode));
        return Robolectric.buildActivity(FxActivity.class, intent).setup().get();
    }

    private static ViewGroup cells(Activity screen) {
        // The strip's first child holds one view per effect, 32 in all per the assertion.
        return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.ln_editor_sliding)).getChildAt(0);
    }

    @Test
    public void pickedEffectGoesBackToTheEditor() {
        Activity screen = open(0);
        assertEquals(32, cells(screen).getChildCount());
        cells(screen).getChildAt(5).performClick();
        screen.findViewById(R.id.btn_fx_ok).performClick();
        assertEquals(3, shadowOf(screen).getResultCode());
        // The returned value is FxManager's type id for the cell's index, not the index itself.
        // The default of -2 fails the check if the extra is missing.
        assertEquals(FxManager.getFxTypeId(5), shadowOf(screen).getResultIntent().getIntExtra("filtermode", -2));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void currentEffectIsSelectedOnOpening() {
        // Opening with the type id of cell 11 must select cell 11, and pressing OK without another
        // pick returns that same id.
        Activity screen = open(FxManager.getFxTypeId(11));
        assertTrue(cells(screen).getChildAt(11).isSelected());
        screen.findViewById(R.id.btn_fx_ok).performClick();
        assertEquals(FxManager.getFxTypeId(11), shadowOf(screen).getResultIntent().getIntExtra("filtermode", -2));
    }
}
