// Stand-in for the Socialize SDK (com.socialize): com.socialize.entity.EntityStats.
package com.socialize.entity;

public class EntityStats {

    private final int views;
    private final int likes;
    private final int shares;
    private final int comments;

    public EntityStats(int views, int likes, int shares, int comments) {
        this.views = views;
        this.likes = likes;
        this.shares = shares;
        this.comments = comments;
    }

    public int getViews() {
        return views;
    }

    public int getLikes() {
        return likes;
    }

    public int getShares() {
        return shares;
    }

    public int getComments() {
        return comments;
    }
}
