// Stand-in for the Socialize SDK (com.socialize): com.socialize.entity.SocializeObject.
package com.socialize.entity;

/**
 * Common type of what the social server answers.
 */
public class SocializeObject {
}
