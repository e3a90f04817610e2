/*
 * Exercises MediaDatabase: adding photos and videos with their refusal codes, the paid limit on
 * large videos, and clip lookup by path. It also covers durations with transitions and theme head
 * and tail clips, texts, sticker families, music placement, export type and project shape. Static
 * helpers build clips and projects in memory. png and awaitImageCache serve the addClip tests,
 * which read real pictures and wait for the database's image cache. setUp and tearDown reset the
 * purchase flag and the pre-support skip, which largeVideoNeedsPro changes.
 */
package org.dradelor.videoeditor.database;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import com.main.video.App;
import com.main.video.effect.FileManager;
import com.main.video.effect.FxManager;
import com.main.video.model.FxThemeU3DEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import hl.productor.fxlib.FxConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaDatabaseTest {

	/**
	 * Fresh for each test, built on the app's DCIM output and temp directories.
	 */
	private MediaDatabase db;

	@Before
	public void setUp() {
		App.isPurchased = false;
		FxConfig.skipPreSupportCheck = false;
		db = new MediaDatabase(FileManager.getDcimVideoshowDir(), FileManager.getTmpDir());
	}

	@After
	public void tearDown() {
		App.isPurchased = false;
		FxConfig.skipPreSupportCheck = false;
	}

	/**
	 * Writes a w by h solid red PNG into the cache directory and returns its absolute path, giving
	 * addClip a real picture to decode.
	 */
	static String png(String name, int w, int h) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	static void awaitImageCache(MediaDatabase db) throws InterruptedException {
		// Polls every 5 ms for up to 20 s; the assert after the loop fails the test if caching
		// never finished.
		long end = System.currentTimeMillis() + 20000;
		while (!db.isCachePictrueFinished() && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		assertTrue("image cache never finished", db.isCachePictrueFinished());
	}

	/**
	 * An in-memory image clip lasting the given duration in ms; a positive transSeconds attaches a
	 * transition of that many seconds.
	 */
	static MediaClip image(int duration, float transSeconds) {
		MediaClip c = new MediaClip(null, null);
		c.mediaType = VideoEditData.IMAGE_TYPE;
		c.duration = duration;
		if (transSeconds > 0) {
			c.fxTransEntityNew = new FxTransEntityNew();
			c.fxTransEntityNew.transId = 2010;
			c.fxTransEntityNew.duration = transSeconds;
		}
		return c;
	}

	static MediaDatabase project(MediaClip... clips) {
		MediaDatabase d = new MediaDatabase(null, null);
		ArrayList<MediaClip> list = new ArrayList<MediaClip>();
		for (MediaClip c : clips) {
			list.add(c);
		}
		d.setClipArray(list);
		// Numbers the clips from 0 in list order, which the index checks and start-time lookups
		// rely on.
		d.updateIndex();
		return d;
	}

	/** Adding photos: each becomes a 2 s clip with the picture's size, and a photo added twice is cached once. */
	@Test
	public void addingPhotosMakesTimedClipsAndCachesEachPictureOnce() throws Exception {
		String a = png("a.png", 64, 48);
		String b = png("b.png", 30, 40);

		// Each cached copy is let finish before the next add, so the second add of a reads a
		// complete cache file.
		assertEquals(MediaDatabase.STATE_OK, db.addClip(a, "image"));
		awaitImageCache(db);
		assertEquals(MediaDatabase.STATE_OK, db.addClip(b, "image"));
		awaitImageCache(db);
		assertEquals(MediaDatabase.STATE_OK, db.addClip(a, "image"));
		awaitImageCache(db);

		ArrayList<MediaClip> clips = db.getClipArray();
		assertEquals(3, clips.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(i, clips.get(i).index);
			assertEquals(VideoEditData.IMAGE_TYPE, clips.get(i).mediaType);
			// Each photo becomes a 2000 ms clip, so three photos give the 6000 ms total.
			assertEquals(2000, clips.get(i).duration);
		}
		assertEquals(64, clips.get(0).video_w_real);
		assertEquals(40, clips.get(1).video_h_real);
		assertEquals(6000, db.getTotalDuration());

		MediaClip first = clips.get(0), again = clips.get(2);
		// The picture added twice shares one cached copy and one cached size.
		assertEquals(first.cacheImagePath, again.cacheImagePath);
		assertTrue(new File(first.cacheImagePath).isFile());
		assertTrue(first.video_w_real_cache_image > 0);
		assertEquals(first.video_w_real_cache_image, again.video_w_real_cache_image);
		assertEquals(first.video_h_real_cache_image, again.video_h_real_cache_image);
	}

	@Test
	public void addClipRefusesWrongKindsAndTooManyPictures() throws Exception {
		String a = png("limit.png", 8, 8);
		// A PNG offered as video and an mp4 offered as image are format errors; a txt is
		// unsupported and a name without an extension is unrecognized, and none of them is added.
		assertEquals(MediaDatabase.STATE_FORMAT_ERROR, db.addClip(a, "video"));
		assertEquals(MediaDatabase.STATE_FORMAT_ERROR, db.addClip("/x/clip.mp4", "image"));
		assertEquals(MediaDatabase.STATE_NOSUPPORT_FORMAT, db.addClip("/x/notes.txt", "all"));
		assertEquals(MediaDatabase.STATE_UNRECOGNIZED_FORMAT, db.addClip("/x/noext", "image"));
		assertEquals(0, db.getClipArray().size());

		// 120 pictures fill the project; after that any add, even a video, returns STATE_COUNT_UP
		// and the size stays 120.
		for (int i = 0; i < 120; i++) {
			assertEquals(MediaDatabase.STATE_OK, db.addClip(a, "image"));
		}
		awaitImageCache(db);
		assertEquals(MediaDatabase.STATE_COUNT_UP, db.addClip(a, "image"));
		assertEquals(MediaDatabase.STATE_COUNT_UP, db.addClip("/x/clip.mp4", "video"));
		assertEquals(120, db.getClipArray().size());
	}

	/** Videos whose short side is above the free limit are for paying users only. */
	@Test
	public void largeVideoNeedsPro() throws Exception {
		String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "square.mp4").getAbsolutePath();
		// The shadow retriever reports 1440x1440 and 3000 ms for this path, so no real file is
		// needed.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1440");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1440");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		// Skips the pre-support check so the result turns on size and purchase alone; setUp and
		// tearDown restore it.
		FxConfig.skipPreSupportCheck = true;

		// Unpaid, the 1440 short side gives STATE_PRO_4K and nothing is added; once purchased, the
		// same path is accepted as a video clip.
		assertEquals(MediaDatabase.STATE_PRO_4K, db.addClip(path, "video"));
		assertEquals(0, db.getClipArray().size());

		App.isPurchased = true;
		assertEquals(MediaDatabase.STATE_OK, db.addClip(path, "video"));
		assertEquals(1, db.getClipArray().size());
		assertEquals(VideoEditData.VIDEO_TYPE, db.getClipArray().get(0).mediaType);
	}

	@Test
	public void deleteAndSwapFindClipsByEqualPaths() {
		MediaClip a = image(1000, 0), b = image(2000, 0), c = image(3000, 0);
		a.path = "/p/a.png";
		b.path = "/p/b.png";
		c.path = "/p/c.png";
		MediaDatabase d = project(a, b, c);

		// new String makes distinct objects, so the lookup must compare path contents, not
		// identity.
		d.swapClip(new String("/p/a.png"), new String("/p/c.png"));
		assertSame(c, d.getClip(0));
		assertSame(a, d.getClip(2));
		// Swapping also renumbers, so a now has index 2.
		assertEquals(2, a.index);

		d.deleteClip(new String("/p/b.png"));
		assertEquals(2, d.getClipArray().size());
		assertEquals(1, a.index);
		// After deleting b the project is c (3000 ms) then a, so a starts at 3000.
		assertEquals(3000, d.getClipStartTime(1));
	}

	/** A transition plays into the clip it is set on; the first clip's transition never counts. */
	@Test
	public void clipStartTimesAgreeWithTheTotalWhenClipsHaveTransitions() {
		// Clips of 2000, 2000 and 3000 ms with transitions of 1.0, 1.5 and 0.5 s.
		MediaDatabase d = project(image(2000, 1.0f), image(2000, 1.5f), image(3000, 0.5f));

		// The first clip's transition is ignored; the other two add 1500 and 500 ms, 9000 ms in
		// all.
		assertEquals(2000 + 2000 + 1500 + 3000 + 500, d.getTotalDuration());
		assertEquals(d.getTotalDuration(), d.getTotalDuration(false) + d.getTotalTransDuration());
		assertEquals(0, d.getClipStartTime(0));
		assertEquals(2000, d.getClipStartTime(1));
		// Clip 1 starts at 2000 and runs its 1500 ms transition and its 2000 ms body, so clip 2
		// starts at 5500, where its own transition begins.
		assertEquals(5500, d.getClipStartTime(2));
		// Index 3, one past the last clip, gives the project's end.
		assertEquals(d.getTotalDuration(), d.getClipStartTime(3));
	}

	/** A theme's head and tail clips are added outside the user's numbering and go when the theme is removed. */
	@Test
	public void themeAddsHeadAndTailClipsAndRemovingItRestoresTheProject() {
		MediaDatabase d = project(image(2000, 0), image(2000, 0), image(2000, 0));
		FxThemeU3DEntity theme = new FxThemeU3DEntity();
		theme.fxThemeId = 5;
		// Theme durations in seconds: the first user clip becomes 3000 ms and later ones 2500 ms.
		theme.clipDuration = new float[]{3.0f, 2.5f};
		// The effect that is not appended supplies the transitions; the two appended ones become
		// the head (1.2 s) and tail (0.8 s) clips.
		theme.u3dThemeEffectArr.add(effect(2, 1.0f, "trans/", false));
		theme.u3dThemeEffectArr.add(effect(3, 1.2f, "head/", true));
		theme.u3dThemeEffectArr.add(effect(4, 0.8f, "tail/", true));

		d.initThemeU3D(theme, true, true);

		ArrayList<MediaClip> clips = d.getClipArray();
		assertEquals(5, clips.size());
		// Head and tail take indexes -1 and -2, so the user clips keep their numbering from 0.
		assertEquals(-1, clips.get(0).index);
		assertEquals(-2, clips.get(4).index);
		assertEquals(0, clips.get(1).index);
		assertEquals(3000, clips.get(1).duration);
		assertEquals(2500, clips.get(2).duration);
		// The first user clip's transition has no effect path; later ones use the theme's.
		assertNull(clips.get(1).fxTransEntityNew.effectPath);
		assertEquals("trans/", clips.get(2).fxTransEntityNew.effectPath);
		// head 1200 + 3000 + (1000 + 2500) + (1000 + 2500) + tail 800
		assertEquals(12000, d.getTotalDuration());
		// -2 finds the tail clip, which starts 800 ms before the end.
		assertEquals(d.getTotalDuration() - 800, d.getClipStartTime(-2));

		// Removing the theme drops head and tail, and the three clips return to 2000 ms each, 6000
		// in all.
		d.initThemeU3D(null, true, false);
		assertEquals(3, d.getClipArray().size());
		assertEquals(6000, d.getTotalDuration());
	}

	/**
	 * Builds a theme effect of the given type, length in seconds and effect path; append marks it
	 * as adding its own clip.
	 */
	static com.main.video.model.FxThemeEffect effect(int type, float seconds, String path, boolean append) {
		com.main.video.model.FxThemeEffect e = new com.main.video.model.FxThemeEffect();
		e.type = type;
		e.duration = seconds;
		e.u3dEffectPath = path;
		e.isAppendClip = append;
		return e;
	}

	@Test
	public void textsStaySortedByStartAndAreFoundByTheirId() {
		// Added in reverse start order to show the list stays sorted by start time.
		TextEntity late = db.addText("late", 30, Color.WHITE, 10, 10, 0, 100, 100, 100, 100, 100, 100, 5f, 6f, null, 0, 0, 0, 0);
		TextEntity early = db.addText("early", 30, Color.WHITE, 10, 10, 0, 100, 100, 100, 100, 100, 100, 1f, 2f, null, 0, 0, 0, 0);
		assertSame(early, db.getTextList().get(0));
		// Adding also measures the text, so its width is set.
		assertTrue(early.text_width > 0);
		assertFalse(late.TextId == early.TextId);

		// A new entity carrying only the id and new values; after updateText the stored text moves
		// after late because it now starts at 8 s.
		TextEntity edit = new TextEntity();
		edit.TextId = early.TextId;
		edit.title = "moved";
		edit.size = 30;
		edit.startTime = 8f;
		edit.endTime = 9f;
		db.updateText(edit);
		assertSame(early, db.getTextList().get(1));
		assertEquals("moved", early.title);

		// Deleting through a copy that has the same id shows removal matches ids, not objects.
		TextEntity copy = new TextEntity();
		copy.TextId = late.TextId;
		db.deleteText(copy);
		assertEquals(1, db.getTextList().size());
		assertSame(early, db.getTextList().get(0));
		// A new text's id is above every id issued so far, even after a delete.
		assertTrue(db.addText("new", 30, Color.WHITE, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0f, 1f, null, 0, 0, 0, 0).TextId > late.TextId);
	}

	/** Stickers, doodles and marks are kept apart, each sorted by start and removed by id. */
	@Test
	public void stickerFamiliesAreKeptApartAndRemovedById() {
		FxStickerEntity s2 = db.addSticker("/s/2.png", 0, "two", 3f, 4f, 0, 0, 10, 10, 0, null, 0, 0, 0, 0);
		FxStickerEntity s1 = db.addSticker("/s/1.png", 0, "one", 1f, 2f, 0, 0, 10, 10, 0, null, 0, 0, 0, 0);
		FxStickerEntity doodle = db.addDrawSticker("/d/1.png", 0, "doodle", 0f, 5f, 0, 0, 10, 10, 0, null, 0, 0, 0, 0);
		FxStickerEntity mark = db.addWaterMarkSticker("/m/1.png", 0, "mark", 0f, 5f, 0, 0, 10, 10, 0, null);

		// getStickerList takes a family code: 5 for plain stickers, 20 for doodles (as
		// getDrawStickerList) and 21 for marks.
		assertSame(s1, db.getStickerList(5).get(0));
		assertSame(doodle, db.getStickerList(20).get(0));
		assertSame(mark, db.getStickerList(21).get(0));
		// A mark spanning 0 to 5 s is found at 4.9 s but not at 5 s, so its end is exclusive.
		assertSame(mark, db.findWaterMarkStickerEntity(4.9f));
		assertNull(db.findWaterMarkStickerEntity(5f));

		FxStickerEntity copy = new FxStickerEntity();
		copy.id = s2.id;
		db.deleteSticker(copy);
		assertEquals(1, db.getStickerList().size());
		// Doodles can also be removed by name and family code, again matched through a distinct
		// String.
		db.deleteSticker(new String("doodle"), 20);
		assertEquals(0, db.getDrawStickerList().size());

		ArrayList<FxStickerEntity> doodles = new ArrayList<FxStickerEntity>();
		doodles.add(doodle);
		// Replacing the doodle family leaves the plain stickers untouched.
		db.setStickerList(doodles, 20);
		assertSame(s1, db.getStickerList().get(0));
		assertSame(doodle, db.getDrawStickerList().get(0));
	}

	/** New music may start only in a free stretch longer than half a second. */
	@Test
	public void musicIsKeptInTimelineOrderAndNeedsFreeSpace() {
		SoundEntity second = SoundEntity.createSoundEntity("b", "/m/b.aac", 5000, 0, 3000, 3000, false, 50);
		second.gVideoEndTime = 8000;
		SoundEntity first = SoundEntity.createSoundEntity("a", "/m/a.aac", 0, 0, 3000, 3000, false, 50);
		first.gVideoEndTime = 3000;
		// Added out of order; the list comes back sorted by timeline start.
		db.addSoundEntity(second);
		db.addSoundEntity(first);

		assertSame(first, db.getSoundList().get(0));
		// Music covers 0 to 3000 and 5000 to 8000 ms: 7999 is inside the second piece and 4000
		// falls in the gap.
		assertSame(second, db.getSoundEntity(7999));
		assertNull(db.getSoundEntity(4000));
		// 3200 to 4000 leaves 800 free ms; 4700 runs into the next piece after 300 ms, and 1000 is
		// inside the first piece.
		assertTrue(db.requestMusicSpace(3200, 4000));
		assertFalse(db.requestMusicSpace(4700, 6000));
		assertFalse(db.requestMusicSpace(1000, 2000));
		// 9000 to 9500 is only 500 ms, not more than half a second; 9000 to 9600 gives 600 ms and
		// passes.
		assertFalse(db.requestMusicSpace(9000, 9500));
		assertTrue(db.requestMusicSpace(9000, 9600));
		assertEquals(6000, db.getClipsTotalDuration());

		// Deletes the music playing at 6000 ms, which is the second piece.
		db.deleteSoundEntity(6000);
		assertEquals(1, db.getSoundList().size());
		assertSame(first, db.getSoundList().get(0));
	}

	/** Only a lone plain video is exported without composing; trimming alone gives 0. */
	@Test
	public void convertTypeComposesUnlessTheProjectIsOnePlainVideo() {
		MediaClip v = new MediaClip(null, null);
		v.mediaType = VideoEditData.VIDEO_TYPE;
		v.duration = 5000;
		MediaDatabase d = project(v);
		// -1 for a lone untrimmed video; trimming it to 1000 to 4000 gives 0 and a 3000 ms total,
		// and adding a text or a second clip gives 1.
		assertEquals(-1, d.getConvertType());
		v.startTime = 1000;
		v.endTime = 4000;
		assertEquals(0, d.getConvertType());
		assertEquals(3000, d.getTotalDuration());
		d.addText("t", 20, Color.WHITE, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0f, 1f, null, 0, 0, 0, 0);
		assertEquals(1, d.getConvertType());
		assertEquals(1, project(v, image(2000, 0)).getConvertType());
	}

	@Test
	public void cameraClipsSoundsBecomeMusicAtEachClipsPlace() {
		MediaClip one = image(3000, 0), two = image(2000, 0);
		// The camera sound's source runs to 9000 ms, while its clip lasts 2000 ms.
		two.videoSound = SoundEntity.createSoundEntity("cam", "/m/cam.aac", 0, 0, 0, 9000, true, 50);
		MediaDatabase d = project(one, two);
		d.isCameraAudio = true;
		// Turns each clip's own sound into music placed at that clip; only the second clip has
		// one, and that clip starts at 3000.
		d.addCameraClipAudio();

		assertEquals(1, d.getSoundList().size());
		SoundEntity s = d.getSoundList().get(0);
		assertTrue(s.isCamera);
		assertEquals(3000, s.gVideoStartTime);
		// The music ends at 4999, one ms before the clip ends at 5000, while the source end stays
		// 9000.
		assertEquals(4999, s.gVideoEndTime);
		assertEquals(9000, s.end_time);
		assertNotNull(d.getSoundEntity(3000));
	}

	static MediaClip sized(int type, int w, int h, int rotation) {
		MediaClip c = image(2000, 0);
		c.mediaType = type;
		c.video_w_real = w;
		c.video_h_real = h;
		c.video_rotate = rotation;
		return c;
	}

	/** The export's shape: all landscape 1, all portrait 2 (rotation counted), square 3, else mixed 0. */
	@Test
	public void clipTypeTellsTheProjectsShape() {
		// A 1920x1080 video turned 90 degrees counts as portrait alongside the 600x800 image,
		// giving 2; element 2 is true here and false for the square case.
		Object[] portrait = project(sized(VideoEditData.VIDEO_TYPE, 1920, 1080, 90), sized(VideoEditData.IMAGE_TYPE, 600, 800, 0)).getClipType();
		assertEquals(2, portrait[0]);
		assertEquals(true, portrait[2]);
		// A 180-degree turn keeps the video landscape, so both clips are landscape and the result
		// is 1.
		assertEquals(1, project(sized(VideoEditData.VIDEO_TYPE, 1280, 720, 180), sized(VideoEditData.IMAGE_TYPE, 800, 600, 0)).getClipType()[0]);
		// An unrotated landscape video beside a portrait image gives mixed, 0.
		assertEquals(0, project(sized(VideoEditData.VIDEO_TYPE, 1280, 720, 0), sized(VideoEditData.IMAGE_TYPE, 600, 800, 0)).getClipType()[0]);
		Object[] square = project(sized(VideoEditData.IMAGE_TYPE, 500, 500, 0), sized(VideoEditData.IMAGE_TYPE, 600, 800, 0)).getClipType();
		// A square image beside a portrait one gives 3.
		assertEquals(3, square[0]);
		assertEquals(false, square[2]);
	}
}
