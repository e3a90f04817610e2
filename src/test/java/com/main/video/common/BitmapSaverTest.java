/*
 * Robolectric tests of BitmapSaver. The first saves a 3D theme effect's title text as a picture in
 * the theme folder, then reads the picture's size back. The second expects saveTextBitmap to
 * return false for an effect that has only its text set.
 */
package com.main.video.common;

import android.graphics.BitmapFactory;

import com.main.video.model.FxThemeEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The title text of a 3D theme, drawn to a picture of the effect's shape in the theme folder. */
@RunWith(RobolectricTestRunner.class)
public class BitmapSaverTest {

    @Test
    public void themeTitleIsSavedAtTheEffectsRatio() {
        String theme = new File(RuntimeEnvironment.getApplication().getCacheDir(), "theme7").getAbsolutePath();
        FxThemeEffect title = new FxThemeEffect();
        title.u3dEffectId = 3;
        title.type = 1;
        title.textWhRatio = 4f;
        title.textTitle = "Summer";
        assertTrue(BitmapSaver.saveTextBitmap(theme, title));

        File picture = new File(BitmapSaver.getTextBitmapPath(theme, title));
        // The file name is text_, the u3dEffectId, an underscore, the type and .png, so id 3 and
        // type 1 give text_3_1.png.
        assertEquals(new File(theme, "text_3_1.png"), picture);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and loads no
        // pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getAbsolutePath(), bounds);
        // A width of 720 at the textWhRatio of 4 gives a height of 720 / 4 = 180.
        assertEquals(720, bounds.outWidth);
        assertEquals(180, bounds.outHeight);
    }

    @Test
    public void effectWithoutAShapeIsNotDrawn() {
        FxThemeEffect effect = new FxThemeEffect();
        effect.textTitle = "Summer";
        assertFalse(BitmapSaver.saveTextBitmap(RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath(), effect));
    }
}
