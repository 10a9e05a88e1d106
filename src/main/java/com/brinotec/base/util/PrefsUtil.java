/*
 * Thin wrapper over one SharedPreferences file named "sdk_settings", reached through the static
 * get. On its first call, get creates a single shared instance and returns that same object
 * afterwards, ignoring any Context passed later. Reads fall back to per-type defaults: null for
 * strings, -1 for ints, 0 for longs. Each write opens its own editor and ends with apply, so it
 * returns before the value reaches disk, while later reads through the same object see the new
 * value at once.
 */
package com.brinotec.base.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    private SharedPreferences preferences;

    private PrefsUtil(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }


    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public String getString(String key) {
        // An absent key gives null here, unlike the overload that takes a default.
        return getString(key, null);
    }

    public int getInt(String key) {
        return getInt(key, -1);
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }


    public void remove(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }


    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private static final String FILE_NAME = "sdk_settings";
    private static PrefsUtil instance;

    /**
     * Only the Context from the first call decides which file is opened.
     */
    public static PrefsUtil get(Context context) {
        if (instance == null) {
            instance = new PrefsUtil(context);
        }
        return instance;
    }

}
