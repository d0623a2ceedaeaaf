/*
 * Keeps one group cursor and a sparse map of children cursors, all filled by loader callbacks that
 * then tell the list to redraw. The constructor restarts the group loader. Expanding a group asks
 * the subclass for that row's children URI and restarts a loader under the row's id, while
 * collapsing destroys that loader. Counts and rows are read straight from these cursors by moving
 * them to the asked position, so the views bound from getGroup or getChild see the cursor on that
 * row. Subclasses supply the binding, the children URI and a hook that runs for each new group
 * cursor.
 */
package com.zenlator.urdunews.adapter;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Expandable list adapter that loads its group cursor, and the children of each expanded group,
 * with CursorLoaders of the activity's LoaderManager. The group loader has id -1, and each child
 * loader has the id of its group row.
 */
public abstract class CursorLoaderExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Child loaders use group _id values as their ids, so -1 stays apart from them only while no
     * group row has _id -1.
     */
    private static final int GROUP_LOADER_ID = -1;

    private final Activity activity;
    private final LoaderManager loaderManager;
    private final Uri groupUri;
    private final int groupLayout;
    private final int childLayout;
    private final LayoutInflater inflater;

    private Cursor groupCursor;
    /**
     * Children cursors keyed by the _id of their group row.
     */
    private final SparseArray<Cursor> childrenCursors = new SparseArray<>();

    private final LoaderManager.LoaderCallbacks<Cursor> groupCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(activity, groupUri, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // CursorLoader closes the cursor it replaces, so the old one is simply dropped here.
            groupCursor = data;
            // The subclass hook runs before notifyDataSetChanged, so it can update its own state
            // before the list asks for views.
            onCursorChanged(data);
            notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            groupCursor = null;
            // Invalidated rather than changed, because the cursor is gone and no position is valid
            // any more.
            notifyDataSetInvalidated();
        }
    };

    private final LoaderManager.LoaderCallbacks<Cursor> childrenCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The children URI comes from the args that onGroupExpanded packs under "uri".
            return new CursorLoader(activity, (Uri) args.getParcelable("uri"), null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The loader id is the group's _id, so the cursor is stored under the same key that
            // getChildrenCursor looks up.
            childrenCursors.put(loader.getId(), data);
            notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // With the entry removed, getChildrenCount returns 0 for that group until a new load
            // finishes.
            childrenCursors.remove(loader.getId());
            notifyDataSetChanged();
        }
    };

    public CursorLoaderExpandableListAdapter(Activity activity, Uri groupUri, int groupLayout, int childLayout) {
        this.activity = activity;
        this.groupUri = groupUri;
        this.groupLayout = groupLayout;
        this.childLayout = childLayout;
        inflater = activity.getLayoutInflater();
        loaderManager = activity.getLoaderManager();
        // restartLoader, unlike initLoader, starts a fresh load with these callbacks even when a
        // loader with id -1 already exists in the activity's LoaderManager.
        loaderManager.restartLoader(GROUP_LOADER_ID, null, groupCallbacks);
    }

    protected abstract void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded);

    protected abstract void bindChildView(View view, Context context, Cursor cursor);

    /**
     * Called with the group cursor, moved to the row, before each group view is bound.
     */
    protected abstract void bindGroupCursor(Context context, Cursor cursor);

    /**
     * The URI of the children of the group row the cursor is on.
     */
    protected abstract Uri getItemUri(Cursor groupCursor);

    /**
     * Called when a new group cursor has been loaded.
     */
    public abstract void onCursorChanged(Cursor cursor);

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // getGroup moves the shared group cursor to this row, so getItemUri reads that row's
        // columns.
        Cursor cursor = getGroup(groupPosition);
        Bundle args = new Bundle();
        args.putParcelable("uri", getItemUri(cursor));
        // The group's _id, cast to int, is the loader id, so the same key is used when the cursor
        // arrives and when getChildrenCursor reads it.
        loaderManager.restartLoader((int) getGroupId(groupPosition), args, childrenCallbacks);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        // Destroying a loader that has delivered data calls onLoaderReset, which removes its
        // children cursor from the map.
        loaderManager.destroyLoader((int) getGroupId(groupPosition));
    }

    @Override
    public int getGroupCount() {
        // There are no groups until the first group load finishes.
        return groupCursor == null ? 0 : groupCursor.getCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Cursor children = getChildrenCursor(groupPosition);
        // A group that is not expanded, or whose load has not finished, counts as having no
        // children.
        return children == null ? 0 : children.getCount();
    }

    @Override
    public Cursor getGroup(int groupPosition) {
        // Every position returns the same cursor object, so callers must read it before asking for
        // another row, which moves it again.
        groupCursor.moveToPosition(groupPosition);
        return groupCursor;
    }

    @Override
    public Cursor getChild(int groupPosition, int childPosition) {
        Cursor children = getChildrenCursor(groupPosition);
        children.moveToPosition(childPosition);
        return children;
    }

    @Override
    public long getGroupId(int groupPosition) {
        Cursor cursor = getGroup(groupPosition);
        // Ids come from the _id column, which the rows of groupUri must have.
        return cursor.getLong(cursor.getColumnIndex("_id"));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        Cursor cursor = getChild(groupPosition, childPosition);
        return cursor.getLong(cursor.getColumnIndex("_id"));
    }

    @Override
    public boolean hasStableIds() {
        // True because ids are read from the _id column rather than derived from positions.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is rebound in full, so binders must set every part of it.
        View view = convertView != null ? convertView : inflater.inflate(groupLayout, parent, false);
        Cursor cursor = getGroup(groupPosition);
        // bindGroupCursor runs first so the subclass can read the row before bindGroupView fills
        // the view.
        bindGroupCursor(activity, cursor);
        bindGroupView(view, activity, cursor, isExpanded);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(childLayout, parent, false);
        bindChildView(view, activity, getChild(groupPosition, childPosition));
        return view;
    }

    private Cursor getChildrenCursor(int groupPosition) {
        // Reading the id moves the group cursor to this position as a side effect.
        return childrenCursors.get((int) getGroupId(groupPosition));
    }
}
