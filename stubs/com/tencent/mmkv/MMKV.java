/*
 * Stand-in for Tencent MMKV: the served aar loads an Android native library, which a JVM cannot.
 * A key-value store per id, kept in memory, with the members the app calls.
 */
package com.tencent.mmkv;

import java.util.HashMap;
import java.util.Map;

public class MMKV {

    private static final Map<String, MMKV> stores = new HashMap<>();

    private final Map<String, Object> values = new HashMap<>();

    public static synchronized MMKV mmkvWithID(String id) {
        // Needs no MMKV.initialize and keeps values only in memory; real MMKV throws when not
        // initialized and persists values to files.
        return stores.computeIfAbsent(id, k -> new MMKV());
    }

    public synchronized boolean encode(String key, String value) {
        values.put(key, value);
        return true;
    }

    public synchronized String decodeString(String key, String defaultValue) {
        Object value = values.get(key);
        // Reading a key stored with another type throws ClassCastException here, as in every
        // decode method; real MMKV does not throw.
        return value == null ? defaultValue : (String) value;
    }

    public synchronized boolean encode(String key, boolean value) {
        values.put(key, value);
        return true;
    }

    public synchronized boolean encode(String key, int value) {
        values.put(key, value);
        return true;
    }

    public synchronized boolean encode(String key, long value) {
        values.put(key, value);
        return true;
    }

    public synchronized boolean decodeBool(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : (Boolean) value;
    }

    public synchronized int decodeInt(String key, int defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : (Integer) value;
    }

    public synchronized long decodeLong(String key, long defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : (Long) value;
    }

    public synchronized void clearAll() {
        values.clear();
    }
}
