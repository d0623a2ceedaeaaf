// Stand-in for the Socialize SDK (com.socialize): com.socialize.networks.PostData.
package com.socialize.networks;

/**
 * What would be posted to a social network; nothing is posted here.
 */
public class PostData {
}
