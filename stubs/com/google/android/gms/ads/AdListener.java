// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.AdListener.
package com.google.android.gms.ads;

/**
 * Told by AdLoader when a request fails. Error code 3 means "no fill".
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
