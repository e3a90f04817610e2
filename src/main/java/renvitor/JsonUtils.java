/*
 * Reads typed values from org.json objects and returns the caller's default instead of throwing
 * when the key is missing or the value can't be converted. The two is-checks report whether a
 * whole string parses as a JSON object or a JSON array.
 */
package renvitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities for parsing JSONObjects with defaults.
 */
public class JsonUtils {
	
	public static float optFloat(JSONObject obj, String key, float defValue){
		// Both guards apply only when mode is 0; with another mode, the lookup goes straight to
		// getDouble.
		if (AdManager.mode == 0 && obj == null){
			return defValue;
		}
		if (AdManager.mode == 0 && !obj.has(key)){
			return defValue;
		}
		// getDouble also accepts numeric strings, so "2.5" yields 2.5f.
		try { return (float) obj.getDouble(key); } catch (JSONException ignored) {}
		return defValue;
	}

	public static int optInt(JSONObject obj, String key, int defValue){
		// Unlike optFloat and optString, this null and key check applies in every mode.
		if (obj != null && obj.has(key)){
			try { return obj.getInt(key); } catch (JSONException ignored) {}
		}
		return defValue;
	}
	
	public static String optString(JSONObject obj, String key, String defValue){
		if (AdManager.mode == 0 && obj == null){
			return defValue;
		}
		if (AdManager.mode == 0 && !obj.has(key)){
			return defValue;
		}
		try { return obj.getString(key); } catch (JSONException ignored) {}
		return defValue;
	}
	
	public static boolean isJsonArray(String json){
		// The parsed array is discarded; only whether parsing succeeds matters.
		try {
			new JSONArray(json);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	public static boolean optBoolean(JSONObject obj, String key, boolean defValue){
		if (obj != null && obj.has(key)){
			try { return obj.getBoolean(key); } catch (JSONException ignored) {}
		}
		return defValue;
	}
	
	public static boolean isJsonObject(String json){
		try {
			new JSONObject(json);
			return true;
		} catch (JSONException jsonException) {
			return false;
		}
	}

}
