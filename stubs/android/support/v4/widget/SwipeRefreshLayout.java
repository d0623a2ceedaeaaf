// Stand-in for the Android Support Library's android.support.v4.widget.SwipeRefreshLayout (newer
// than the support-v4 r7 served here). A FrameLayout around one content view: a downward drag
// that starts while the content is scrolled to its top and goes beyond a threshold calls
// onRefresh; a ProgressBar shows at the top while refreshing.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * How far, in dp, the content must be pulled down to refresh.
     */
    private static final int PULL_DISTANCE_DP = 64;

    private final int touchSlop;
    private final float pullDistance;
    private OnRefreshListener listener;
    private ProgressBar progressBar;
    private boolean refreshing;
    private float startY;
    private boolean dragging;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows or hides the progress bar; does not call onRefresh.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing && progressBar == null) {
            // A plain indeterminate ProgressBar pinned at the top, unlike the library, whose
            // circular spinner slides down with the pull.
            progressBar = new ProgressBar(getContext());
            progressBar.setIndeterminate(true);
            addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        if (progressBar != null) {
            progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }
    }

    private boolean canStartPull() {
        if (!isEnabled() || refreshing) {
            return false;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != progressBar) {
                return !child.canScrollVertically(-1);
            }
        }
        return true;
    }

    /**
     * Follows a drag: a press sets its start, a move beyond the touch slop downwards makes it a
     * pull. Returns whether a pull is going on.
     */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - startY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canStartPull()) {
            dragging = false;
            return false;
        }
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canStartPull()) {
            dragging = false;
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            boolean pulled = dragging && ev.getY() - startY > pullDistance;
            dragging = false;
            if (pulled) {
                setRefreshing(true);
                if (listener != null) {
                    listener.onRefresh();
                }
            }
            return true;
        }
        track(ev);
        return action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
    }
}
