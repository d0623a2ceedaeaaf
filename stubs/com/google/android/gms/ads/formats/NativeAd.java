// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.formats.NativeAd.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Common type of the native ads. A test makes an image with
 * {@code new NativeAd.Image() { public Drawable getDrawable() { return d; } }}.
 */
public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
