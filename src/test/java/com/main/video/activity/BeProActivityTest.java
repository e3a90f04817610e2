/*
 * Walks BeProActivity's three-task list and its activate button. Item clicks at positions 0, 1 and
 * 2 start the skills screen, a share chooser and a VIEW intent. The share and follow tasks are
 * stored as done in PrefUtil. The skill task is marked done directly, and a pause and resume makes
 * the screen re-read the flags and enable the button. Activating stores the pro flag and shows a
 * dialog whose OK button finishes the screen.
 */
package com.main.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.main.video.tool.PrefUtil;
import com.videoshow.editor.videoslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BeProActivityTest {

    @Test
    public void theThreeTasksEnableActivation() {
        ActivityController<BeProActivity> controller = Robolectric.buildActivity(BeProActivity.class).setup();
        BeProActivity bePro = controller.get();
        ListView tasks = (ListView) bePro.findViewById(R.id.list_task);
        Button activate = (Button) bePro.findViewById(R.id.bt_bepro_activate);
        // Activation starts disabled, because none of the three task flags is set yet.
        assertFalse(activate.isEnabled());

        // performItemClick with a null view runs the list's item listener for position 0 and ID 0,
        // as a tap would.
        tasks.performItemClick(null, 0, 0);
        Intent skills = shadowOf(bePro).getNextStartedActivity();
        assertEquals(BeProEditingSkillActivity.class.getName(), skills.getComponent().getClassName());
        tasks.performItemClick(null, 1, 1);
        Intent share = shadowOf(bePro).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, so its action is read from the
        // wrapped intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        tasks.performItemClick(null, 2, 2);
        assertEquals(Intent.ACTION_VIEW, shadowOf(bePro).getNextStartedActivity().getAction());
        assertTrue(PrefUtil.isShareTaskDone(bePro));
        assertTrue(PrefUtil.isFollowTaskDone(bePro));

        // The skill task is done by the skills screen; back here the button is enabled.
        PrefUtil.setEditingSkillTaskDone(bePro, true);
        // Pausing and resuming runs onResume again. The button state is only rechecked there,
        // which is why it is enabled after this call.
        controller.pause().resume();
        assertTrue(activate.isEnabled());
        activate.performClick();
        assertTrue(PrefUtil.isProActivated(bePro));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        assertTrue(bePro.isFinishing());
    }
}
