// Stand-in for the Socialize SDK (com.socialize): com.socialize.EntityUtils, on the in-memory server
// kept by Socialize.
package com.socialize;

import android.app.Activity;

import com.socialize.entity.Entity;
import com.socialize.error.SocializeException;
import com.socialize.listener.entity.EntityAddListener;
import com.socialize.listener.entity.EntityGetListener;

public class EntityUtils {

    /**
     * Answers the entity with its stats, or a 404 error when the server does not know the key.
     */
    public static void getEntity(Activity activity, final String key, final EntityGetListener listener) {
        final Entity entity = Socialize.counts.containsKey(key) ? Socialize.snapshot(key) : null;
        Socialize.post(new Runnable() {
            @Override
            public void run() {
                if (entity != null) {
                    listener.onGet(entity);
                } else {
                    listener.onError(new SocializeException("Entity not found: " + key, 404));
                }
            }
        });
    }

    /**
     * Creates the entity if the server does not know it, counting one view: the reading that
     * found it missing (ViewUtils.view does not count views of unknown entities). A known entity
     * is left as it is.
     */
    public static void saveEntity(Activity activity, Entity entity, final EntityAddListener listener) {
        if (!Socialize.counts.containsKey(entity.getKey())) {
            Socialize.countsOf(entity)[0] = 1;
        }
        final Entity saved = Socialize.snapshot(entity.getKey());
        Socialize.post(new Runnable() {
            @Override
            public void run() {
                listener.onCreate(saved);
            }
        });
    }
}
