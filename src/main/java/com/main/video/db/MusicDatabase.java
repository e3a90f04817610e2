/*
 * Records picked tracks in the music history table of the shared MaterialDatabase, keyed by file
 * path and stamped with the time of the last save. queryMusic pages through them newest first and
 * deleteByPath drops one.
 */
package com.main.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.main.video.model.MusicInfo;

import java.util.ArrayList;

/**
 * The music history: the tracks chosen in the music picker, most recent first.
 */
public class MusicDatabase {
	private final MaterialDatabase helper;

	public MusicDatabase(Context context) {
		helper = MaterialDatabase.getInstance(context);
	}

	/** Adds the track, or moves it to the top when it is already there. */
	public synchronized void saveMusic(MusicInfo music) {
		// path is the primary key, so a track without one is not stored.
		if (music == null || music.path == null) {
			return;
		}
		ContentValues v = new ContentValues();
		v.put("path", music.path);
		v.put("name", music.name);
		v.put("artist", music.artist);
		v.put("album_artist", music.albumArtist);
		v.put("music_name", music.musicName);
		v.put("music_user", music.musicUser);
		v.put("time", music.time);
		v.put("duration", music.duration);
		v.put("song_id", music.songId);
		// The save time is the sort key of queryMusic.
		v.put("last_time", System.currentTimeMillis());
		// Replacing the row on the same path refreshes last_time, which is what moves a track to
		// the top.
		helper.getWritableDatabase().insertWithOnConflict(MaterialDatabase.TABLE_MUSIC_HISTORY, null, v,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Up to count tracks from offset start, most recent first. */
	public synchronized ArrayList<MusicInfo> queryMusic(int start, int count) {
		ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
		Cursor c = helper.getReadableDatabase().query(MaterialDatabase.TABLE_MUSIC_HISTORY, null, null,
				null, null, null, "last_time DESC", start + "," + count);
		try {
			while (c.moveToNext()) {
				MusicInfo m = new MusicInfo();
				m.path = c.getString(c.getColumnIndexOrThrow("path"));
				m.name = c.getString(c.getColumnIndexOrThrow("name"));
				m.artist = c.getString(c.getColumnIndexOrThrow("artist"));
				m.albumArtist = c.getString(c.getColumnIndexOrThrow("album_artist"));
				m.musicName = c.getString(c.getColumnIndexOrThrow("music_name"));
				m.musicUser = c.getString(c.getColumnIndexOrThrow("music_user"));
				m.time = c.getString(c.getColumnIndexOrThrow("time"));
				m.duration = c.getInt(c.getColumnIndexOrThrow("duration"));
				m.songId = c.getLong(c.getColumnIndexOrThrow("song_id"));
				m.last_time = c.getLong(c.getColumnIndexOrThrow("last_time"));
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Removes the history row only; a path not in the table changes nothing.
	 */
	public synchronized void deleteByPath(String path) {
		helper.getWritableDatabase().delete(MaterialDatabase.TABLE_MUSIC_HISTORY, "path=?",
				new String[]{path});
	}
}
