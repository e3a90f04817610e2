/*
 * Robolectric tests of FileManager's naming rules. Trimmed copies are numbered after the copies
 * already in the DCIM album. Image cache files are named by their content. Exported video names
 * depend on the locale. The file helper creates the folders, writes UTF-8 text and returns the
 * absolute path.
 */
package com.main.video.effect;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

	static String file(String dir, String name, String text) throws Exception {
		new File(dir).mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f.getAbsolutePath();
	}

	/** A trimmed copy takes the next free number after the copies already in the album. */
	@Test
	public void trimNamesTakeTheNextFreeNumber() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// With no copies in the album yet, the number is 00, written with two digits.
		assertEquals("clip_00.mp4", FileManager.getTrimFileName(ctx, ".mp4", "clip.mp4"));

		String album = FileManager.getDcimVideoshowDir();
		file(album, "clip_00.mp4", "x");
		file(album, "clip_09.mp4", "x");
		file(album, "other_20.mp4", "x");
		// clip_09 is the highest clip copy, so the next one is 10. other_20 has a different base
		// name and does not count.
		assertEquals("clip_10.mp4", FileManager.getTrimFileName(ctx, ".mp4", "clip.mp4"));
		// The base name is the same whether or not the extension is part of the argument.
		assertEquals("clip_10.mp4", FileManager.getTrimFileName(ctx, ".mp4", "clip"));
	}

	/** Cached pictures are named by their content, so a copy elsewhere reuses the same cache file. */
	@Test
	public void imageCacheIsNamedByContent() throws Exception {
		String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
		String a = file(dir + "/a", "pic.jpg", "same");
		String copy = file(dir + "/b", "copy.jpg", "same");
		// This file has the same name as the first one but different bytes, so its cache name
		// differs, while the copy under another name shares the cache name.
		String other = file(dir + "/c", "pic.jpg", "different");

		String cache = FileManager.getImageCachePath(a);
		assertEquals(cache, FileManager.getImageCachePath(copy));
		assertNotEquals(cache, FileManager.getImageCachePath(other));
		assertTrue(cache.endsWith(".jpg"));
		// getImageCachePath creates the cache folder as well as returning the name.
		assertTrue(new File(cache).getParentFile().isDirectory());
	}

	/** Exported videos get a name by the language; the Chinese names carry the export's number. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void exportNameCountsExportsInChinese() {
		Context ctx = RuntimeEnvironment.getApplication();
		String first = FileManager.getFileNameByLanguage(ctx, ".mp4");
		String second = FileManager.getFileNameByLanguage(ctx, ".mp4");
		// The Chinese name holds the export count between 第 and 部, then an underscore, 17 digits
		// and the extension.
		assertTrue(first, first.matches(".*第\\d+部_\\d{17}\\.mp4"));
		// The count is taken from the first name, and the second call must give that count plus
		// one, so the counter goes on between calls.
		int n = Integer.parseInt(first.replaceAll(".*第(\\d+)部.*", "$1"));
		assertTrue(second, second.contains("第" + (n + 1) + "部_"));
	}

	@Test
	public void exportNameInOtherLanguages() {
		String name = FileManager.getFileNameByLanguage(RuntimeEnvironment.getApplication(), ".mp4");
		// In the default locale the name is Video_, 17 digits, _by_, a word and the extension.
		assertTrue(name, name.matches("Video_\\d{17}_by_\\w+\\.mp4"));
	}
}
