// Stand-in for the Socialize SDK (com.socialize, social actions server): com.socialize.Socialize.
// The stand-in is a small in-memory social server kept here: entities by key with their views,
// likes, shares and comments counts, and the likes of the one current user. The *Utils classes
// of this package work on it; every listener callback is posted to the main looper.
//
// Test hook:
//   Socialize.resetForTesting()
//     Empties the in-memory server: no entities, no likes of the current user.
package com.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.socialize.entity.Entity;
import com.socialize.entity.EntityStats;
import com.socialize.entity.Like;
import com.socialize.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Socialize {

    /**
     * Counts by entity key: views, likes, shares, comments.
     */
    static final Map<String, int[]> counts = new HashMap<>();
    static final Map<String, String> names = new HashMap<>();
    /**
     * The current user's likes, oldest first.
     */
    static final List<Like> userLikes = new ArrayList<>();
    static final User currentUser = new User();

    /**
     * Test hook: see the comment at the top of this file.
     */
    public static void resetForTesting() {
        counts.clear();
        names.clear();
        userLikes.clear();
    }

    /**
     * These lifecycle calls do nothing in this stub, unlike the real SDK's, which set it up and
     * track sessions.
     */
    public static void initAsync(Context context) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /**
     * The entity of that key as the server holds it now, with a copy of its counts.
     */
    static Entity snapshot(String key) {
        int[] c = counts.get(key);
        Entity entity = Entity.newInstance(key, names.get(key));
        entity.setEntityStats(new EntityStats(c[0], c[1], c[2], c[3]));
        return entity;
    }

    /**
     * Creates the entity with zero counts if the server does not know it.
     */
    static int[] countsOf(Entity entity) {
        if (!counts.containsKey(entity.getKey())) {
            counts.put(entity.getKey(), new int[4]);
            names.put(entity.getKey(), entity.getName());
        }
        return counts.get(entity.getKey());
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
