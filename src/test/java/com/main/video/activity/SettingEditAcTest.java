/*
 * Opens the quality list screen and reads each row's radio ImageView to learn which drawable
 * resource it was built from. Row position, stored quality and the enabled radio are expected to
 * match: whether set by a click or stored before opening.
 */
package com.main.video.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.main.video.tool.PrefUtil;
import com.videoshow.editor.videoslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The export quality setting: manual, fast or HD, stored where the export reads it. */
@RunWith(RobolectricTestRunner.class)
public class SettingEditAcTest {

    /**
     * getView with a null convertView inflates a fresh row, so it reflects the adapter's current
     * selection. getCreatedFromResId reports the resource id the drawable was loaded from.
     */
    private static int radioOf(ListView list, int row) {
        View item = list.getAdapter().getView(row, null, list);
        ImageView radio = (ImageView) item.findViewById(R.id.img_st_item);
        return shadowOf(radio.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pickedQualityIsStoredAndChecked() {
        Activity screen = Robolectric.buildActivity(SettingEditAc.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.st_editor_listview);
        // Clicking position 2 stores quality 2. Only that row shows radio_enable, and the first
        // row is checked as a disabled example.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(2, PrefUtil.getExportQuality(screen, 0));
        assertEquals(R.drawable.radio_enable, radioOf(list, 2));
        assertEquals(R.drawable.radio_disable, radioOf(list, 0));
    }

    @Test
    public void storedQualityIsCheckedOnOpening() {
        // Quality is stored before the screen is built, so its creation is expected to read 1 and
        // mark row 1.
        PrefUtil.setExportQuality(RuntimeEnvironment.getApplication(), 1);
        Activity screen = Robolectric.buildActivity(SettingEditAc.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.st_editor_listview);
        assertEquals(R.drawable.radio_enable, radioOf(list, 1));
        assertEquals(R.drawable.radio_disable, radioOf(list, 0));
    }
}
