/*
 * Serves the feeds, entries, filters and tasks tables through content URIs. Each call first turns
 * the URI into a code with URI_MATCHER, and unknown URIs throw. getTable then picks the table, and
 * buildWhere turns the URI's ids or search text into a condition placed ahead of the caller's
 * selection. Entry queries read through a join that adds feed columns. Every cursor watches a
 * change URI that notifyChange signals after each write that changed a row, so open lists reload.
 * DatabaseHelper creates the schema on first open and fills the feeds table from a raw JSON
 * resource.
 */
package com.zenlator.urdunews.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.zenlator.urdunews.R;
import com.zenlator.urdunews.provider.FeedData.EntryColumns;
import com.zenlator.urdunews.provider.FeedData.FeedColumns;
import com.zenlator.urdunews.provider.FeedData.FilterColumns;
import com.zenlator.urdunews.provider.FeedData.TaskColumns;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * The provider behind the URIs of FeedData. Feeds and groups share the feeds table, entries lists
 * (all, favorites, a feed's, a group's, a search) are views on the entries table joined with the
 * name, url and icon of their feed, and every list URI followed by /# is one entry of that list.
 */
public class FeedDataContentProvider extends ContentProvider {

    /**
     * Host part of every URI the matcher accepts and of the change URIs built in getChangeUri.
     */
    public static final String AUTHORITY = "com.zenlator.urdunews.provider.FeedData";

    /**
     * Codes returned by URI_MATCHER. getTable, buildWhere and isSingleEntry switch on them, and a
     * code none of them lists is treated as a plain entries list on the entries table.
     */
    private static final int URI_FEEDS = 1;
    private static final int URI_FEED = 2;
    private static final int URI_GROUPS = 3;
    private static final int URI_GROUP = 4;
    private static final int URI_GROUP_FEEDS = 5;
    private static final int URI_GROUPED_FEEDS = 6;
    private static final int URI_FEED_ENTRIES = 7;
    private static final int URI_FEED_ENTRY = 8;
    private static final int URI_GROUP_ENTRIES = 9;
    private static final int URI_GROUP_ENTRY = 10;
    private static final int URI_ALL_ENTRIES = 11;
    private static final int URI_ALL_ENTRY = 12;
    private static final int URI_FAVORITES = 13;
    private static final int URI_FAVORITE = 14;
    private static final int URI_ENTRIES = 15;
    private static final int URI_ENTRY = 16;
    private static final int URI_FILTERS = 17;
    private static final int URI_FEED_FILTERS = 18;
    private static final int URI_TASKS = 19;
    private static final int URI_TASK = 20;
    /**
     * Package-private, unlike the other codes, so other classes in this package can compare
     * against it.
     */
    static final int URI_SEARCH = 21;
    private static final int URI_SEARCH_ENTRY = 22;

