/*
 * Tests of Gson reading the server's list pages into MaterialResult, MaterialMusicCategoryResult
 * and their item beans. They also check how SiteInfoBean derives download progress and the music
 * file path. Robolectric supplies the application's files folder for the music file.
 */
package com.main.video.gsonentity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The server's list pages as Gson reads them into the beans, and the download record's derived values. */
@RunWith(RobolectricTestRunner.class)
public class MaterialResultTest {

	@Test
	public void aMaterialPageFillsTheSnakeCaseFields() {
		// The JSON keys are snake_case, such as material_name and file_size, matching the beans'
		// getters.
		String json = "{\"retCode\":1,\"nextStartId\":77,\"resource_url\":\"http://h/\",\"materiallist\":[{\"id\":5,"
				+ "\"material_name\":\"Rain\",\"material_icon\":\"i.png\",\"material_pic\":\"p.mp3\",\"material_type\":7,"
				+ "\"ver_code\":3,\"file_size\":1200,\"price\":0.5,\"is_pro\":1,\"music_id\":9,\"itemlist\":[1,2]}]}";
		MaterialResult page = new Gson().fromJson(json, MaterialResult.class);
		assertEquals(1, page.getRetCode());
		assertEquals(77, page.getNextStartId());
		assertEquals("http://h/", page.getResource_url());
		Material m = page.getMateriallist().get(0);
		assertEquals(5, m.getId());
		assertEquals("Rain", m.getMaterial_name());
		assertEquals(7, m.getMaterial_type());
		assertEquals(3, m.getVer_code());
		assertEquals(1200, m.getFile_size());
		assertEquals(1, m.getIs_pro());
		assertEquals(9, m.getMusic_id());
		assertEquals(2, m.getItemlist().size());

		// A page without materiallist still gives an empty list, not null.
		assertTrue(new Gson().fromJson("{\"retCode\":0}", MaterialResult.class).getMateriallist().isEmpty());
	}

	@Test
	public void aMusicCategoryPageFillsItsCategories() {
		String json = "{\"retCode\":1,\"nextStartId\":0,\"musicTypelist\":[{\"id\":4,\"name\":\"Pop\",\"icon_url\":\"u\",\"ver_code\":2}]}";
		MaterialMusicCategoryResult page = new Gson().fromJson(json, MaterialMusicCategoryResult.class);
		MusicCategory c = page.getMusicTypelist().get(0);
		assertEquals(4, c.getId());
		assertEquals("Pop", c.getName());
		assertEquals(2, c.getVer_code());
	}

	@Test
	public void progressIsClampedAndTheMusicFileTakesThePicturesExtension() throws Exception {
		SiteInfoBean b = new SiteInfoBean();
		b.fileSize = 200;
		b.downloadLength = 50;
		// Progress is in tenths of a percent: 50 of 200 bytes gives 250.
		assertEquals(250, b.getProgress());
		// The progress text is in whole percent: 50 of 200 bytes gives 25.
		assertEquals(25, b.getProgressText());
		b.downloadLength = 260;
		// 260 of 200 bytes would give 1300, which is capped at 1000.
		assertEquals(1000, b.getProgress());
		b.fileSize = 0;
		// A fileSize of 0 gives 0 instead of a division by zero.
		assertEquals(0, b.getProgress());

		b.materialID = 8;
		b.sFilePath = RuntimeEnvironment.getApplication().getFilesDir().getPath();
		b.materialPic = "http://h/a.b/music_8.m4a";
		// getMusicPath returns an empty string while the file is not on disk.
		assertEquals("", b.getMusicPath());
		File music = new File(b.sFilePath, "8material/music.m4a");
		music.getParentFile().mkdirs();
		music.createNewFile();
		// The file is sFilePath, then the id followed by material, then music with the extension
		// taken from the end of materialPic. The dot in a.b earlier in the URL is not used.
		assertEquals(music.getPath(), b.getMusicPath());
	}
}
