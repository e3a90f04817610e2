/*
 * Keeps one row per downloaded material in the material table and reads it back either as a
 * SiteInfoBean download record or as a Material list for the pickers. Saving also rewrites the
 * matching download record through a DownloadStore on the same helper, and deleting removes both
 * rows, so the two tables move together. Every public read and write except insertMaterial holds
 * this object's monitor, and insertMaterial takes it through saveMaterial. MaterialDatabase
 * creates it with itself as the helper.
 */
package com.main.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.main.video.gsonentity.Material;
import com.main.video.gsonentity.SiteInfoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded materials: one row per material id, written when a download completes (with the
 * download record in its finished state).
 */
public class MaterialDao {
	/**
	 * Shared helper; each call opens the database through it.
	 */
	private final MaterialDatabase helper;

	/**
	 * Package-private: only classes in this package can create it, and MaterialDatabase does so in
	 * its constructor.
	 */
	MaterialDao(MaterialDatabase helper) {
		this.helper = helper;
	}

	/** Stores (or replaces) the material of a completed download. */
	public synchronized void saveMaterial(SiteInfoBean bean) {
		ContentValues values = new ContentValues();
		values.put("id", bean.materialID);
		values.put("material_type", bean.materialType);
		values.put("material_name", bean.materialName);
		values.put("material_icon", bean.materialIcon);
		values.put("material_pic", bean.materialPic);
		values.put("material_paper", bean.materialPaper);
		values.put("material_detail", bean.materialDetail);
		values.put("material_sort", bean.materialSort);
		values.put("ver_code", bean.materialVerCode);
		values.put("file_size", bean.fileSize);
		values.put("price", bean.materialPrice);
		values.put("pub_time", bean.materialPubTime);
		values.put("is_new", bean.materialIsNew);
		values.put("music_id", bean.musicID);
		values.put("item_list", bean.itemList);
		values.put("file_path", bean.sFilePath);
		values.put("file_name", bean.sFileName);
		values.put("zip_url", bean.zipUrl);
		// The save time breaks ties between equal sort values in getMaterialsByType, newest first.
		values.put("add_time", System.currentTimeMillis());
		// id is the primary key, so saving a material again replaces its row, including add_time.
		helper.getWritableDatabase().insertWithOnConflict(MaterialDatabase.TABLE_MATERIAL, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		// the download record keeps the finished state, so a restart shows the material as done
		new DownloadStore(helper).update(bean);
	}

	/**
	 * Same as saveMaterial, including the download record update.
	 */
	public void insertMaterial(SiteInfoBean bean) {
		saveMaterial(bean);
	}

	/** The stored material as a download record, or null. */
	public synchronized SiteInfoBean getMaterial(int id) {
		// Reads from the material table only; the download table is not consulted.
		Cursor c = helper.getReadableDatabase().query(MaterialDatabase.TABLE_MATERIAL, null, "id=?",
				new String[]{String.valueOf(id)}, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			SiteInfoBean bean = new SiteInfoBean();
			bean.materialID = c.getInt(c.getColumnIndexOrThrow("id"));
			bean.materialType = c.getInt(c.getColumnIndexOrThrow("material_type"));
			bean.materialName = c.getString(c.getColumnIndexOrThrow("material_name"));
			bean.materialIcon = c.getString(c.getColumnIndexOrThrow("material_icon"));
			bean.materialPic = c.getString(c.getColumnIndexOrThrow("material_pic"));
			bean.materialPaper = c.getString(c.getColumnIndexOrThrow("material_paper"));
			bean.materialDetail = c.getString(c.getColumnIndexOrThrow("material_detail"));
			bean.materialSort = c.getInt(c.getColumnIndexOrThrow("material_sort"));
			bean.materialVerCode = c.getInt(c.getColumnIndexOrThrow("ver_code"));
			bean.fileSize = c.getInt(c.getColumnIndexOrThrow("file_size"));
			bean.materialPrice = c.getDouble(c.getColumnIndexOrThrow("price"));
			bean.materialPubTime = c.getString(c.getColumnIndexOrThrow("pub_time"));
			bean.materialIsNew = c.getInt(c.getColumnIndexOrThrow("is_new"));
			bean.musicID = c.getInt(c.getColumnIndexOrThrow("music_id"));
			bean.itemList = c.getString(c.getColumnIndexOrThrow("item_list"));
			bean.sFilePath = c.getString(c.getColumnIndexOrThrow("file_path"));
			bean.sFileName = c.getString(c.getColumnIndexOrThrow("file_name"));
			bean.zipUrl = c.getString(c.getColumnIndexOrThrow("zip_url"));
			// The material table has no state column, so the record is given state 3, the value
			// this method uses for every stored material.
			bean.state = 3;
			return bean;
		} finally {
			c.close();
		}
	}

	/** The sort value for the next material of a type: one above the highest stored. */
	public synchronized int getMaterialSort(int type) {
		// An aggregate always yields one row, so moveToFirst succeeds; when no material of the
		// type exists MAX is NULL, which getInt reads as 0, giving 1. With stored sorts 3 and 7
		// the result is 8.
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT MAX(material_sort) FROM "
				+ MaterialDatabase.TABLE_MATERIAL + " WHERE material_type=?", new String[]{String.valueOf(type)});
		try {
			return c.moveToFirst() ? c.getInt(0) + 1 : 1;
		} finally {
			c.close();
		}
	}

