package com.main.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.main.video.gsonentity.MusicCategory;

/**
 * The version of each music category last opened on this device; a newer server version marks
 * the category as new.
 */
public class MusicCategoryDao {
	private final MaterialDatabase helper;

	public MusicCategoryDao(Context context) {
		helper = MaterialDatabase.getInstance(context);
	}

	/** The saved version of a category, 0 when it was never opened. */
	public synchronized int getSavedVerCode(int categoryId) {
		Cursor c = helper.getReadableDatabase().query(MaterialDatabase.TABLE_MUSIC_CATEGORY,
				new String[]{"ver_code"}, "id=?", new String[]{String.valueOf(categoryId)}, null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public synchronized void saveCategory(MusicCategory category) {
		ContentValues values = new ContentValues();
		values.put("id", category.getId());
		values.put("ver_code", category.getVer_code());
		helper.getWritableDatabase().insertWithOnConflict(MaterialDatabase.TABLE_MUSIC_CATEGORY, null,
				values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
