/*
 * Drives the sticker detail screen under Robolectric from states the test puts into the App's
 * material state map and task list, then clicks its download button. Each test resets the database
 * singleton first and opens the screen with a sticker whose id is 91. It then checks either the
 * result the screen finishes with or the states written back to the App and its download manager.
 */
package com.main.video.activity;

import android.content.Intent;

import com.main.video.App;
import com.main.video.db.MaterialDatabase;
import com.main.video.gsonentity.Material;
import com.main.video.gsonentity.SiteInfoBean;
import com.videoshow.editor.videoslide.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sticker detail, opened by the sticker list with the "material" extra for result 5. */
@RunWith(RobolectricTestRunner.class)
public class MateAcTest {
	private App app;

	@Before
	public void setUp() throws Exception {
		app = (App) RuntimeEnvironment.getApplication();
		// Clears the static field named instance by reflection, so no database object from an
		// earlier test is reused through that field.
		Field f = MaterialDatabase.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private MateAc open() {
		Material sticker = new Material();
		sticker.setId(91);
		sticker.setMaterial_type(1);
		sticker.setMaterial_name("Hearts");
		Intent intent = new Intent(app, MateAc.class).putExtra("material", sticker);
		return Robolectric.buildActivity(MateAc.class, intent).setup().get();
	}

	@Test
	public void aDownloadedStickerIsAppliedThroughTheResult() {
		// State 3 for id 91 is the case this test names as downloaded, so the click returns result
		// 6 carrying the id.
		app.getMaterialStateMap().put(91, 3);
		MateAc detail = open();
		detail.findViewById(R.id.btn_emoji_download_materail_detail).performClick();

		assertEquals(6, shadowOf(detail).getResultCode());
		assertEquals(91, shadowOf(detail).getResultIntent().getIntExtra("apply_new_sticker_id", 0));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void tappingADownloadingStickerPausesItsRecord() {
		SiteInfoBean record = new SiteInfoBean();
		record.materialID = 91;
		record.state = 0;
		record.fileSize = 100;
		// The task list, the state map and the opened sticker all use id 91. Both entries are put
		// in before open() builds the screen.
		app.getTaskList().put(91, record);
		app.getMaterialStateMap().put(91, 1);
		MateAc detail = open();
		detail.findViewById(R.id.btn_emoji_download_materail_detail).performClick();

		assertEquals(Integer.valueOf(5), app.getMaterialStateMap().get(91));
		assertEquals(1, app.getDownloadManager().store.getSiteInfo(91).state);
	}
}
