/*
 * Creates the four tables of the material store in one SQLite file and hands out a single helper
 * through getInstance, whose materialDao shares it. The other stores take the same instance, so
 * every table lives in one database.
 */
package com.main.video.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database of the material store: downloaded materials (materialDao), download
 * records (DownloadStore), seen music-category versions (MusicCategoryDao) and the music history
 * (MusicDatabase). One helper per process.
 */
public class MaterialDatabase extends SQLiteOpenHelper {
	private static final String DB_NAME = "material.db";
	/**
	 * Version 1 is the schema onCreate builds; SQLiteOpenHelper calls onUpgrade, not onCreate, for
	 * an existing file with a lower version.
	 */
	private static final int DB_VERSION = 1;

	static final String TABLE_MATERIAL = "material";
	static final String TABLE_DOWNLOAD = "download_record";
	static final String TABLE_MUSIC_CATEGORY = "music_category";
	static final String TABLE_MUSIC_HISTORY = "music_history";

	private static MaterialDatabase instance;

	/**
	 * Built in the constructor with this helper, so it exists as soon as getInstance returns.
	 */
	public final MaterialDao materialDao;

	/**
	 * Synchronized so concurrent first calls create one helper; the application context is kept
	 * when available so the helper does not hold an activity.
	 */
	public static synchronized MaterialDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new MaterialDatabase(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		}
		return instance;
	}

	private MaterialDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		materialDao = new MaterialDao(this);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column names here must stay in step with the ContentValues keys and cursor reads in
		// MaterialDao, DownloadStore, MusicCategoryDao and MusicDatabase.
		db.execSQL("CREATE TABLE " + TABLE_MATERIAL + " (id INTEGER PRIMARY KEY, material_type INTEGER,"
				+ " material_name TEXT, material_icon TEXT, material_pic TEXT, material_paper TEXT,"
				+ " material_detail TEXT, material_sort INTEGER, ver_code INTEGER, file_size INTEGER,"
				+ " price REAL, pub_time TEXT, is_new INTEGER, music_id INTEGER, item_list TEXT,"
				+ " file_path TEXT, file_name TEXT, zip_url TEXT, add_time INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + " (material_id INTEGER PRIMARY KEY,"
				+ " zip_url TEXT, file_path TEXT, file_name TEXT, splitter INTEGER, place INTEGER,"
				+ " state INTEGER, file_size INTEGER, download_length INTEGER, state_header INTEGER,"
				+ " first_url INTEGER, log_id TEXT, update_flag TEXT, music_id INTEGER,"
				+ " material_type INTEGER, old_ver_code INTEGER, ver_code INTEGER, material_sort INTEGER,"
				+ " is_new INTEGER, price REAL, material_name TEXT, material_icon TEXT,"
				+ " material_paper TEXT, material_detail TEXT, pub_time TEXT, material_pic TEXT,"
				+ " item_list TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_MUSIC_CATEGORY + " (id INTEGER PRIMARY KEY, ver_code INTEGER)");
		// The history is keyed by file path, so saving a path again replaces its row.
		db.execSQL("CREATE TABLE " + TABLE_MUSIC_HISTORY + " (path TEXT PRIMARY KEY, name TEXT,"
				+ " artist TEXT, album_artist TEXT, music_name TEXT, music_user TEXT, time TEXT,"
				+ " duration INTEGER, song_id INTEGER, last_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
