/*
 * A shared loader that asks the ads library for native ads from one ad unit, in either the
 * app-install or the content format, and keeps a filled view for each format. initialize must run
 * before anything else: it reads the unit id, creates the type queue, stores the activity used for
 * inflating, and starts the first request. Each load callback inflates a fresh layout, fills it,
 * replaces the held view of that format, sets the loaded flag and appends a type code while fewer
 * than three are queued. Callers read the head code with peekLoadedAdType, fetch the matching view
 * through its getter, and drop the code with popLoadedAdType.
 */
package com.zenlator.urdunews.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zenlator.urdunews.R;

import java.util.ArrayList;
import java.util.List;

public class NativeAdvancedAdLoader {


    public interface OnAdLoadingComplete {
    }



    private OnAdLoadingComplete loadingCompleteListener;

    public void setLoadingCompleteListener(OnAdLoadingComplete listener) {
        loadingCompleteListener = listener;
    }

    private static String adUnitId;
    /**
     * Holds only the newest app-install view; it stays null until the first app-install ad
     * arrives.
     */
    private NativeAppInstallAdView appInstallAdView;
    private NativeContentAdView contentAdView;
    /**
     * Reset to false by initialize and set to true by either load callback; apart from those, only
     * setAdsLoaded changes it.
     */
    private static boolean adsLoaded;
    private static Activity activity;
    private static Context appContext;
    /**
     * Type codes in arrival order with the head at index 0, where 1 means a content ad and 2 means
     * an app-install ad; the list is null until initialize runs, so the count, peek and pop
     * methods throw NullPointerException before then.
     */
    private static ArrayList<Integer> loadedAdTypes;

    private static NativeAdvancedAdLoader instance;
    public static void setAdsLoaded(boolean newValue){
        adsLoaded=  newValue;
    }

    /**
     * The null check is repeated inside the class lock so that a thread that waited on the lock
     * does not create a second instance.
     */
    public static NativeAdvancedAdLoader getInstance() {
        if (instance == null) {
            synchronized (NativeAdvancedAdLoader.class) {
                if (instance == null) {
                    instance = new NativeAdvancedAdLoader();
                }
            }
        }
        return instance;
    }


    public boolean isAdsLoaded() {
        return adsLoaded;
    }

    /**
     * Callers use this count to guard peekLoadedAdType and popLoadedAdType, both of which fail on
     * an empty queue.
     */
    public int getLoadedAdTypeCount() {
        return loadedAdTypes.size();
    }

    /**
     * Throws IndexOutOfBoundsException when the queue is empty, so check getLoadedAdTypeCount
     * first.
     */
    public int peekLoadedAdType() {
        return loadedAdTypes.get(0);
    }

    /**
     * Removing index 0 shifts the remaining codes forward, so [2, 1] becomes [1]; like the peek,
     * it throws IndexOutOfBoundsException when the queue is empty.
     */
    public void popLoadedAdType() {
        loadedAdTypes.remove(0);
    }

    public NativeContentAdView getContentAdView() {
        return contentAdView;
    }

    public NativeAppInstallAdView getAppInstallAdView() {
        return appInstallAdView;
    }

    /**
     * The fields are set before loadAds because the builder reads appContext and adUnitId, and the
     * later callbacks use activity and loadedAdTypes; calling this again discards any queued
     * codes.
     */
    public void initialize(Activity hostActivity) {

        adUnitId = hostActivity.getResources().getString(R.string.nativeAdvanceAdID);
        loadedAdTypes = new ArrayList<>();
        appContext = hostActivity;
        activity = hostActivity;
        setAdsLoaded(false);
        loadAds();
    }

    /**
     * Registers both formats on one AdLoader and sends one request, so the ads library picks which
     * format arrives; the callbacks run after this method returns, and the views and queue change
     * only then.
     */
    public void loadAds() {

        AdLoader.Builder builder = new AdLoader.Builder(appContext, adUnitId);


        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                // Inflated with no parent so the view stays detached and the caller can add it
                // anywhere; the layout's root must be a NativeAppInstallAdView or this cast throws
                // ClassCastException.
                NativeAppInstallAdView adView = (NativeAppInstallAdView) activity.getLayoutInflater().inflate(R.layout.ad_app_install, null);
                populateAppInstallAdView(ad, adView);

                if (!adsLoaded) {
                    adsLoaded = true;
                }

                // The view is stored only after it has been filled, and it replaces any earlier
                // app-install view, so every queued 2 resolves to this newest view; with a queue
                // of [2, 1, 2], both 2s return the same view.
                appInstallAdView = adView;

                // Three codes is the cap: with [1, 2, 1] queued, a new app-install ad still
                // replaces appInstallAdView but adds no code.
                if (loadedAdTypes.size() < 3) {
                    loadedAdTypes.add(2);
                }
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                NativeContentAdView adView = (NativeContentAdView) activity.getLayoutInflater().inflate(R.layout.ad_content, null);
                populateContentAdView(ad, adView);
                if (!adsLoaded) {
                    adsLoaded = true;
                }

                contentAdView = adView;

                if (loadedAdTypes.size() < 3) {
                    loadedAdTypes.add(1);
                }

            }


        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();

        // The image orientation follows the activity's orientation at the moment of the request,
        // not any later rotation.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setImageOrientation(activity.getResources().getConfiguration().orientation)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        }).build();

        // One request per call; results come back only through the two format listeners above.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Asset views are registered on the ad view first, then filled from the ad, and setNativeAd
     * runs last once every asset is in place.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
            NativeAppInstallAdView adView) {
        // The controller is fetched here because its hasVideoContent result decides below whether
        // the media view or the image view is shown.
        VideoController vc =nativeAppInstallAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

// Get the video controller for the ad.

// Apps can check the VideoController to determine if the ad
// includes a video asset.

// Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
// VideoController will call methods on this object when events occur in the video
// lifecycle.

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        // Each asset view must exist under its id in the inflated layout; registering it tells the
        // ad view which child shows that asset.
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

            // Exactly one of the media view and the main image view stays visible, chosen by
            // vc.hasVideoContent(). The image branch shows only the first image, or none if the list is empty.
            if (vc.hasVideoContent()) {
                adView.setMediaView(mediaView);
                mainImageView.setVisibility(View.GONE);
            } else {
                adView.setImageView(mainImageView);
                mediaView.setVisibility(View.GONE);

                List<NativeAd.Image> images = nativeAppInstallAd.getImages();
                if (images.size() > 0) {
                    mainImageView.setImageDrawable(images.get(0).getDrawable());
                }
            }




        // These assets aren't guaranteed to be in every NativeAppInstallAd, so it's important to
        // check before trying to display them.
        if (nativeAppInstallAd.getPrice() == null) {
            // INVISIBLE rather than GONE keeps the slot's space, so the layout does not shift when
            // an ad has no price, store or rating.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            // The rating is set before the bar is made visible, so it never shows a stale value.
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Follows the same register-fill-bind order as the app-install method but has no video branch;
     * the main image is always used, and the logo is optional.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
            NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        // With an empty image list the image view keeps whatever the layout gives it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Some aren't guaranteed, however, and should be checked.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        // A missing logo hides the view with INVISIBLE, so the advertiser row keeps its size.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Binding comes last so the ad is attached only after every asset view has been registered
        // and filled.
        adView.setNativeAd(nativeContentAd);
    }
}
