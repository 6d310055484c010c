// Stand-in for Firebase Realtime Database's ChildEventListener (used by geofire's GeoQuery).
package com.google.firebase.database;

import android.support.annotation.NonNull;

public interface ChildEventListener {
    void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildName);

    void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(@NonNull DataSnapshot snapshot);

    void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildName);

    void onCancelled(@NonNull DatabaseError error);
}
