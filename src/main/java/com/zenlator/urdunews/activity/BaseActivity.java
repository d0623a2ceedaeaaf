package com.zenlator.urdunews.activity;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Activity with the two full screens of the reader: the immersive full screen mode picked from the
 * menu (no action bar, no system bars) and the normal full screen of a playing video.
 */
public class BaseActivity extends Activity {

    /**
     * Told when the full screen mode changes. isFullScreen is true while the system bars are
     * hidden, isFullscreenMode while the immersive full screen mode is on.
     */
    public interface OnFullScreenListener {
        void setFullScreenCancelVisible(boolean isFullScreen, boolean isFullscreenMode);

        void hideFullScreenCancel();
    }

    private OnFullScreenListener onFullScreenListener;
    private boolean isFullScreen;

    /**
     * Without IMMERSIVE_STICKY, a swipe brings the system bars back for good while the mode stays
     * on: the cancel button is then the way out.
     */
    private final View.OnSystemUiVisibilityChangeListener systemUiListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // A cleared FULLSCREEN bit means the bars came back. Nothing happens outside the
            // immersive mode or without a listener.
            if (isFullScreen && (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && onFullScreenListener != null) {
                onFullScreenListener.setFullScreenCancelVisible(false, true);
            }
        }
    };

    public void setOnFullScreenListener(OnFullScreenListener listener) {
        onFullScreenListener = listener;
    }

    /**
     * True while the immersive full screen mode is on.
     */
    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setImmersiveFullScreen(boolean fullScreen) {
        // Set before the listener is told, so isFullScreen() already reads true inside its
        // callback.
        isFullScreen = fullScreen;
        View decorView = getWindow().getDecorView();
        // Set on every call. It replaces any earlier listener on the decor view rather than adding
        // another.
        decorView.setOnSystemUiVisibilityChangeListener(systemUiListener);
        if (fullScreen) {
            // The cancel button is the way back, so it is shown as the mode starts, while the bars
            // are still there; the listener's onResume shows it likewise whenever isFullScreen().
            if (onFullScreenListener != null) {
                onFullScreenListener.setFullScreenCancelVisible(false, true);
            }
            getActionBar().hide();
            // FULLSCREEN hides the status bar and HIDE_NAVIGATION the navigation bar. IMMERSIVE
            // stops a plain touch from bringing the navigation bar back; only a swipe from the
            // edge does.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            getActionBar().show();
            // SYSTEM_UI_FLAG_VISIBLE has no bits set, so all three flags above are cleared
            // together.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            if (onFullScreenListener != null) {
                onFullScreenListener.hideFullScreenCancel();
            }
        }
    }

    /**
     * The full screen of a video: the status bar and the action bar are hidden while it plays.
     */
    public void setNormalFullScreen(boolean fullScreen) {
        if (fullScreen) {
            // This window flag hides only the status bar; the navigation bar stays.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActionBar().hide();
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The action bar stays hidden when the video was played in the immersive mode.
            if (!isFullScreen) {
                getActionBar().show();
            }
        }
    }
}
