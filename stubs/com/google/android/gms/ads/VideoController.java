// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.VideoController.
package com.google.android.gms.ads;

/**
 * The stand-in's ads carry no video.
 */
public class VideoController {

    /**
     * No video ever plays, so the callbacks are never called.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public boolean hasVideoContent() {
        return false;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
