// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.formats.NativeAppInstallAdView.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A frame that holds the asset views registered with it and the ad they show.
 */
public class NativeAppInstallAdView extends NativeAdView {

    private View iconView;
    private View priceView;
    private View starRatingView;
    private View storeView;
    private View mediaView;

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Setters here only store the view; in Mobile Ads, registered asset views also report clicks
     * on the ad.
     */
    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setPriceView(View view) {
        priceView = view;
    }

    public View getPriceView() {
        return priceView;
    }

    public void setStarRatingView(View view) {
        starRatingView = view;
    }

    public View getStarRatingView() {
        return starRatingView;
    }

    public void setStoreView(View view) {
        storeView = view;
    }

    public View getStoreView() {
        return storeView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }
}
