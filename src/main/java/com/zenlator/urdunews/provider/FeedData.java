package com.zenlator.urdunews.provider;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zenlator.urdunews.utils.PrefUtils;

/**
 * A white box class for the data
 */
public class FeedData {
    /**
     * Column names, schema and content URIs of the feeds table. Groups live in the same table,
     * marked by IS_GROUP. The private constructor leaves this a holder of constants.
     */
    public static class FeedColumns implements BaseColumns {

        /**
         * Each pair is a column name and its SQL type. URL is UNIQUE, so a second feed with the
         * same url cannot be inserted.
         */
        public static final String[][] TABLE_SCHEMA = new String[][] { { _ID, "INTEGER PRIMARY KEY AUTOINCREMENT" },
                { FeedColumns.URL, "TEXT UNIQUE" }, { FeedColumns.NAME, "TEXT" }, { FeedColumns.IS_GROUP, "INTEGER(1)" }, { FeedColumns.GROUP_ID, "INTEGER(7)" }, { FeedColumns.LAST_UPDATE, "DATETIME" },
                { FeedColumns.REAL_LAST_UPDATE, "DATETIME" }, { FeedColumns.RETRIEVE_FULLTEXT, "INTEGER(1)" }, { FeedColumns.ICON, "BLOB" }, { FeedColumns.ERROR, "TEXT" }, { FeedColumns.PRIORITY, "INT" },
                { FeedColumns.FETCHMODE, "INT" }, };

        /**
         * Single-column projections for queries that only need the id, the group id or the
         * priority.
         */
        public static final String[] PROJECTION_ID = new String[] { FeedColumns._ID };

        public static final String[] PROJECTION_GROUP_ID = new String[] { FeedColumns.GROUP_ID };

        public static final String[] PROJECTION_PRIORITY = new String[] { FeedColumns.PRIORITY };

        /**
         * This is the name of the "column", of which the value is the feed url
         */
        public static final String URL = "url";

        public static final String PRIORITY = "priority";

        /**
         * This is the name of the "column", of which the value is the feed name
         */
        public static final String NAME = "name";

        /**
         * This is the name of the "column", that marks this feed only a group
         */
        public static final String IS_GROUP = "isgroup";

        /**
         * The id of the group this feed belongs to
         */
        public static final String GROUP_ID = "groupid";

        /**
         * This is the name of the "column", of which the value is the last
         * update date
         */
        public static final String LAST_UPDATE = "lastupdate";

        /**
         * This is the name of the "column", of which the value is the last real
         * update date
         */
        public static final String REAL_LAST_UPDATE = "reallastupdate";

        /**
         * This setting indicates if the full text of the entries is retrieved
         */
        public static final String RETRIEVE_FULLTEXT = "retrievefulltext";

        /**
         * The icon for this feed
         */
        public static final String ICON = "icon";

        /**
         * Error message while fetching data
         */
        public static final String ERROR = "error";

        /**
         * Fetching Mode
         */
        public static final String FETCHMODE = "fetchmode";

        /**
         * The content:// style URL for this table
         */
        public static final Uri FEEDS_URI = Uri.parse("content://com.zenlator.urdunews.provider.FeedData" + "/feeds");

        public static final Uri GROUPS_URI = Uri.parse("content://com.zenlator.urdunews.provider.FeedData" + "/groups");

        public static final Uri GROUPED_FEEDS_URI = Uri.parse("content://com.zenlator.urdunews.provider.FeedData" + "/grouped_feeds");

        /**
         * The id is appended as given, with no check that it is numeric. "5" here and 5 in the
         * long overload both give .../feeds/5.
         */
        public static Uri getFeedUri(String feedId) {
            return Uri.parse("content://com.zenlator.urdunews.provider.FeedData" + "/feeds/" + feedId);
        }

        public static Uri getFeedUri(long feedId) {
            return Uri.parse("content://com.zenlator.urdunews.provider.FeedData" + "/feeds/" + feedId);
        }

        public static Uri getGroupUri(long groupId) {
            return Uri.parse("content://com.zenlator.urdunews.provider.FeedData" + "/groups/" + groupId);
        }

        /**
         * Builds the same groups/<id>/feeds path as the long overload.
         */
        public static Uri getGroupFeedsUri(String groupId) {
            return Uri.parse("content://com.zenlator.urdunews.provider.FeedData" + "/groups/" + groupId + "/feeds");
        }

        public static Uri getGroupFeedsUri(long groupId) {
            return Uri.parse("content://com.zenlator.urdunews.provider.FeedData" + "/groups/" + groupId + "/feeds");
        }

        private FeedColumns() {
        }
    }

    public static class EntryColumns implements BaseColumns {