	/** The stored materials of a type, newest sort first. */
	public synchronized List<Material> getMaterialsByType(int type) {
		List<Material> list = new ArrayList<Material>();
		// Higher sort values first, and for equal sorts the later add_time.
		Cursor c = helper.getReadableDatabase().query(MaterialDatabase.TABLE_MATERIAL, null,
				"material_type=?", new String[]{String.valueOf(type)}, null, null,
				"material_sort DESC, add_time DESC");
		try {
			Gson gson = new Gson();
			while (c.moveToNext()) {
				Material m = new Material();
				m.setId(c.getInt(c.getColumnIndexOrThrow("id")));
				m.setMaterial_type(c.getInt(c.getColumnIndexOrThrow("material_type")));
				m.setMaterial_name(c.getString(c.getColumnIndexOrThrow("material_name")));
				m.setMaterial_icon(c.getString(c.getColumnIndexOrThrow("material_icon")));
				m.setMaterial_pic(c.getString(c.getColumnIndexOrThrow("material_pic")));
				m.setMaterial_paper(c.getString(c.getColumnIndexOrThrow("material_paper")));
				m.setMaterial_detail(c.getString(c.getColumnIndexOrThrow("material_detail")));
				m.setMaterial_sort(c.getInt(c.getColumnIndexOrThrow("material_sort")));
				m.setVer_code(c.getInt(c.getColumnIndexOrThrow("ver_code")));
				m.setFile_size(c.getInt(c.getColumnIndexOrThrow("file_size")));
				m.setPrice(c.getDouble(c.getColumnIndexOrThrow("price")));
				m.setPub_time(c.getString(c.getColumnIndexOrThrow("pub_time")));
				m.setIs_new(c.getInt(c.getColumnIndexOrThrow("is_new")));
				m.setMusic_id(c.getInt(c.getColumnIndexOrThrow("music_id")));
				String items = c.getString(c.getColumnIndexOrThrow("item_list"));
				if (items != null && items.length() > 0) {
					try {
						// item_list is parsed as a generic JSON list; text that does not parse is
						// logged and the material is still listed without items.
						ArrayList<Object> itemlist = gson.fromJson(items, new TypeToken<ArrayList<Object>>() {
						}.getType());
						m.setItemlist(itemlist);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A separator is added only when missing, so file_path "/sd/m" and "/sd/m/" with
				// id 5 both give "/sd/m/5material/".
				String dir = c.getString(c.getColumnIndexOrThrow("file_path"));
				if (dir != null && !dir.endsWith(File.separator)) {
					dir = dir + File.separator;
				}
				m.setSave_path(dir + m.getId() + "material" + File.separator);
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Removes the material and its download record. */
	public synchronized void deleteById(int id) {
		// Only database rows are removed; the material's files are not touched here.
		helper.getWritableDatabase().delete(MaterialDatabase.TABLE_MATERIAL, "id=?",
				new String[]{String.valueOf(id)});
		new DownloadStore(helper).deleteSiteInfo(id);
	}
}
