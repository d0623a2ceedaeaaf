package com.zenlator.messagelibrary;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hands the app's hits and events to Firebase Analytics. A silent instance (the paid edition)
 * sends nothing; a debug one also logs each event.
 */
public class AnalyticsHit {
    private final FirebaseAnalytics firebaseAnalytics;
    private final boolean debug;
    private final boolean silent;

    public AnalyticsHit(Context context, boolean debug, boolean silent) {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.debug = debug;
        this.silent = silent;
    }

    /**
     * One hit for an app start.
     */
    public void sendHit() {
        if (silent)
            return;
        if (debug)
            Log.d("AnalyticsHit", "hit");
        firebaseAnalytics.logEvent("hit", new Bundle());
    }

    /**
     * An event named after its action, for example ("Message", "Download", title).
     */
    public void sendEvent(String category, String action, String label) {
        // The silent check comes first, so the paid edition neither logs nor sends anything.
        if (silent)
            return;
        if (debug)
            Log.d("AnalyticsHit", category + " / " + action + " / " + label);
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("label", label);
        // The action becomes the event name itself, so category and label travel only as
        // parameters of that event.
        firebaseAnalytics.logEvent(action, params);
    }

    /**
     * The app's own events, for example (feed name, "Read", entry title); sent as sendEvent sends.
     */
    public void trackEvent(String category, String action, String label) {
        // Adds nothing of its own: silent and debug apply exactly as in sendEvent.
        sendEvent(category, action, label);
    }
}