        /**
         * FEED_ID holds the _ID of the owning feed row, but no foreign key is declared for it.
         * IS_READ and IS_FAVORITE are declared INTEGER(1).
         */
        public static final String[][] TABLE_SCHEMA = new String[][] { { _ID, "INTEGER PRIMARY KEY AUTOINCREMENT" }, { EntryColumns.FEED_ID, "INTEGER(7)" },
                { EntryColumns.TITLE, "TEXT" }, { EntryColumns.ABSTRACT, "TEXT" }, { EntryColumns.MOBILIZED_HTML, "TEXT" }, { EntryColumns.DATE, "DATETIME" }, { EntryColumns.FETCH_DATE, "DATETIME" },
                { EntryColumns.IS_READ, "INTEGER(1)" }, { EntryColumns.LINK, "TEXT" }, { EntryColumns.IS_FAVORITE, "INTEGER(1)" }, { EntryColumns.ENCLOSURE, "TEXT" }, { EntryColumns.GUID, "TEXT" }, { EntryColumns.AUTHOR, "TEXT" },
                { EntryColumns.IMAGE_URL, "TEXT" }, };

        public static final String[] PROJECTION_ID = new String[] { EntryColumns._ID };

        /**
         * This is the name of the "column", of which the value is the entry
         * title
         */
        public static final String TITLE = "title";

        /**
         * This is the name of the "column", of which the value is the entry
         * abstract (description/content)
         */
        public static final String ABSTRACT = "abstract";

        /**
         * This is the name of the "column", of which the value is the body of
         * the mobilized entry
         */
        public static final String MOBILIZED_HTML = "mobilized";

        /**
         * This is the name of the "column", of which the value is the entry
         * date
         */
        public static final String DATE = "date";

        /**
         * This is the name of the "column", of which the value is the entry
         * fetching date
         */
        public static final String FETCH_DATE = "fetch_date";

        /**
         * This is the name of the "column", of which the value is the isRead
         * state (0/1)
         */
        public static final String IS_READ = "isread";

        /**
         * This is the name of the "column", of which the value is the entry
         * link
         */
        public static final String LINK = "link";

        /**
         * This is the name of the "column", of which the value is the favorite
         * flag (1/0 if is a favorite)
         */
        public static final String IS_FAVORITE = "favorite";

        /**
         * This is the name of the "column", of which the value is the entry
         * enclosure
         */
        public static final String ENCLOSURE = "enclosure";

        /**
         * This is the name of the "column", of which the value is the entry
         * global id (guid)
         */
        public static final String GUID = "guid";

        /**
         * This is the name of the "column", of which the value is the entry
         * author
         */
        public static final String AUTHOR = "author";

        /**
         * This is the name of the "column", of which the value is the image url
         */
        public static final String IMAGE_URL = "image_url";

        /**
         * This is the name of the "column", of which the value is the entry
         * feed id
         */
        public static final String FEED_ID = "feedid";

        /**
         * The content:// style url for the entries
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.zenlator.urdunews.provider.FeedData" + "/entries");

        /**
         * The content:// style url for the class union of all entries
         */
        public static final Uri ALL_ENTRIES_URI = Uri.parse("content://com.zenlator.urdunews.provider.FeedData" + "/all_entries");

        /**
         * The content:// style url for the favorites entries
         */
        public static final Uri FAVORITES_URI = Uri.parse("content://com.zenlator.urdunews.provider.FeedData" + "/favorites");

        /**
         * Returns the entries of one feed. The String overload appends feedId unchecked, like
         * getFeedUri(String).
         */
        public static Uri getFeedEntriesUri(String feedId) {
            return Uri.parse("content://com.zenlator.urdunews.provider.FeedData" + "/feeds/" + feedId + "/entries");
        }

        public static Uri getFeedEntriesUri(long feedId) {
            return Uri.parse("content://com.zenlator.urdunews.provider.FeedData" + "/feeds/" + feedId + "/entries");
        }

        public static Uri getGroupEntriesUri(long groupId) {
            return Uri.parse("content://com.zenlator.urdunews.provider.FeedData" + "/groups/" + groupId + "/entries");
        }

        /**
         * Unlike getEntryUri, this points into all_entries and takes the id as a String.
         */
        public static Uri getAllEntryUri(String entryId) {
            return Uri.parse("content://com.zenlator.urdunews.provider.FeedData" + "/all_entries/" + entryId);
        }

        public static Uri getEntryUri(long entryId) {
            return Uri.parse("content://com.zenlator.urdunews.provider.FeedData" + "/entries/" + entryId);
        }

        public static Uri getParentUri(String childUri) {
            // Build the parent Uri
            StringBuilder ret = new StringBuilder("content://com.zenlator.urdunews.provider.FeedData");
            ret.append(childUri.substring(0, childUri.lastIndexOf('/')));
            return Uri.parse(ret.toString());
        }

        public static Uri getSearchUri(String pattern) {
            String encoded;
            // A null or empty pattern becomes a single space, so the URI still has a segment after
            // search/.
            if (TextUtils.isEmpty(pattern)) {
                encoded = " ";
            } else {
                // Uri.encode escapes '/' and other reserved characters, so the pattern stays one
                // path segment. For example, "a/b" becomes "a%2Fb".
                encoded = Uri.encode(pattern);
            }

            return Uri.parse("content://com.zenlator.urdunews.provider.FeedData" + "/entries/search/" + encoded);
        }

