/*
 * Turns a media-store query cursor into a list of folders, each holding its files in the order the
 * cursor returns them. parseAlbums walks the cursor once and keys folders by the directory part of
 * each file path in a LinkedHashMap, so each folder appears once and keeps its first-seen
 * position. It appends a ClipItem for every row with a non-empty path, and a folder's id is its
 * index in the returned list.
 */
package com.main.video.tool;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Groups the rows of a media-store cursor (images or videos) into folders, in cursor order: one
 * FolderItem per parent directory, with a ClipItem per file (headed by its modification day).
 */
public class MediaAlbumParser {

	/**
	 * @param bucketColumnMode 0 names folders by the "albums" column, 1 by "bucket_display_name"
	 * @param type "image" or "video": folderType 0 or 2
	 */
	public static List<FolderItem> parseAlbums(int bucketColumnMode, Cursor cursor, String type) {
		List<FolderItem> albums = new ArrayList<FolderItem>();
		if (cursor == null) {
			return albums;
		}
		int dataCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
		// If the requested name column is absent (getColumnIndex returns -1), bucket_display_name
		// is tried; if that is also absent, names come from the folder path.
		int nameCol = cursor.getColumnIndex(bucketColumnMode == 0 ? "albums" : "bucket_display_name");
		if (nameCol < 0) {
			nameCol = cursor.getColumnIndex("bucket_display_name");
		}
		int bucketIdCol = cursor.getColumnIndex("bucket_id");
		int dateCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
		int durationCol = "video".equals(type) ? cursor.getColumnIndex("duration") : -1;
		if (dataCol < 0) {
			return albums;
		}
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Map<String, FolderItem> byPath = new LinkedHashMap<String, FolderItem>();
		while (cursor.moveToNext()) {
			String path = cursor.getString(dataCol);
			if (path == null || path.length() == 0) {
				continue;
			}
			int slash = path.lastIndexOf(File.separator);
			// A path with no separator, or with one only at index 0 such as "/a.mp4", gets the
			// empty folder path "".
			String folderPath = slash > 0 ? path.substring(0, slash) : "";
			FolderItem folder = byPath.get(folderPath);
			if (folder == null) {
				folder = new FolderItem();
				folder.path = folderPath;
				String name = nameCol >= 0 ? cursor.getString(nameCol) : null;
				if (name == null || name.length() == 0) {
					name = folderPath.substring(folderPath.lastIndexOf(File.separator) + 1);
				}
				folder.name = name;
				folder.folderName = name;
				folder.bucketId = bucketIdCol >= 0 ? cursor.getString(bucketIdCol) : null;
				folder.folderType = "video".equals(type) ? 2 : 0;
				folder.id = albums.size();
				byPath.put(folderPath, folder);
				albums.add(folder);
			}
			ClipItem clip = new ClipItem();
			clip.path = path;
			clip.name = path.substring(slash + 1);
			clip.timeModified = dateCol >= 0 ? cursor.getLong(dateCol) : 0;
			clip.duration = durationCol >= 0 ? cursor.getLong(durationCol) : 0;
			// timeModified is taken as seconds and multiplied by 1000 because Date wants
			// milliseconds; a missing date column gives 0, the epoch day.
			clip.header = dayFormat.format(new Date(clip.timeModified * 1000L));
			folder.clips.add(clip);
		}
		return albums;
	}
}
