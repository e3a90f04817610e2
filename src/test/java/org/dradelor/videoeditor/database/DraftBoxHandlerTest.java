/*
 * Round-trips projects through the app's draft handler. project builds a two-clip MediaDatabase
 * with a text, a sticker with a drag point, music, a title and a theme. The tests save it and read
 * it back from the draft list. They also update an open draft and delete it after export. A last
 * test plants a draft file holding an object outside the project model. Each test clears the
 * drafts first so saves from earlier tests cannot change the list counts.
 */
package org.dradelor.videoeditor.database;

import android.graphics.Color;

import com.main.video.App;
import com.main.video.model.FxThemeU3DEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DraftBoxHandlerTest {

	private static MediaDatabase project() {
		MediaDatabase db = new MediaDatabase("/out/", "/tmp/");
		ArrayList<MediaClip> clips = new ArrayList<MediaClip>();
		for (int i = 0; i < 2; i++) {
			// The second clip carries a 1 s transition, so the total duration compared after
			// reload includes a transition.
			MediaClip c = MediaDatabaseTest.image(2500, i == 1 ? 1.0f : 0);
			c.path = "/p/" + i + ".jpg";
			clips.add(c);
		}
		db.setClipArray(clips);
		// Numbers the clips after the array is set, as MediaDatabaseTest's project helper does.
		db.updateIndex();
		db.addText("hello", 30, Color.WHITE, 1, 2, 0, 10, 10, 10, 10, 10, 10, 0.5f, 2f, null, 0, 0, 0, 0);
		FxStickerEntity s = db.addSticker("/s/heart.png", 0, "heart", 1f, 3f, 5, 6, 20, 20, 0, new int[]{1, 2}, 0, 0, 0, 0);
		// One drag point at x 7 checks that a list nested inside a sticker survives saving.
		FxMoveDragEntity drag = new FxMoveDragEntity();
		drag.posX = 7;
		s.moveDragList.add(drag);
		SoundEntity music = SoundEntity.createSoundEntity("song", "/m/song.aac", 0, 0, 4000, 4000, true, 30);
		// Set to a distinct value so the reload check can tell it was kept.
		music.gVideoEndTime = 6000;
		db.addSoundEntity(music);
		db.setTitleEntity(FxTitleEntity.getFxTitleEntityInstance());
		FxThemeU3DEntity theme = new FxThemeU3DEntity();
		theme.fxThemeId = 7;
		db.setThemeU3dEntity(theme);
		return db;
	}

	/** Saving a project and opening it again from the draft list gives back the whole project. */
	@Test
	public void savedProjectComesBackFromTheDraftList() {
		DraftBoxHandler drafts = App.getInstance().getDraftBoxHandler();
		drafts.clearDrafts();
		MediaDatabase db = project();

		assertTrue(drafts.saveDraft(db, false));

		ArrayList<DraftBoxEntity> list = drafts.getDraftList();
		assertEquals(1, list.size());
		MediaDatabase back = list.get(0).getPreviewProjectDatabase();
		assertEquals(2, back.getClipArray().size());
		assertEquals("/p/1.jpg", back.getClip(1).path);
		// Equal totals show that the clip durations and the transition came back.
		assertEquals(db.getTotalDuration(), back.getTotalDuration());
		assertEquals("hello", back.getTextList().get(0).title);
		assertEquals(7f, back.getStickerList().get(0).moveDragList.get(0).posX, 0f);
		assertEquals(6000, back.getSoundList().get(0).gVideoEndTime);
		assertEquals(7, back.getFxThemeU3DEntity().fxThemeId);
	}

	/** Saving again while a draft is open updates that draft; export then deletes it. */
	@Test
	public void openDraftIsUpdatedInPlaceAndDeletedAfterExport() {
		DraftBoxHandler drafts = App.getInstance().getDraftBoxHandler();
		drafts.clearDrafts();
		MediaDatabase db = project();
		drafts.saveDraft(db, false);

		// resetDraft comes before the draft is opened; setDraftEntity then marks it as open, so
		// the next save is expected to update it rather than add another.
		drafts.resetDraft();
		DraftBoxEntity opened = drafts.getDraftList().get(0);
		drafts.setDraftEntity(opened);
		MediaDatabase edited = opened.getPreviewProjectDatabase();
		// Removing the first clip leaves the edited project with one clip, which the reload
		// checks.
		edited.deleteClip(0);
		assertTrue(drafts.saveDraft(edited, false));

		ArrayList<DraftBoxEntity> list = drafts.getDraftList();
		// Still one draft: the save replaced the open one instead of adding a second.
		assertEquals(1, list.size());
		assertEquals(1, list.get(0).getPreviewProjectDatabase().getClipArray().size());

		// Export cleanup must remove the open draft both from disk and from the list.
		drafts.deleteDraftBoxAfterExport();
		assertFalse(new File(opened.getPath()).exists());
		assertEquals(0, drafts.getDraftList().size());
	}

	/** A draft file holding classes from outside the project model is not read back. */
	@Test
	public void draftWithForeignClassesIsSkipped() throws Exception {
		DraftBoxHandler drafts = App.getInstance().getDraftBoxHandler();
		drafts.clearDrafts();
		// Written straight into the draft directory under a name a draft would have.
		java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(
				new java.io.FileOutputStream(DraftBoxHandler.getDraftDirPath() + "draft1.xvid"));
		// A java.io.File is serializable but not a project class, so the draft list must skip this
		// file and stay empty.
		out.writeObject(new java.io.File("/x"));
		out.close();
		assertEquals(0, drafts.getDraftList().size());
	}
}
