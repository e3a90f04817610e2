/*
 * Checks that the paint-draft store lists saved drafts again and drops a draft whose picture file
 * has gone. Each of two saves through the shared handler is followed by setSavePaintDraftEnd.
 * After one thumbnail is deleted, the test reads the file names and the entities back.
 */
package org.dradelor.videoeditor.database;

import com.main.video.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PaintDraftHandlerTest {

	/**
	 * Writes a one-byte file into the construct directory and returns its absolute path, so a
	 * draft points at a real file.
	 */
	static String picture(String name) throws Exception {
		File f = new File(PaintDraftHandler.getPaintDraftConstructDirPath(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(1);
		out.close();
		return f.getAbsolutePath();
	}

	/** A saved drawing is listed again; one whose pictures are gone is dropped with its files. */
	@Test
	public void savedDrawingsAreListedAndIncompleteOnesRemoved() throws Exception {
		PaintDraftHandler handler = App.getInstance().getPaintDraftHandler();
		String fg = picture("fg1.png"), thumb = picture("thumb1.png");
		assertTrue(handler.savePaintDraftData("1000", 0xff00ff00, "transparent", fg, thumb));
		handler.setSavePaintDraftEnd();

		String fg2 = picture("fg2.png"), thumb2 = picture("thumb2.png"), bg2 = picture("bg2.png");
		assertTrue(handler.savePaintDraftData("2000", 0, bg2, fg2, thumb2));
		handler.setSavePaintDraftEnd();
		// Without its thumbnail the second draft is incomplete.
		new File(thumb2).delete();

		ArrayList<String> names = handler.getPaintDraftAllFilesName(true);
		// Both draft files are still listed; the later checks expect getPaintDraftEntities to
		// remove the incomplete one with its pictures.
		assertEquals(2, names.size());
		ArrayList<PaintDraftEntity> drafts = handler.getPaintDraftEntities();
		assertEquals(1, drafts.size());
		// The time was saved as the string "1000" and is read back as a long.
		assertEquals(1000L, drafts.get(0).getTime());
		assertEquals(0xff00ff00, drafts.get(0).getBackgroundColor());
		assertEquals(fg, drafts.get(0).getFroegroundPciturePath());

		assertFalse(new File(PaintDraftHandler.getPaintDraftDirPath(), "draft2000.xvid").exists());
		assertFalse(new File(fg2).exists());
		assertFalse(new File(bg2).exists());
	}
}
