// Stand-in for the Socialize SDK (com.socialize): com.socialize.LikeUtils, on the in-memory server
// kept by Socialize. Likes are the current user's; nothing is posted to the social networks.
package com.socialize;

import android.app.Activity;
import android.content.Context;

import com.socialize.api.action.like.LikeOptions;
import com.socialize.entity.Entity;
import com.socialize.entity.Like;
import com.socialize.entity.User;
import com.socialize.listener.like.LikeAddListener;
import com.socialize.listener.like.LikeDeleteListener;
import com.socialize.listener.like.LikeListListener;
import com.socialize.networks.SocialNetwork;

import java.util.ArrayList;
import java.util.List;

public class LikeUtils {

    public static LikeOptions getUserLikeOptions(Context context) {
        return new LikeOptions();
    }

    /**
     * Likes the entity (created with zero counts if the server does not know it). Liking it
     * again answers the existing like and counts nothing.
     */
    public static void like(Activity activity, Entity entity, LikeOptions options,
            final LikeAddListener listener, SocialNetwork... networks) {
        Like like = find(entity.getKey());
        if (like == null) {
            Socialize.countsOf(entity)[1]++;
            like = new Like(Socialize.snapshot(entity.getKey()));
            Socialize.userLikes.add(like);
        }
        final Like answer = like;
        Socialize.post(new Runnable() {
            @Override
            public void run() {
                listener.onCreate(answer);
            }
        });
    }

    /**
     * Removes the current user's like of that entity, if any.
     */
    public static void unlike(Activity activity, String entityKey, final LikeDeleteListener listener) {
        Like like = find(entityKey);
        if (like != null) {
            Socialize.userLikes.remove(like);
            Socialize.counts.get(entityKey)[1]--;
        }
        Socialize.post(new Runnable() {
            @Override
            public void run() {
                listener.onDelete();
            }
        });
    }

    /**
     * Answers the current user's likes from start (inclusive) to end (exclusive), oldest first,
     * and how many there are in all.
     */
    public static void getLikesByUser(Activity activity, User user, int start, int end,
            final LikeListListener listener) {
        List<Like> all = Socialize.userLikes;
        final int total = all.size();
        final List<Like> page = new ArrayList<>(
                all.subList(Math.min(start, total), Math.min(end, total)));
        Socialize.post(new Runnable() {
            @Override
            public void run() {
                listener.onList(page, total);
            }
        });
    }

    private static Like find(String entityKey) {
        for (Like like : Socialize.userLikes) {
            if (like.getEntity().getKey().equals(entityKey)) {
                return like;
            }
        }
        return null;
    }
}
