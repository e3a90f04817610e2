package com.main.video.gsonentity;

import java.io.Serializable;

/**
 * A music category of the store. old_code is the version last seen on this device (not sent by
 * the server): a ver_code above it marks the category as new.
 */
public class MusicCategory implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String icon_url;
	private int ver_code;
	private int old_code;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public int getVer_code() {
		return ver_code;
	}

	public void setVer_code(int ver_code) {
		this.ver_code = ver_code;
	}

	public int getOld_code() {
		return old_code;
	}

	public void setOld_code(int old_code) {
		this.old_code = old_code;
	}
}
