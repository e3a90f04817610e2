/*
 * Builds a small project in the database's milliseconds (two photos with transitions, a trimmed
 * video, one music track and one text) and checks that ClipManager.refresh turns it into the
 * render timeline, a MediaDatabase2 in seconds. The test reads clip order, trims, the one
 * transition, clip lookup by time, music and text timing from that timeline. The static clip
 * builder is also used by VideoCreatorTest. tearDown clears the FxVolumeManager singleton so no
 * volume state carries into the next test.
 */
package com.main.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.main.video.effect.FxVolumeManager;
import com.main.video.model.ClipInfo;
import com.main.video.model.EffectClip;
import com.main.video.model.MediaDatabase2;

import org.dradelor.videoeditor.database.FxTransEntityNew;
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

import hl.productor.fxlib.ClipType;
import hl.productor.render.RenderView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClipManagerTest {

	@After
	public void tearDown() {
		FxVolumeManager.getInstance().clearAll();
	}

	/**
	 * Builds a database clip from its type and length in ms; the path comes from both, so a 2000
	 * ms photo gets "/p/2000.jpg". A positive trans attaches a transition of id 2010 lasting trans
	 * seconds.
	 */
	public static MediaClip clip(int type, int duration, float trans) {
		MediaClip c = new MediaClip(null, null);
		c.mediaType = type;
		c.duration = duration;
		c.path = "/p/" + duration + (type == VideoEditData.IMAGE_TYPE ? ".jpg" : ".mp4");
		if (trans > 0) {
			c.fxTransEntityNew = new FxTransEntityNew();
			c.fxTransEntityNew.transId = 2010;
			c.fxTransEntityNew.duration = trans;
		}
		return c;
	}

	/** The render timeline puts clips, transitions, music and texts where the project says, in seconds. */
	@Test
	public void projectBecomesTheRenderTimeline() {
		Context ctx = RuntimeEnvironment.getApplication();
		Handler ui = new Handler(Looper.getMainLooper());
		ClipManager manager = new ClipManager(ctx, new RenderView(ctx, ui), ui);

		MediaDatabase db = new MediaDatabase(null, null);
		ArrayList<MediaClip> clips = new ArrayList<MediaClip>();
		// A 2 s photo, a 3 s photo with a 1 s transition, then a 10 s video trimmed to 2000–6000
		// ms. The first photo's 0.5 s transition has no clip before it, and the checks below
		// expect no transition from it.
		clips.add(clip(VideoEditData.IMAGE_TYPE, 2000, 0.5f));
		clips.add(clip(VideoEditData.IMAGE_TYPE, 3000, 1.0f));
		MediaClip video = clip(VideoEditData.VIDEO_TYPE, 10000, 0);
		video.startTime = 2000;
		video.endTime = 6000;
		clips.add(video);
		db.setClipArray(clips);
		db.updateIndex();
		// The checks below expect this track at 1 s on the video, trimmed from 0.5 s, with music
		// volume 70.
		SoundEntity music = SoundEntity.createSoundEntity("m", "/m/a.aac", 1000, 500, 4500, 8000, true, 30);
		music.gVideoEndTime = 5000;
		db.addSoundEntity(music);
		db.addText("hi", 20, Color.WHITE, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1.5f, 3f, null, 0, 0, 0, 0);

		manager.setMediaDatabase(db);
		manager.refresh(true, 0);
		MediaDatabase2 tl = manager.getMediaDatabase();

		// Totals and clip starts are compared by dividing ms by 1000, within 1e-4 s.
		assertEquals(db.getTotalDuration() / 1000f, tl.getTotalDuration(), 1e-4f);
		assertEquals(3, tl.getClipList().size());
		for (int i = 0; i < 3; i++) {
			assertEquals(db.getClipStartTime(i) / 1000f, manager.getClipStartTime(i), 1e-4f);
		}
		ClipInfo second = tl.getClipList().get(1);
		assertTrue(second.hasEffect);
		assertFalse(tl.getClipList().get(0).hasEffect);
		assertEquals(ClipType.Video, tl.getClipList().get(2).type);
		// The video's 2000 ms start trim becomes a 2 s trim start.
		assertEquals(2f, tl.getClipList().get(2).trimStartTime, 0f);

		EffectClip trans = null;
		// Only the transition between the first two clips has a second clip; it runs from 2 s,
		// where the second photo starts, to 3 s, matching its 1 s length.
		for (EffectClip e : tl.getEffectClips()) {
			if (e.clipEntity1 != null) {
				assertTrue("one transition only", trans == null);
				trans = e;
			}
		}
		assertSame(tl.getClipList().get(0), trans.clipEntity0);
		assertSame(second, trans.clipEntity1);
		assertEquals(2f, trans.startTime, 1e-4f);
		assertEquals(3f, trans.endTime, 1e-4f);

		// 1.9 s falls in the first photo, 2.5 s in the second and 6.5 s in the video; a time past
		// the end, 99 s, maps to the last clip.
		assertEquals(0, manager.getClipIndex(1.9f));
		assertEquals(1, manager.getClipIndex(2.5f));
		assertEquals(2, manager.getClipIndex(6.5f));
		assertEquals(2, manager.getClipIndex(99f));

		assertEquals(1f, tl.getMusicList().get(0).gVideoStartTime, 1e-4f);
		assertEquals(0.5f, tl.getMusicList().get(0).trimStartTime, 1e-4f);
		assertEquals(70, tl.getMusicList().get(0).musicVolume);
		assertEquals(1.5f, tl.getTextList().get(0).startTime, 0f);
	}
}
