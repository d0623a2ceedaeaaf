// Stand-in for the Socialize SDK (com.socialize): com.socialize.entity.Like.
package com.socialize.entity;

public class Like extends SocializeObject {

    private final Entity entity;

    public Like(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
