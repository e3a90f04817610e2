package com.main.video.gsonentity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import com.main.video.effect.FileManager;
import com.xx.font.model.Font;

/**
 * One material of the store (theme 5, sticker 1, sound 4, music 7, font), as the server lists it
 * (Gson fills the snake_case fields) or as the local material table stores a downloaded one
 * (save_path is then the unpacked "<id>material/" directory).
 */
public class Material implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String material_name;
	private String material_icon;
	private String material_pic;
	private String material_paper;
	private String material_detail;
	private int material_type;
	private int material_sort;
	private int ver_code;
	private int file_size;
	private double price;
	private String pub_time;
	private int is_new;
	private int is_pro;
	private int is_ver_update;
	private ArrayList<Object> itemlist;
	public int music_id;
	private String save_path;
	/** 0 a material row, 1 a Facebook native ad row, 2 a PingStart ad row. */
	private int adType;
	private transient Font font;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMaterial_name() {
		return material_name;
	}

	public void setMaterial_name(String material_name) {
		this.material_name = material_name;
	}

	public String getMaterial_icon() {
		return material_icon;
	}

	public void setMaterial_icon(String material_icon) {
		this.material_icon = material_icon;
	}

	public String getMaterial_pic() {
		return material_pic;
	}

	public void setMaterial_pic(String material_pic) {
		this.material_pic = material_pic;
	}

	public String getMaterial_paper() {
		return material_paper;
	}

	public void setMaterial_paper(String material_paper) {
		this.material_paper = material_paper;
	}

	public String getMaterial_detail() {
		return material_detail;
	}

	public void setMaterial_detail(String material_detail) {
		this.material_detail = material_detail;
	}

	public int getMaterial_type() {
		return material_type;
	}

	public void setMaterial_type(int material_type) {
		this.material_type = material_type;
	}

	public int getMaterial_sort() {
		return material_sort;
	}

	public void setMaterial_sort(int material_sort) {
		this.material_sort = material_sort;
	}

	public int getVer_code() {
		return ver_code;
	}

	public void setVer_code(int ver_code) {
		this.ver_code = ver_code;
	}

	public int getFile_size() {
		return file_size;
	}

	public void setFile_size(int file_size) {
		this.file_size = file_size;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getPub_time() {
		return pub_time;
	}

	public void setPub_time(String pub_time) {
		this.pub_time = pub_time;
	}

	public int getIs_new() {
		return is_new;
	}

	public void setIs_new(int is_new) {
		this.is_new = is_new;
	}

	public int getIs_pro() {
		return is_pro;
	}

	public void setIs_pro(int is_pro) {
		this.is_pro = is_pro;
	}

	public int getIs_ver_update() {
		return is_ver_update;
	}

	public void setIs_ver_update(int is_ver_update) {
		this.is_ver_update = is_ver_update;
	}

	public ArrayList<Object> getItemlist() {
		return itemlist;
	}

	public void setItemlist(ArrayList<Object> itemlist) {
		this.itemlist = itemlist;
	}

	public int getMusic_id() {
		return music_id;
	}

	public void setMusic_id(int music_id) {
		this.music_id = music_id;
	}

	public String getSave_path() {
		return save_path;
	}

	public void setSave_path(String save_path) {
		this.save_path = save_path;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/** The unpacked "<id>material/" directory: the stored one, else the one under the given dir. */
	private String materialDir(String downloadDir) {
		if (save_path != null && save_path.length() > 0) {
			return save_path.endsWith(File.separator) ? save_path : save_path + File.separator;
		}
		String dir = downloadDir.endsWith(File.separator) ? downloadDir : downloadDir + File.separator;
		return dir + id + "material" + File.separator;
	}

	/** The downloaded music file, music.<extension of the remote file, material_pic>. */
	public String getMusicPath() {
		String ext = "mp3";
		if (material_pic != null) {
			int dot = material_pic.lastIndexOf('.');
			if (dot >= 0 && dot > material_pic.lastIndexOf('/') && dot < material_pic.length() - 1) {
				ext = material_pic.substring(dot + 1);
			}
		}
		return materialDir(FileManager.getMusicDownloadDir()) + "music." + ext;
	}

	/** The downloaded sound effect, audio.mp3 in the unpacked directory. */
	public String getAudioPath() {
		return materialDir(FileManager.getAudioCacheDir()) + "audio.mp3";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Material)) {
			return false;
		}
		Material other = (Material) o;
		return id == other.id && material_type == other.material_type && adType == other.adType;
	}

	@Override
	public int hashCode() {
		return 31 * (31 * id + material_type) + adType;
	}
}