        private EntryColumns() {
        }
    }

    /**
     * Column names, schema and URI of the per-feed filters table.
     */
    public static class FilterColumns implements BaseColumns {

        /**
         * FEED_ID ties a filter to a feed _ID. The three INTEGER(1) columns are flags.
         */
        public static final String[][] TABLE_SCHEMA = new String[][] { { _ID, "INTEGER PRIMARY KEY AUTOINCREMENT" }, { FilterColumns.FEED_ID, "INTEGER(7)" },
                { FilterColumns.FILTER_TEXT, "TEXT" }, { FilterColumns.IS_REGEX, "INTEGER(1)" }, { FilterColumns.IS_APPLIED_TO_TITLE, "INTEGER(1)" }, { FilterColumns.IS_ACCEPT_RULE, "INTEGER(1)" }, };

        /**
         * This is the name of the "column", of which the value is the feed id
         */
        public static final String FEED_ID = "feedid";

        /**
         * This is the name of the "column", of which the value is the filter
         * text
         */
        public static final String FILTER_TEXT = "filtertext";

        /**
         * This is the name of the "column", of which the value indicates if the
         * filter text is a regex
         */
        public static final String IS_REGEX = "isregex";

        /**
         * This is the name of the "column", of which the value is a flag that
         * indicates if the filter is applied to the entry title
         */
        public static final String IS_APPLIED_TO_TITLE = "isappliedtotitle";

        /**
         * This is the name of the "column", of which the value is a flag that
         * indicates if the filter matching will lead to accept or deny this
         * entry
         */
        public static final String IS_ACCEPT_RULE = "isacceptrule";

        /**
         * The content:// style url for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.zenlator.urdunews.provider.FeedData" + "/filters");

        public static Uri getFeedFiltersUri(String feedId) {
            return Uri.parse("content://com.zenlator.urdunews.provider.FeedData" + "/feeds/" + feedId + "/filters");
        }

        private FilterColumns() {
        }
    }

    /**
     * These helpers store read as true and unread as NULL, and never write 0. An SQL test such as
     * isread = 0 therefore matches none of the rows markAsUnread leaves behind.
     */
    public static ContentValues markAsRead() {
        ContentValues values = new ContentValues();
        values.put(EntryColumns.IS_READ, true);

        return values;
    }

    public static ContentValues markAsUnread() {
        ContentValues values = new ContentValues();
        values.putNull(EntryColumns.IS_READ);

        return values;
    }

    /**
     * Returns true for the favorites URI, for a URI matching code 21 of
     * FeedDataContentProvider.URI_MATCHER, or when the "show_read" preference is on (default
     * true). It is false only with that preference off and neither URI case met.
     */
    public static boolean shouldShowEntry(Uri uri) {
        return EntryColumns.FAVORITES_URI.equals(uri) || FeedDataContentProvider.URI_MATCHER.match(uri) == FeedDataContentProvider.URI_SEARCH
                || PrefUtils.getBoolean("show_read", true);
    }
    /**
     * Image download tasks: one row per entry and image url, with a count of attempts.
     */
    public static class TaskColumns implements BaseColumns {

        public static final String[] PROJECTION_ID = new String[] { TaskColumns._ID };
        /**
         * The last pair is not a column but a table constraint. Joining it as name, space, value
         * gives UNIQUE (entryid, imgurl_to_dl) ON CONFLICT IGNORE. Inserting the same entry and
         * image url again is silently skipped, so a task is never queued twice.
         */
        public static final String[][] TABLE_SCHEMA = new String[][] { { _ID, "INTEGER PRIMARY KEY AUTOINCREMENT" }, { TaskColumns.ENTRY_ID, "INTEGER(7)" },
                { TaskColumns.IMG_URL_TO_DL, "TEXT" }, { TaskColumns.NUMBER_ATTEMPT, "INT" }, { "UNIQUE", "(" + TaskColumns.ENTRY_ID + ", " + TaskColumns.IMG_URL_TO_DL + ") ON CONFLICT IGNORE" } };

        /**
         * This is the name of the "column", of which the value is the entry id
         */
        public static final String ENTRY_ID = "entryid";
        /**
         * This is the name of the "column", of which the value is the img url to download
         */
        public static final String IMG_URL_TO_DL = "imgurl_to_dl";
        /**
         * This is the name of the "column", of which the value is the number of attempts
         */
        public static final String NUMBER_ATTEMPT = "number_attempt";

        /**
         * The content:// style url for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.zenlator.urdunews.provider.FeedData" + "/tasks");

        public static Uri getTaskUri(long id) {
            return Uri.parse("content://com.zenlator.urdunews.provider.FeedData" + "/tasks/" + id);
        }

        private TaskColumns() {
        }
    }
}
