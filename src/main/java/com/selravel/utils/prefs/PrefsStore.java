package com.selravel.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.selravel.AppApplication;

/**
 * One named SharedPreferences file of the app, with typed get/put.
 * The file is looked up on each call, so a store kept in a static field follows the current app.
 */
public class PrefsStore {

    private final String name;

    PrefsStore(String name) {
        this.name = name;
    }

    private SharedPreferences prefs() {
        return AppApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public float getFloat(String key, float def) {
        return prefs().getFloat(key, def);
    }

    public void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** Stores a Boolean, Integer, Long, Float or String under its own type. */
    public void put(String key, Object value) {
        if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            putLong(key, (Long) value);
        } else if (value instanceof Float) {
            putFloat(key, (Float) value);
        } else {
            putString(key, value == null ? null : value.toString());
        }
    }
}
