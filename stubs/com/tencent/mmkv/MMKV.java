// Stand-in for Tencent MMKV (com.tencent:mmkv): its native library is built for Android only and
// does not load on the host JVM under Robolectric. Keeps the same key-value store in
// SharedPreferences, with the members the app calls.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static Context appContext;
    private static MMKV defaultInstance;
    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static String initialize(Context context) {
        appContext = context.getApplicationContext();
        defaultInstance = null;
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static synchronized MMKV defaultMMKV() {
        if (appContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (defaultInstance == null) {
            defaultInstance = new MMKV(appContext.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
        }
        return defaultInstance;
    }

    public boolean encode(String key, boolean value) {
        // Each encode commits the SharedPreferences file to disk before it returns, where MMKV
        // writes into a memory-mapped file.
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean encode(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public boolean encode(String key, float value) {
        return prefs.edit().putFloat(key, value).commit();
    }

    public boolean encode(String key, String value) {
        return value == null ? prefs.edit().remove(key).commit() : prefs.edit().putString(key, value).commit();
    }

    public boolean decodeBool(String key) {
        return decodeBool(key, false);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int decodeInt(String key) {
        return decodeInt(key, 0);
    }

    public int decodeInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long decodeLong(String key) {
        return decodeLong(key, 0L);
    }

    public long decodeLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public float decodeFloat(String key) {
        return decodeFloat(key, 0f);
    }

    public float decodeFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public MMKV remove(String key) {
        prefs.edit().remove(key).commit();
        return this;
    }
}