    /**
     * In these patterns # matches a run of digits and * any single segment, so the search text
     * must be one path segment. In entries/search/text/5, the 5 is the id of an entry seen from
     * that search.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "feeds", URI_FEEDS);
        URI_MATCHER.addURI(AUTHORITY, "feeds/#", URI_FEED);
        URI_MATCHER.addURI(AUTHORITY, "groups", URI_GROUPS);
        URI_MATCHER.addURI(AUTHORITY, "groups/#", URI_GROUP);
        URI_MATCHER.addURI(AUTHORITY, "groups/#/feeds", URI_GROUP_FEEDS);
        URI_MATCHER.addURI(AUTHORITY, "grouped_feeds", URI_GROUPED_FEEDS);
        URI_MATCHER.addURI(AUTHORITY, "feeds/#/entries", URI_FEED_ENTRIES);
        URI_MATCHER.addURI(AUTHORITY, "feeds/#/entries/#", URI_FEED_ENTRY);
        URI_MATCHER.addURI(AUTHORITY, "groups/#/entries", URI_GROUP_ENTRIES);
        URI_MATCHER.addURI(AUTHORITY, "groups/#/entries/#", URI_GROUP_ENTRY);
        URI_MATCHER.addURI(AUTHORITY, "all_entries", URI_ALL_ENTRIES);
        URI_MATCHER.addURI(AUTHORITY, "all_entries/#", URI_ALL_ENTRY);
        URI_MATCHER.addURI(AUTHORITY, "favorites", URI_FAVORITES);
        URI_MATCHER.addURI(AUTHORITY, "favorites/#", URI_FAVORITE);
        URI_MATCHER.addURI(AUTHORITY, "entries", URI_ENTRIES);
        URI_MATCHER.addURI(AUTHORITY, "entries/#", URI_ENTRY);
        URI_MATCHER.addURI(AUTHORITY, "filters", URI_FILTERS);
        URI_MATCHER.addURI(AUTHORITY, "feeds/#/filters", URI_FEED_FILTERS);
        URI_MATCHER.addURI(AUTHORITY, "tasks", URI_TASKS);
        URI_MATCHER.addURI(AUTHORITY, "tasks/#", URI_TASK);
        URI_MATCHER.addURI(AUTHORITY, "entries/search/*", URI_SEARCH);
        URI_MATCHER.addURI(AUTHORITY, "entries/search/*/#", URI_SEARCH_ENTRY);
    }

    /**
     * Also used by getChangeUri as the path of the change URIs, so the notification URIs follow
     * these names.
     */
    private static final String TABLE_FEEDS = "feeds";
    private static final String TABLE_ENTRIES = "entries";
    private static final String TABLE_FILTERS = "filters";
    private static final String TABLE_TASKS = "tasks";

    /**
     * Entries with the name, url and icon of their feed. As a sub-select every column keeps a
     * plain name (_id is the entry's), so callers' selections and sort orders need no prefix.
     */
    private static final String ENTRIES_WITH_FEED = "(SELECT " + TABLE_ENTRIES + ".*, " + TABLE_FEEDS + "." + FeedColumns.NAME + ", " + TABLE_FEEDS + "."
            + FeedColumns.URL + ", " + TABLE_FEEDS + "." + FeedColumns.ICON + " FROM " + TABLE_ENTRIES + " LEFT JOIN " + TABLE_FEEDS + " ON " + TABLE_ENTRIES + "."
            + EntryColumns.FEED_ID + " = " + TABLE_FEEDS + "." + FeedColumns._ID + ")";

    private DatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        // Only the helper is built here. SQLiteOpenHelper opens the file on the first
        // getReadableDatabase or getWritableDatabase call, and DatabaseHelper.onCreate runs at
        // that point.
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * Reads the rows of the URI's table that buildWhere picks. For example, feeds/5/entries with
     * selection S and args {"0"} runs on the joined entries view with "FEED_ID = ? AND (S)" and
     * args {"5", "0"}.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        List<String> args = new ArrayList<>();
        String where = buildWhere(code, uri, selection, selectionArgs, args);
        String table = getTable(code);

        // Feed lists requested without an order come back sorted by PRIORITY, the numbering
        // insertDefaultFeeds gives in file order. Other URIs keep the caller's order, which may be
        // none.
        if (TextUtils.isEmpty(sortOrder) && (code == URI_GROUPED_FEEDS || code == URI_GROUP_FEEDS)) {
            sortOrder = FeedColumns.PRIORITY;
        }

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Entry codes read the ENTRIES_WITH_FEED sub-select instead of the bare table, while
        // writes still go to the real entries table.
        builder.setTables(TABLE_ENTRIES.equals(table) ? ENTRIES_WITH_FEED : table);
        // There is no grouping or having. A null projection returns every column, which for
        // entries includes the feed's name, url and icon.
        Cursor cursor = builder.query(databaseHelper.getReadableDatabase(), projection, where, args.toArray(new String[0]), null, null, sortOrder);
        // Writes notify the table's URI (or the single entry's), so every list of this table
        // reloads when one of its rows changes.
        cursor.setNotificationUri(getContext().getContentResolver(), getChangeUri(code, uri, table));
        return cursor;
    }

    /**
     * Adds one row. The values are copied first, so the parent-link columns added below are not
     * written into the caller's object.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        String table = getTable(code);
        values = new ContentValues(values);

        // A parent id in the URI becomes the row's link to that parent.
        switch (code) {
            // Inserting through the groups URI flags the row as a group in the shared feeds table.
            case URI_GROUPS:
                values.put(FeedColumns.IS_GROUP, 1);
                break;
            // For groups/3/feeds, segment 1 (here "3") is stored as the new feed's GROUP_ID.
            case URI_GROUP_FEEDS:
                values.put(FeedColumns.GROUP_ID, uri.getPathSegments().get(1));
                break;
            // Segment 1 of feeds/#/entries and of feeds/#/filters is the feed id, and both cases
            // store it under EntryColumns.FEED_ID.
            case URI_FEED_ENTRIES:
            case URI_FEED_FILTERS:
                values.put(EntryColumns.FEED_ID, uri.getPathSegments().get(1));
                break;
        }

        long id = databaseHelper.getWritableDatabase().insert(table, null, values);
        // -1: the row was refused, or skipped by an ON CONFLICT IGNORE rule
        if (id == -1) {
            return null;
        }
        notifyChange(code, uri, table);
        // The new row's URI is the insert URI with its id appended. For example, feeds/7/entries
        // with id 42 gives feeds/7/entries/42, which URI_FEED_ENTRY matches.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates the rows picked by the URI and the selection. Listeners are told only when at
        // least one row changed.
        int code = match(uri);
        String table = getTable(code);
        List<String> args = new ArrayList<>();
        String where = buildWhere(code, uri, selection, selectionArgs, args);

        int count = databaseHelper.getWritableDatabase().update(table, values, where, args.toArray(new String[0]));
        if (count > 0) {
            notifyChange(code, uri, table);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        String table = getTable(code);
        List<String> args = new ArrayList<>();
        String where = buildWhere(code, uri, selection, selectionArgs, args);
        String[] whereArgs = args.toArray(new String[0]);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        // Both deletes share one transaction, so a failure in either leaves both tables as they
        // were.
        database.beginTransaction();
        try {
            if (TABLE_FEEDS.equals(table)) {
                // A deleted feed takes its entries along.
                database.delete(TABLE_ENTRIES, EntryColumns.FEED_ID + " IN (SELECT " + FeedColumns._ID + " FROM " + TABLE_FEEDS
                        + (where == null ? "" : " WHERE " + where) + ")", whereArgs);
            }
            int count = database.delete(table, where, whereArgs);
            // endTransaction in finally commits only after this mark. An exception thrown before
            // it rolls the work back.
            database.setTransactionSuccessful();
            if (count > 0) {
                notifyChange(code, uri, table);
            }
            return count;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Each public entry point calls this first, so an unknown URI throws IllegalArgumentException
     * instead of running on a default table.
     */
    private static int match(Uri uri) {
        int code = URI_MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return code;
    }

    /**
     * Codes not listed here fall to the entries table: the entries lists, single entries and
     * searches.
     */
    private static String getTable(int code) {
        switch (code) {
            case URI_FEEDS:
            case URI_FEED:
            case URI_GROUPS:
            case URI_GROUP:
            case URI_GROUP_FEEDS:
            case URI_GROUPED_FEEDS:
                return TABLE_FEEDS;
            case URI_FILTERS:
            case URI_FEED_FILTERS:
                return TABLE_FILTERS;
            case URI_TASKS:
            case URI_TASK:
                return TABLE_TASKS;
            default:
                return TABLE_ENTRIES;
        }
    }

    /**
     * Codes whose last path segment is an entry id. buildWhere and getChangeUri key on that id
     * alone, and the feed, group or search segments before it play no part.
     */
    private static boolean isSingleEntry(int code) {
        return code == URI_FEED_ENTRY || code == URI_GROUP_ENTRY || code == URI_ALL_ENTRY || code == URI_FAVORITE || code == URI_ENTRY || code == URI_SEARCH_ENTRY;
    }

    /**
     * Builds the rows' condition of a URI, ANDed with the caller's selection. The URI's values go
     * into args ahead of the caller's selectionArgs.
     */
    private static String buildWhere(int code, Uri uri, String selection, String[] selectionArgs, List<String> args) {
        // Android returns path segments decoded, so a search text that was escaped in the URI
        // arrives as typed.
        List<String> segments = uri.getPathSegments();
        String where = null;

        if (isSingleEntry(code)) {
            where = EntryColumns._ID + " = ?";
            // Only the last segment is matched against the entry's _id.
            args.add(uri.getLastPathSegment());
        } else {
            switch (code) {
                case URI_FEED:
                case URI_GROUP:
                case URI_TASK:
                    where = FeedColumns._ID + " = ?";
                    args.add(segments.get(1));
                    break;
                // Only group rows are kept. The plain feeds URI has no condition and returns
                // groups and feeds alike.
                case URI_GROUPS:
                    where = FeedColumns.IS_GROUP + " = 1";
                    break;
                case URI_GROUP_FEEDS:
                    where = FeedColumns.GROUP_ID + " = ?";
                    args.add(segments.get(1));
                    break;
                // Returns the rows that have no parent group: the groups themselves and any feed
                // outside a group.
                case URI_GROUPED_FEEDS:
                    where = FeedColumns.GROUP_ID + " IS NULL";
                    break;
                case URI_FEED_ENTRIES:
                case URI_FEED_FILTERS:
                    where = EntryColumns.FEED_ID + " = ?";
                    args.add(segments.get(1));
                    break;
                case URI_GROUP_ENTRIES:
                    where = EntryColumns.FEED_ID + " IN (SELECT " + FeedColumns._ID + " FROM " + TABLE_FEEDS + " WHERE " + FeedColumns.GROUP_ID + " = ?)";
                    args.add(segments.get(1));
                    break;
                case URI_FAVORITES:
                    where = EntryColumns.IS_FAVORITE + " = 1";
                    break;
                case URI_SEARCH:
                    where = "(" + EntryColumns.TITLE + " LIKE ? OR " + EntryColumns.ABSTRACT + " LIKE ?)";
                    // The text is wrapped in % and bound twice, once for each LIKE. A % or _ typed
                    // in the text acts as a LIKE wildcard, and SQLite's LIKE ignores case only for
                    // ASCII letters.
                    args.add("%" + segments.get(2) + "%");
                    args.add("%" + segments.get(2) + "%");
                    break;
            }
        }

        // The URI's args were added first, which matches the order of their ? marks, since the
        // URI's condition comes before the caller's selection in the result.
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        if (TextUtils.isEmpty(selection)) {
            return where;
        }
        // For example, URI_FAVORITES with selection S gives "IS_FAVORITE = 1 AND (S)". The
        // parentheses keep an OR inside S from escaping the URI's condition. With no URI
        // condition, S is returned unchanged.
        return where == null ? selection : where + " AND (" + selection + ")";
    }

    /**
     * A single entry's own URI, else the URI of the whole table. Cursors register on it (with its
     * descendants), so both the lists and the open entry hear of a change.
     */
    private static Uri getChangeUri(int code, Uri uri, String table) {
        // A single entry uses EntryColumns.getEntryUri with its id. Writes to one entry therefore
        // reach a cursor on that entry whichever list URI opened it.
        if (isSingleEntry(code)) {
            return EntryColumns.getEntryUri(Long.parseLong(uri.getLastPathSegment()));
        }
        // Otherwise the whole table's URI. For example, feeds/5 and groups both map to the feeds
        // table's URI.
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    /**
     * Signals both the written URI and the change URI. Cursors from query listen only on the
     * change URI, while the first call reaches observers registered on the exact URI that was
     * written.
     */
    private void notifyChange(int code, Uri uri, String table) {
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null);
        context.getContentResolver().notifyChange(getChangeUri(code, uri, table), null);
        if (TABLE_FEEDS.equals(table)) {
            // Entries lists show their feed's name, and a deleted feed's entries are gone.
            context.getContentResolver().notifyChange(EntryColumns.CONTENT_URI, null);
        }
    }

    /**
     * Creates the four tables of FeedData and fills the feeds table with the default feeds.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "UrduNews.db";

        private static final int DATABASE_VERSION = 1;

        /**
         * Kept so insertDefaultFeeds can open the raw resource.
         */
        private final Context context;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // Tables are created before the seed rows are added. SQLiteOpenHelper runs onCreate
            // inside a transaction, so an exception from insertDefaultFeeds leaves no half-built
            // database.
            database.execSQL(createTable(TABLE_FEEDS, FeedColumns.TABLE_SCHEMA));
            database.execSQL(createTable(TABLE_ENTRIES, EntryColumns.TABLE_SCHEMA));
            database.execSQL(createTable(TABLE_FILTERS, FilterColumns.TABLE_SCHEMA));
            database.execSQL(createTable(TABLE_TASKS, TaskColumns.TABLE_SCHEMA));
            insertDefaultFeeds(database);
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        }

        /**
         * Each schema row is {column, type and constraints}. For example, {{"_id", "INTEGER
         * PRIMARY KEY"}, {"name", "TEXT"}} with name feeds gives "CREATE TABLE feeds (_id INTEGER
         * PRIMARY KEY, name TEXT)".
         */
        private static String createTable(String name, String[][] schema) {
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(name).append(" (");
            for (int i = 0; i < schema.length; i++) {
                sql.append(i == 0 ? "" : ", ").append(schema[i][0]).append(' ').append(schema[i][1]);
            }
            return sql.append(')').toString();
        }

        /**
         * Reads res/raw/default_feeds.json: [{"group": name, "feeds": [{"name": name, "url": url}]}].
         * Groups and feeds get priorities in file order.
         */
        private void insertDefaultFeeds(SQLiteDatabase database) {
            // try-with-resources closes the scanner and the stream on success and on error.
            try (InputStream in = context.getResources().openRawResource(R.raw.default_feeds); Scanner scanner = new Scanner(in, "UTF-8")) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // file as one token. An empty file throws NoSuchElementException, which the catch
                // below wraps.
                JSONArray groups = new JSONArray(scanner.useDelimiter("\\A").next());
                // One counter serves groups and feeds. The first group gets 1 and its two feeds 2
                // and 3, the next group gets 4, so PRIORITY follows file order across the whole
                // list.
                int priority = 0;
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put(FeedColumns.NAME, group.getString("group"));
                    values.put(FeedColumns.IS_GROUP, 1);
                    values.put(FeedColumns.PRIORITY, ++priority);
                    // The group's row id becomes the GROUP_ID of each feed listed under it.
                    long groupId = database.insert(TABLE_FEEDS, null, values);

                    JSONArray feeds = group.getJSONArray("feeds");
                    for (int j = 0; j < feeds.length(); j++) {
                        values = new ContentValues();
                        values.put(FeedColumns.NAME, feeds.getJSONObject(j).getString("name"));
                        values.put(FeedColumns.URL, feeds.getJSONObject(j).getString("url"));
                        values.put(FeedColumns.GROUP_ID, groupId);
                        values.put(FeedColumns.PRIORITY, ++priority);
                        database.insert(TABLE_FEEDS, null, values);
                    }
                }
            } catch (Exception e) {
                // Any failure, bad JSON or a missing key included, aborts database creation.
                throw new IllegalStateException("Cannot read the default feeds", e);
            }
        }
    }
}
