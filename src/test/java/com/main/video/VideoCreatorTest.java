/*
 * Tests VideoCreator's export: muxing the encoded frames into a named file, and how many audio
 * steps it plans from the project's tracks and its export mode. VideoCreator keeps its bound
 * project, export mode and output path in statics, so tearDown unbinds the project, sets mode 3
 * again, clears the path and empties the volume singleton. The small builders make render
 * timelines directly in seconds, while the mux test goes from a millisecond database through
 * ClipManager, as the app does.
 */
package com.main.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.main.video.activity.EditAcTest;
import com.main.video.effect.FileManager;
import com.main.video.effect.FxVolumeManager;
import com.main.video.model.BgMusicInfo;
import com.main.video.model.BgVoiceInfo;
import com.main.video.model.ClipInfo;
import com.main.video.model.MediaDatabase2;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import hl.productor.fxlib.ClipType;
import hl.productor.render.RenderView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCreatorTest {

	@After
	public void tearDown() {
		VideoCreator.bindProject(null, null);
		VideoCreator.setExportMode(3);
		VideoCreator.outputFilePath = null;
		FxVolumeManager.getInstance().clearAll();
	}

	/**
	 * Builds a timeline clip of a given type and length in seconds; a 4 s video gets "/p/4.0.mp4".
	 */
	static ClipInfo clip(ClipType type, float seconds) {
		ClipInfo c = new ClipInfo();
		c.type = type;
		c.duration = seconds;
		c.path = "/p/" + seconds + (type == ClipType.Video ? ".mp4" : ".jpg");
		return c;
	}

	/**
	 * The total is set, not summed from the clips, so a test can choose it.
	 */
	static MediaDatabase2 timeline(float total, ClipInfo... clips) {
		MediaDatabase2 tl = new MediaDatabase2();
		for (ClipInfo c : clips) {
			tl.getClipList().add(c);
		}
		tl.setTotalDuration(total);
		return tl;
	}

	/**
	 * Video and music volume always add to 100; a video volume of 0 mutes the video and gives the
	 * music 100.
	 */
	static BgMusicInfo music(float start, float end, int videoVolume) {
		BgMusicInfo m = new BgMusicInfo();
		m.srcPath = "/m/song.aac";
		m.gVideoStartTime = start;
		m.gVideoEndTime = end;
		m.musicDuration = 30;
		m.videoVolume = videoVolume;
		m.musicVolume = 100 - videoVolume;
		return m;
	}

	/** At the end of encoding the frames are muxed into a named video in the export folder. */
	@Test
	public void encodedFramesAreMuxedIntoTheExportFile() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		final ArrayList<Integer> whats = new ArrayList<Integer>();
		// Records the what of each message VideoCreator sends, so the test can check the first and
		// last sent during export.
		Handler ui = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				whats.add(msg.what);
			}
		};
		MediaDatabase db = new MediaDatabase(null, null);
		ArrayList<MediaClip> clips = new ArrayList<MediaClip>();
		clips.add(ClipManagerTest.clip(VideoEditData.IMAGE_TYPE, 2000, 0));
		clips.add(ClipManagerTest.clip(VideoEditData.IMAGE_TYPE, 3000, 0));
		db.setClipArray(clips);
		SoundEntity song = SoundEntity.createSoundEntity("m", "/m/song.aac", 0, 0, 0, 30000, true, 50);
		song.gVideoEndTime = 5000;
		db.addSoundEntity(song);
		ClipManager manager = new ClipManager(ctx, new RenderView(ctx, ui), ui);
		manager.setMediaDatabase(db);
		manager.refresh(true, 0);
		MediaDatabase2 tl = manager.getMediaDatabase();
		VideoCreator.setExportMode(3);
		VideoCreator.initialize(tl, ui);
		String encoded = FileManager.getEncodeFilePath();
		// ffmpeg writes a real 5 s, 25 fps test-pattern mp4 at the encoder's output path, matching
		// the 5 s project, so the mux has frames to read.
		EditAcTest.ffmpeg("-f", "lavfi", "-i", "testsrc=rate=25", "-t", "5", "-f", "mp4", encoded);
		String exportDir = FileManager.getDcimVideoshowDir();
		// Runs the messages initialize posted, then clears the list so only those from exportVideo
		// are counted.
		shadowOf(Looper.getMainLooper()).idle();
		whats.clear();

		VideoCreator.exportVideo(ctx, exportDir, encoded, 125);
		shadowOf(Looper.getMainLooper()).idle();

		// The output is expected in the export folder, ending in .mp4 and not empty; paths are
		// made canonical before comparing.
		File result = new File(VideoCreator.outputFilePath);
		assertEquals(new File(exportDir).getCanonicalPath(), result.getParentFile().getCanonicalPath());
		assertTrue(result.getName().endsWith(".mp4"));
		assertTrue(result.length() > 0);
		assertEquals(Integer.valueOf(21), whats.get(0));
		assertEquals(Integer.valueOf(23), whats.get(whats.size() - 1));
	}

	/** Original sound is mixed unless one music or voice track covers all with the video muted. */
	@Test
	public void audioStepsFollowTheTracksTheProjectHas() {
		// A 10 s project whose one video clip has its own sound: that sound must be mixed, in 3
		// steps.
		MediaDatabase2 tl = timeline(10f, clip(ClipType.Video, 4f), clip(ClipType.Image, 6f));
		VideoCreator.bindProject(tl, null);
		VideoCreator.setExportMode(3);
		assertTrue(VideoCreator.needsAudioMerge());
		assertEquals(3, VideoCreator.countMergeSteps());
		assertFalse(VideoCreator.hasNoVideoClips());

		// One muted music track from 0 to 10.05 s covers the whole 10 s, so there is no merge and
		// only 1 step.
		tl.getMusicList().add(music(0f, 10.05f, 0));
		assertFalse(VideoCreator.needsAudioMerge());
		assertEquals(1, VideoCreator.countMergeSteps());

		// Starting that track at 1 s leaves the first second uncovered and makes 4 steps; a second
		// track at half video volume plus a voice track makes 5.
		tl.getMusicList().get(0).gVideoStartTime = 1f;
		assertEquals(4, VideoCreator.countMergeSteps());
		tl.getMusicList().add(music(5f, 10f, 50));
		BgVoiceInfo voice = new BgVoiceInfo();
		tl.getVoiceList().add(voice);
		assertEquals(5, VideoCreator.countMergeSteps());

		// The same tracks in export mode 2 count 3 steps.
		VideoCreator.setExportMode(2);
		assertEquals(3, VideoCreator.countMergeSteps());
	}
}
