// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.formats.NativeContentAd.
// A plain value class here, so that a test can build one and hand it to
// AdLoader.serveNextForTesting. logo may be null (asset missing).
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;
    private final CharSequence advertiser;
    private final NativeAd.Image logo;
    private final List<NativeAd.Image> images;

    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction,
            CharSequence advertiser, NativeAd.Image logo, List<NativeAd.Image> images) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.logo = logo;
        this.images = images;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public CharSequence getAdvertiser() {
        return advertiser;
    }

    public NativeAd.Image getLogo() {
        return logo;
    }

    public List<NativeAd.Image> getImages() {
        return images;
    }
}
