/*
 * Robolectric tests of FxVolumeManager, a singleton that ClipManager fills from a project's music
 * and voice entries and that answers the video sound's volume at a given time. load runs a
 * ClipManager over the project so that the singleton is filled. tearDown clears it, because it
 * outlives each test.
 */
package com.main.video.effect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.main.video.ClipManager;
import com.main.video.ClipManagerTest;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import hl.productor.render.RenderView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FxVolumeManagerTest {

	@After
	public void tearDown() {
		FxVolumeManager.getInstance().clearAll();
	}

	static SoundEntity sound(int from, int to, int videoVolume) {
		// The sound's file path is built from its start, so each sound has its own path. The last
		// argument is the video volume used while it plays.
		SoundEntity s = SoundEntity.createSoundEntity("s", "/m/" + from + ".aac", from, 0, 0, 30000, false, videoVolume);
		s.gVideoEndTime = to;
		return s;
	}

	private static FxVolumeManager load(MediaDatabase db) {
		Context ctx = RuntimeEnvironment.getApplication();
		Handler ui = new Handler(Looper.getMainLooper());
		ClipManager manager = new ClipManager(ctx, new RenderView(ctx, ui), ui);
		manager.setMediaDatabase(db);
		// The refresh is the step that passes the project's sounds to FxVolumeManager. Without it
		// the manager would stay empty.
		manager.refresh(true, 0);
		return FxVolumeManager.getInstance();
	}

	private static MediaDatabase project(int clipMs) {
		MediaDatabase db = new MediaDatabase(null, null);
		ArrayList<MediaClip> clips = new ArrayList<MediaClip>();
		// Each project is one video clip of clipMs milliseconds, built by ClipManagerTest's
		// helper.
		clips.add(ClipManagerTest.clip(VideoEditData.VIDEO_TYPE, clipMs, 0));
		db.setClipArray(clips);
		return db;
	}

	/** While music or voice plays the video sound follows its slider; the quieter one wins. */
	@Test
	public void videoVolumeFollowsTheMusicAndVoicePlaying() {
		MediaDatabase db = project(10000);
		db.addSoundEntity(sound(1000, 5000, 30));
		db.addVoiceEntity(sound(4000, 8000, 80));
		FxVolumeManager volumes = load(db);

		// One music entry and one voice entry make two entries.
		assertEquals(2, volumes.getFxCount());
		// At 500 ms nothing plays yet, so the video keeps the default volume of 50.
		assertEquals(50, volumes.getVideoVolume(500, 1));
		assertEquals(30, volumes.getVideoVolume(2000, 1));
		// At 4500 ms the music (30) and the voice (80) both play, and the lower value, 30, is
		// returned.
		assertEquals(30, volumes.getVideoVolume(4500, 1));
		// With 3 as the second argument, the same time gives 80.
		assertEquals(80, volumes.getVideoVolume(4500, 3));
		// At 7000 ms the music has ended and only the voice, at 80, plays.
		assertEquals(80, volumes.getVideoVolume(7000, 1));
		assertTrue(volumes.hasVolumeDifference());
	}

	/** One level everywhere needs no per-segment mixing unless the music leaves gaps. */
	@Test
	public void oneLevelOverTheWholeVideoIsNoDifference() {
		MediaDatabase db = project(6000);
		db.addSoundEntity(sound(0, 6000, 30));
		// One sound from 0 to 6000 ms covers the whole 6000 ms clip at 30, so there is a single
		// level.
		assertFalse(load(db).hasVolumeDifference());

		MediaDatabase gap = project(6000);
		gap.addSoundEntity(sound(0, 3000, 30));
		// This music ends at 3000 ms, so the rest of the clip plays at another level.
		assertTrue(load(gap).hasVolumeDifference());
	}
}
