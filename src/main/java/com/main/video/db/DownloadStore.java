/*
 * Persists download records in the download table of the shared MaterialDatabase, one row per
 * material id, mapping every SiteInfoBean field to a column through toValues and back through
 * fromCursor. Writes replace any row with the same material id, so save and update behave the
 * same, and lookups give null or an empty map when nothing is stored. MaterialDao builds its own
 * store on the same helper, so finishing or deleting a material keeps this table in step.
 */
package com.main.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.main.video.gsonentity.SiteInfoBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The download records (one per material id), so that downloads can be resumed and their states
 * shown after a restart.
 */
public class DownloadStore {
	/**
	 * The process-wide helper; this store opens no connection of its own.
	 */
	private final MaterialDatabase helper;

	public DownloadStore(Context context) {
		helper = MaterialDatabase.getInstance(context);
	}

	/**
	 * Used by MaterialDao to reuse the helper it already holds.
	 */
	DownloadStore(MaterialDatabase helper) {
		this.helper = helper;
	}

	/**
	 * material_id is the table's primary key, so CONFLICT_REPLACE swaps out an existing record for
	 * the same material instead of failing.
	 */
	public synchronized void save(SiteInfoBean bean) {
		helper.getWritableDatabase().insertWithOnConflict(MaterialDatabase.TABLE_DOWNLOAD, null,
				toValues(bean), SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Writes the record's current state; a record not stored yet is added. */
	public synchronized void update(SiteInfoBean bean) {
		save(bean);
	}

	public synchronized SiteInfoBean getSiteInfo(int materialId) {
		// All columns are selected because fromCursor reads each one by name.
		Cursor c = helper.getReadableDatabase().query(MaterialDatabase.TABLE_DOWNLOAD, null,
				"material_id=?", new String[]{String.valueOf(materialId)}, null, null, null);
		try {
			// At most one row can match the primary key; the cursor is closed even when fromCursor
			// throws.
			return c.moveToFirst() ? fromCursor(c) : null;
		} finally {
			c.close();
		}
	}

	public synchronized void deleteSiteInfo(int materialId) {
		helper.getWritableDatabase().delete(MaterialDatabase.TABLE_DOWNLOAD, "material_id=?",
				new String[]{String.valueOf(materialId)});
	}

	/** Every record, by material id. */
	public synchronized Map<Integer, SiteInfoBean> loadAll() {
		Map<Integer, SiteInfoBean> map = new HashMap<Integer, SiteInfoBean>();
		Cursor c = helper.getReadableDatabase().query(MaterialDatabase.TABLE_DOWNLOAD, null, null,
				null, null, null, null);
		try {
			while (c.moveToNext()) {
				SiteInfoBean bean = fromCursor(c);
				// Keys are primary-key values, so no record overwrites another in the map.
				map.put(bean.materialID, bean);
			}
		} finally {
			c.close();
		}
		return map;
	}

	/**
	 * The column names here must match those created in MaterialDatabase.onCreate; an unknown name
	 * makes the insert fail.
	 */
	private static ContentValues toValues(SiteInfoBean b) {
		ContentValues v = new ContentValues();
		v.put("material_id", b.materialID);
		v.put("zip_url", b.zipUrl);
		v.put("file_path", b.sFilePath);
		v.put("file_name", b.sFileName);
		v.put("splitter", b.nSplitter);
		v.put("place", b.place);
		v.put("state", b.state);
		v.put("file_size", b.fileSize);
		v.put("download_length", b.downloadLength);
		v.put("state_header", b.downloadstateHeader);
		v.put("first_url", b.isFirstUrl);
		v.put("log_id", b.logId);
		v.put("update_flag", b.updateFlag);
		v.put("music_id", b.musicID);
		v.put("material_type", b.materialType);
		v.put("old_ver_code", b.materialOldVerCode);
		v.put("ver_code", b.materialVerCode);
		v.put("material_sort", b.materialSort);
		v.put("is_new", b.materialIsNew);
		v.put("price", b.materialPrice);
		v.put("material_name", b.materialName);
		v.put("material_icon", b.materialIcon);
		v.put("material_paper", b.materialPaper);
		v.put("material_detail", b.materialDetail);
		v.put("pub_time", b.materialPubTime);
		v.put("material_pic", b.materialPic);
		v.put("item_list", b.itemList);
		return v;
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException for a column the table lacks rather
	 * than reading a wrong index. Each field comes back from the column toValues wrote it to, so a
	 * save followed by getSiteInfo returns the same values.
	 */
	private static SiteInfoBean fromCursor(Cursor c) {
		SiteInfoBean b = new SiteInfoBean();
		b.materialID = c.getInt(c.getColumnIndexOrThrow("material_id"));
		b.zipUrl = c.getString(c.getColumnIndexOrThrow("zip_url"));
		b.sFilePath = c.getString(c.getColumnIndexOrThrow("file_path"));
		b.sFileName = c.getString(c.getColumnIndexOrThrow("file_name"));
		b.nSplitter = c.getInt(c.getColumnIndexOrThrow("splitter"));
		b.place = c.getInt(c.getColumnIndexOrThrow("place"));
		b.state = c.getInt(c.getColumnIndexOrThrow("state"));
		b.fileSize = c.getInt(c.getColumnIndexOrThrow("file_size"));
		b.downloadLength = c.getInt(c.getColumnIndexOrThrow("download_length"));
		b.downloadstateHeader = c.getInt(c.getColumnIndexOrThrow("state_header"));
		b.isFirstUrl = c.getInt(c.getColumnIndexOrThrow("first_url"));
		b.logId = c.getString(c.getColumnIndexOrThrow("log_id"));
		b.updateFlag = c.getString(c.getColumnIndexOrThrow("update_flag"));
		b.musicID = c.getInt(c.getColumnIndexOrThrow("music_id"));
		b.materialType = c.getInt(c.getColumnIndexOrThrow("material_type"));
		b.materialOldVerCode = c.getInt(c.getColumnIndexOrThrow("old_ver_code"));
		b.materialVerCode = c.getInt(c.getColumnIndexOrThrow("ver_code"));
		b.materialSort = c.getInt(c.getColumnIndexOrThrow("material_sort"));
		b.materialIsNew = c.getInt(c.getColumnIndexOrThrow("is_new"));
		b.materialPrice = c.getDouble(c.getColumnIndexOrThrow("price"));
		b.materialName = c.getString(c.getColumnIndexOrThrow("material_name"));
		b.materialIcon = c.getString(c.getColumnIndexOrThrow("material_icon"));
		b.materialPaper = c.getString(c.getColumnIndexOrThrow("material_paper"));
		b.materialDetail = c.getString(c.getColumnIndexOrThrow("material_detail"));
		b.materialPubTime = c.getString(c.getColumnIndexOrThrow("pub_time"));
		b.materialPic = c.getString(c.getColumnIndexOrThrow("material_pic"));
		b.itemList = c.getString(c.getColumnIndexOrThrow("item_list"));
		return b;
	}
}
