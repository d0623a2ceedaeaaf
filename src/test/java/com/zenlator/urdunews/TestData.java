/*
 * Writes feeds, groups, entries and image files through the app's content resolver, so that each
 * test starts from known data. The insert helpers return the row id parsed from the URI the
 * provider hands back. A group id can then go into feed(), and a feed id into entry(). clearFeeds
 * empties everything, the default feeds included, before a test adds its own rows.
 */
package com.zenlator.urdunews;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;

import com.zenlator.urdunews.provider.FeedData.EntryColumns;
import com.zenlator.urdunews.provider.FeedData.FeedColumns;
import com.zenlator.urdunews.provider.FeedData.FilterColumns;
import com.zenlator.urdunews.provider.FeedData.TaskColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Puts feeds and entries into the app's provider, the way the app itself writes them. */
public class TestData {

    /**
     * Every helper uses this resolver from the application context, so rows land in the same
     * provider that the activities under test query.
     */
    static ContentResolver cr() {
        return MainApplication.getContext().getContentResolver();
    }

    /** Removes every feed, group, entry, filter and task (the default feeds too). */
    public static void clearFeeds() {
        // Entries carry a FEED_ID, so tasks, filters and entries are cleared before the feeds
        // themselves.
        cr().delete(TaskColumns.CONTENT_URI, null, null);
        cr().delete(FilterColumns.CONTENT_URI, null, null);
        cr().delete(EntryColumns.CONTENT_URI, null, null);
        cr().delete(FeedColumns.FEEDS_URI, null, null);
    }

    /**
     * Inserts a row holding only a name; the returned id is what feed() takes as groupId.
     */
    public static long group(String name) {
        ContentValues values = new ContentValues();
        values.put(FeedColumns.NAME, name);
        return ContentUris.parseId(cr().insert(FeedColumns.GROUPS_URI, values));
    }

    /** groupId 0 puts the feed at the top level. */
    public static long feed(String name, String url, long groupId) {
        ContentValues values = new ContentValues();
        values.put(FeedColumns.NAME, name);
        values.put(FeedColumns.URL, url);
        // GROUP_ID is left out rather than written as 0, so a top-level feed gets no value in that
        // column.
        if (groupId != 0) {
            values.put(FeedColumns.GROUP_ID, groupId);
        }
        return ContentUris.parseId(cr().insert(FeedColumns.FEEDS_URI, values));
    }

    /** Writes a small PNG image to the file. */
    public static void image(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 4x4 bitmap compressed as PNG gives a non-empty image file for the code under
            // test to read; the quality argument has no effect for PNG.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static long entry(long feedId, String title, String author, long dateMillis) {
        ContentValues values = new ContentValues();
        values.put(EntryColumns.FEED_ID, feedId);
        values.put(EntryColumns.TITLE, title);
        values.put(EntryColumns.AUTHOR, author);
        values.put(EntryColumns.DATE, dateMillis);
        values.put(EntryColumns.LINK, "http://127.0.0.1/" + title);
        values.put(EntryColumns.GUID, "http://127.0.0.1/" + title);
        // Tests find a page by its title and check its plain text for "<title> text", both taken
        // from this abstract.
        values.put(EntryColumns.ABSTRACT, "<p>" + title + " text</p>");
        return ContentUris.parseId(cr().insert(EntryColumns.CONTENT_URI, values));
    }
}
