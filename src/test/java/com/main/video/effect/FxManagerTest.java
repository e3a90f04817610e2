/*
 * Robolectric tests of FxManager. It builds the filter strip, caches effect objects by id, makes
 * the random orders for automatic and theme transitions, and reads 3D theme and title configs from
 * JSON files on disk. The effect cache is static, so tearDown releases it after every test. The
 * write helper creates the parent folders and then writes UTF-8 text.
 */
package com.main.video.effect;

import android.content.Context;

import com.main.video.model.FilterItem;
import com.main.video.model.FxThemeEffect;
import com.main.video.model.FxThemeU3DEntity;

import org.dradelor.videoeditor.database.FxTitleEntity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FxManagerTest {

	@After
	public void tearDown() {
		FxManager.release();
	}

	static void write(String path, String text) throws Exception {
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** The filter strip: entry 0 is "none", each other entry's type maps back to its position. */
	@Test
	public void filterListEntriesMapBackToTheirPositions() {
		Context ctx = RuntimeEnvironment.getApplication();
		List<FilterItem> items = FxManager.buildFxList(ctx);
		// The strip has the none entry at index 0 and 31 filters after it.
		assertEquals(32, items.size());
		assertEquals(-1, items.get(0).id);
		assertEquals(ctx.getString(com.videoshow.editor.videoslide.R.string.editor_fx_type_none), items.get(0).name);
		for (int i = 1; i < items.size(); i++) {
			// getFxValueInt turns each entry's id back into its position i.
			assertEquals(i, FxManager.getFxValueInt(items.get(i).id, 0).intValue());
			assertTrue(items.get(i).iconResId != 0);
		}
		for (int i = 1; i <= 9; i++) {
			// For positions 1 to 9, getFxIdFromIndex and getFxIndex undo each other.
			assertEquals(i, FxManager.getFxIndex(FxManager.getFxIdFromIndex(i)));
		}
	}

	/** Effects are made once per type; the two raw filters 1001 and 1002 are different effects. */
	@Test
	public void effectsAreCachedPerTypeUntilReleased() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Asking twice for the same id returns the same cached object.
		assertSame(FxManager.getFxById(ctx, 1001), FxManager.getFxById(ctx, 1001));
		assertNotNull(FxManager.getFxById(ctx, 1002));
		assertNotSame(FxManager.getFxById(ctx, 1001), FxManager.getFxById(ctx, 1002));
		assertNotSame(FxManager.getFxById(ctx, 2004), FxManager.getFxById(ctx, 2005));
		Object tint = FxManager.getFxById(ctx, 2);
		// release empties the cache, so id 2 is built again as a new object.
		FxManager.release();
		assertNotSame(tint, FxManager.getFxById(ctx, 2));
	}

	/** Automatic transitions: whole groups hold each transition equally often, zoom-in can be left out. */
	@Test
	public void autoTransitionOrderUsesEachTransitionEquallyAndCanSkipZoomIn() {
		// The order has 19 slots in TR_AUTO mode. The flag true leaves out zoom-in, which the
		// counts below show to be value 6.
		int[] order = FxManager.buildAutoOrder(19, FxManager.AutoMode.TR_AUTO, true);
		assertEquals(19, order.length);
		int[] count = new int[11];
		// The first 16 slots are two whole groups of the 8 values left over, 1 to 9 without 6.
		for (int i = 0; i < 16; i++) {
			count[order[i]]++;
		}
		for (int v = 1; v <= 9; v++) {
			assertEquals("value " + v, v == 6 ? 0 : 2, count[v]);
		}
		// The last 3 of the 19 slots are part of a group, so they hold three different values,
		// none of them 6.
		assertTrue(order[16] != order[17] && order[17] != order[18] && order[16] != order[18]);
		for (int i = 16; i < 19; i++) {
			assertTrue(order[i] >= 1 && order[i] <= 9 && order[i] != 6);
		}

		// The order has 10 slots over values 1 to 4: two whole groups of 4 in the first 8 slots,
		// then 2 values that differ.
		int[] theme = FxManager.buildThemeTransOrder(10, 4);
		int[] themeCount = new int[5];
		for (int i = 0; i < 8; i++) {
			themeCount[theme[i]]++;
		}
		// Index 0 is never used, and each of 1 to 4 appears twice in the two whole groups.
		assertArrayEquals(new int[]{0, 2, 2, 2, 2}, themeCount);
		assertTrue(theme[8] != theme[9] && theme[8] >= 1 && theme[9] <= 4);
	}

	/** A downloaded 3D theme is read from its folder's config.json. */
	@Test
	public void downloadedThemeConfigIsRead() throws Exception {
		String dir = FileManager.getNewThemeDir() + "90001material/";
		write(dir + "config.json", "{\"effectList\":["
				+ "{\"type\":3,\"duration\":1500,\"start_time\":0,\"end_time\":1500,\"path\":\"head\",\"is_append_clip\":1,"
				+ "\"text_wh_ratio\":2.5,\"text_color\":\"#ff0000\"},"
				+ "{\"type\":2,\"duration\":800,\"start_time\":0,\"end_time\":0,\"path\":\"/shared/trans\"}],"
				+ "\"musicConfig\":\"song.aac\",\"isTransRand\":1,\"filterId\":9,\"clip_duration\":[2400,1400]}");

		// Id 90001 is read from the folder getNewThemeDir() plus 90001material/.
		FxThemeU3DEntity theme = FxManager.buildThemeConfig(90001, 0);

		assertEquals(dir, theme.u3dThemePath);
		assertEquals(2, theme.u3dThemeEffectArr.size());
		FxThemeEffect head = theme.u3dThemeEffectArr.get(0);
		// The duration of 1500 ms in the JSON becomes 1.5 seconds.
		assertEquals(1.5f, head.duration, 1e-6);
		// A relative path such as head is resolved inside the theme's own folder.
		assertEquals(dir + "head", head.u3dEffectPath);
		assertTrue(head.isAppendClip);
		// The #ff0000 string is read as ARGB with full alpha, giving 0xffff0000.
		assertEquals(0xffff0000, head.textColor);
		// A path that starts with a slash is resolved under the themes directory instead of the
		// theme folder.
		assertEquals(FileManager.getNewThemeDir() + "shared/trans", theme.u3dThemeEffectArr.get(1).u3dEffectPath);
		assertEquals("song.aac", theme.musicConfig);
		assertEquals(1, theme.isTransRand);
		assertEquals(9, theme.filterId);
		// clip_duration is also read in milliseconds: 2400 and 1400 become 2.4 and 1.4 seconds.
		assertArrayEquals(new float[]{2.4f, 1.4f}, theme.clipDuration, 1e-6f);

		// A theme with no folder gives null.
		assertNull(FxManager.buildThemeConfig(90002, 0));
		write(FileManager.getNewThemeDir() + "90003material/config.json", "{\"effectList\":[{\"type\":2}]}");
		// A config whose list holds only a bare type 2 entry also gives null.
		assertNull(FxManager.buildThemeConfig(90003, 0));
	}

	/** A title theme picks the picture set whose shape is nearest the export's. */
	@Test
	public void titleThemePicksTheNearestSizeFold() throws Exception {
		String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/title/";
		write(dir + "config.json", "{\"sizefold\":[\"1:1\",\"4:3\",\"16:9\"],"
				+ "\"size1\":{\"picSequence\":[\"sq.png\"]},\"size4\":{\"picSequence\":[\"a.png\",\"b.png\"]},"
				+ "\"size16\":{\"picSequence\":[\"w.png\"]},\"musicConfig\":\"m.aac\",\"trans\":\"FADE\","
				+ "\"particle\":\"p.json\",\"particleF\":\"p.fs\"}");

		// An export of 1440 by 960 has a ratio of 1.5. The nearest fold is 4:3, off by about 0.17,
		// while 16:9 is off by about 0.28, so foldSize is 4 and the size4 pictures are used.
		FxTitleEntity fx = FxManager.buildFxTitleEntity(30001, 2, dir, false, true, 1440, 960);
		assertEquals(4, fx.foldSize);
		assertArrayEquals(new String[]{"a.png", "b.png"}, fx.picSequence);
		assertEquals(dir, fx.themeFilePath);
		assertEquals("m.aac", fx.musicConfig);
		assertEquals(FxTitleEntity.Trans.FADE, fx.getTrans());
		assertEquals(dir + "p.json", fx.particle);
		assertEquals(dir + "p.fs", fx.particleFS);
		// The config has no particleV key, so the vertex shader path stays empty while particle
		// and particleF are resolved in the folder.
		assertEquals("", fx.particleVS);

		// 1280 by 720 is exactly 16:9, so the size16 set is used.
		assertEquals(16, FxManager.buildFxTitleEntity(30001, 2, dir, false, true, 1280, 720).foldSize);
		// With the fourth argument set to true, the same export size gives the 1:1 fold.
		assertEquals(1, FxManager.buildFxTitleEntity(30001, 2, dir, true, true, 1280, 720).foldSize);
		// Id 77 gives an fxThemeId of 0.
		assertEquals(0, FxManager.buildFxTitleEntity(77, 2, dir, false, true, 1280, 720).fxThemeId);
	}
}
