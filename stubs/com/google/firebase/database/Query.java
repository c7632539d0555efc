/*
 * Stand-in for Firebase Realtime Database's Query: the children of a location ordered by key or by
 * a child's value, filtered by value bounds and limited to the first or last n, read from the
 * in-memory tree. Value order: missing, false, true, numbers, strings, objects; ties by key.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    private static final String BY_KEY = "$key";

    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;
    private final Object start;
    private final Object end;
    private final int limit;
    private final boolean fromLast;

    Query(FirebaseDatabase db, List<String> path) {
        this(db, path, BY_KEY, null, null, 0, false);
    }

    private Query(FirebaseDatabase db, List<String> path, String orderBy, Object start, Object end,
                  int limit, boolean fromLast) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
        this.limit = limit;
        this.fromLast = fromLast;
    }

    /**
     * A second orderBy call replaces the first here; Firebase throws when a query combines two
     * orderBy calls.
     */
    public Query orderByChild(String childPath) {
        return new Query(db, path, childPath, start, end, limit, fromLast);
    }

    public Query orderByKey() {
        return new Query(db, path, BY_KEY, start, end, limit, fromLast);
    }

    /**
     * Bounds simply overwrite earlier ones here; Firebase throws when startAt or equalTo is set
     * twice on a query.
     */
    public Query equalTo(String value) {
        return new Query(db, path, orderBy, value, value, limit, fromLast);
    }

    /**
     * Under key order this number is compared as its String.valueOf text, e.g. 5 as "5.0";
     * Firebase requires a String bound when ordering by key.
     */
    public Query startAt(double value) {
        return new Query(db, path, orderBy, value, end, limit, fromLast);
    }

    /**
     * A limit of 0 or less means no limit in view, and a second limit replaces the first; Firebase
     * throws for either.
     */
    public Query limitToFirst(int n) {
        return new Query(db, path, orderBy, start, end, n, false);
    }

    public Query limitToLast(int n) {
        return new Query(db, path, orderBy, start, end, n, true);
    }

    /** Delivers the current data once, on the main thread. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.post(() -> listener.onDataChange(db.snapshot(this)));
    }

    /** Delivers the current data now and again after every change to it, on the main thread. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.register(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unregister(this, listener);
    }

    public Task<DataSnapshot> get() {
        TaskCompletionSource<DataSnapshot> result = new TaskCompletionSource<>();
        FirebaseDatabase.post(() -> result.setResult(db.snapshot(this)));
        return result.getTask();
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    boolean sameAs(Query o) {
        return path.equals(o.path) && orderBy.equals(o.orderBy) && Objects.equals(start, o.start)
                && Objects.equals(end, o.end) && limit == o.limit && fromLast == o.fromLast;
    }

    /** A copy of what this query sees of the stored node; null when nothing. */
    Object view(Object node) {
        if (!(node instanceof Map)) return node;
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, Object> child = (Map.Entry<String, Object>) e;
            if (inBounds(child)) children.add(child);
        }
        children.sort(order());
        if (limit > 0 && children.size() > limit) {
            children = fromLast ? children.subList(children.size() - limit, children.size())
                    : children.subList(0, limit);
        }
        Map<String, Object> view = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) view.put(e.getKey(), Values.copy(e.getValue()));
        return view.isEmpty() ? null : view;
    }

    private Comparator<Map.Entry<String, Object>> order() {
        Comparator<Map.Entry<String, Object>> byKey = (a, b) -> Values.KEYS.compare(a.getKey(), b.getKey());
        if (orderBy.equals(BY_KEY)) return byKey;
        Comparator<Map.Entry<String, Object>> byValue = (a, b) -> compare(sortValue(a), sortValue(b));
        return byValue.thenComparing(byKey);
    }

    private boolean inBounds(Map.Entry<String, Object> child) {
        if (orderBy.equals(BY_KEY)) {
            return (start == null || Values.KEYS.compare(child.getKey(), String.valueOf(start)) >= 0)
                    && (end == null || Values.KEYS.compare(child.getKey(), String.valueOf(end)) <= 0);
        }
        Object v = sortValue(child);
        return (start == null || compare(v, start) >= 0) && (end == null || compare(v, end) <= 0);
    }

    private Object sortValue(Map.Entry<String, Object> child) {
        Object v = child.getValue();
        for (String s : FirebaseDatabase.split(orderBy)) {
            v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
        }
        return v;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }

    private static int compare(Object a, Object b) {
        int r = Integer.compare(rank(a), rank(b));
        if (r != 0) return r;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }
}
