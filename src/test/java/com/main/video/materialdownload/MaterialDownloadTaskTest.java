/*
 * Runs MaterialDownloadTask and FileDownloaderService end to end against an HttpServer on a free
 * loopback port. The app's downloadListener records finish and error calls into events. Each test
 * then checks the unpacked folder, the removed package and size files, the stored record and the
 * state map. The database and event bus singletons are cleared by reflection so that tests don't
 * share them.
 */
package com.main.video.materialdownload;

import android.content.Intent;

import com.main.video.App;
import com.main.video.db.MaterialDatabase;
import com.main.video.effect.FileManager;
import com.main.video.event.EventBus;
import com.main.video.gsonentity.Material;
import com.main.video.gsonentity.SiteInfoBean;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Running a material download: a loopback server, started and stopped here, answers the length
 * probe (header "ContentLengths") and the ranged GET.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialDownloadTaskTest {
	private App app;
	private HttpServer server;
	/**
	 * The package that every ranged request serves.
	 */
	private byte[] zip;
	/**
	 * Set by a test to make every ranged GET answer with status 500.
	 */
	private boolean failRanges;
	/**
	 * Synchronized because the listener can be called on the download thread while the test thread
	 * reads the list.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		app = (App) RuntimeEnvironment.getApplication();
		Field f = MaterialDatabase.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		zip = zipOf("sticker.png", "PNGDATA");
		// Port 0 lets the system pick a free port; sticker() reads it back to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/dl", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("RANGE");
			if (range == null) {
				// The length probe: the size goes in the ContentLengths header, and -1 sends no
				// body.
				exchange.getResponseHeaders().add("ContentLengths", "" + zip.length);
				exchange.sendResponseHeaders(200, -1);
			} else if (failRanges) {
				exchange.sendResponseHeaders(500, -1);
			} else {
				// The header is read as "bytes=N-": the characters from index 6 up to the dash
				// give N, so "bytes=120-" serves byte 120 to the end with status 206.
				int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
				exchange.sendResponseHeaders(206, zip.length - from);
				OutputStream out = exchange.getResponseBody();
				out.write(zip, from, zip.length - from);
				out.close();
			}
			exchange.close();
		});
		server.start();
		// Only errors and finishes are recorded; an error entry carries its message after
		// "error:".
		app.downloadListener = new DownloadListener() {
			public void onStarted(Object bean) {
			}

			public void onError2(Exception e, String msg, Object bean) {
				events.add("error:" + msg);
			}

			public void onFinished(Object bean) {
				events.add("finished");
			}
		};
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Starts and leaves each test with a fresh event bus, so no event crosses between tests. */
	@Before
	@After
	public void forgetEventBus() throws Exception {
		Field bus = EventBus.class.getDeclaredField("instance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	/** A zip of the given entries: name, text, name, text... */
	private static byte[] zipOf(String... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(bytes);
		// Entries come in name and text pairs, so the count must be even.
		for (int i = 0; i < entries.length; i += 2) {
			z.putNextEntry(new ZipEntry(entries[i]));
			z.write(entries[i + 1].getBytes("UTF-8"));
			z.closeEntry();
		}
		z.close();
		return bytes.toByteArray();
	}

	/** A package already whole on disk, with its size file, as a restart finds it. */
	private static void wholeOnDisk(SiteInfoBean bean, byte[] zip) throws Exception {
		File file = new File(bean.sFilePath, bean.sFileName);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(zip);
		out.close();
		// The size file holds the whole length, so the file on disk already counts as complete.
		DataOutputStream size = new DataOutputStream(new FileOutputStream(file.getPath() + ".size"));
		size.writeInt(zip.length);
		size.close();
	}

	private SiteInfoBean sticker(int id) {
		SiteInfoBean bean = new SiteInfoBean();
		// Points at this test's server, with the material id in the query.
		bean.zipUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/dl?materialId=" + id;
		bean.sFilePath = app.getFilesDir().getAbsolutePath();
		bean.sFileName = "" + id;
		bean.materialID = id;
		bean.materialType = 1;
		bean.materialName = "sticker" + id;
		return bean;
	}

	@Test
	public void theServiceFetchesUnpacksAndStoresTheMaterial() throws Exception {
		SiteInfoBean bean = sticker(41);
		Intent intent = new Intent(app, FileDownloaderService.class).putExtra("download_bean", bean);
		// startCommand hands the work to the service's private executor. The test reads that
		// field, shuts the executor down and waits up to 20 seconds, so all queued work has ended
		// before the checks.
		FileDownloaderService service = Robolectric.buildService(FileDownloaderService.class, intent).create()
				.startCommand(0, 1).get();
		Field f = FileDownloaderService.class.getDeclaredField("executor");
		f.setAccessible(true);
		ExecutorService worker = (ExecutorService) f.get(service);
		worker.shutdown();
		assertTrue("the download did not end", worker.awaitTermination(20, TimeUnit.SECONDS));
		assertEquals(Collections.singletonList("finished"), events);
		// The zip is unpacked into a folder named after the file plus "material", and both the
		// package and its size file are removed.
		File dir = new File(app.getFilesDir(), "41material");
		assertEquals("PNGDATA", new String(java.nio.file.Files.readAllBytes(new File(dir, "sticker.png").toPath()), "UTF-8"));
		assertFalse(new File(app.getFilesDir(), "41").exists());
		assertFalse(new File(app.getFilesDir(), "41.size").exists());
		assertNotNull(app.getDatabase().materialDao.getMaterial(41));
		// State 3 is set alike in the state map, the task list and the manager's store.
		assertEquals(Integer.valueOf(3), app.getMaterialStateMap().get(41));
		assertEquals(3, app.getTaskList().get(41).state);
		assertEquals(3, app.getDownloadManager().store.getSiteInfo(41).state);
	}

	@Test
	public void outOfRetriesTheIncompleteFileIsNeitherUnpackedNorStored() throws Exception {
		failRanges = true;
		SiteInfoBean bean = sticker(42);
		// run() is called directly on the test thread, so it has returned before the asserts.
		new MaterialDownloadTask(bean).run();

		assertEquals(1, events.size());
		assertTrue(events.get(0), events.get(0).startsWith("error:"));
		assertFalse(new File(app.getFilesDir(), "42material").exists());
		assertNull(app.getDatabase().materialDao.getMaterial(42));
		assertNull(app.getMaterialStateMap().get(42));
		// Nothing reaches the state map or the database, and the bean is not left at 3.
		assertTrue(bean.state != 3);
	}

	@Test
	public void aFileAlreadyWholeAtStartIsCompletedWithoutFetching() throws Exception {
		// With the server stopped, any fetch would fail, so success can only come from the file on
		// disk.
		server.stop(0);
		SiteInfoBean bean = sticker(43);
		wholeOnDisk(bean, zip);

		// Only the constructor runs; it unpacks and stores the whole package itself, and run() is
		// never called.
		MaterialDownloadTask task = new MaterialDownloadTask(bean);

		assertTrue(task.alreadyDownloaded);
		assertTrue(new File(app.getFilesDir(), "43material/sticker.png").exists());
		assertEquals(3, bean.state);
		assertNotNull(app.getDatabase().materialDao.getMaterial(43));
	}

	@Test
	public void aThemesMusicIsCopiedIntoTheDownloadedMusic() throws Exception {
		server.stop(0);
		SiteInfoBean theme = sticker(500);
		theme.materialType = 5;
		theme.musicID = 77;
		theme.sFilePath = FileManager.getNewThemeDir();
		// The musicConfig value in config.json is itself a JSON string naming bg.mp3 and the title
		// "Theme song".
		wholeOnDisk(theme, zipOf("config.json", "{\"musicConfig\":\"{\\\"path\\\":\\\"bg.mp3\\\",\\\"en\\\":\\\"Theme song\\\"}\"}",
				"bg.mp3", "MP3DATA"));

		// Again only the constructor runs; musicID 77 decides the folder the music is copied into.
		new MaterialDownloadTask(theme);

		File music = new File(FileManager.getMusicDownloadDir(), "77material/music.mp3");
		assertEquals("MP3DATA", new String(java.nio.file.Files.readAllBytes(music.toPath()), "UTF-8"));
		// There is exactly one type 7 material, carrying the theme's English title and the copied
		// path.
		List<Material> downloadedMusic = app.getDatabase().materialDao.getMaterialsByType(7);
		assertEquals(1, downloadedMusic.size());
		assertEquals("Theme song", downloadedMusic.get(0).getMaterial_name());
		assertEquals(music.getPath(), downloadedMusic.get(0).getMusicPath());
	}
}
