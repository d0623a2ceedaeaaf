package com.zenlator.urdunews.fragment;

import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlator.urdunews.R;
import com.zenlator.urdunews.activity.EntryActivity;
import com.zenlator.urdunews.activity.HomeActivity;
import com.zenlator.urdunews.adapter.EntriesCursorAdapter;
import com.zenlator.urdunews.provider.FeedData;
import com.zenlator.urdunews.utils.PrefUtils;
import com.zenlator.urdunews.utils.UiUtils;

/**
 * List of the entries of one URI (all entries, favorites, a group, a feed or a search), with ad
 * rows in the free edition. Read entries are hidden unless FeedData.shouldShowEntry says otherwise.
 */
public class EntriesListFragment extends SwipeRefreshFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * EntriesCursorAdapter puts an ad row at position 0 and at every adInterval-th position, for
     * adCount ads.
     */
    public static int adInterval = 5;
    public static int adCount = 3;

    /**
     * The loader id is the same for every URI, so restartLoader replaces the running query instead
     * of adding one.
     */
    private static final int ENTRIES_LOADER_ID = 0;

    private Uri uri;
    private ListView listView;
    private EntriesCursorAdapter adapter;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container itself (the swipe layout), so the
        // lookups below search its new content.
        View rootView = inflater.inflate(R.layout.fragment_entry_list, container, true);

        listView = (ListView) rootView.findViewById(android.R.id.list);
        UiUtils.addSpacerFooter(listView, 90);
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ad rows stand in place of an entry and open nothing.
                if (adapter.getItemViewType(position) == 0) {
                    startActivity(new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(uri, id), getActivity(), EntryActivity.class));
                }
            }
        });

        final FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        UiUtils.updateFabBackground(fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference starts as true when unset. The loader is restarted so
                // onCreateLoader builds its selection again.
                PrefUtils.putBoolean("show_read", !PrefUtils.getBoolean("show_read", true));
                UiUtils.updateFabBackground(fab);
                UiUtils.showReadToggleToast(getActivity());
                // Before setUri no loader exists, and onCreateLoader would query a null URI.
                if (uri != null) {
                    getLoaderManager().restartLoader(ENTRIES_LOADER_ID, null, EntriesListFragment.this);
                }
            }
        });

        return rootView;
    }

    /**
     * Shows the entries of the given URI with a new adapter, since the adapter writes its toggles
     * to that URI. The adapter's fourth argument goes to ResourceCursorAdapter as the row layout.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
        if (adapter != null) {
            // The old adapter is dropped here, so its ad refresh must stop first.
            adapter.stopAdRefresh();
        }
        // listView must exist, so setUri may only run after inflateView.
        adapter = new EntriesCursorAdapter(getActivity(), uri, null, R.layout.item_entry_list, !HomeActivity.fullVersion);
        listView.setAdapter(adapter);
        getLoaderManager().restartLoader(ENTRIES_LOADER_ID, null, this);
    }

    @Override
    public void onDestroyView() {
        // The adapter is used without a null check, so setUri must have run before the view is
        // destroyed.
        adapter.stopAdRefresh();
        super.onDestroyView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null selection shows every entry. Otherwise only entries whose IS_READ is NULL or 0
        // are shown.
        String selection = FeedData.shouldShowEntry(uri) ? null : "(" + FeedData.EntryColumns.IS_READ + " IS NULL OR "
                + FeedData.EntryColumns.IS_READ + "=0)";
        // Newest first unless display_oldest_first is set.
        String order = FeedData.EntryColumns.DATE + (PrefUtils.getBoolean("display_oldest_first", false) ? " ASC" : " DESC");
        return new CursorLoader(getActivity(), uri, null, selection, null, order);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The free edition gets a copy with ad rows, so list positions match the adapter's ad
        // slots.
        Cursor old = adapter.swapCursor(HomeActivity.fullVersion ? data : withAdRows(data));
        if (old instanceof MatrixCursor) {
            // A copy made by withAdRows: the loader closes only the cursors it loaded.
            old.close();
        }
    }

    /**
     * A copy of the loaded rows with a placeholder row (titled "native_ads", which bindView leaves
     * unbound) at each position where the adapter shows an ad, before the entry that would fall
     * there. The loader still watches the loaded cursor and reloads when the data changes.
     */
    private Cursor withAdRows(Cursor data) {
        MatrixCursor rows = new MatrixCursor(data.getColumnNames());
        Object[] row = new Object[data.getColumnCount()];
        // An empty cursor gives an empty copy. Ad rows are added only before an entry, so ad slots
        // past the last entry stay unfilled.
        for (data.moveToPosition(-1); data.moveToNext(); ) {
            // Asks the adapter which positions are ads, so the copy follows whatever spacing
            // getItemViewType uses.
            while (adapter.getItemViewType(rows.getCount()) != 0) {
                Object[] adRow = new Object[row.length];
                // Every other column of a placeholder, _id included, stays null.
                adRow[data.getColumnIndex(FeedData.EntryColumns.TITLE)] = "native_ads";
                rows.addRow(adRow);
            }
            for (int i = 0; i < row.length; i++) {
                // Integers are kept as long and blobs as bytes. Floats and nulls go through
                // getString.
                switch (data.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        row[i] = data.getLong(i);
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        row[i] = data.getBlob(i);
                        break;
                    default:
                        row[i] = data.getString(i);
                }
            }
            rows.addRow(row);
        }
        return rows;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only entry rows get a menu. Ad rows get none.
        if (adapter.getItemViewType(((AdapterView.AdapterContextMenuInfo) menuInfo).position) == 0) {
            getActivity().getMenuInflater().inflate(R.menu.entry_context, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.menu_toggle_read:
                // info.id is the row's _id, taken from the cursor that was passed to swapCursor.
                adapter.toggleRead(info.id, info.targetView);
                return true;
            case R.id.menu_toggle_favorite:
                adapter.toggleFavorite(info.id, info.targetView);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }
}
