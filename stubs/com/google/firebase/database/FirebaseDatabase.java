/*
 * Stand-in for Firebase Realtime Database's FirebaseDatabase (the database SDK is not served on
 * Maven Central): one in-memory JSON tree for the whole process, with no server behind it.
 * Writes apply at once; value events and completions are delivered on the main thread, as the
 * Android client does. Clearing it: getInstance().getReference().removeValue().
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    /** The client-side .info node: this database is always connected. */
    private static final Map<String, Object> INFO = Collections.singletonMap("connected", Boolean.TRUE);

    private final Map<String, Object> holder = new HashMap<>(); // "" -> the root value
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private final int[] lastRandom = new int[12];
    private long lastPushTime;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) segments.add(s);
        }
        return segments;
    }

    /** base + path, each new key checked against the characters Firebase forbids in keys. */
    static List<String> resolve(List<String> base, String path) {
        List<String> full = new ArrayList<>(base);
        for (String s : split(path)) {
            boolean info = full.isEmpty() && s.equals(".info");
            // Only these characters are checked here; Firebase also rejects keys containing ASCII
            // control characters or longer than 768 bytes.
            if (!info && s.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
            full.add(s);
        }
        return Collections.unmodifiableList(full);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    synchronized DataSnapshot snapshot(Query query) {
        return new DataSnapshot(query.key(), query.view(read(query.path)));
    }

    private Object read(List<String> path) {
        Object node = holder.get("");
        int i = 0;
        // Only .info/connected exists here; the Android client also offers .info/serverTimeOffset,
        // which reads as null in this stub.
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            node = INFO;
            i = 1;
        }
        for (; i < path.size() && node != null; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(path.get(i)) : null;
        }
        return node;
    }

    /** Writes each value (null deletes) at base + its relative path, in one step. */
    Task<Void> write(List<String> base, Map<String, Object> values,
                     DatabaseReference.CompletionListener listener, DatabaseReference ref) {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        synchronized (this) {
            // Overlapping paths in one update are applied one after another in map order here;
            // Firebase throws when one path of an update lies under another.
            Map<List<String>, Object> writes = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                writes.put(resolve(base, e.getKey()), Values.toTree(e.getValue()));
            }
            for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
                List<String> path = new ArrayList<>();
                path.add("");
                path.addAll(w.getKey());
                put(holder, path, 0, w.getValue());
            }
            for (Registration r : registrations) {
                if (!related(r.query.path, base)) continue;
                Object now = r.query.view(read(r.query.path));
                if (!Objects.equals(now, r.last)) {
                    r.last = now;
                    deliver(r);
                }
            }
        }
        post(() -> {
            done.setResult(null);
            if (listener != null) listener.onComplete(null, ref);
        });
        return done.getTask();
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> node, List<String> path, int i, Object value) {
        String key = path.get(i);
        if (i == path.size() - 1) {
            if (value == null) node.remove(key);
            else node.put(key, value);
            return;
        }
        Object child = node.get(key);
        if (!(child instanceof Map)) {
            if (value == null) return;
            child = new TreeMap<String, Object>(Values.KEYS);
            node.put(key, child);
        }
        put((Map<String, Object>) child, path, i + 1, value);
        if (((Map<?, ?>) child).isEmpty()) node.remove(key);
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    synchronized void register(Query query, ValueEventListener listener) {
        Registration r = new Registration(query, listener, query.view(read(query.path)));
        registrations.add(r);
        deliver(r);
    }

    synchronized void unregister(Query query, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.query.sameAs(query));
    }

    private void deliver(Registration r) {
        DataSnapshot snapshot = new DataSnapshot(r.query.key(), r.last);
        post(() -> {
            synchronized (this) {
                if (!registrations.contains(r)) return;
            }
            r.listener.onDataChange(snapshot);
        });
    }

    /** 20 characters: 8 for the time in milliseconds, 12 random; later keys sort after earlier ones. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = lastRandom.length - 1;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        } else {
            for (int i = 0; i < lastRandom.length; i++) lastRandom[i] = random.nextInt(64);
        }
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(id);
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;

        Registration(Query query, ValueEventListener listener, Object last) {
            this.query = query;
            this.listener = listener;
            this.last = last;
        }
    }
}
