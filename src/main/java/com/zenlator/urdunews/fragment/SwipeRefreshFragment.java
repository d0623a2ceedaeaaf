package com.zenlator.urdunews.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlator.urdunews.service.FetcherService;
import com.zenlator.urdunews.utils.PrefUtils;

/**
 * Fragment whose content sits in a SwipeRefreshLayout. A pull starts a refresh of every feed, and
 * the progress indicator follows the "IS_REFRESHING" preference while the fragment is resumed.
 */
public abstract class SwipeRefreshFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private SwipeRefreshLayout swipeLayout;

    /**
     * Subclasses inflate their content into the given container (the swipe layout).
     */
    public abstract View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The swipe layout is built in code and is the fragment's root view. Subclasses never
        // create it.
        swipeLayout = new SwipeRefreshLayout(inflater.getContext());
        swipeLayout.setOnRefreshListener(this);
        // The return value is ignored, so subclasses must attach their content to the container
        // themselves.
        inflateView(inflater, swipeLayout, savedInstanceState);
        return swipeLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only while resumed, paired with the unregister in onPause.
        PrefUtils.registerOnPrefChangeListener(this);
        // A refresh may have started or ended while the fragment was paused.
        if (isRefreshing()) {
            showSwipeProgress();
        } else {
            hideSwipeProgress();
        }
    }

    @Override
    public void onPause() {
        PrefUtils.unregisterOnPrefChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // FetcherService sets this flag for the length of each intent it handles.
        if ("IS_REFRESHING".equals(key)) {
            if (isRefreshing()) {
                showSwipeProgress();
            } else {
                hideSwipeProgress();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Refreshes every feed. The indicator follows IS_REFRESHING, not this call.
        getActivity().startService(new Intent(getActivity(), FetcherService.class).setAction(FetcherService.ACTION_REFRESH_FEEDS));
    }

    public void disableSwipe() {
        // After this, a pull no longer starts a refresh.
        swipeLayout.setEnabled(false);
    }

    public void showSwipeProgress() {
        swipeLayout.setRefreshing(true);
    }

    public void hideSwipeProgress() {
        swipeLayout.setRefreshing(false);
    }

    public boolean isRefreshing() {
        return PrefUtils.getBoolean("IS_REFRESHING", false);
    }
}
