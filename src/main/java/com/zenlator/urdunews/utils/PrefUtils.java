/*
 * Reads and writes booleans in the application's default shared preferences and registers change
 * listeners on them, looking the preferences up from the application context on each call.
 */
package com.zenlator.urdunews.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenlator.urdunews.MainApplication;

/**
 * Access to the default shared preferences of the application. Keys in use: "show_read",
 * "lighttheme", "display_oldest_first" and "IS_REFRESHING".
 */
public class PrefUtils {

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply() writes to disk in the background, but a read made right after already sees the
        // new value.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * The preferences hold listeners weakly, so the caller must keep a reference and unregister
     * the same object.
     */
    public static void registerOnPrefChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterOnPrefChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
    }

    private PrefUtils() {
    }
}
