// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.AdLoader.
// No ad service is contacted. loadAd answers "no fill" unless a test handed it an ad first.
//
// Test hook:
//   AdLoader.serveNextForTesting(Object nativeAd)
//     The next loadAd call (only that one) serves nativeAd instead of "no fill": a
//     NativeAppInstallAd goes to the forAppInstallAd listener, a NativeContentAd to the
//     forContentAd listener, on the main looper. Passing null clears a pending ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {

    private static Object nextAd;

    private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
    private NativeContentAd.OnContentAdLoadedListener contentListener;
    private AdListener adListener;

    /**
     * Test hook: see the comment at the top of this file.
     */
    public static void serveNextForTesting(Object nativeAd) {
        nextAd = nativeAd;
    }

    public void loadAd(AdRequest request) {
        final Object ad = nextAd;
        nextAd = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad instanceof NativeAppInstallAd && appInstallListener != null) {
                    appInstallListener.onAppInstallAdLoaded((NativeAppInstallAd) ad);
                } else if (ad instanceof NativeContentAd && contentListener != null) {
                    contentListener.onContentAdLoaded((NativeContentAd) ad);
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(3);
                }
            }
        });
    }

    public static class Builder {
        private final AdLoader loader = new AdLoader();

        /**
         * The context and ad unit id are ignored here, while the real builder requests ads for
         * that unit.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            loader.appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            loader.contentListener = listener;
            return this;
        }

        /**
         * The options are dropped here, unlike the real builder, which applies them.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            loader.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return loader;
        }
    }
}
