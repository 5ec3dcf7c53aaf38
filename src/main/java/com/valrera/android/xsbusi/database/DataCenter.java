/*
 * Typed get and put wrappers over one SharedPreferences file named xsbusi, opened from
 * XSBusi.context on every call. Writes use apply, so a new value is visible to later reads in this
 * process at once while the disk write finishes in the background. Every call throws if
 * XSBusi.context is still null.
 */
package com.valrera.android.xsbusi.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrera.android.xsbusi.XSBusi;

/**
 * The SDK's local store, kept in the app's SharedPreferences.
 */
public class DataCenter {

    private static SharedPreferences sp() {
        // The framework caches the instance per name, so fetching it on each call still shares one
        // store.
        return XSBusi.context.getSharedPreferences("xsbusi", Context.MODE_PRIVATE);
    }

    /**
     * A key stored with a different type makes the typed getter throw ClassCastException.
     */
    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static float getFloat(String key, float defValue) {
        return sp().getFloat(key, defValue);
    }

    public static void putFloat(String key, float value) {
        sp().edit().putFloat(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        // A later get on the removed key returns the caller's default.
        sp().edit().remove(key).apply();
    }
}
