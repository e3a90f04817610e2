package com.elvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.main.video.App;
import com.main.video.AppStart;
import com.main.video.ServerSetup;
import com.main.video.activity.EditAc;
import com.main.video.activity.StarApp;

import java.io.File;
import java.util.ArrayList;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The store tile's resource pack from the server stand-in, and the built-in 3D theme it holds. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePackTest {

	@BeforeClass
	public static void startServer() throws Exception {
		ServerSetup.start();
	}

	@AfterClass
	public static void stopServer() {
		ServerSetup.stop();
	}

	@Test
	public void thePackUnpacksAndTheBuiltIn3dThemeAppliesWithItsMusic() {
		AppStart.givePhonesHost();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).create().get();
		assertTrue(ServerSetup.await(() -> shadowOf(start).peekNextStartedActivity() != null));
		assertEquals(StarApp.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		File vv = new File(Environment.getExternalStorageDirectory(), ".1vv");
		assertTrue(new File(vv, "theme_new/60008material/config.json").isFile());
		assertTrue(new File(vv, "theme/strawberry/config.json").isFile());
		assertTrue(new File(vv, "fonts/DejaVuSans.ttf").isFile());

		App.getInstance().initData(true, false);
		MediaDatabase photos = new MediaDatabase("", "");
		photos.addClip(new File(ServerSetup.data, "banner/1.png").getPath(), "image");
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditAc.class)
				.putExtra("serializableImgData", photos).putExtra("load_type", "image")
				.putExtra("apply_new_theme_id", 60008);
		EditAc editor = Robolectric.buildActivity(EditAc.class, edit).setup().get();
		MediaDatabase project = ReflectionHelpers.getField(editor, "mediaDatabase");
		ServerSetup.await(() -> project.getFxThemeU3DEntity() != null);
		assertEquals(60008, project.getFxThemeU3DEntity().fxThemeId);
		ArrayList<SoundEntity> sounds = project.getSoundList();
		assertEquals(new File(vv, "music/preload/music_summer.aac").getPath(), new File(sounds.get(0).path).getPath());
	}
}
