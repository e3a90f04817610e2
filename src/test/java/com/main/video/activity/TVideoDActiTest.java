/*
 * Builds the theme preview from a hand-made Material with id 17 and ver_code 2, then presses its
 * download button; the outcome depends on the app's state map and the pro flag. A free theme not
 * yet downloaded queues FileDownloaderService and shows 0%. State 3 in the map returns result 5
 * carrying the id and finishes. A pro theme for an unpaid user shows a dialog and starts nothing.
 * The MaterialDatabase singleton is cleared by reflection before each test.
 */
package com.main.video.activity;

import android.content.Intent;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.AppStart;
import com.main.video.db.MaterialDatabase;
import com.main.video.effect.FileManager;
import com.main.video.gsonentity.Material;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.materialdownload.FileDownloaderService;
import com.videoshow.editor.videoslide.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The theme preview, opened by the theme list with the "material" extra for result 5. */
@RunWith(RobolectricTestRunner.class)
public class TVideoDActiTest {
	private App app;

	@Before
	public void setUp() throws Exception {
		app = (App) RuntimeEnvironment.getApplication();
		// Clearing the private static instance means the database is created afresh for this
		// test's application, not reused from an earlier one.
		Field f = MaterialDatabase.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		AppStart.givePhonesHost();
	}

	private TVideoDActi open(int isPro) {
		Material theme = new Material();
		theme.setId(17);
		theme.setMaterial_type(5);
		theme.setMaterial_name("Sunset");
		theme.setMaterial_pic("");
		theme.setVer_code(2);
		theme.setFile_size(1000);
		// isPro is 1 for the pro-theme test and 0 otherwise.
		theme.setIs_pro(isPro);
		theme.setItemlist(new ArrayList<Object>(Arrays.asList("x")));
		Intent intent = new Intent(app, TVideoDActi.class).putExtra("material", theme);
		return Robolectric.buildActivity(TVideoDActi.class, intent).setup().get();
	}

	@Test
	public void downloadQueuesTheThemeIntoTheThemeFolder() {
		TVideoDActi preview = open(0);
		preview.findViewById(R.id.btn_emoji_download_materail_detail).performClick();
		// Idling runs the posted work before the started service is read.
		ShadowLooper.idleMainLooper();

		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(FileDownloaderService.class.getName(), service.getComponent().getClassName());
		SiteInfoBean bean = (SiteInfoBean) service.getSerializableExtra("download_bean");
		assertEquals(17, bean.materialID);
		assertEquals(FileManager.getNewThemeDir(), bean.sFilePath);
		// The URL is printed if the check fails. newVerCode is the theme's ver_code of 2, and
		// verCode is 0 in this setup.
		assertTrue(bean.zipUrl, bean.zipUrl.contains("/themeClient/downloadMaterial.htm?") && bean.zipUrl.contains("&materialId=17&verCode=0&newVerCode=2"));
		// Right after queuing, the progress text reads 0%.
		assertEquals("0%", ((TextView) preview.findViewById(R.id.tv_process_material_materail_detail)).getText().toString());
	}

	@Test
	public void aDownloadedThemeIsAppliedThroughTheResult() {
		// Map state 3 for id 17 is set before opening, and with it the same button applies the
		// theme instead of downloading.
		app.getMaterialStateMap().put(17, 3);
		TVideoDActi preview = open(0);
		preview.findViewById(R.id.btn_emoji_download_materail_detail).performClick();

		assertEquals(5, shadowOf(preview).getResultCode());
		assertEquals(17, shadowOf(preview).getResultIntent().getIntExtra("apply_new_theme_id", 0));
		assertTrue(preview.isFinishing());
	}

	@Test
	public void anUnpaidUserGetsTheBuyDialogInsteadOfAProThemeDownload() {
		// The static purchase flag is set false so the pro check applies to this theme with is_pro
		// 1.
		App.isPurchased = false;
		TVideoDActi preview = open(1);
		preview.findViewById(R.id.btn_emoji_download_materail_detail).performClick();
		ShadowLooper.idleMainLooper();

		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// No service was started, and no state was recorded for id 17, so the download never
		// began.
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(app.getMaterialStateMap().get(17));
	}
}
