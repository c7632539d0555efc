/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-memory tree
 * (keys split on '/'). Writes change the tree at once; their Task or CompletionListener completes
 * on the main thread. Records are stored by their public fields.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(db, FirebaseDatabase.resolve(this.path, path));
    }

    /** A child with a new unique key; keys made later sort after keys made earlier. */
    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public String getKey() {
        return key();
    }

    /** Stores the value here, replacing what was here; null removes it. */
    public Task<Void> setValue(Object value) {
        return db.write(path, Collections.singletonMap("", value), null, this);
    }

    public void setValue(Object value, CompletionListener listener) {
        db.write(path, Collections.singletonMap("", value), listener, this);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    /** Sets each value at its relative path under here, all at once; a null value removes. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        return db.write(path, update, null, this);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        db.write(path, update, listener, this);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect();
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
