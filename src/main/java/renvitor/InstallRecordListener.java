/*
 * Handles the one-time read of a device's install record. A new install gets the full record
 * written, while any other case only refreshes the version code. Both paths set the shared install
 * state in InstallTracker before calling recordLaunch, because the daily launch counter reads that
 * state.
 */
package renvitor;

import android.app.Activity;
import android.os.Build;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.HashMap;

/**
 * Firebase listener for installation records.
 */
class InstallRecordListener implements ValueEventListener {

	private final String androidId;
    /**
     * timestamp holds whole seconds since the epoch, cast to int in InstallTracker.checkRemote.
     */
    private final int versionCode, timestamp;
	private final Activity activity;
	private final Firebase recordRef;
	private final String recordKey;
	private final Firebase rootRef;


	InstallRecordListener(String androidId, int versionCode, int timestamp, Activity activity,
						  Firebase recordRef, Firebase rootRef, String recordKey) {
        this.androidId = androidId;
        this.versionCode = versionCode;
        this.timestamp = timestamp;
        this.activity = activity;
        this.rootRef = rootRef;
        this.recordRef = recordRef;
        this.recordKey = recordKey;
    }

	@Override
	public void onCancelled(FirebaseError firebaseError) {
		// Do nothing
	}

	@Override
	public void onDataChange(DataSnapshot dataSnapshot) {
		boolean exists = dataSnapshot.exists();
		// This branch is taken only when mode is 0; with any other mode, an empty node also falls
		// through to the update branch.
		if (AdManager.mode == 0 && !exists){ // New install
			InstallTracker.setState(1);
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put(ConfigStrings.androidIdKey, androidId);
			values.put(ConfigStrings.countryKey, InstallTracker.getToken());
			values.put(ConfigStrings.versionCodeKey, versionCode);
			values.put(ConfigStrings.installTimeKey, timestamp);
			values.put(ConfigStrings.appIdKey, InstallTracker.getAppId());
			values.put(ConfigStrings.sdkVersionKey, Build.VERSION.SDK_INT);
			values.put(ConfigStrings.packageNameKey, activity.getPackageName());
			recordRef.setValue(values);
			InstallTracker.recordLaunch(rootRef, activity, recordKey);
		} else { // Update
			// Worked cases: with mode 0 this line is reached only when the record exists, giving
			// state 0. With another mode, state is 1 if the record exists and 0 if not.
			InstallTracker.setState(AdManager.mode != 0 && exists ? 1 : 0);
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put(ConfigStrings.versionCodeKey, versionCode);
			// updateChildren changes only the version code and keeps the other stored fields,
			// whereas setValue above replaces the whole node.
			recordRef.updateChildren(values);
			InstallTracker.recordLaunch(rootRef, activity, recordKey);
		}
	}
}
