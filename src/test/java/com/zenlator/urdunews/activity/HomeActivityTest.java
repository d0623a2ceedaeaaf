/*
 * Tests HomeActivity's feeds list and entries list against real provider rows under Robolectric.
 * setUp runs AsyncTasks inline, turns ad rows off through the static fullVersion flag, clears all
 * data and adds one feed, "Latest", inside the group "Jang". start() builds the activity and idles
 * the looper. Helpers then read rows through the adapter's getView, click shown rows by their
 * text, and poll the provider until a condition holds. The tests cover picking feeds, opening an
 * entry, drawing rows, ad rows, the context menu, the hide-read button, search and settings.
 */
package com.zenlator.urdunews.activity;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zenlator.urdunews.MainApplication;
import com.zenlator.urdunews.R;
import com.zenlator.urdunews.TestData;
import com.zenlator.urdunews.adapter.EntriesCursorAdapter;
import com.zenlator.urdunews.provider.FeedData;
import com.zenlator.urdunews.utils.NetworkUtils;
import com.zenlator.urdunews.utils.PrefUtils;
import com.zenlator.urdunews.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 1-7: the home screen, its entries list, search and settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * start() sets this, and the helpers and the settings test reuse it to reach the live
     * activity.
     */
    private ActivityController<HomeActivity> controller;
    /**
     * The id of the "Latest" feed inside the "Jang" group.
     */
    private long feed;

    @Before
    public void setUp() {
        // Loaders query at once; their results still come through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // No ad rows (they take list positions), except in the ads test.
        HomeActivity.fullVersion = true;
        TestData.clearFeeds();
        feed = TestData.feed("Latest", "http://127.0.0.1/latest", TestData.group("Jang"));
    }

    @After
    public void tearDown() {
        // fullVersion is static and outlives each test, so it is set back to false afterwards.
        HomeActivity.fullVersion = false;
    }

    private HomeActivity start() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // idle() delivers the loader results, so the lists already have rows when start() returns.
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    private ListView entries() {
        return controller.get().findViewById(android.R.id.list);
    }

    /** The entry rows of the list, drawn by its adapter (without the footer). */
    private List<View> rows() {
        List<View> rows = new ArrayList<>();
        ListAdapter adapter = entries().getAdapter();
        // Rows without a title view, such as ad placeholders, are dropped, leaving only entry
        // rows.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            // Each row is built fresh with no view to recycle, so rows that are off screen are
            // read as well.
            View row = adapter.getView(i, null, entries());
            if (row.findViewById(R.id.title_textview) != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (View row : rows()) {
            titles.add(text(row, R.id.title_textview));
        }
        return titles;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks the shown row of the list that has this text. */
    private void pick(AbsListView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(textId) != null && text.equals(text(row, textId))) {
                // A child index counts from the first shown row, so adding getFirstVisiblePosition
                // gives the adapter position. For example, child 2 with first visible position 5
                // is position 7, and that position's item id goes with the click.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                // Idling lets the click's list reload deliver its new rows.
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void waitFor(String sql) throws InterruptedException {
        // Polls the entries table up to 100 times, 10 ms apart (about one second), for any row
        // matching the where clause. A timeout fails with the clause as its message.
        for (int i = 0; i < 100; i++) {
            try (Cursor c = MainApplication.getContext().getContentResolver().query(
                    FeedData.EntryColumns.CONTENT_URI, null, sql, null, null)) {
                if (c.getCount() > 0) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError(sql);
    }

    private static void markRead(long entry) {
        // Writes FeedData.markAsRead() values straight to the provider, so the entry is read
        // before the activity starts.
        MainApplication.getContext().getContentResolver().update(
                FeedData.EntryColumns.getEntryUri(entry), FeedData.markAsRead(), null, null);
    }

    @Test
    public void homeListsFeedsAndPickedListsEntries() {
        long top = TestData.feed("World", "http://127.0.0.1/world", 0);
        // A feed with a null name is listed by its URL, as the pick of the URL below relies on.
        TestData.feed(null, "http://127.0.0.1/nameless", 0);
        long latest = TestData.entry(feed, "latest news", "Jang", 1000);
        TestData.entry(top, "world news", "BBC Urdu", 2000);
        ContentValues star = new ContentValues();
        star.put(FeedData.EntryColumns.IS_FAVORITE, 1);
        MainApplication.getContext().getContentResolver().update(FeedData.EntryColumns.CONTENT_URI, star,
                FeedData.EntryColumns.TITLE + "=?", new String[]{"world news"});
        HomeActivity activity = start();
        AbsListView feeds = activity.findViewById(R.id.feeds_list);
        // All entries are listed at start, newest first: world news (2000) comes before latest
        // news (1000).
        assertEquals(asList("world news", "latest news"), titles());

        pick(feeds, android.R.id.text1, "World");
        assertEquals(asList("world news"), titles());
        // Picking the group lists its feeds' entries, here the same as picking its one feed.
        pick(feeds, android.R.id.text1, "Jang");
        assertEquals(asList("latest news"), titles());
        pick(feeds, android.R.id.text1, "Latest");
        assertEquals(asList("latest news"), titles());
        pick(entries(), R.id.title_textview, "latest news");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), open.getComponent().getClassName());
        // The reader is opened on the entry's URI under the picked feed's entries URI.
        assertEquals(FeedData.EntryColumns.getFeedEntriesUri(feed) + "/" + latest, open.getDataString());
        pick(feeds, android.R.id.text1, "http://127.0.0.1/nameless");
        assertEquals(Collections.emptyList(), titles());
        // Favorites lists only starred entries, and world news was starred directly in the
        // provider above.
        pick(feeds, android.R.id.text1, "Favorites");
        assertEquals(asList("world news"), titles());
        pick(feeds, android.R.id.text1, "All entries");
        assertEquals(2, titles().size());
    }

    @Test
    public void entryRowShowsTitleTimeIconsAndGreyWhenRead() throws Exception {
        TestData.entry(feed, "unread one", "Jang", 2000);
        markRead(TestData.entry(feed, "read one", "Jang", 1000));
        HomeActivity activity = start();
        List<View> rows = rows();
        assertEquals("unread one", text(rows.get(0), R.id.title_textview));
        assertEquals(StringUtils.formatDate(2000), text(rows.get(0), R.id.time_textview));
        // Unread titles keep the secondary text colour, while the read row turns grey (#B6B6B4).
        assertEquals(activity.getResources().getColor(R.color.abc_secondary_text_material_light),
                ((TextView) rows.get(0).findViewById(R.id.title_textview)).getCurrentTextColor());
        assertEquals(Color.parseColor("#B6B6B4"),
                ((TextView) rows.get(1).findViewById(R.id.title_textview)).getCurrentTextColor());
        // Icons are checked by the resource each drawable was created from, for this row's feed
        // and author.
        assertEquals(R.drawable.ic_latest, icon(rows.get(0), R.id.categ_image));
        assertEquals(R.drawable.ic_jang, icon(rows.get(0), R.id.author_image));

        // A row taken over by a Jasarat entry keeps that fixed image, not the one still loading
        // for the row before (the fetcher's downloaded file).
        long pictured = TestData.entry(feed, "pictured", "Geo", 3000);
        long column = TestData.entry(feed, "column", "Jasarat", 500);
        ContentValues image = new ContentValues();
        image.put(FeedData.EntryColumns.IMAGE_URL, "http://127.0.0.1/pic.png");
        // Both new entries get the same image URL, but a downloaded file is written only for the
        // Geo entry, at the path NetworkUtils gives for its id and URL.
        MainApplication.getContext().getContentResolver().update(FeedData.EntryColumns.CONTENT_URI, image,
                FeedData.EntryColumns._ID + " IN (?,?)", new String[]{"" + pictured, "" + column});
        TestData.image(NetworkUtils.getDownloadedImageFile(pictured, "http://127.0.0.1/pic.png"));
        shadowOf(getMainLooper()).idle();
        ListAdapter adapter = entries().getAdapter();
        View row = adapter.getView(0, null, entries());
        // Position 0 is "pictured" (date 3000, newest) and position 3 is "column" (date 500,
        // oldest). Reusing position 0's view for position 3 returns that same view, while the
        // image load started for position 0 may still finish later.
        assertEquals(row, adapter.getView(3, row, entries()));
        // Ten rounds of 50 ms real time and 100 ms looper time give any pending image load time to
        // complete and post.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(R.drawable.jasarat_3, icon(row, R.id.main_image));
    }

    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void adRowsHoldPlaceholdersThenTheLoadedAd() {
        // Ads are turned on for this test only, and tearDown turns them off again.
        HomeActivity.fullVersion = false;
        List<String> newestFirst = new ArrayList<>();
        long newest = 0;
        for (int i = 0; i < 12; i++) {
            newest = TestData.entry(feed, "entry " + i, "Jang", 1000 + i);
            newestFirst.add(0, "entry " + i);
        }
        HomeActivity activity = start();
        ListAdapter adapter = entries().getAdapter();
        // Twelve entries plus four ad rows make 16, and the footer makes 17. Positions 1-3, 5-8,
        // 10-13 and 15 hold the entries.
        assertEquals(16 + 1, adapter.getCount());
        for (int i = 0; i < 16; i++) {
            View row = adapter.getView(i, null, entries());
            boolean ad = i == 0 || i == 4 || i == 9 || i == 14;
            // Placeholder ad rows are plain Views and entry rows are LinearLayouts, which is how
            // the loop tells them apart.
            assertEquals(ad ? View.class : LinearLayout.class, row.getClass());
        }
        // Two ad rows on screen at once are two views.
        assertNotSame(adapter.getView(0, null, entries()), adapter.getView(4, null, entries()));
        // Every entry shows between the ad rows, and a row's id (for a click or the context
        // menu) is its entry's.
        assertEquals(newestFirst, titles());
        // Position 1 is the first entry row after the leading ad, and its id is the newest entry's
        // row id.
        assertEquals(newest, entries().getItemIdAtPosition(1));
        // The loader still watches the data: a new entry shows at once.
        TestData.entry(feed, "entry 12", "Jang", 2000);
        shadowOf(getMainLooper()).idle();
        assertEquals("entry 12", titles().get(0));

        // The list shown anew takes an ad loaded since into its slots at its next refresh; the list
        // it replaced refreshes no more and takes none.
        AdLoader.serveNextForTesting(new NativeContentAd("Ad headline", "body", "Go", "Advertiser", null,
                Collections.emptyList()));
        pick(activity.findViewById(R.id.feeds_list), android.R.id.text1, "All entries");
        adapter = entries().getAdapter();
        // Ten seconds of looper time let the new adapter's refresh run and take the served ad into
        // one of its slots.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        View ad = adapter.getView(0, null, entries());
        if (!(ad instanceof NativeContentAdView)) {
            // Consecutive ad rows alternate between the two slots: one of them holds the ad.
            ad = adapter.getView(4, null, entries());
        }
        assertEquals("Ad headline", text(ad, R.id.contentad_headline));

        // Without ads, no row is an ad row.
        assertEquals(0, new EntriesCursorAdapter(activity, FeedData.EntryColumns.ALL_ENTRIES_URI, null,
                R.layout.item_entry_list, false).getItemViewType(0));
    }

    @Test
    public void contextMenuStarsAndMarksRead() throws Exception {
        TestData.entry(feed, "news", "Jang", 1000);
        HomeActivity activity = start();
        // The context menu is opened twice on the first shown row. Item 0 is toggle read and item
        // 1 is toggle favourite, and each item's text is checked before it is clicked.
        for (int item = 0; item < 2; item++) {
            View row = entries().getChildAt(0);
            assertTrue(entries().showContextMenuForChild(row));
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(item == 0 ? R.string.context_menu_toggle_read : R.string.context_menu_toggle_favorite),
                    shadowOf(menu).getAdapter().getItem(item).toString());
            shadowOf(menu).clickOnItem(item);
        }
        // The toggles write off the main thread, so the test polls until both flags are set and
        // only then idles the list.
        waitFor("isread=1 AND favorite=1");
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, entries().getChildAt(0).findViewById(R.id.favorite_icon).getVisibility());
    }

    @Test
    public void floatingButtonHidesReadEntries() {
        TestData.entry(feed, "unread", "Jang", 2000);
        markRead(TestData.entry(feed, "read", "Jang", 1000));
        HomeActivity activity = start();
        assertEquals(asList("unread", "read"), titles());

        // The button turns show_read off. The read entry leaves the list, a toast names the action
        // to show them again, the button takes its disabled colour and the preference is stored as
        // false.
        activity.findViewById(R.id.fab).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(asList("unread"), titles());
        assertEquals(activity.getString(R.string.context_menu_show_read), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getResources().getColor(R.color.floating_action_button_disabled),
                ((ColorDrawable) activity.findViewById(R.id.fab).getBackground()).getColor());
        assertTrue(!PrefUtils.getBoolean("show_read", true));
    }

    @Test
    public void searchFindsEntriesAndEmptySearchListsAll() {
        TestData.entry(feed, "cricket match", "Jang", 2000);
        markRead(TestData.entry(feed, "election", "Jang", 1000));
        // Read entries are hidden before start, so only the unread "cricket match" shows at first.
        PrefUtils.putBoolean("show_read", false);
        HomeActivity activity = start();
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        assertEquals(asList("cricket match"), titles());

        // A submitted query finds the read "election" entry even with show_read off.
        search.setQuery("election", true);
        shadowOf(getMainLooper()).idle();
        assertEquals(asList("election"), titles());
        // Clearing the query without submitting lists every entry, the read one included, although
        // show_read is still false.
        search.setQuery("", false);
        shadowOf(getMainLooper()).idle();
        assertEquals(asList("cricket match", "election"), titles());
    }

    @Test
    public void settingsDarkThemeAndOldestFirst() {
        TestData.entry(feed, "new", "Jang", 2000);
        TestData.entry(feed, "old", "Jang", 1000);
        HomeActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started settings intent is run as an activity of its own, and its preference list is
        // clicked by position.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView prefs = settings.getListView();
        // Going by the assertions, positions 0 and 1 switch on the dark theme and oldest-first
        // order; a null view and id 0 are passed for both clicks.
        prefs.performItemClick(null, 0, 0);
        prefs.performItemClick(null, 1, 0);

        // Pausing and resuming the home screen applies both settings: the dark theme with its own
        // category icon, and the oldest entry first.
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.style.Theme_Dark, (int) shadowOf(controller.get()).callGetThemeResId());
        assertEquals(asList("old", "new"), titles());
        assertEquals(R.drawable.ic_latest_w, icon(rows().get(0), R.id.categ_image));
    }
}
