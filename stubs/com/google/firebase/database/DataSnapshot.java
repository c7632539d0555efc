/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: an unchanging copy of the data at a
 * location (or of a query's children, in the query's order) taken from the in-memory tree.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /** A String, Boolean, Long, Double, or a fresh Map of those; null when nothing is here. */
    public Object getValue() {
        return Values.copy(value);
    }

    /** The value as the given type: a plain type, a Map, or a record class filled by field name. */
    public <T> T getValue(Class<T> type) {
        return Values.read(value, type);
    }

    public DataSnapshot child(String path) {
        Object v = value;
        List<String> segments = FirebaseDatabase.split(path);
        for (String s : segments) {
            v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
        }
        return new DataSnapshot(segments.isEmpty() ? key : segments.get(segments.size() - 1), v);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }
}
