// Stand-in for the Socialize SDK (com.socialize): com.socialize.ViewUtils, on the in-memory server
// kept by Socialize.
package com.socialize;

import android.app.Activity;

import com.socialize.entity.Entity;
import com.socialize.entity.View;
import com.socialize.error.SocializeException;
import com.socialize.listener.view.ViewAddListener;

public class ViewUtils {

    /**
     * Counts a view of a known entity. An unknown entity is not created: the listener gets a 404
     * error and the caller creates it with EntityUtils.saveEntity, which counts this view.
     */
    public static void view(Activity activity, Entity entity, final ViewAddListener listener) {
        final int[] counts = Socialize.counts.get(entity.getKey());
        if (counts != null) {
            counts[0]++;
        }
        Socialize.post(new Runnable() {
            @Override
            public void run() {
                if (counts != null) {
                    listener.onCreate(new View());
                } else {
                    listener.onError(new SocializeException("Entity not found", 404));
                }
            }
        });
    }
}
