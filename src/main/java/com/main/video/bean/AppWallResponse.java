package com.main.video.bean;

import org.json.JSONObject;

/**
 * The app-wall answer: which ad channel fills the wall, and the client data that channel needs.
 */
public class AppWallResponse {
	private String channelName;
	private String clientIp;
	private String zone_code;

	/** Reads the server's JSON; fields it lacks stay empty, and unreadable text gives an empty answer. */
	public static AppWallResponse parseAppWallResponse(String json) {
		AppWallResponse response = new AppWallResponse();
		try {
			JSONObject obj = new JSONObject(json);
			response.channelName = obj.optString("channelName", "");
			response.clientIp = obj.optString("clientIp", "");
			response.zone_code = obj.optString("zone_code", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getZone_code() {
		return zone_code;
	}

	public void setZone_code(String zone_code) {
		this.zone_code = zone_code;
	}
}
