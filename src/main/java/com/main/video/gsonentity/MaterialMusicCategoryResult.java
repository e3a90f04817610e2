package com.main.video.gsonentity;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the server's music category list.
 */
public class MaterialMusicCategoryResult {
	private int retCode;
	private int nextStartId;
	private ArrayList<MusicCategory> musicTypelist;

	public int getRetCode() {
		return retCode;
	}

	public int getNextStartId() {
		return nextStartId;
	}

	public List<MusicCategory> getMusicTypelist() {
		return musicTypelist != null ? musicTypelist : new ArrayList<MusicCategory>();
	}
}
