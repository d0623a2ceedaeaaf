// Stand-in for Firebase Remote Config (firebase-config): com.google.firebase.remoteconfig.FirebaseRemoteConfig.
// No config service is contacted. Defaults are read from the XML resource given to setDefaults
// (<defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>). fetch completes
// successfully on the main looper and takes a copy of the stand-in's server side;
// activateFetched makes that copy win over the defaults. getString answers "" for an unknown key.
//
// Test hooks:
//   FirebaseRemoteConfig.putServerValueForTesting(String key, String value)
//     Puts a value on the server side (empty until then); the next fetch + activateFetched
//     makes getString(key) answer it.
//   FirebaseRemoteConfig.resetForTesting()
//     Empties the server side and drops the instance, so the next getInstance() starts afresh.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final Map<String, String> serverValues = new HashMap<>();
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    /**
     * The server side's values taken by the last fetch, null once activated.
     */
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    /**
     * Test hook: see the comment at the top of this file.
     */
    public static void putServerValueForTesting(String key, String value) {
        serverValues.put(key, value);
    }

    /**
     * Test hook: see the comment at the top of this file.
     */
    public static void resetForTesting() {
        serverValues.clear();
        instance = null;
    }

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        // Developer mode changes nothing in this stub, as fetches are never throttled.
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    public void setDefaults(int xmlResId) {
        XmlResourceParser parser = applicationContext().getResources().getXml(xmlResId);
        try {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null) {
                        defaults.put(key, value == null ? "" : value);
                    }
                    key = null;
                    value = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable defaults resource " + xmlResId, e);
        } finally {
            parser.close();
        }
    }

    /**
     * The cache expiration is ignored: every fetch copies the server side.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        final Task<Void> task = new Task<>();
        // This fetch always succeeds, unlike a real fetch, which can fail or be throttled.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fetched = new HashMap<>(serverValues);
                task.complete(true);
            }
        });
        return task;
    }

    /**
     * Answers false when nothing was fetched since the last activation.
     */
    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        if (defaults.containsKey(key)) {
            return defaults.get(key);
        }
        return "";
    }

    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application context", e);
        }
    }
}
