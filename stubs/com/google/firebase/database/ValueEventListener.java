/*
 * Stand-in for Firebase Realtime Database's ValueEventListener (the database SDK is not served on
 * Maven Central): receives the data at a location or query, on the main thread.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
