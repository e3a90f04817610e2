/*
 * Tests DownloadUtils.startDownload and the state sync in MaterialDownloadUtils. The static
 * MaterialDatabase instance is cleared before each test, and free space is faked with
 * ShadowStatFs. Results are read from the started-service queue, the download manager's store, the
 * task list and the material state map. The beans point at loopback port 1, and no test here runs
 * the service it starts.
 */
package com.main.video.materialdownload;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Environment;

import com.main.video.App;
import com.main.video.AppStart;
import com.main.video.db.MaterialDatabase;
import com.main.video.gsonentity.Material;
import com.main.video.gsonentity.SiteInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting downloads (space checks, dedupe against stored records) and the list-state sync. */
@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {
	private App app;

	@Before
	public void setUp() throws Exception {
		app = (App) RuntimeEnvironment.getApplication();
		// Clears the private static instance of MaterialDatabase so no database object from an
		// earlier test is kept.
		Field f = MaterialDatabase.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		AppStart.givePhonesHost();
	}

	private static void freeBlocks(int blocks) {
		// Registers 1000 total blocks with the given count both free and available; 100 leaves
		// room for the 1000-byte files used here and 0 leaves none.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, blocks, blocks);
	}

	/**
	 * The file name is the id, and the file goes into the app's files directory.
	 */
	private SiteInfoBean bean(int id, int size) {
		SiteInfoBean b = new SiteInfoBean();
		b.zipUrl = "http://127.0.0.1:1/dl?materialId=" + id;
		b.sFilePath = app.getFilesDir().getAbsolutePath();
		b.sFileName = "" + id;
		b.materialID = id;
		b.materialName = "m" + id;
		b.fileSize = size;
		return b;
	}

	@Test
	public void aNewDownloadStartsTheServiceOnceAndIsStoredQueued() {
		freeBlocks(100);
		String[] first = DownloadUtils.startDownload(bean(51, 1000), app);

		// Index 1 holds the result code: "0" when the download starts, "-8" in the no-space case
		// below.
		assertEquals("0", first[1]);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(FileDownloaderService.class.getName(), started.getComponent().getClassName());
		assertEquals(51, ((SiteInfoBean) started.getSerializableExtra("download_bean")).materialID);
		// Before any byte is fetched, the stored record already has state -1 and the state map
		// marks 51 as 1.
		assertEquals(-1, app.getDownloadManager().store.getSiteInfo(51).state);
		assertEquals(Integer.valueOf(1), app.getMaterialStateMap().get(51));

		// a second tap finds the queued record and starts nothing
		String[] second = DownloadUtils.startDownload(bean(51, 1000), app);
		// The message is the material name followed by the already-exists text.
		assertEquals("m51下载已存在!", second[0]);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void anUpdateOfADownloadedMaterialStartsOneDownload() {
		freeBlocks(100);
		SiteInfoBean done = bean(54, 1000);
		// There is a stored record in state 3 and a new bean in state 4 for the same id; the
		// second poll returning null proves exactly one service started.
		done.state = 3;
		app.getDatabase().materialDao.saveMaterial(done);
		SiteInfoBean update = bean(54, 1000);
		update.state = 4;

		assertEquals("0", DownloadUtils.startDownload(update, app)[1]);

		assertEquals(FileDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void withoutRoomForTheFileNothingStarts() {
		freeBlocks(0);
		String[] result = DownloadUtils.startDownload(bean(52, 1000), app);
		assertEquals("-8", result[1]);
		assertNull(shadowOf(app).getNextStartedService());
		// With no room, nothing is written to the store either.
		assertNull(app.getDownloadManager().store.getSiteInfo(52));
	}

	@Test
	public void pausingCancelsTheTaskAndStoresThePausedState() {
		SiteInfoBean b = bean(53, 1000);
		// The task exists before pause is called; its stopRequested flag shows that pauseTask
		// reached it.
		MaterialDownloadTask task = new MaterialDownloadTask(b);
		app.getDownloadManager().pauseTask(b);
		assertTrue(task.stopRequested);
		assertEquals(1, app.getDownloadManager().store.getSiteInfo(53).state);
	}

	@Test
	public void listStatesFollowTheLocalRecords() {
		// Each index pairs a record state with the server's version, while the record's version is
		// 1. Traced against the expected values: state 2 stays 2, state 3 stays 3 at the same
		// version but becomes 4 when the server has version 5, states 6 and 1 both read 5, and
		// state 0 reads 1.
		int[] recordStates = {2, 3, 3, 6, 1, 0};
		int[] serverVer = {1, 1, 5, 1, 1, 1};
		List<Material> items = new ArrayList<Material>();
		for (int i = 0; i < recordStates.length; i++) {
			SiteInfoBean record = bean(60 + i, 10);
			record.state = recordStates[i];
			record.materialVerCode = 1;
			app.getTaskList().put(60 + i, record);
			Material m = new Material();
			m.setId(60 + i);
			m.setVer_code(serverVer[i]);
			items.add(m);
		}
		// Material 70 has no record but is already 1 in the state map; the sync leaves that value
		// alone.
		Material downloading = new Material();
		downloading.setId(70);
		items.add(downloading);
		app.getMaterialStateMap().put(70, 1);

		MaterialDownloadUtils.updateMaterialStates(app, items);

		int[] expected = {2, 3, 4, 5, 5, 1};
		for (int i = 0; i < expected.length; i++) {
			assertEquals("record state " + recordStates[i], Integer.valueOf(expected[i]), app.getMaterialStateMap().get(60 + i));
		}
		assertEquals(Integer.valueOf(1), app.getMaterialStateMap().get(70));
	}

	@Test
	public void aMissingSizeFileReadsAsZeroNotTheLastSize() throws Exception {
		// A size file is the path plus ".size", holding one int written by DataOutputStream.
		File known = new File(app.getFilesDir(), "known");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(known.getPath() + ".size"));
		out.writeInt(4321);
		out.close();
		assertEquals(4321, MaterialDownloadUtils.readSizeFile(known.getPath()));
		// A missing size file gives 0, even right after a read that returned 4321.
		assertEquals(0, MaterialDownloadUtils.readSizeFile(new File(app.getFilesDir(), "missing").getPath()));
	}
}
