/*
 * Drives the list-based settings screen through its ListView, whose rows are SettingItem entries.
 * Tapping a row acts on the item's id, not its position, because some rows can be left out and
 * shift later ones up. Dialogs are reached through the latest-dialog shadow. Results are checked
 * in PrefUtil and in the item's value text.
 */
package com.main.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.main.video.entity.SettingItem;
import com.main.video.tool.PrefUtil;
import com.videoshow.editor.videoslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityNewTest {

    private static ListView rows(SettingActivityNew settings) {
        return (ListView) settings.findViewById(R.id.setting_list);
    }

    /**
     * The row view is null and the position doubles as the row id, so the click handler must not
     * depend on the view it is given.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(null, position, position);
    }

    @Test
    public void qualityRowStoresTheChoiceAndShowsIt() {
        SettingActivityNew settings = Robolectric.buildActivity(SettingActivityNew.class).setup().get();
        ListView list = rows(settings);
        // In this environment the row at position 2 is the quality row, with id 2.
        SettingItem quality = (SettingItem) list.getAdapter().getItem(2);
        assertEquals(2, quality.getId());

        tap(list, 2);
        // rb_1 is expected to store quality 1. It also updates the same SettingItem's value to the
        // fast label, so the row shows it without the list being rebuilt.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_1).performClick();

        assertEquals(1, PrefUtil.getExportQuality(settings, 0));
        assertEquals(settings.getString(R.string.export_mode_fast), quality.getValue());
    }

    @Test
    public void outsideChinaTheWatermarkRowIsLeftOutAndTapsFollowTheRowId() {
        SettingActivityNew settings = Robolectric.buildActivity(SettingActivityNew.class).setup().get();
        ListView list = rows(settings);
        // Position 3 holds id 4, so id 3 is absent here. Tapping position 3 opens the output
        // dialog that belongs to id 4, and position 1 starts BeProEditingSkillActivity.
        assertEquals(4, ((SettingItem) list.getAdapter().getItem(3)).getId());

        tap(list, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.export_output_set),
                ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());

        tap(list, 1);
        assertEquals(BeProEditingSkillActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushRowTurnsPushMessagesOffAndOnAgain() {
        SettingActivityNew settings = Robolectric.buildActivity(SettingActivityNew.class).setup().get();
        ListView list = rows(settings);
        int push = 0;
        // The push row is found by scanning for id 5, because its position depends on which rows
        // were left out. The loop assumes such a row exists.
        while (((SettingItem) list.getAdapter().getItem(push)).getId() != 5) {
            push++;
        }
        tap(list, push);
        // In the push dialog, rb_1 turns push off and rb_0 turns it back on. Each tap opens a
        // fresh dialog, which is read again as the latest.
        View off = ShadowDialog.getLatestDialog().findViewById(R.id.rb_1);
        assertEquals(View.VISIBLE, off.getVisibility());
        off.performClick();
        assertFalse(PrefUtil.isPushEnabled(settings));

        tap(list, push);
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_0).performClick();
        assertTrue(PrefUtil.isPushEnabled(settings));
    }
}
