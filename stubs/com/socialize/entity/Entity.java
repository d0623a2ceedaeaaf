// Stand-in for the Socialize SDK (com.socialize): com.socialize.entity.Entity.
package com.socialize.entity;

/**
 * A thing users act on, known by its key. Its stats are set when the server answers it.
 */
public class Entity extends SocializeObject {

    private String key;
    private String name;
    private EntityStats entityStats;

    public static Entity newInstance(String key, String name) {
        Entity entity = new Entity();
        entity.key = key;
        entity.name = name;
        return entity;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public EntityStats getEntityStats() {
        return entityStats;
    }

    public void setEntityStats(EntityStats entityStats) {
        this.entityStats = entityStats;
    }
}
