/*
 * Checks, against Robolectric's application, that the once-only tip flags flip after their first
 * read, and that storing a rating state stops the rating dialog and sets the "evaluate"
 * preference.
 */
package com.main.video.tool;

import android.content.Context;

import com.main.video.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The once-only tips and the rating flag. */
@RunWith(RobolectricTestRunner.class)
public class PrefUtilTest {

    /**
     * Each call returns Robolectric's application for the current test, so every PrefUtil call in
     * a test reads and writes the same preferences.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void tipIsShownOnlyTheFirstTime() {
        // The first read of the export tip is true and the second false, so reading it also
        // records it as shown.
        assertTrue(PrefUtil.shouldShowExportTip(app()));
        assertFalse(PrefUtil.shouldShowExportTip(app()));
        // The background tip reads the other way round: false on the first call and true
        // afterwards.
        assertFalse(PrefUtil.isBackgroundTipShown(app()));
        assertTrue(PrefUtil.isBackgroundTipShown(app()));
    }

    /** Rated on the share page: the studio, which reads "evaluate" itself, stops asking too. */
    @Test
    public void ratingDialogStopsOnceRated() {
        assertTrue(PrefUtil.canShowRatingDialog(app()));
        // Once state -1 is stored, the dialog check turns false.
        PrefUtil.setRatingState(app(), -1);
        assertFalse(PrefUtil.canShowRatingDialog(app()));
        assertTrue(App.getPreferences().getBoolean("evaluate", false));
    }
}
