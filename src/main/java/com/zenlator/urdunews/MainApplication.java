package com.zenlator.urdunews;

import android.app.Application;
import android.content.Context;

/**
 * The application object. It keeps the application context so that classes without a context of
 * their own (adapters' threads, utils) can reach resources, preferences and the content resolver.
 */
public class MainApplication extends Application {

    /**
     * Null until onCreate runs. Content providers are created before Application.onCreate, so it
     * is still null in theirs.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context, not an activity, so holding it statically keeps no screen
        // alive.
        context = getApplicationContext();
    }
}
