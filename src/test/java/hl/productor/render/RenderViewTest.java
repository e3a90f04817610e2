/*
 * Builds a RenderView and a ClipManager on a main-thread handler, feeds them a MediaDatabase and
 * refreshes. It then checks the export size and how many overlays are active at one second. Full
 * refreshes pass code 0 and partial refreshes pass other codes. The tests check that each partial
 * refresh keeps the overlay count the project implies. The After hook clears the volume manager
 * singleton between tests.
 */
package hl.productor.render;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.main.video.ClipManager;
import com.main.video.ClipManagerTest;
import com.main.video.effect.FxVolumeManager;

import hl.productor.fxlib.FxNode;
import hl.productor.fxlib.ViewProvider;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RenderViewTest {

	@After
	public void tearDown() {
		// Clears the singleton so nothing stored in it during one test carries over to the next.
		FxVolumeManager.getInstance().clearAll();
	}

	/**
	 * Returns the four ints from computeOutputSize for a project of the given clips in a viewW by
	 * viewH view; the full refresh must come first so the view has the clips.
	 */
	static int[] out(int viewW, int viewH, MediaClip... clips) {
		Context ctx = RuntimeEnvironment.getApplication();
		Handler ui = new Handler(Looper.getMainLooper());
		RenderView view = new RenderView(ctx, ui);
		ClipManager manager = new ClipManager(ctx, view, ui);
		// Null directories; only the in-memory clip data matters here.
		MediaDatabase db = new MediaDatabase(null, null);
		db.setClipArray(new ArrayList<MediaClip>(Arrays.asList(clips)));
		manager.setMediaDatabase(db);
		manager.refresh(true, 0);
		return view.computeOutputSize(viewW, viewH);
	}

	/**
	 * A 3000 ms clip from ClipManagerTest's helper, with the real size and rotation these tests
	 * vary.
	 */
	static MediaClip c(int type, int w, int h, int rot) {
		MediaClip m = ClipManagerTest.clip(type, 3000, 0);
		m.video_w_real = w;
		m.video_h_real = h;
		m.video_rotate = rot;
		return m;
	}

	/** The export follows the view's size and shape, multiples of 8, never larger than the largest video. */
	@Test
	public void exportSizeFollowsTheViewAndTheLargestVideo() {
		// With only an image the last two values are 0 and the view shape gives 1032x576, both
		// multiples of 8.
		assertArrayEquals(new int[]{1032, 576, 0, 0}, out(1280, 720, c(VideoEditData.IMAGE_TYPE, 4000, 3000, 0)));
		// The 1920x1080 video turned 90 degrees fits the portrait view as 576x1024, while the
		// video size is still reported unrotated.
		assertArrayEquals(new int[]{576, 1024, 1920, 1080}, out(720, 1280, c(VideoEditData.VIDEO_TYPE, 1920, 1080, 90)));
		// The 960x540 video caps the export: 540 drops to 528, the largest multiple of 8 not above
		// it, and the width stays 960.
		assertArrayEquals(new int[]{960, 528, 960, 540},
				out(1280, 720, c(VideoEditData.IMAGE_TYPE, 4000, 3000, 0), c(VideoEditData.VIDEO_TYPE, 960, 540, 0)));
	}

	/**
	 * Counts the overlay nodes the video track marks as active at the given time; the second
	 * vector is filled but not counted.
	 */
	static int overlaysAt(RenderView view, float time) {
		Vector<FxNode> active = new Vector<FxNode>();
		((ViewProvider) view.getView()).getVideoTrack().collectOverlays(time, active, new Vector<FxNode>());
		return active.size();
	}

	/** Redrawing the doodles (refresh 6) or the texts (refresh 1) replaces only those layers. */
	@Test
	public void partialRefreshReplacesOnlyItsOwnLayer() {
		Context ctx = RuntimeEnvironment.getApplication();
		Handler ui = new Handler(Looper.getMainLooper());
		RenderView view = new RenderView(ctx, ui);
		ClipManager manager = new ClipManager(ctx, view, ui);
		MediaDatabase db = new MediaDatabase(null, null);
		db.setClipArray(new ArrayList<MediaClip>(Arrays.asList(c(VideoEditData.IMAGE_TYPE, 800, 600, 0))));
		// One sticker, one doodle and one text, each spanning 0 to 3 s, so all three are active at
		// 1 s.
		db.addSticker(null, 1, "sticker", 0f, 3f, 0, 0, 10, 10, 0, null, 0, 0, 0, 0);
		db.addDrawSticker(null, 2, "doodle", 0f, 3f, 0, 0, 10, 10, 0, null, 0, 0, 0, 0);
		db.addText("t", 20, 0xffffffff, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0f, 3f, null, 0, 0, 0, 0);
		manager.setMediaDatabase(db);
		manager.refresh(true, 0);
		assertEquals(3, overlaysAt(view, 1f));

		// The second doodle goes into the same database, which is set on the manager again before
		// the partial refresh.
		db.addDrawSticker(null, 3, "doodle2", 0f, 3f, 0, 0, 10, 10, 0, null, 0, 0, 0, 0);
		manager.setMediaDatabase(db);
		manager.refresh(true, 6);
		// Four means the doodle layer was rebuilt with both doodles, and the sticker and the text
		// were neither dropped nor duplicated.
		assertEquals(4, overlaysAt(view, 1f));

		manager.refresh(true, 1);
		// Still four, so the text refresh neither loses the doodles nor adds a second copy of the
		// text.
		assertEquals(4, overlaysAt(view, 1f));
	}

	/** Taking the edited project again (refresh 10) keeps its marks with the other overlays. */
	@Test
	public void updatedProjectKeepsItsMarks() {
		Context ctx = RuntimeEnvironment.getApplication();
		Handler ui = new Handler(Looper.getMainLooper());
		RenderView view = new RenderView(ctx, ui);
		ClipManager manager = new ClipManager(ctx, view, ui);
		MediaDatabase db = new MediaDatabase(null, null);
		db.setClipArray(new ArrayList<MediaClip>(Arrays.asList(c(VideoEditData.IMAGE_TYPE, 800, 600, 0))));
		db.addSticker(null, 1, "sticker", 0f, 3f, 0, 0, 10, 10, 0, null, 0, 0, 0, 0);
		// The mark counts as one of the two overlays active at 1 s.
		db.addWaterMarkSticker(null, 2, "mark", 0f, 3f, 0, 0, 10, 10, 0, null);
		manager.setMediaDatabase(db);
		manager.refresh(true, 0);
		assertEquals(2, overlaysAt(view, 1f));

		manager.setMediaDatabase(db);
		manager.refresh(true, 10);
		// Still two, so refresh code 10 neither loses the mark nor duplicates the sticker.
		assertEquals(2, overlaysAt(view, 1f));
	}
}
