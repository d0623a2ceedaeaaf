// Stand-in for the Socialize SDK (com.socialize): com.socialize.entity.User.
package com.socialize.entity;

/**
 * The one user of the in-memory social server.
 */
public class User extends SocializeObject {
}
