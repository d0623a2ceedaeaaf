/*
 * Sets up the launcher screen by applying the theme, starting the ad loader and the message
 * library, and filling an expandable feeds list with two header rows and a FeedsCursorAdapter.
 * Every click on that list becomes an entries URI, which showEntries both stores in uri and hands
 * to the EntriesListFragment, so the field tracks what the fragment shows. That field is saved in
 * onSaveInstanceState and read back in onCreate, which otherwise starts on all entries. Search
 * typing takes the same path, and onResume recreates the activity when the light theme preference
 * no longer matches the one applied.
 */
package com.zenlator.urdunews.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zenlator.messagelibrary.PDMSMessage;
import com.zenlator.urdunews.R;
import com.zenlator.urdunews.adapter.FeedsCursorAdapter;
import com.zenlator.urdunews.fragment.EntriesListFragment;
import com.zenlator.urdunews.provider.FeedData;
import com.zenlator.urdunews.utils.NativeAdvancedAdLoader;
import com.zenlator.urdunews.utils.PrefUtils;
import com.zenlator.urdunews.utils.UiUtils;

/**
 * Launcher screen: the feeds list (all entries, favorites, groups and their feeds) beside the
 * entries list of the picked row.
 */
public class HomeActivity extends BaseActivity {

    /**
     * false: this is the free edition, which shows ads.
     */
    public static boolean fullVersion = false;

    private static final String STATE_URI = "STATE_URI";

    private EntriesListFragment entriesListFragment;
    private Uri uri;
    /**
     * The theme applied in onCreate. onResume recreates the activity when the preference changed.
     */
    private boolean lightTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UiUtils.applyTheme(this);
        // Read once here so onResume can compare against it; both reads use the default true, so a
        // missing preference never counts as a change.
        lightTheme = PrefUtils.getBoolean("lighttheme", true);
        super.onCreate(savedInstanceState);

        // Must run before the entries list creates its EntriesCursorAdapter.
        NativeAdvancedAdLoader.getInstance().initialize(this);
        new PDMSMessage(this, getResources().getBoolean(R.bool.isDebug), fullVersion);

        setContentView(R.layout.activity_home);

        ExpandableListView feedsListView = (ExpandableListView) findViewById(R.id.feeds_list);
        // The header rows take list positions 0 and 1, which the item click listener below relies
        // on.
        feedsListView.addHeaderView(createHeaderRow(R.string.all_entries, R.drawable.ic_all_entries));
        feedsListView.addHeaderView(createHeaderRow(R.string.favorites, R.drawable.ic_favorites));
        final FeedsCursorAdapter feedsAdapter = new FeedsCursorAdapter(this, FeedData.FeedColumns.GROUPED_FEEDS_URI);
        feedsListView.setAdapter(feedsAdapter);

        // Only the two header rows reach this listener. Group and child rows have their own.
        feedsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the all-entries header; any other position reaching here is taken
                // as favorites.
                showEntries(position == 0 ? FeedData.EntryColumns.ALL_ENTRIES_URI : FeedData.EntryColumns.FAVORITES_URI);
            }
        });
        feedsListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Cursor cursor = feedsAdapter.getGroup(groupPosition);
                // A group row of the adapter is either a real group or a feed without a group, and
                // IS_GROUP tells them apart.
                if (cursor.getInt(cursor.getColumnIndex(FeedData.FeedColumns.IS_GROUP)) == 1) {
                    showEntries(FeedData.EntryColumns.getGroupEntriesUri(id));
                    // A group also expands or collapses.
                    return false;
                }
                showEntries(FeedData.EntryColumns.getFeedEntriesUri(id));
                // Returning true consumes the click, so a feed row shows its entries without
                // expanding or collapsing.
                return true;
            }
        });
        feedsListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The id is the child row's _id, used here as a feed id.
                showEntries(FeedData.EntryColumns.getFeedEntriesUri(id));
                return true;
            }
        });

        entriesListFragment = (EntriesListFragment) getFragmentManager().findFragmentById(R.id.entries_list_fragment);
        // A restore reuses the URI saved in onSaveInstanceState, so the picked feed, group or
        // search survives a configuration change.
        showEntries(savedInstanceState == null ? FeedData.EntryColumns.ALL_ENTRIES_URI
                : (Uri) savedInstanceState.getParcelable(STATE_URI));
    }

    private View createHeaderRow(int textRes, int iconRes) {
        View row = getLayoutInflater().inflate(R.layout.item_feed_list, null);
        // The row reuses the feed item layout but hides its expand indicator, since header rows
        // never expand.
        row.findViewById(R.id.indicator).setVisibility(View.GONE);
        TextView textView = (TextView) row.findViewById(android.R.id.text1);
        textView.setText(textRes);
        textView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        return row;
    }

    private void showEntries(Uri uri) {
        // Kept so that onSaveInstanceState can store the list now shown.
        this.uri = uri;
        entriesListFragment.setUri(uri);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The theme is applied at the start of onCreate, so a change takes effect only through
        // recreate, which runs onCreate again and reads the new value.
        if (lightTheme != PrefUtils.getBoolean("lighttheme", true)) {
            recreate();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(STATE_URI, uri);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; the list is
                // already updated on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The list follows the typed words. An empty text gives the search URI of a space
                // (see getSearchUri).
                showEntries(FeedData.EntryColumns.getSearchUri(newText));
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
