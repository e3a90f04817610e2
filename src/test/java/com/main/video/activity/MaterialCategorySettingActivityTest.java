/*
 * Stores one downloaded item of a given type in the material database and opens the
 * downloaded-material manager on the page for that type. It removes the row through its confirm
 * dialog, then checks the database, the App's state map, files and music history. Each test starts
 * with the database and event bus singletons cleared, and the bus is cleared again afterwards.
 * Loads and deletes land later, so every check comes after a bounded wait.
 */
package com.main.video.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.db.MaterialDatabase;
import com.main.video.db.MusicDatabase;
import com.main.video.effect.FileManager;
import com.main.video.event.EventBus;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.model.MusicInfo;
import com.videoshow.editor.videoslide.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The downloaded-material manager, opened on the page of the category it came from. */
@RunWith(RobolectricTestRunner.class)
public class MaterialCategorySettingActivityTest {
	private App app;

	@Before
	public void setUp() throws Exception {
		app = (App) RuntimeEnvironment.getApplication();
		// Clears the static database singleton by reflection, so no database object from an
		// earlier test is reused through that field.
		Field f = MaterialDatabase.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Starts and leaves each test with a fresh event bus, so no event crosses between tests. */
	@Before
	@After
	public void forgetEventBus() throws Exception {
		Field bus = EventBus.class.getDeclaredField("instance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	/** Runs posted work until the background load or delete has landed (bounded). */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Returns once done is true or after 10 seconds, whichever comes first, and never fails by
		// itself. On a timeout, the assertions that follow are what report the failure.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/**
	 * Saves the row the manager lists and sets state 3 for the id in the App's state map. The type
	 * decides which page lists it: in the tests below type 1 shows on page 2, 7 on page 1, 5 on
	 * page 0 and 4 on page 3.
	 */
	private void store(int id, int type, String name, String dir) {
		SiteInfoBean bean = new SiteInfoBean();
		bean.materialID = id;
		bean.materialType = type;
		bean.materialName = name;
		bean.materialPic = "http://h/music_" + id + ".mp3";
		bean.sFilePath = dir;
		app.getDatabase().materialDao.saveMaterial(bean);
		app.getMaterialStateMap().put(id, 3);
	}

	/** Opens the manager on a page, waits for its one stored row, and removes it after confirming. */
	private ListAdapter removeTheOnlyRow(int page, String name) throws Exception {
		Intent intent = new Intent(app, MaterialCategorySettingActivity.class).putExtra("categoryIndex", page);
		MaterialCategorySettingActivity screen = Robolectric.buildActivity(MaterialCategorySettingActivity.class, intent)
				.setup().get();
		// Picks the page the user sees, which is the fragment with a visible hint and a created
		// view. Other pages may also be attached, so the first fragment alone would not do.
		ListView list = (ListView) screen.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f.getUserVisibleHint() && f.getView() != null).findFirst().get()
				.getView().findViewById(R.id.listview_material_setting);
		// Waits until the adapter exists and holds exactly one row, the item this test stored.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		ListAdapter rows = list.getAdapter();
		View row = rows.getView(0, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.tv_material_name)).getText().toString());

		// Remove only opens a dialog; bt_dialog_ok on the latest dialog starts the delete. The
		// adapter is returned so the caller can check its count once the delete lands.
		row.findViewById(R.id.rl_remove_emoji_setting_item).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.bt_dialog_ok).performClick();
		return rows;
	}

	@Test
	public void aDownloadedStickerIsListedAndRemovedAfterConfirming() throws Exception {
		store(81, 1, "Hearts", app.getFilesDir().getPath());

		ListAdapter rows = removeTheOnlyRow(2, "Hearts");
		// Waits for both the database row and the state-map entry to go, so neither check runs
		// before the delete has finished.
		waitFor(() -> app.getDatabase().materialDao.getMaterial(81) == null && !app.getMaterialStateMap().containsKey(81));

		assertEquals(0, rows.getCount());
		assertNull(app.getDatabase().materialDao.getMaterial(81));
		assertNull(app.getMaterialStateMap().get(81));
	}

	@Test
	public void removingDownloadedMusicDeletesItsFileAndHistory() throws Exception {
		store(82, 7, "Rain", FileManager.getMusicDownloadDir());
		// The file sits in a folder named from the id plus "material" inside the directory stored
		// as sFilePath, and removing the item is expected to delete it.
		File music = new File(FileManager.getMusicDownloadDir(), "82material/music.mp3");
		music.getParentFile().mkdirs();
		music.createNewFile();
		// Records a play-history entry pointing at the music file, which removing the material is
		// expected to clear as well.
		MusicDatabase history = new MusicDatabase(app);
		MusicInfo played = new MusicInfo();
		played.path = music.getPath();
		history.saveMusic(played);

		ListAdapter rows = removeTheOnlyRow(1, "Rain");
		waitFor(() -> history.queryMusic(0, 50).isEmpty());

		assertEquals(0, rows.getCount());
		assertFalse(music.exists());
		assertTrue(history.queryMusic(0, 50).isEmpty());
		assertNull(app.getDatabase().materialDao.getMaterial(82));
	}

	@Test
	public void aDownloadedThemeIsRemovedAfterConfirming() throws Exception {
		store(83, 5, "Sunset", FileManager.getNewThemeDir());
		ListAdapter rows = removeTheOnlyRow(0, "Sunset");
		waitFor(() -> app.getDatabase().materialDao.getMaterial(83) == null);
		assertNull(app.getDatabase().materialDao.getMaterial(83));
		assertEquals(0, rows.getCount());
	}

	@Test
	public void aDownloadedSoundEffectIsRemovedAfterConfirming() throws Exception {
		// The sound effect, type 4, is stored under the audio cache directory and is listed on
		// page 3.
		store(84, 4, "Boom", FileManager.getAudioCacheDir());
		ListAdapter rows = removeTheOnlyRow(3, "Boom");
		waitFor(() -> app.getDatabase().materialDao.getMaterial(84) == null);
		assertNull(app.getDatabase().materialDao.getMaterial(84));
		assertEquals(0, rows.getCount());
	}
}
