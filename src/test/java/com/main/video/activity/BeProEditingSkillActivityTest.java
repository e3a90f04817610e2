/*
 * Drives BeProEditingSkillActivity's list of skills, one per entry of skillGifs. The first test
 * taps each skill, dismisses its dialog and checks that PrefUtil records it as viewed. It then
 * checks that the finish button turns on only after the last skill and stores the task as done.
 * The second test taps the extra footer row and checks that it records nothing.
 */
package com.main.video.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ListView;

import com.main.video.tool.PrefUtil;
import com.videoshow.editor.videoslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BeProEditingSkillActivityTest {

    @Test
    public void viewingEverySkillLetsTheTaskBeCompleted() {
        BeProEditingSkillActivity skills = Robolectric.buildActivity(BeProEditingSkillActivity.class).setup().get();
        ListView list = (ListView) skills.findViewById(R.id.list_skill);
        Button finish = (Button) skills.findViewById(R.id.bt_bepro_activate);
        // One list row per skillGifs entry; the footer row comes after these.
        int count = BeProEditingSkillActivity.skillGifs.length;

        for (int i = 0; i < count; i++) {
            // Checked before each tap, so the button stays off until every skill is viewed,
            // including the last.
            assertFalse(finish.isEnabled());
            list.performItemClick(null, i, i);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // The skill is stored as viewed when its dialog's "known" button is pressed, so the
            // flag is checked after the click.
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_known).performClick();
            assertTrue(PrefUtil.isSkillViewed(skills, i));
        }
        assertTrue(finish.isEnabled());
        finish.performClick();
        assertTrue(PrefUtil.isEditingSkillTaskDone(skills));
        assertTrue(skills.isFinishing());
    }

    @Test
    public void aTapOnTheFooterRowIsNoSkill() {
        BeProEditingSkillActivity skills = Robolectric.buildActivity(BeProEditingSkillActivity.class).setup().get();
        ListView list = (ListView) skills.findViewById(R.id.list_skill);
        // The footer sits at index skillGifs.length, just past the last skill. For example, 5
        // skills put the footer at 5.
        int footer = BeProEditingSkillActivity.skillGifs.length;
        // The footer's own view is passed so the click looks like a tap on that row. No viewed
        // flag may be stored for its index.
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
        assertFalse(PrefUtil.isSkillViewed(skills, footer));
    }
}
