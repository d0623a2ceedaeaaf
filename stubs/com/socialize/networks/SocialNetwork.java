// Stand-in for the Socialize SDK (com.socialize): com.socialize.networks.SocialNetwork.
package com.socialize.networks;

public enum SocialNetwork {
    FACEBOOK, TWITTER
}
