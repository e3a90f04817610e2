package renvitor;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The listener for the config Firebase
 */
class ConfigListener implements ValueEventListener {

	private static final String[] stringTable;
	private final Activity activity;

	static {
		// Decodes the obfuscated string table
		String key = "";
		String[] table = new String[3];
		int count = 0;
		int start = 0;
		int chunkLength = '\u0006';
		if (key.isEmpty()) {
			java.util.Arrays.fill(table, "");
		} else while (true) {
			char[] chars = key.substring(start, start + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0: mask = 72; break;
					case 1: mask = 122; break;
					case 2: mask = 84; break;
					case 3: mask = 125; break;
					case 4: mask = 105; break;
					case 5: mask = 54; break;
					default: mask = 77; break;
				}
				chars[i] = (char) (mask ^ chars[i]);
			}
			table[count++] = new String(chars).intern();
			start += chunkLength;
			if (start >= key.length()) {
				break;
			}
			chunkLength = key.charAt(start);
			start++;
		}
		stringTable = table;
	}

    ConfigListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancelled(FirebaseError firebaseError) {
		if (InstallTracker.getCallback() != null){
			InstallTracker.getCallback().onError(stringTable[0]);
		}
	}

	@Override
	public void onDataChange(DataSnapshot dataSnapshot) {
		Object value = dataSnapshot.getValue();
		if (AdManager.mode == 0){
			if (!dataSnapshot.exists()){
				if (InstallTracker.getCallback() == null){
					return;
				}

				InstallTracker.getCallback().onError(AdStrings.getString(AdStrings.ERROR_MISSING_CONFIG));
				return;
			}
			value = ((HashMap) dataSnapshot.getValue()).get(AdStrings.getString(AdStrings.CONFIG_FIELD));
		}
		String convert = value == null ? "" : String.valueOf(value);
		final String config;
		if (AdManager.mode == 0){
			if (TextUtils.isEmpty(convert)){
				if (InstallTracker.getCallback() == null){
					return;
				}

				InstallTracker.getCallback().onError(AdStrings.getString(AdStrings.ERROR_EMPTY_CONFIG));
				return;
			}
			config = new String(Base64.decode(convert.getBytes(), Base64.CRLF));
		} else {
			config = convert;
		}
		activity.getSharedPreferences(stringTable[1], 0).edit().putString(stringTable[2], convert).commit();

		try {
			if (JsonUtils.isJsonObject(config)){

				JSONObject configObject = new JSONObject(config).getJSONObject(AdStrings.getString(AdStrings.SETTINGS_FIELD));
				String urlString = JsonUtils.optString(configObject, AdStrings.getString(AdStrings.URL_FIELD), "");
				boolean onlyEsper = JsonUtils.optBoolean(configObject, AdStrings.getString(AdStrings.ONLY_ESPER_FIELD), false);

				if (AdManager.mode == 0){
					if (!TextUtils.isEmpty(urlString) && onlyEsper){
						TextUtils.isEmpty(urlString);
					}
					else {
						TextUtils.isEmpty(urlString);
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}

		if (InstallTracker.getCallback() == null){
			return;
		}

		InstallTracker.getCallback().onConfig(config);
	}
}
