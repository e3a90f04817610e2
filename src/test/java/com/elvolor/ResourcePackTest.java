/*
 * Robolectric test that runs the start screen, checks the pack it unpacks under the .1vv folder of
 * external storage, then checks the music lengths the picker shows and that each listed 3D theme
 * opens in the editor with its music. It extends ServerSetup and uses its await, probe, texts,
 * players and data helpers.
 */
package com.elvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.main.video.App;
import com.main.video.AppStart;
import com.main.video.ServerSetup;
import com.main.video.activity.EditAc;
import com.main.video.activity.MusicAs;
import com.main.video.activity.StarApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

/** The store tile's resource pack from the server stand-in, its music and the 3D themes it holds. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePackTest extends ServerSetup {

	@Test
	public void thePackUnpacksItsMusicShowsItsLengthAndEach3dThemeAppliesWithItsMusic() {
		AppStart.givePhonesHost();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).create().get();
		// StarApp being started is awaited before any unpacked file is checked.
		assertTrue(ServerSetup.await(() -> shadowOf(start).peekNextStartedActivity() != null));
		assertEquals(StarApp.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		File vv = new File(Environment.getExternalStorageDirectory(), ".1vv");
		// One file from each kind of content in the pack (new theme, old theme, font) must exist
		// as a regular file.
		assertTrue(new File(vv, "theme_new/60008material/config.json").isFile());
		assertTrue(new File(vv, "theme/strawberry/config.json").isFile());
		assertTrue(new File(vv, "fonts/DejaVuSans.ttf").isFile());

		// the phone reads each music's length; the picker shows it
		for (File music : new File(vv, "music/preload").listFiles()) {
			// The shadow retriever returns only metadata added to it, so each file's length, as
			// read by probe, is registered as a string under the duration key.
			String ms = String.valueOf(ServerSetup.probe(music.getPath()));
			ShadowMediaMetadataRetriever.addMetadata(music.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, ms);
		}
		App.getInstance().initData(true, false);
		MusicAs picker = Robolectric.buildActivity(MusicAs.class, new Intent(RuntimeEnvironment.getApplication(), MusicAs.class)).setup().get();
		// The wait's result is not asserted; the assertion below fails on its own if the list
		// never filled.
		ServerSetup.await(() -> ServerSetup.texts(picker).contains("music_summer"));
		List<String> texts = ServerSetup.texts(picker);
		// In mm:ss, 00:03 covers 3000 to 3999 ms; the 00:00 check fails if any shown length is
		// under one second.
		assertTrue(texts.toString(), texts.contains("00:03") && !texts.contains("00:00"));

		// each 3D theme the editor lists is in the pack: none is downloaded, each applies with its music
		ServerSetup.players();
		// Each theme id gets a fresh one-picture project, passed to the editor through the intent
		// extras.
		for (int theme : new int[]{60008, 60019, 60020, 60021, 60022, 60023, 60024}) {
			MediaDatabase photos = new MediaDatabase("", "");
			photos.addClip(new File(ServerSetup.data, "banner/1.png").getPath(), "image");
			Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditAc.class)
					.putExtra("serializableImgData", photos).putExtra("load_type", "image")
					.putExtra("apply_new_theme_id", theme);
			EditAc editor = Robolectric.buildActivity(EditAc.class, edit).setup().get();
			MediaDatabase project = ReflectionHelpers.getField(editor, "mediaDatabase");
			// The editor applies the theme later, so the project is polled until it holds a 3D
			// theme.
			ServerSetup.await(() -> project.getFxThemeU3DEntity() != null);
			assertEquals(theme, project.getFxThemeU3DEntity().fxThemeId);
			ArrayList<SoundEntity> sounds = project.getSoundList();
			// Theme 60008 must use a preloaded music file, each other theme the music.wav in its
			// own theme_new folder.
			String music = theme == 60008 ? "music/preload/music_summer.aac" : "theme_new/" + theme + "material/music.wav";
			// Both sides go through File.getPath, so the compare is between normalized paths
			// rather than raw strings.
			assertEquals(new File(vv, music).getPath(), new File(sounds.get(0).path).getPath());
		}
		// Over the whole run the app must have started no service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
	}
}
