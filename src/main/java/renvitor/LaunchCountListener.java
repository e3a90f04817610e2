/*
 * Keeps one launch record per package per day. A one-time read of today's node either creates it
 * with a count of 1 or, with mode 0, raises the stored count. When InstallTracker's state is 1, it
 * also appends the device key under the installed-devices list and, for an existing record, raises
 * the install total.
 */
package renvitor;

import android.content.Context;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.HashMap;

/**
 * The Firebase listener for tracking launches.
 */
class LaunchCountListener implements ValueEventListener {

	private final Context context;
	private final String date;
	private final Firebase recordRef;
	/**
	 * key is the device key passed down through InstallTracker.recordLaunch.
	 */
	private final String key;

	LaunchCountListener(Context context, String date, Firebase recordRef, String key) {
        this.context = context;
        this.date = date;
        this.recordRef = recordRef;
        this.key = key;
    }

	@Override
	public void onCancelled(FirebaseError firebaseError) {
		// Do nothing
	}

	@Override
	public void onDataChange(final DataSnapshot dataSnapshot0) {
        if (AdManager.mode == 0 && !dataSnapshot0.exists()){ // New launch today
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put(ConfigStrings.packageNameKey, context.getPackageName());
			values.put(ConfigStrings.dateKey, date);
			// installs starts at the current state: 1 for an install counted in this run, 0
			// otherwise.
			values.put(ConfigStrings.installsKey, InstallTracker.getState());
			values.put(ConfigStrings.launchCountKey, 1);
			values.put(ConfigStrings.appIdKey, InstallTracker.getAppId());
            values.put(ConfigStrings.createdAtKey, System.currentTimeMillis() / 1000L);
            recordRef.setValue(values);
			if (InstallTracker.getState() != 1){return;}
			values = new HashMap<String, Object>();
			values.put(ConfigStrings.devicesKey, key);
			// push adds a child under a generated unique key, so each install appends an entry
			// instead of replacing one.
			recordRef.child(ConfigStrings.installedDevicesNode).push().setValue(values);
		} else { // Existing launch record today
			Object convert = AdManager.mode != 0 ? dataSnapshot0 : dataSnapshot0.getValue();
			HashMap<String, Object> dataSnapshot = (HashMap<String, Object>) convert;
			// The count is parsed from its string form, so a stored 4 or "4" both give 5.
			Integer count = Integer.parseInt(String.valueOf(dataSnapshot.get(ConfigStrings.launchCountKey))) + 1;
			if (AdManager.mode == 0){
                if (InstallTracker.getState() == 1) {
                    HashMap<String, Object> values = new HashMap<String, Object>();
                    values.put(ConfigStrings.devicesKey, key);
                    recordRef.child(ConfigStrings.installedDevicesNode).push().setValue(values);
                    // Example: a stored installs value of 2 with state 1 gives 3.
                    Integer newInstalls = Integer.parseInt(String.valueOf(dataSnapshot.get(ConfigStrings.installsKey))) + InstallTracker.getState();
                    recordRef.child(ConfigStrings.installsKey).setValue(newInstalls);
                }
                // Only the count child is written, so the other fields of today's record keep
                // their values.
                recordRef.child(ConfigStrings.launchCountKey).setValue(count);
            }
        }
	}

}
