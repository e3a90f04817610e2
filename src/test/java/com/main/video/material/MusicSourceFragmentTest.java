/*
 * Robolectric tests of the MusicAs picker's ViewPager tabs. Tab 0 lists music downloaded from the
 * store, tab 1 lists the device's media store and has a button that picks a file in another app,
 * and tab 2 lists the saved history. Downloads are a MaterialDao record plus a file on disk whose
 * length ShadowMediaPlayer reports. Device music comes from MediaStoreProvider, registered under
 * the authority media, which answers with the static cursor deviceMusic. showTab opens the picker,
 * finds the page's fragment and idles the main looper until its list has enough rows. MusicAs
 * keeps its selection in static fields, which are cleared after each test.
 */
package com.main.video.material;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.main.video.App;
import com.main.video.activity.MusicAs;
import com.main.video.db.MaterialDatabase;
import com.main.video.db.MusicDatabase;
import com.main.video.effect.FileManager;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.model.MusicInfo;
import com.videoshow.editor.videoslide.R;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The music picker's pages: the history and the device's own music. */
@RunWith(RobolectricTestRunner.class)
public class MusicSourceFragmentTest {
	private App app;
	/**
	 * The field is static because Robolectric creates the provider itself, and query reads the
	 * cursor from here. It must be set before the provider is registered.
	 */
	private static MatrixCursor deviceMusic;
	private MusicAs picker;
	private Fragment page;

