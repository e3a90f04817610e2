/*
 * Robolectric tests of the local material database. MaterialDao saves and lists downloaded
 * materials, DownloadStore and DownloadManager read the download records that those saves leave
 * behind, MusicCategoryDao keeps the category versions, and MusicDatabase keeps the music history.
 * The MaterialDatabase helper is a static singleton, so it is dropped before each test. Within a
 * test, dropping it again makes the next read reopen the same database file.
 */
package com.main.video.db;

import com.main.video.App;
import com.main.video.gsonentity.Material;
import com.main.video.gsonentity.MusicCategory;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.materialdownload.DownloadManager;
import com.main.video.model.MusicInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The local material database: downloaded materials, download records, music categories, music history. */
@RunWith(RobolectricTestRunner.class)
public class MaterialDaoTest {
	private App app;

	@Before
	public void setUp() throws Exception {
		app = (App) RuntimeEnvironment.getApplication();
		// Robolectric builds a new application for each test, so a helper kept from an earlier
		// test would still point at the old one.
		forgetDatabase();
	}

	/** Drops the process-wide helper, as a restart of the app does; the file stays. */
	private static void forgetDatabase() throws Exception {
		// The private static field is looked up by its name, so renaming instance in
		// MaterialDatabase makes this throw at run time.
		Field f = MaterialDatabase.class.getDeclaredField("instance");
		f.setAccessible(true);
		MaterialDatabase old = (MaterialDatabase) f.get(null);
		// A null field means no helper has been opened yet, so there is nothing to close.
		if (old != null) {
			old.close();
		}
		f.set(null, null);
	}

	private static SiteInfoBean bean(int id, int type, int sort, String name) {
		SiteInfoBean b = new SiteInfoBean();
		b.materialID = id;
		b.materialType = type;
		b.materialSort = sort;
		b.materialName = name;
		b.sFilePath = "/sd/.1vv/material";
		b.sFileName = "" + id;
		// itemList holds a JSON array of two strings, and getItemlist later returns it as a list
		// of size 2.
		b.itemList = "[\"a\",\"b\"]";
		b.materialVerCode = 3;
		// A state of 3 is the value checked on the restored record and in DownloadStore.
		b.state = 3;
		return b;
	}

	@Test
	public void aCompletedDownloadIsListedByTypeAndItsRecordSurvivesARestart() throws Exception {
		MaterialDao dao = app.getDatabase().materialDao;
		dao.saveMaterial(bean(11, 1, 1, "older"));
		dao.saveMaterial(bean(12, 1, 2, "newer"));
		dao.saveMaterial(bean(13, 5, 1, "a theme"));

		List<Material> stickers = dao.getMaterialsByType(1);
		assertEquals(2, stickers.size());
		// The entry named newer has sort 2, so it comes before sort 1 and the list runs from the
		// highest sort down. The type 5 theme is not in this list.
		assertEquals("newer", stickers.get(0).getMaterial_name());
		// The expected path is sFilePath, a slash, the id 12 and material/.
		assertEquals("/sd/.1vv/material/12material/", stickers.get(0).getSave_path());
		assertEquals(2, stickers.get(0).getItemlist().size());

		// Dropping the helper here makes DownloadManager and the later getMaterial read from a
		// newly opened helper, as they would after a restart.
		forgetDatabase();
		DownloadManager manager = new DownloadManager(app);
		manager.restoreRecords();
		// restoreRecords fills the application's task list, keyed by material id.
		SiteInfoBean restored = app.getTaskList().get(12);
		assertEquals(3, restored.state);
		assertEquals(3, restored.materialVerCode);
		assertEquals("newer", app.getDatabase().materialDao.getMaterial(12).materialName);
	}

	@Test
	public void theNextSortIsOneAboveTheHighestOfItsType() {
		MaterialDao dao = app.getDatabase().materialDao;
		// Type 7 has no rows yet, so the first sort is 1.
		assertEquals(1, dao.getMaterialSort(7));
		dao.saveMaterial(bean(21, 7, 4, "m"));
		dao.saveMaterial(bean(22, 1, 9, "s"));
		// The highest sort of type 7 is 4, which gives 5. The type 1 row with sort 9 is not
		// counted.
		assertEquals(5, dao.getMaterialSort(7));
	}

	@Test
	public void deletingAMaterialRemovesItsDownloadRecordToo() {
		MaterialDao dao = app.getDatabase().materialDao;
		dao.saveMaterial(bean(31, 4, 1, "sound"));
		DownloadStore store = new DownloadStore(app);
		// saveMaterial also wrote the download record that DownloadStore reads here.
		assertEquals(3, store.getSiteInfo(31).state);

		dao.deleteById(31);

		assertNull(dao.getMaterial(31));
		assertNull(store.getSiteInfo(31));
		assertTrue(dao.getMaterialsByType(4).isEmpty());
	}

	@Test
	public void aCategoryIsNewUntilItsVersionIsSaved() {
		MusicCategoryDao dao = new MusicCategoryDao(app);
		// An id that has never been saved reads as version 0.
		assertEquals(0, dao.getSavedVerCode(8));
		MusicCategory category = new MusicCategory();
		category.setId(8);
		category.setVer_code(6);
		dao.saveCategory(category);
		assertEquals(6, dao.getSavedVerCode(8));
	}

	@Test
	public void theMusicHistoryKeepsOneRowPerPathAndPages() {
		MusicDatabase history = new MusicDatabase(app);
		for (int i = 0; i < 3; i++) {
			MusicInfo m = new MusicInfo();
			m.path = "/music/" + i + ".mp3";
			m.name = "song" + i;
			m.duration = 1000 * i;
			history.saveMusic(m);
		}
		MusicInfo again = new MusicInfo();
		again.path = "/music/1.mp3";
		again.name = "renamed";
		// The path is the same as song1's, so this save replaces that row instead of adding a
		// fourth one.
		history.saveMusic(again);

		assertEquals(3, history.queryMusic(0, 50).size());
		// The first argument acts as an offset: starting at 2 of 3 rows leaves 1.
		assertEquals(1, history.queryMusic(2, 50).size());
		history.deleteByPath("/music/1.mp3");
		List<MusicInfo> left = history.queryMusic(0, 50);
		assertEquals(2, left.size());
		for (MusicInfo m : left) {
			assertTrue(!m.path.equals("/music/1.mp3"));
		}
	}
}
