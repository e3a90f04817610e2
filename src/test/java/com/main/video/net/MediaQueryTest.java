/*
 * Registers a fake content provider for the "media" authority and checks how
 * MediaQuery.queryMediaByType, called with type 1, groups the rows it returns into folders. The
 * provider answers every query from fixed rows, chosen only by whether the URI path contains
 * "images", so any picture or video query reaches it. The assertions fix the folder order, each
 * folder's path, name and type, and the order of clips inside a folder.
 */
package com.main.video.net;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.main.video.tool.FolderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The gallery's folder list, as the clip chooser asks for it. */
@RunWith(RobolectricTestRunner.class)
public class MediaQueryTest {

	/** The device's media store: two pictures and three videos in two folders. */
	public static class MediaStoreProvider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Projection, selection, arguments and sort order are all ignored, so every row carries
		 * the same four columns in this order.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[]{"_data", "bucket_display_name", "date_modified", "duration"});
			// Image URIs get the two Camera pictures, modified at 100 and 90. Every other URI gets
			// the three videos, with their durations in the last column.
			if (uri.getPath().contains("images")) {
				c.addRow(new Object[]{"/sd/DCIM/Camera/a.jpg", "Camera", 100, 0});
				c.addRow(new Object[]{"/sd/DCIM/Camera/b.jpg", "Camera", 90, 0});
			} else {
				c.addRow(new Object[]{"/sd/DCIM/Camera/c.mp4", "Camera", 80, 3000});
				c.addRow(new Object[]{"/sd/Movies/d.mp4", "Movies", 70, 4000});
				c.addRow(new Object[]{"/sd/Movies/e.mp4", "Movies", 60, 5000});
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void picturesAndVideosOfOneFolderAreMergedPicturesFirst() {
		// Binds the provider to the "media" authority, so content resolver queries to that
		// authority land in it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

		// With type 1, rows from both the picture and the video answers end up in the result. The
		// Camera folder's three clips show this.
		List<FolderItem> folders = MediaQuery.queryMediaByType(RuntimeEnvironment.getApplication(), 1);

		assertEquals(2, folders.size());
		FolderItem camera = folders.get(0);
		// The folder path is the file's directory, not its bucket name.
		assertEquals("/sd/DCIM/Camera", camera.path);
		// Camera, which holds pictures, gets folder type 1. Movies, which holds only videos, gets
		// type 2 further down.
		assertEquals(1, camera.folderType);
		assertEquals(3, camera.clips.size());
		// Pictures come first: a.jpg is at index 0, and the Camera video c.mp4 comes last at index
		// 2, after b.jpg.
		assertEquals("/sd/DCIM/Camera/a.jpg", camera.clips.get(0).path);
		assertEquals("/sd/DCIM/Camera/c.mp4", camera.clips.get(2).path);
		FolderItem movies = folders.get(1);
		assertEquals("Movies", movies.name);
		assertEquals(2, movies.folderType);
		assertEquals(2, movies.clips.size());
		// d.mp4, the first Movies row, keeps the 4000 duration read from the cursor.
		assertEquals(4000, movies.clips.get(0).duration);
	}
}
