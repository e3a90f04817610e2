/*
 * This holder keeps the app-wall request's three fields, with plain getters and setters and no
 * checks. Strings stay null and the int flag stays 0 until set.
 */
package com.main.video.bean;

/**
 * Parameters of the app-wall request (/appClient/getAppWallData.htm).
 */
public class AppWallRequestParam {
	private String actionId;
	private int isGoogleplay;
	private String suportedChannels;

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public int getIsGoogleplay() {
		return isGoogleplay;
	}

	public void setIsGoogleplay(int isGoogleplay) {
		this.isGoogleplay = isGoogleplay;
	}

	public String getSuportedChannels() {
		return suportedChannels;
	}

	public void setSuportedChannels(String suportedChannels) {
		this.suportedChannels = suportedChannels;
	}
}
