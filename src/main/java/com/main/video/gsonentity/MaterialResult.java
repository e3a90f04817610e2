package com.main.video.gsonentity;

import java.util.ArrayList;

/**
 * A page of the server's material list: the base URL of the pictures and the materials.
 */
public class MaterialResult {
	private int retCode;
	private int nextStartId;
	private String resource_url;
	private ArrayList<Material> materiallist;

	public int getRetCode() {
		return retCode;
	}

	public int getNextStartId() {
		return nextStartId;
	}

	public String getResource_url() {
		return resource_url;
	}

	public void setResource_url(String resource_url) {
		this.resource_url = resource_url;
	}

	public ArrayList<Material> getMateriallist() {
		return materiallist != null ? materiallist : new ArrayList<Material>();
	}

	public void setMateriallist(ArrayList<Material> materiallist) {
		this.materiallist = materiallist;
	}
}
