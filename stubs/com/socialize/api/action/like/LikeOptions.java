// Stand-in for the Socialize SDK (com.socialize): com.socialize.api.action.like.LikeOptions.
package com.socialize.api.action.like;

/**
 * The in-memory server has no like options.
 */
public class LikeOptions {
}
