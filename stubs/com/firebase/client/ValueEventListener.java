// Stand-in for the legacy Firebase 2.x client (com.firebase.client): its database cannot be had
// here, so writes go nowhere and each read is answered on the main thread with onCancelled.
package com.firebase.client;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(FirebaseError firebaseError);
}
