// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.formats.NativeAppInstallAd.
// A plain value class here, so that a test can build one and hand it to
// AdLoader.serveNextForTesting. price, store, starRating may be null (asset missing).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    private final NativeAd.Image icon;
    private final Double starRating;
    private final CharSequence store;
    private final CharSequence price;

    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction,
            NativeAd.Image icon, List<NativeAd.Image> images, Double starRating, CharSequence store,
            CharSequence price) {
        super(headline, body, callToAction, images);
        this.icon = icon;
        this.starRating = starRating;
        this.store = store;
        this.price = price;
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    public Double getStarRating() {
        return starRating;
    }

    public CharSequence getStore() {
        return store;
    }

    public CharSequence getPrice() {
        return price;
    }

    /**
     * Each call gives a new controller without video.
     */
    public VideoController getVideoController() {
        return new VideoController();
    }
}
