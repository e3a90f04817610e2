/*
 * Lists media folders from the Android MediaStore for images (type 0), videos (type 2) or both
 * (type 1). queryMediaByTypeAndAlbum picks the branch. queryMediaCursor builds a selection
 * filtered by file extension, queries the external content URI newest first, hands the cursor to
 * MediaAlbumParser.parseAlbums and closes it. For type 1, image and video folders are merged by
 * path. bucketColumnMode decides which column holds the folder name in both the selection and the
 * parser.
 */
package com.main.video.net;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.main.video.tool.FolderItem;
import com.main.video.tool.LogUtil;
import com.main.video.tool.MediaAlbumParser;

import java.util.ArrayList;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;

public class MediaQuery {

	static Cursor imageCursor = null;
	static Cursor videoCursor = null;
	static int bucketColumnMode = 1;   // 0: "albums" column, 1: "bucket_display_name" column

	/**
	 * A scratch flag for the type 1 merge loop. Being static, it is shared by all calls.
	 */
	private static boolean merged;

	public static List<FolderItem> queryMediaByType(Context ctx, int type) {
		// A null bucket and null folder mean no folder filter: every file with an allowed
		// extension is included.
		return queryMediaByTypeAndAlbum(ctx, type, null, null);
	}

	public static List<FolderItem> queryMediaByTypeAndAlbum(Context ctx, int type, String bucket, String upperfolder) {

		List<FolderItem> albums = new ArrayList<FolderItem>();
		// Any type other than 0, 1 or 2 returns an empty list.
		switch (type) {
		case 0:
		case 2:
			// This can be null, because queryMediaCursor returns null when the query or the parse
			// throws.
			albums = queryMediaCursor(ctx, type, bucket, upperfolder);
			break;
		case 1: {
			// keep only folders whose path equals upperfolder
			List<FolderItem> imgAlbums = queryMediaCursor(ctx, 0, bucket, upperfolder);
			if (imgAlbums == null) imgAlbums = new ArrayList<FolderItem>();
			// The filter runs only when there is more than one folder. A single folder is kept
			// even if its path differs from upperfolder.
			if (upperfolder != null && imgAlbums.size() > 1) {
				List<FolderItem> filteredImages = new ArrayList<FolderItem>();
				for (FolderItem item : imgAlbums) {
					if (item != null && item.path != null && item.path.equals(upperfolder)) {
						filteredImages.add(item);
					}
				}
				imgAlbums = filteredImages;
			}
			List<FolderItem> videoAlbums = queryMediaCursor(ctx, 2, bucket, upperfolder);
			if (videoAlbums == null) videoAlbums = new ArrayList<FolderItem>();
			if (upperfolder != null && videoAlbums.size() > 1) {
				List<FolderItem> filteredVideos = new ArrayList<FolderItem>();
				for (FolderItem item : videoAlbums) {
					if (item != null && item.path != null && item.path.equals(upperfolder)) {
						filteredVideos.add(item);
					}
				}
				videoAlbums = filteredVideos;
			}
			// Image folders go in first. Each video folder then joins an image folder with the
			// same path or is appended. For example, "/DCIM/Camera" with 3 images and the same
			// path with 2 videos becomes one item with 5 clips and folderType 1.
			albums.addAll(imgAlbums);
			for (FolderItem item : videoAlbums) {
				merged = false;
				for (FolderItem it2 : albums) {
					if (it2.path.equals(item.path)) {
						it2.clips.addAll(item.clips);
						merged = true;
						it2.folderType = 1;
						break;
					}
				}
				if (!merged) {
					albums.add(item);
				}
			}
			break;
		}

		default:
			break;
		}

		return albums;
	}

	/**
	 * Checks whether the file extension of the path is a supported video format.
	 */
	public static boolean isVideoFile(String path) {
		// The extension passed on includes the dot; for example "clip.mp4" gives ".mp4". A path
		// with no dot returns false.
		if (path != null && !path.equals("")) {
			int i = path.lastIndexOf(".");
			if (i != -1) {
				if (SystemUtility.isSupVideoFormatPont(path.substring(i))) {
					return true;
				}
			}
		}

		return false;
	}

