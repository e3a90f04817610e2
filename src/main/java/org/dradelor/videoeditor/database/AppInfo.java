/*
 * Holds one app entry and converts it to and from JSON, carrying only title and info; appID and
 * the two URL fields are neither written nor read. initFromJsonArray hands each array element's
 * text to initFromJson and keeps the non-null results.
 */
package org.dradelor.videoeditor.database;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
	public int appID = 0;
	public String title = null;
	public String ImageUrl = null;
	public String ApkUrl = null;
	public String info = null;

	public AppInfo() {
	}

	public AppInfo(String title, String info) {
		this.title = title;
		this.info = info;
	}

	public String toJson() {
		// Builds the JSON object twice and returns an empty string when building fails.
		return toJsonObject() == null ? "" : toJsonObject().toString();
	}

	public JSONObject toJsonObject() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("title", title);
			jsonObject.put("info", info);

		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	public static AppInfo initFromJson(String json) {
		AppInfo result = null;

		try {
			JSONObject jsonObject = new JSONObject(json);

			// getString throws when either key is missing, so the error is logged and null is
			// returned.
			String title = jsonObject.getString("title");
			String info = jsonObject.getString("info");
			result = new AppInfo(title, info);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static ArrayList<AppInfo> initFromJsonArray(String json) {
		ArrayList<AppInfo> tList = new ArrayList<AppInfo>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				AppInfo info = AppInfo.initFromJson(jsonObject.toString());
				if (info != null)
					tList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tList;
	}
}
