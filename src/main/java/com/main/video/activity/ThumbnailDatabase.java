/*
 * Keeps one row of video details per path hash in a local SQLite table. A caller looks up a path's
 * hash with findByHash and, on a miss, builds the details and stores them with insert, which takes
 * the hash from the path itself. Both methods are synchronized, so calls from several threads
 * through one helper run one at a time.
 */
package com.main.video.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Cache of generated video thumbnails, keyed by the hashCode of the video path, so
 * Tools.generateThumbnails decodes each video only once.
 */
public class ThumbnailDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "thumbnails.db";
    private static final String TABLE = "thumbnail";

    public ThumbnailDatabase(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The hash column is the primary key, so each hash has at most one row; thumbnailPath
        // points at the image file, and the bitmap itself is not stored.
        db.execSQL("CREATE TABLE " + TABLE + " (hash INTEGER PRIMARY KEY, path TEXT, title TEXT,"
                + " thumbnailPath TEXT, codeRate INTEGER, frameRate INTEGER, scale TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A schema change throws away every cached row; entries are built again on later lookups.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** The cached entry for a path hash, or null; the returned item has no bitmap. */
    public synchronized VideoItem findByHash(int hash) {
        Cursor cursor = getReadableDatabase().query(TABLE, null, "hash = ?",
                new String[]{String.valueOf(hash)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            VideoItem item = new VideoItem();
            item.path = cursor.getString(cursor.getColumnIndex("path"));
            item.title = cursor.getString(cursor.getColumnIndex("title"));
            item.thumbnailPath = cursor.getString(cursor.getColumnIndex("thumbnailPath"));
            item.codeRate = cursor.getInt(cursor.getColumnIndex("codeRate"));
            item.frameRate = cursor.getInt(cursor.getColumnIndex("frameRate"));
            item.scale = cursor.getString(cursor.getColumnIndex("scale"));
            item.time = cursor.getInt(cursor.getColumnIndex("time"));
            return item;
        } finally {
            // The finally block closes the cursor on both the miss and the hit path.
            cursor.close();
        }
    }

    /** Stores the item under its path's hash, replacing an older entry. */
    public synchronized void insert(VideoItem item) {
        ContentValues values = new ContentValues();
        // path must be non-null here; CONFLICT_REPLACE swaps out an older row with the same hash
        // instead of failing on the primary key.
        values.put("hash", item.path.hashCode());
        values.put("path", item.path);
        values.put("title", item.title);
        values.put("thumbnailPath", item.thumbnailPath);
        values.put("codeRate", item.codeRate);
        values.put("frameRate", item.frameRate);
        values.put("scale", item.scale);
        values.put("time", item.time);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
