/*
 * Creates a device record the first time it is seen. After a one-time read of its node, it writes
 * the Android ID and app ID there only if the node is empty; existing records and cancelled reads
 * are left untouched.
 */
package renvitor;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.HashMap;

class DeviceRecordListener implements ValueEventListener {

	private final String androidId;
	private final Firebase recordRef;

	DeviceRecordListener(String androidId, Firebase recordRef) {
        this.androidId = androidId;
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
			values.put(ConfigStrings.appIdKey, InstallTracker.getAppId());
			// The app ID comes from InstallTracker.start, which stores it before this read is
			// issued.
			recordRef.setValue(values);
		}		
	}

}
