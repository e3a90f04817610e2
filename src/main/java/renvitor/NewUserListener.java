/*
 * Adds a per-country record for a device on first sight. A one-time read of its node writes the
 * Android ID and package name only when the node is empty; otherwise, and on a cancelled read,
 * nothing is written.
 */
package renvitor;

import android.app.Activity;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.HashMap;

/**
 * The Firebase listener for new user records.
 */
class NewUserListener implements ValueEventListener {

	private final String androidId;
	private final Activity activity;
	private final Firebase recordRef;

	NewUserListener(String androidId, Activity activity, Firebase recordRef) {
        this.androidId = androidId;
        this.activity = activity;
        this.recordRef = recordRef;
    }

	@Override
	public void onCancelled(FirebaseError firebaseError) {
		// Do nothing
	}

	@Override
	public void onDataChange(DataSnapshot dataSnapshot) {
		if (!dataSnapshot.exists()){ // New user
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put(ConfigStrings.androidIdKey, androidId);
			values.put(ConfigStrings.packageNameKey, activity.getPackageName());
			// setValue writes the node as exactly these two fields; the node's path already
			// carries the country and the device key.
			recordRef.setValue(values);
		}
	}

}
