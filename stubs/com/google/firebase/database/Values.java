/*
 * Part of the Firebase Realtime Database stand-in: turns what callers write into stored tree form
 * (String, Boolean, Long, Double, or a non-empty key-ordered map of those) and stored values back
 * into plain maps or record classes (public fields, no-argument constructor).
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

final class Values {
    /** Child key order: keys that read as 32-bit integers first, by value, then the rest as text. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private Values() {
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? (int) n : null;
    }

    /** Stored form of a written value; null when the value deletes (null or nothing in it). */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        TreeMap<String, Object> node = new TreeMap<>(KEYS);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Each key is turned into text with String.valueOf, whereas the Firebase SDK
                // rejects a map whose keys are not strings.
                put(node, String.valueOf(e.getKey()), toTree(e.getValue()));
            }
        } else {
            // Only public fields are written here, and record reads back only public fields,
            // whereas the Firebase SDK also uses public getters and setters.
            for (Field f : value.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
                try {
                    put(node, f.getName(), toTree(f.get(value)));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException("Can't read field " + f.getName() + ": " + e);
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(Map<String, Object> node, String key, Object value) {
        if (value != null) node.put(key, value);
    }

    /** A copy of a stored value whose maps are plain, mutable and keep the stored order. */
    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            copy.put((String) e.getKey(), copy(e.getValue()));
        }
        return copy;
    }

    /** A stored value read as the given type. */
    @SuppressWarnings("unchecked")
    static <T> T read(Object value, Class<T> type) {
        if (value == null) return null;
        Class<?> box = box(type);
        if (box == Object.class || value instanceof Map && box.isAssignableFrom(LinkedHashMap.class)) {
            return (T) copy(value);
        }
        if (box == String.class || box == Boolean.class) {
            if (box.isInstance(value)) return (T) value;
        } else if (Number.class.isAssignableFrom(box)) {
            if (value instanceof Number) return (T) number((Number) value, box);
        } else if (box.isEnum()) {
            if (value instanceof String) return (T) Enum.valueOf(box.asSubclass(Enum.class), (String) value);
        } else if (value instanceof Map) {
            return record((Map<String, Object>) value, type);
        }
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                + " to " + type.getName());
    }

    private static <T> T record(Map<String, Object> value, Class<T> type) {
        T record;
        try {
            Constructor<T> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            record = c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + type.getName()
                    + " does not define a no-argument constructor.");
        }
        for (Map.Entry<String, Object> e : value.entrySet()) {
            Field f;
            try {
                f = type.getField(e.getKey());
            } catch (NoSuchFieldException missing) {
                continue; // a key the class has no field for is skipped
            }
            if (Modifier.isStatic(f.getModifiers())) continue;
            try {
                f.set(record, read(e.getValue(), f.getType()));
            } catch (IllegalAccessException ex) {
                throw new DatabaseException("Can't set field " + f.getName() + ": " + ex);
            }
        }
        return record;
    }

    private static Object number(Number n, Class<?> box) {
        // A value outside int range keeps only its low 32 bits, so 4294967297 (2^32 + 1) becomes
        // 1, whereas the Firebase SDK throws for a number outside 32-bit range.
        if (box == Integer.class) return n.intValue();
        if (box == Long.class) return n.longValue();
        if (box == Double.class) return n.doubleValue();
        if (box == Float.class) return n.floatValue();
        if (box == Short.class) return n.shortValue();
        if (box == Byte.class) return n.byteValue();
        throw new DatabaseException("Failed to convert a number to " + box.getName());
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}
