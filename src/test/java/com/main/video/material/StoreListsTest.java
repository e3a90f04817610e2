/*
 * Opens each store category screen and the music list of one category. It waits until a given name
 * appears among the screen's texts, then checks that the server's materials and a sticker dropped
 * into the data folder are listed.
 */
package com.main.video.material;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.main.video.AppStart;
import com.main.video.ServerSetup;
import com.main.video.activity.MaterialCategoryActivity;
import com.main.video.activity.MaterialMusicActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each list of the store, against the server stand-in the setting points the app at. */
@RunWith(RobolectricTestRunner.class)
public class StoreListsTest extends ServerSetup {

	/**
	 * Waits for the name, then reads the texts again; the wait's own result is ignored, so a
	 * missing name surfaces in the caller's assert together with the full text list.
	 */
	private static List<String> shows(Class<? extends android.app.Activity> screen, Intent intent, String name) {
		android.app.Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		ServerSetup.await(() -> ServerSetup.texts(activity).contains(name));
		return ServerSetup.texts(activity);
	}

	@Test
	public void eachListShowsTheServersMaterialsAndOneAddedToItsFolder() throws Exception {
		AppStart.givePhonesHost();
		// a sticker added to the data folder shows in its list
		new File(ServerSetup.data, "sticker/650").mkdirs();
		Files.write(new File(ServerSetup.data, "sticker/650.properties").toPath(), "name=Added".getBytes());
		// Pairs of category index and a name that list must show; index 2 is the list expected to
		// pick up the added sticker.
		String[][] lists = {{"0", "Sunset"}, {"1", "Happy"}, {"2", "Added"}, {"3", "Bell"}};
		for (String[] list : lists) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialCategoryActivity.class)
					.putExtra("categoryIndex", Integer.parseInt(list[0])).putExtra("categoryTitle", "Store");
			List<String> texts = shows(MaterialCategoryActivity.class, intent, list[1]);
			// The failure message carries the index and every text the screen showed.
			assertTrue(list[0] + ": " + texts, texts.contains(list[1]));
		}
		Intent category = new Intent(RuntimeEnvironment.getApplication(), MaterialMusicActivity.class)
				.putExtra("category_type", 11).putExtra("category_title", "Happy");
		List<String> music = shows(MaterialMusicActivity.class, category, "Rain");
		assertTrue(music.toString(), music.contains("Rain") && music.contains("Sun"));
	}
}
