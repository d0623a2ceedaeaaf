// Stand-in for the Socialize SDK (com.socialize): com.socialize.entity.View.
package com.socialize.entity;

/**
 * One recorded view of an entity.
 */
public class View extends SocializeObject {
}
