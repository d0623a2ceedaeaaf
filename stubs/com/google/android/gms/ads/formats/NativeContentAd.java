// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.formats.NativeContentAd.
// A plain value class here, so that a test can build one and hand it to
// AdLoader.serveNextForTesting. logo may be null (asset missing).
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    private final CharSequence advertiser;
    private final NativeAd.Image logo;

    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction,
            CharSequence advertiser, NativeAd.Image logo, List<NativeAd.Image> images) {
        super(headline, body, callToAction, images);
        this.advertiser = advertiser;
        this.logo = logo;
    }

    public CharSequence getAdvertiser() {
        return advertiser;
    }

    public NativeAd.Image getLogo() {
        return logo;
    }
}
