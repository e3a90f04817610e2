/*
 * Robolectric tests for CreateSA, the activity that answers a launcher's request to create a
 * shortcut. request() builds an intent with the given action and runs only onCreate. The shortcut
 * test expects RESULT_OK with the app name, the launcher icon, and an intent that starts StarApp
 * as a launcher entry. Any other action must finish with RESULT_CANCELED.
 */
package com.main.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.videoshow.editor.videoslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CreateSATest {

    private static CreateSA request(String action) {
        Intent intent = new Intent(action).setClass(RuntimeEnvironment.getApplication(), CreateSA.class);
        // Only create() is run, and the tests expect the result to be set and the activity
        // finishing by then.
        return Robolectric.buildActivity(CreateSA.class, intent).create().get();
    }

    @Test
    public void shortcutRequestIsAnsweredWithNameIconAndLauncherIntent() {
        CreateSA activity = request(Intent.ACTION_CREATE_SHORTCUT);
        ShadowActivity shadow = shadowOf(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(activity.getString(R.string.app_name), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // Passing true as the default means only an explicit false in the result can pass.
        assertFalse(result.getBooleanExtra("duplicate", true));
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The icon is compared by resource name, since the shortcut carries a name rather than a
        // drawable.
        assertEquals(activity.getResources().getResourceName(R.drawable.ic_launcher), icon.resourceName);
        Intent launch = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(StarApp.class.getName(), launch.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void anyOtherActionCancels() {
        // ACTION_VIEW serves as one example of an action other than ACTION_CREATE_SHORTCUT.
        CreateSA activity = request(Intent.ACTION_VIEW);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
