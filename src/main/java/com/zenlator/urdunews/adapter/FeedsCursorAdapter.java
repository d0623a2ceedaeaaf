/*
 * Shows feeds and feed groups in an expandable list. Top-level rows with isgroup 1 are drawn as
 * groups with a name and an expand indicator. Other top-level rows are drawn as single feeds
 * through bindChildView, and a group's children are loaded from the URI that getItemUri builds
 * from the row id. Column indices are cached once from the first non-null cursor and used for both
 * group and child rows, so both cursors must place these columns at the same indices.
 */
package com.zenlator.urdunews.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlator.urdunews.R;
import com.zenlator.urdunews.provider.FeedData;
import com.zenlator.urdunews.utils.UiUtils;

public class FeedsCursorAdapter extends CursorLoaderExpandableListAdapter {
    /**
     * A value of -1 means nothing is cached yet; once isgroup is found, later cursors no longer
     * change any index.
     */
    private int groupFlagColumn = -1;
    private int nameColumn = -1;
    private int idColumn = -1;
    private int urlColumn = -1;
    private int iconColumn = -1;

    public FeedsCursorAdapter(Activity activity, Uri uri) {
        // Groups and children use the same row layout.
        super(activity, uri, R.layout.item_feed_list, R.layout.item_feed_list);
    }

    @Override
    protected void bindGroupCursor(Context context, Cursor cursor) {
        // Caches indices from the group cursor before group rows are bound.
        cacheColumnIndices(cursor);
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor) {
        // INVISIBLE hides the indicator but keeps its space, so child text lines up with group
        // text.
        view.findViewById(R.id.indicator).setVisibility(View.INVISIBLE);

        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        long feedId = cursor.getLong(idColumn);

        // A null name gives no bitmap, and the else branch then clears any icon left on a recycled
        // view.
        Bitmap bitmap = cursor.isNull(nameColumn) ? null : UiUtils.getBitmapForCategory(cursor.getString(nameColumn));

        if (bitmap != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), bitmap), null, null, null);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // Falls back to the feed URL when the name is null.
        textView.setText(cursor.isNull(nameColumn) ? cursor.getString(urlColumn) : cursor.getString(nameColumn));
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {

        ImageView indicatorImageView = (ImageView) view.findViewById(R.id.indicator);

        if (cursor.getInt(groupFlagColumn) == 1) { // it is a group

            indicatorImageView.setVisibility(View.VISIBLE);

            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setEnabled(true);
            textView.setText(cursor.getString(nameColumn));
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            textView.setText(cursor.getString(nameColumn));

            if (isExpanded) {
                indicatorImageView.setImageResource(R.drawable.group_expanded);
            } else {
                indicatorImageView.setImageResource(R.drawable.group_collapsed);
            }
        } else {
            // A single top-level feed is bound like a child, but GONE then removes the indicator's
            // space as well.
            bindChildView(view, context, cursor);
            indicatorImageView.setVisibility(View.GONE);
        }

    }

    @Override
    protected Uri getItemUri(Cursor cursor) {
        // The child cursor for a group is loaded from this URI, built from the group row's id.
        return FeedData.FeedColumns.getGroupFeedsUri(cursor.getLong(idColumn));
    }

    @Override
    public void notifyDataSetChanged() {
        cacheColumnIndices(null);
        super.notifyDataSetChanged();
    }

    @Override
    public void onCursorChanged(Cursor cursor) {
        cacheColumnIndices(cursor);
    }

    @Override
    public void notifyDataSetInvalidated() {
        cacheColumnIndices(null);
        super.notifyDataSetInvalidated();
    }


    /**
     * Synchronized, so concurrent cursor callbacks cannot interleave half-set indices; only the
     * first non-null cursor that has an isgroup column sets them.
     */
    private synchronized void cacheColumnIndices(Cursor cursor) {
        if (cursor != null && groupFlagColumn == -1) {
            groupFlagColumn = cursor.getColumnIndex("isgroup");
            nameColumn = cursor.getColumnIndex("name");
            idColumn = cursor.getColumnIndex("_id");
            urlColumn = cursor.getColumnIndex("url");
            iconColumn = cursor.getColumnIndex("icon");
        }
    }
}
