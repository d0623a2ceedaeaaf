/*
 * Checks the feed content provider through the app's ContentResolver under Robolectric. fill()
 * wipes the feeds and builds a small fixture through TestData, and column() reads one column of
 * any provider query into a list. Together they let each test compare whole lists. The tests cover
 * the default groups seen on first start, entry lists joined with feed columns, search, starring
 * with observer notification, deleting a feed along with its entries, read state and the show_read
 * preference, and duplicate image tasks being refused.
 */
package com.zenlator.urdunews.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.zenlator.urdunews.MainApplication;
import com.zenlator.urdunews.TestData;
import com.zenlator.urdunews.provider.FeedData.EntryColumns;
import com.zenlator.urdunews.provider.FeedData.FeedColumns;
import com.zenlator.urdunews.provider.FeedData.TaskColumns;
import com.zenlator.urdunews.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedDataContentProviderTest {

    /**
     * Every helper and test reaches the provider through this one resolver.
     */
    private final ContentResolver cr = MainApplication.getContext().getContentResolver();
    /**
     * Row ids filled in by fill(); a test that never calls fill() leaves them at zero.
     */
    private long bbc, pakistan, world, latest, budget, election, cricket;

    /** A group with two feeds, a top-level feed, one entry in each feed. */
    private void fill() {
        // Without the wipe, the default groups listed by the first-start test would also show up
        // in the fixture's lists.
        TestData.clearFeeds();
        bbc = TestData.group("BBC Urdu");
        pakistan = TestData.feed("Pakistan", "http://127.0.0.1/pakistan", bbc);
        world = TestData.feed("World", "http://127.0.0.1/world", bbc);
        // A parent of 0 makes this a top-level feed, which is why the grouped list expects "BBC
        // Urdu" and "Latest" side by side.
        latest = TestData.feed("Latest", "http://127.0.0.1/latest", 0);
        budget = TestData.entry(pakistan, "Budget", "BBC Urdu", 1000);
        election = TestData.entry(world, "Election", "BBC Urdu", 2000);
        cricket = TestData.entry(latest, "Cricket", "Jang", 3000);
    }

    /** One column of a list; feeds in the provider's order, other rows in insertion order. */
    private List<String> column(Uri uri, String column, String where) {
        List<String> values = new ArrayList<>();
        // When the path contains "feeds", the sort order is null, so the provider's own order
        // applies; any other path is sorted by _id, which is insertion order. The try block closes
        // the cursor.
        try (Cursor cursor = cr.query(uri, null, where, null, uri.getPath().contains("feeds") ? null : "_id")) {
            while (cursor.moveToNext()) {
                // getString returns numeric columns as text, so isgroup and isread are compared as
                // "1".
                values.add(cursor.getString(cursor.getColumnIndex(column)));
            }
        }
        return values;
    }

    @Test
    public void firstStartListsTheDefaultGroupsAndTheirFeedsInFileOrder() {
        // No fill() here, so these are the groups the provider sets up by itself on first start.
        assertEquals(Arrays.asList("BBC Urdu", "VOA Urdu", "Jang", "Jasarat"), column(FeedColumns.GROUPED_FEEDS_URI, "name", null));
        assertEquals(Arrays.asList("1", "1", "1", "1"), column(FeedColumns.GROUPED_FEEDS_URI, "isgroup", null));

        long bbcId;
        // The first grouped row is "BBC Urdu", as the assertion above shows; its _id selects that
        // group's feeds.
        try (Cursor cursor = cr.query(FeedColumns.GROUPED_FEEDS_URI, null, null, null, null)) {
            cursor.moveToFirst();
            bbcId = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        assertEquals(Arrays.asList("Latest", "Pakistan", "World", "Sports", "Science"), column(FeedColumns.getGroupFeedsUri(bbcId), "name", null));
    }

    @Test
    public void entriesListsShowTheirEntriesWithTheFeedColumns() {
        fill();
        assertEquals(Arrays.asList("Budget", "Election", "Cricket"), column(EntryColumns.ALL_ENTRIES_URI, "title", null));
        // "name" is not an entry column; it comes from each entry's feed through the join.
        assertEquals(Arrays.asList("Pakistan", "World", "Latest"), column(EntryColumns.ALL_ENTRIES_URI, "name", null));
        assertEquals(Arrays.asList("http://127.0.0.1/pakistan"), column(EntryColumns.getFeedEntriesUri(pakistan), "url", null));
        // The group's entries include both child feeds but not the top-level "Latest".
        assertEquals(Arrays.asList("Budget", "Election"), column(EntryColumns.getGroupEntriesUri(bbc), "title", null));
        // the top-level feed and the group are the feeds list; the group's feeds are its children
        assertEquals(Arrays.asList("BBC Urdu", "Latest"), column(FeedColumns.GROUPED_FEEDS_URI, "name", null));
        assertEquals(Arrays.asList("Pakistan", "World"), column(FeedColumns.getGroupFeedsUri(bbc), "name", null));

        // search matches the title or the abstract ("<p>Cricket text</p>")
        assertEquals(Arrays.asList("Election"), column(EntryColumns.getSearchUri("lect"), "title", null));
        // "ket te" spans the end of "Cricket" and the start of "text", so it can only match the
        // abstract, not the title.
        assertEquals(Arrays.asList("Cricket"), column(EntryColumns.getSearchUri("ket te"), "title", null));
        assertEquals(Arrays.asList(), column(EntryColumns.getSearchUri("Sports"), "title", null));

        // starring an entry opened from the group's list puts it in favorites, and the lists hear of it
        final List<Uri> changes = new ArrayList<>();
        // The cursor has to stay open until after the update so that its observer hears the
        // change; it is closed only after the check.
        Cursor favorites = cr.query(EntryColumns.FAVORITES_URI, null, null, null, null);
        favorites.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes.add(null);
            }
        });
        ContentValues values = new ContentValues();
        values.put("favorite", 1);
        // Exactly one row is updated even though the id is appended to the group-entries URI
        // rather than the plain entry URI.
        assertEquals(1, cr.update(ContentUris.withAppendedId(EntryColumns.getGroupEntriesUri(bbc), election), values, null, null));
        // A ContentObserver built with a null handler gets onChange on the notifying thread, so
        // the change is already recorded when update returns.
        assertFalse(changes.isEmpty());
        favorites.close();
        assertEquals(Arrays.asList("Election"), column(EntryColumns.FAVORITES_URI, "title", null));
        // Appending an id to the favorites URI returns just that entry, still joined with its
        // feed's name.
        assertEquals(Arrays.asList("World"), column(ContentUris.withAppendedId(EntryColumns.FAVORITES_URI, election), "name", null));

        // deleting a feed deletes its entries
        assertEquals(1, cr.delete(FeedColumns.getFeedUri(pakistan), null, null));
        // Budget belonged to the deleted "Pakistan" feed, so only the other two entries remain.
        assertEquals(Arrays.asList("Election", "Cricket"), column(EntryColumns.CONTENT_URI, "title", null));
    }

    @Test
    public void readEntriesAreHiddenOnlyWhenShowReadIsOffOutsideFavoritesAndSearch() {
        fill();
        // An entry counts as unread when isread is either NULL or 0.
        String unread = "(isread IS NULL OR isread=0)";
        Uri budgetInFeed = ContentUris.withAppendedId(EntryColumns.getFeedEntriesUri(pakistan), budget);
        cr.update(budgetInFeed, FeedData.markAsRead(), null, null);
        assertEquals(Arrays.asList("1"), column(budgetInFeed, "isread", null));
        assertEquals(Arrays.asList("Election", "Cricket"), column(EntryColumns.ALL_ENTRIES_URI, "title", unread));
        cr.update(EntryColumns.getEntryUri(budget), FeedData.markAsUnread(), null, null);
        // After markAsUnread, all three entries match the unread condition again.
        assertEquals(3, column(EntryColumns.ALL_ENTRIES_URI, "title", unread).size());

        assertTrue(FeedData.shouldShowEntry(EntryColumns.ALL_ENTRIES_URI));
        // With show_read off, the all-entries and feed lists hide read entries, while favorites
        // and search lists still show them, even for an empty search or one containing a slash.
        PrefUtils.putBoolean("show_read", false);
        assertFalse(FeedData.shouldShowEntry(EntryColumns.ALL_ENTRIES_URI));
        assertFalse(FeedData.shouldShowEntry(EntryColumns.getFeedEntriesUri(pakistan)));
        assertTrue(FeedData.shouldShowEntry(EntryColumns.FAVORITES_URI));
        assertTrue(FeedData.shouldShowEntry(EntryColumns.getSearchUri("")));
        assertTrue(FeedData.shouldShowEntry(EntryColumns.getSearchUri("a/b")));
        PrefUtils.putBoolean("show_read", true);
        assertTrue(FeedData.shouldShowEntry(EntryColumns.getGroupEntriesUri(bbc)));
    }

    @Test
    public void aRepeatedImageTaskIsIgnored() {
        fill();
        ContentValues task = new ContentValues();
        task.put(TaskColumns.ENTRY_ID, cricket);
        task.put(TaskColumns.IMG_URL_TO_DL, "http://127.0.0.1/cricket.jpg");
        assertNotNull(cr.insert(TaskColumns.CONTENT_URI, task));
        // The same entry and image URL a second time gives a null URI, and no row is added.
        assertNull(cr.insert(TaskColumns.CONTENT_URI, task));
        task.put(TaskColumns.IMG_URL_TO_DL, "http://127.0.0.1/other.jpg");
        // A different URL for the same entry is accepted, so the table ends with two tasks.
        assertNotNull(cr.insert(TaskColumns.CONTENT_URI, task));
        assertEquals(2, column(TaskColumns.CONTENT_URI, "imgurl_to_dl", null).size());
    }
}