	/** The device's media store, answering the audio query with the rows set by the test. */
	public static class MediaStoreProvider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Every query gets this same cursor, whatever its uri, projection, selection or order.
			return deviceMusic;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The provider only answers queries: insert, delete and update change nothing.
		 */
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		app = (App) RuntimeEnvironment.getApplication();
		// Clearing the cached helper makes app.getDatabase() open a helper for this test's
		// application.
		Field f = MaterialDatabase.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Lets the pages' background loads land before the test ends (bounded). */
	@After
	public void letLoadsLand() throws InterruptedException {
		// The loop idles the main looper until no shown dialog is still showing, or for at most 10
		// seconds.
		long end = System.currentTimeMillis() + 10000;
		while (ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	@After
	public void tearDown() {
		// These fields are static on MusicAs and would otherwise carry into the next test.
		MusicAs.selectedSound = null;
		MusicAs.soundList = null;
		MusicAs.musicItem = null;
		MusicAs.isSelectFileAudio = false;
	}

	/** Opens the picker as the editor does and shows the given tab; returns that page's list. */
	private ListView showTab(int tab, int expectedRows) throws InterruptedException {
		// The picker is started with a MediaDatabase under serializableImgData, as the editor
		// does.
		Intent intent = new Intent(app, MusicAs.class).putExtra("serializableImgData", new MediaDatabase("", ""));
		picker = Robolectric.buildActivity(MusicAs.class, intent).setup().get();
		((ViewPager) picker.findViewById(R.id.viewPager)).setCurrentItem(tab);
		// The fragment is found by the tag FragmentPagerAdapter gives its pages: android:switcher,
		// the pager's id and the position.
		page = picker.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
		ListView list = (ListView) page.getView().findViewById(R.id.choosevideo_listview);
		long end = System.currentTimeMillis() + 10000;
		// Rows arrive on the main looper, so it is idled until the list reaches expectedRows or 10
		// seconds pass. With 0 expected, the loop returns at once.
		while (list.getAdapter().getCount() < expectedRows && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		return list;
	}

	private String file(String name, int bytes) throws Exception {
		File f = new File(app.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		// The file holds the given number of zero bytes; a size of 0 leaves it empty.
		out.write(new byte[bytes]);
		out.close();
		return f.getPath();
	}

	/** A 2:05 song "Rain" downloaded from the store under the id: its record and its file. */
	private File downloadedRain(int id) throws Exception {
		SiteInfoBean rain = new SiteInfoBean();
		rain.materialID = id;
		rain.materialType = 7;
		rain.materialName = "Rain";
		// The URL ends in .m4a, so the record's music file is music.m4a.
		rain.materialPic = "http://h/music_" + id + ".m4a";
		rain.sFilePath = FileManager.getMusicDownloadDir();
		app.getDatabase().materialDao.saveMaterial(rain);
		// The file goes where the record's music path points: the download folder, the id followed
		// by material, then music.m4a.
		File music = new File(FileManager.getMusicDownloadDir(), id + "material/music.m4a");
		music.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(music);
		out.write(new byte[100]);
		out.close();
		// ShadowMediaPlayer reports a length of 125000 ms for this file, which the tab shows as
		// 02:05.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(music.getPath())),
				new ShadowMediaPlayer.MediaInfo(125000, 0));
		return music;
	}

	@Test
	public void theFirstTabListsMusicDownloadedFromTheStore() throws Exception {
		File music = downloadedRain(71);

		ListAdapter rows = showTab(0, 1).getAdapter();

		MusicInfo first = (MusicInfo) rows.getItem(0);
		assertEquals("Rain", first.name);
		assertEquals(music.getPath(), first.path);
		// 125000 ms is 125 seconds, which is 2 minutes and 5 seconds, shown as 02:05.
		assertEquals("02:05", first.time);
	}

	@Test
	public void musicDeletedWhileAwayIsNoLongerListedOnReturn() throws Exception {
		downloadedRain(72);
		ListView list = showTab(0, 1);
		assertEquals(1, list.getAdapter().getCount());

		app.getDatabase().materialDao.deleteById(72);
		// onResume is called directly, as a return to the page would call it. The page reloads and
		// the deleted song drops out.
		page.onResume();
		long end = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() > 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}

		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void theHistoryTabListsTheSavedTracks() throws Exception {
		MusicDatabase history = new MusicDatabase(app);
		for (String name : new String[]{"first", "second"}) {
			MusicInfo m = new MusicInfo();
			m.path = "/music/" + name + ".mp3";
			m.name = name;
			history.saveMusic(m);
		}

		// The history is tab 2, and the wait lasts until both saved rows are shown.
		ListAdapter rows = showTab(2, 2).getAdapter();

		assertEquals(2, rows.getCount());
	}

	@Test
	public void theLocalTabListsOnlyPlayableTracksOfASecondOrMore() throws Exception {
		String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media._ID};
		deviceMusic = new MatrixCursor(columns);
		// 61000 ms is shown as 01:01, and this is the only row kept.
		deviceMusic.addRow(new Object[]{file("song.mp3", 100), "Song", "Band", 61000, 1});
		// 500 ms is shorter than a second, so this row is dropped.
		deviceMusic.addRow(new Object[]{file("blip.mp3", 100), "Blip", "Band", 500, 2});
		// A zero-byte file is dropped.
		deviceMusic.addRow(new Object[]{file("empty.mp3", 0), "Empty", "Band", 5000, 3});
		// No file exists at this path, so the row is dropped.
		deviceMusic.addRow(new Object[]{"/a.m", "Short path", "Band", 5000, 4});
		// The provider is registered under media, the authority of MediaStore's audio URIs, so the
		// page's query reaches it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

		ListAdapter rows = showTab(1, 1).getAdapter();

		assertEquals(1, rows.getCount());
		assertEquals("Song", ((MusicInfo) rows.getItem(0)).name);
		assertEquals("01:01", ((MusicInfo) rows.getItem(0)).time);
	}

	@Test
	public void aFilePickedInAnotherAppIsNamedAfterItsFile() throws Exception {
		// Tab 1 is opened with no rows expected, so showTab returns without waiting.
		showTab(1, 0);
		page.getView().findViewById(R.id.ll_OpenOtherApp_music).performClick();
		// The button starts ACTION_GET_CONTENT for a result.
		Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		File song = new File(file("my song.mp3", 100));
		// The picked song comes back as a file URI with RESULT_OK.
		shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));

		// The name is the file's name with its extension, and the path is the file's path.
		assertEquals("my song.mp3", MusicAs.musicItem.name);
		assertEquals(song.getPath(), MusicAs.musicItem.path);
	}
}