	private static List<FolderItem> queryMediaCursor(Context ctx, int type, String bucket, String upperfolder) {
		// This names the folder column used in the selection. Despite the variable name, the sort
		// order is date_modified descending.
		String orderBy = bucketColumnMode == 0 ? "albums" : "bucket_display_name";
		String selection = "";
		String[] selectionArgs = null;
		Uri uri = null;
		Cursor cursor = null;
		String strType = "";
		List<FolderItem> albums = null;
		try {
			switch (type) {
			case 0:
				if (bucket == null) {
					// Without a bucket, any path ending in one of these extensions matches. SQLite
					// LIKE ignores ASCII case, so ".JPG" matches too.
					selection = MediaStore.Images.Media.DATA + " LIKE  '%.jpg'" + " or " +  MediaStore.Images.Media.DATA + " LIKE  '%.jpeg'" +
							" or " +  MediaStore.Images.Media.DATA + " LIKE  '%.png'" + " or " +  MediaStore.Images.Media.DATA + " LIKE  '%.bmp'";
				} else {
					selection = orderBy + "=? and " + MediaStore.Images.Media.DATA + " LIKE ? and (" +
							  MediaStore.Images.Media.DATA + " LIKE  '%.jpg' or " +  MediaStore.Images.Media.DATA + " LIKE  '%.jpeg'" +
							" or " +  MediaStore.Images.Media.DATA + " LIKE  '%.png' or " +  MediaStore.Images.Media.DATA + " LIKE  '%.bmp')";
					// For example, bucket "Camera" and upperfolder "/sdcard/DCIM" bind "Camera" to
					// the column and "/sdcard/DCIM%" as a path-prefix pattern.
					selectionArgs = new String[] { bucket, upperfolder + "%" };
				}
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				strType = "image";
				break;
			// Types 1 and 2 both query videos.
			case 1:
			case 2:
				if (bucket == null) {
					selection = MediaStore.Video.Media.DATA + " LIKE  '%.mp4'" + " or " +  MediaStore.Video.Media.DATA + " LIKE  '%.3gp'" +
							" or " +  MediaStore.Video.Media.DATA + " LIKE  '%.m4v'";
				} else {
					selection = orderBy + "=? and " + MediaStore.Video.Media.DATA + " LIKE ? and (" +
							  MediaStore.Video.Media.DATA + " LIKE  '%.mp4' or " +  MediaStore.Video.Media.DATA + " LIKE  '%.3gp'" +
							" or " +  MediaStore.Video.Media.DATA + " LIKE  '%.m4v')";
					selectionArgs = new String[] { bucket, upperfolder + "%" };
				}
				uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				strType = "video";
				break;
			default:
				break;
			}

			long firststime = System.currentTimeMillis();
			cursor = ctx.getContentResolver().query(uri, null, selection, selectionArgs, "date_modified desc");
			long beforetime =  System.currentTimeMillis();
			LogUtil.debug("ClipThumbLoad", "queryMediaForType cursor == " + (beforetime - firststime));

			beforetime = System.currentTimeMillis();
			// The parser gets the same bucketColumnMode, so it reads the column the selection
			// filtered on.
			albums = MediaAlbumParser.parseAlbums(bucketColumnMode, cursor, strType);
			LogUtil.debug("ClipThumbLoad", "queryMediaForType albums == " + (System.currentTimeMillis() - beforetime));
			beforetime =  System.currentTimeMillis();
			LogUtil.debug("ClipThumbLoad", "queryMediaForType albums it == " + (System.currentTimeMillis() - beforetime));

			beforetime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed whether parsing succeeded or threw.
			if (cursor != null && !cursor.isClosed())
				cursor.close();
	
		}
		return albums;
	}
}
