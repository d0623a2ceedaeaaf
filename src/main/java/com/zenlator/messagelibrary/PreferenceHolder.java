package com.zenlator.messagelibrary;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The message library's state, kept in its own shared preferences file so it never mixes with
 * the app's settings.
 */
public class PreferenceHolder {
    private static final String PREFS_NAME = "PDMSMessagePrefs";
    private static final String MESSAGE_TIMESTAMP = "message_timestamp";
    private static final String MESSAGE_SHOWN = "message_shown";
    private static final String LAST_CHECK_TIME = "last_check_time";
    private static final String LAST_MODIFIED = "last_modified";
    private static final String MESSAGE_SERVER = "message_server";

    private final SharedPreferences preferences;

    public PreferenceHolder(Context context) {
        // MODE_PRIVATE keeps the file readable by this app alone.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The remote timestamp of the last message taken; 0 before the first one.
     */
    public long getMessageTimestamp() {
        return preferences.getLong(MESSAGE_TIMESTAMP, 0);
    }

    public void setMessageTimestamp(long timestamp) {
        // apply() writes to disk in the background. Later getters see the new value at once, but a
        // process death before the write can lose it.
        preferences.edit().putLong(MESSAGE_TIMESTAMP, timestamp).apply();
    }

    public boolean isMessageShown() {
        // false until the first setMessageShown call.
        return preferences.getBoolean(MESSAGE_SHOWN, false);
    }

    public void setMessageShown(boolean shown) {
        preferences.edit().putBoolean(MESSAGE_SHOWN, shown).apply();
    }

    /**
     * When the message zip was last downloaded (ms); 0 before the first download.
     */
    public long getLastCheckTime() {
        return preferences.getLong(LAST_CHECK_TIME, 0);
    }

    public void setLastCheckTime(long time) {
        preferences.edit().putLong(LAST_CHECK_TIME, time).apply();
    }

    /**
     * The Last-Modified time of the last downloaded zip; 0 before the first download.
     */
    public long getLastModified() {
        return preferences.getLong(LAST_MODIFIED, 0);
    }

    public void setLastModified(long lastModified) {
        preferences.edit().putLong(LAST_MODIFIED, lastModified).apply();
    }

    /**
     * The address that the message zips are downloaded from, ending in "/".
     */
    public String getMessageServer() {
        // The default is returned whenever the key is absent from the file. Nothing in this class
        // stores another value.
        return preferences.getString(MESSAGE_SERVER, "https://messages.example/");
    }
}
