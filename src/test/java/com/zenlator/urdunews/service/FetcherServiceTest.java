/*
 * Runs FetcherService against an embedded JDK HttpServer on a loopback port. The server answers
 * each path from the pages map, or with status 500 when the path is missing. Each test registers
 * its pages and creates feeds through TestData, then calls run(), which invokes the service's
 * onHandleIntent directly on the test thread. Results are read back through the provider with
 * rows() and feedRow(). The tests cover RSS and Atom parsing, skipping duplicates on a second
 * refresh, image downloads, accept and reject filters, error recording, full-text extraction with
 * retries, and a pull on HomeActivity's list starting a refresh.
 */
package com.zenlator.urdunews.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenlator.urdunews.MainApplication;
import com.zenlator.urdunews.R;
import com.zenlator.urdunews.TestData;
import com.zenlator.urdunews.activity.HomeActivity;
import com.zenlator.urdunews.provider.FeedData.EntryColumns;
import com.zenlator.urdunews.provider.FeedData.FeedColumns;
import com.zenlator.urdunews.provider.FeedData.FilterColumns;
import com.zenlator.urdunews.utils.NetworkUtils;
import com.zenlator.urdunews.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Map;

/** The fetcher against a local HTTP server: feeds, filters, errors, full text and images. */
@RunWith(RobolectricTestRunner.class)
public class FetcherServiceTest {

    /**
     * Maps a request path to its response body. Tests fill it before running the service, and the
     * server's handler thread reads it.
     */
    private final Map<String, String> pages = new HashMap<>();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; base is built from the real port once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String page = pages.get(exchange.getRequestURI().getPath());
            // Any path not in pages gets "server error" with status 500. Tests rely on this both
            // for failing feeds and for images that never download.
            byte[] body = (page == null ? "server error" : page).getBytes(StandardCharsets.UTF_8);
            // Passing the body length makes the server send a fixed Content-Length.
            exchange.sendResponseHeaders(page == null ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Starting with no feeds means a refresh only fetches the feeds the test itself creates.
        TestData.clearFeeds();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server and frees its port at once.
        server.stop(0);
    }

    private void run(String action) {
        run(new Intent(MainApplication.getContext(), FetcherService.class).setAction(action));
    }

    private void run(Intent intent) {
        // create() gives a created service, and calling onHandleIntent directly makes the whole
        // fetch finish before run() returns.
        Robolectric.buildIntentService(FetcherService.class, intent).create().get().onHandleIntent(intent);
    }

    /**
     * Rows are keyed by the string value of the given column, and a later row with the same key
     * replaces the earlier one. Keys must therefore be unique, as the titles used here are.
     */
    private static Map<String, ContentValues> rows(Uri uri, String key) {
        Map<String, ContentValues> rows = new HashMap<>();
        try (Cursor cursor = MainApplication.getContext().getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                rows.put(values.getAsString(key), values);
            }
        }
        return rows;
    }

    private static ContentValues feedRow(long feedId) {
        // Queries one feed's URI and picks the row whose _id matches; the result is null if there
        // is none.
        return rows(FeedColumns.getFeedUri(feedId), FeedColumns._ID).get(String.valueOf(feedId));
    }

    @Test
    public void refreshInsertsRssAndAtomEntriesOnceAndDownloadsImages() throws Exception {
        pages.put("/img.png", "PNGDATA");
        // The first item has no author element, and the test expects the channel title "Jang" as
        // its author. The second item carries dc:creator and an enclosure.
        pages.put("/rss", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<channel><title>Jang</title><item><title>Karachi rain</title><link>" + base + "/karachi</link><guid>k1</guid>"
                + "<description><![CDATA[<p><img src=\"" + base + "/img.png\"/>Rain</p>]]></description>"
                + "<pubDate>Sat, 12 Dec 2026 10:00:00 +0500</pubDate></item>"
                + "<item><title>Budget</title><link>" + base + "/budget</link><dc:creator>Ali</dc:creator><pubDate>Fri, 11 Dec 2026 05:00:00 GMT</pubDate>"
                + "<enclosure url=\"" + base + "/a.mp3\" type=\"audio/mpeg\" length=\"1234\"/></item></channel></rss>");
        // The feed-level author is "BBC News", and only Election has an author of its own. Weather
        // is expected to get "BBC World", the name the feed was given in the app, not the Atom
        // title or the feed author.
        pages.put("/atom", "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:media=\"http://search.yahoo.com/mrss/\"><title>BBC</title>"
                + "<author><name>BBC News</name></author>"
                + "<entry><title>Election</title><link rel=\"alternate\" href=\"" + base + "/election\"/><id>e1</id>"
                + "<updated>2026-12-12T05:00:00Z</updated><author><name>Sara</name></author><summary>Votes</summary></entry>"
                + "<entry><title>Weather</title><link href=\"" + base + "/weather\"/><id>e2</id>"
                + "<media:title>Photo</media:title><media:thumbnail url=\"" + base + "/thumb.jpg\"/><content type=\"html\">&lt;b&gt;Sunny&lt;/b&gt;</content></entry></feed>");
        long rssFeed = TestData.feed("Jang Latest", base + "/rss", TestData.group("Jang"));
        long atomFeed = TestData.feed("BBC World", base + "/atom", 0);

        run(FetcherService.ACTION_REFRESH_FEEDS);
        // The second refresh sees the same items; the counts staying at 2 show that no duplicates
        // were inserted.
        run(FetcherService.ACTION_REFRESH_FEEDS);

        Map<String, ContentValues> rss = rows(EntryColumns.getFeedEntriesUri(rssFeed), EntryColumns.TITLE);
        Map<String, ContentValues> atom = rows(EntryColumns.getFeedEntriesUri(atomFeed), EntryColumns.TITLE);
        assertEquals(2, rss.size());
        assertEquals(2, atom.size());

        ContentValues karachi = rss.get("Karachi rain");
        assertEquals("Jang", karachi.getAsString(EntryColumns.AUTHOR));
        assertEquals(base + "/karachi", karachi.getAsString(EntryColumns.LINK));
        // Karachi's pubDate at +0500 and Election's UTC updated time name the same instant, so
        // both store the same milliseconds. Budget's GMT pubDate is exactly 24 hours earlier,
        // which is 86400000 ms less.
        assertEquals(1797051600000L, (long) karachi.getAsLong(EntryColumns.DATE));
        assertEquals("Ali", rss.get("Budget").getAsString(EntryColumns.AUTHOR));
        assertEquals(1797051600000L - 86400000L, (long) rss.get("Budget").getAsLong(EntryColumns.DATE));
        // An enclosure is stored as its URL, type and length joined by "[@]".
        assertEquals(base + "/a.mp3[@]audio/mpeg[@]1234", rss.get("Budget").getAsString(EntryColumns.ENCLOSURE));

        assertEquals("Sara", atom.get("Election").getAsString(EntryColumns.AUTHOR));
        assertEquals(1797051600000L, (long) atom.get("Election").getAsLong(EntryColumns.DATE));
        assertEquals("Votes", atom.get("Election").getAsString(EntryColumns.ABSTRACT));
        assertEquals(base + "/election", atom.get("Election").getAsString(EntryColumns.LINK));
        ContentValues weather = atom.get("Weather");
        assertEquals("BBC World", weather.getAsString(EntryColumns.AUTHOR));
        // The escaped HTML in the Atom content is unescaped before it is stored as the abstract.
        assertEquals("<b>Sunny</b>", weather.getAsString(EntryColumns.ABSTRACT));
        assertEquals(base + "/thumb.jpg", weather.getAsString(EntryColumns.IMAGE_URL));

        // the content's image was downloaded; the missing thumbnail stays a url (its task waits)
        long karachiId = karachi.getAsLong(EntryColumns._ID);
        String image = NetworkUtils.resolveImageUrl(karachiId, base + "/img.png");
        // Once the image is on disk, resolveImageUrl returns a file URI for the downloaded copy
        // instead of the web URL.
        assertEquals(Uri.fromFile(NetworkUtils.getDownloadedImageFile(karachiId, base + "/img.png")).toString(), image);
        assertArrayEquals("PNGDATA".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(NetworkUtils.getDownloadedImageFile(karachiId, base + "/img.png").toPath()));
        // thumb.jpg is not in pages, so its download gets a 500 and the resolved URL stays the web
        // URL.
        assertEquals(base + "/thumb.jpg", NetworkUtils.resolveImageUrl(weather.getAsLong(EntryColumns._ID), base + "/thumb.jpg"));

        assertNull(feedRow(rssFeed).getAsString(FeedColumns.ERROR));
        // REAL_LAST_UPDATE matches the newest entry date, which is Karachi's.
        assertEquals(1797051600000L, (long) feedRow(rssFeed).getAsLong(FeedColumns.REAL_LAST_UPDATE));
        assertTrue(feedRow(atomFeed).getAsLong(FeedColumns.LAST_UPDATE) > 0);
        // The default passed is true, so reading false proves the refresh wrote the flag back as
        // false.
        assertFalse(PrefUtils.getBoolean("IS_REFRESHING", true));
    }

    @Test
    public void filtersKeepEntriesOutAndAFailingServerIsRecorded() {
        // Only "Pakistan news" gets through both filters: "World news" fails the title rule, and
        // "Pakistan sport" has Cricket in its description.
        pages.put("/pk", "<rss><channel>"
                + "<item><title>Pakistan news</title><link>" + base + "/1</link><description>Politics</description></item>"
                + "<item><title>Pakistan sport</title><link>" + base + "/2</link><description>Cricket score</description></item>"
                + "<item><title>World news</title><link>" + base + "/3</link><description>Politics</description></item>"
                + "</channel></rss>");
        long feed = TestData.feed("Pakistan", base + "/pk", 0);
        long broken = TestData.feed("Broken", base + "/missing", 0);
        // accept titles starting with Pak (regex), reject content with the plain text Cricket
        addFilter(feed, "^Pak", true, true, true);
        // A reject rule with plain text, applied to the content rather than the title.
        addFilter(feed, "Cricket", false, false, false);

        run(FetcherService.ACTION_REFRESH_FEEDS);

        assertEquals("[Pakistan news]", rows(EntryColumns.getFeedEntriesUri(feed), EntryColumns.TITLE).keySet().toString());
        // /missing is not in pages, so the server answers 500, and that status ends up in the
        // feed's error text.
        assertTrue(feedRow(broken).getAsString(FeedColumns.ERROR).contains("500"));
        assertTrue(rows(EntryColumns.getFeedEntriesUri(broken), EntryColumns.TITLE).isEmpty());
    }

    private static void addFilter(long feedId, String text, boolean regex, boolean onTitle, boolean accept) {
        ContentValues values = new ContentValues();
        values.put(FilterColumns.FEED_ID, feedId);
        values.put(FilterColumns.FILTER_TEXT, text);
        values.put(FilterColumns.IS_REGEX, regex);
        values.put(FilterColumns.IS_APPLIED_TO_TITLE, onTitle);
        values.put(FilterColumns.IS_ACCEPT_RULE, accept);
        MainApplication.getContext().getContentResolver().insert(FilterColumns.CONTENT_URI, values);
    }

    @Test
    public void mobilizeStoresMainContentAndDropsFailingTasksAfterThreeTries() {
        pages.put("/story", "<html><body><nav><p>Home</p><p>Sports</p></nav>"
                + "<div id=\"story\"><p>The first paragraph of the story.</p><p>The second one.</p></div></body></html>");
        // The feed is never refreshed in this test; it only serves as the parent of the two
        // entries.
        long feed = TestData.feed("Jang Latest", base + "/rss", 0);
        long story = TestData.entry(feed, "story", null, 1L);
        long gone = TestData.entry(feed, "gone", null, 1L);
        ContentValues link = new ContentValues();
        link.put(EntryColumns.LINK, base + "/story");
        // The entries get their links through a provider update on each entry URI.
        MainApplication.getContext().getContentResolver().update(EntryColumns.getEntryUri(story), link, null, null);
        link.put(EntryColumns.LINK, base + "/gone");
        MainApplication.getContext().getContentResolver().update(EntryColumns.getEntryUri(gone), link, null, null);

        FetcherService.addEntriesToMobilize(new long[] { story, gone });
        assertTrue(FetcherService.hasMobilizeTask(story));

        // On the first run, the story page is fetched and its task removed, while /gone gets a
        // 500.
        run(FetcherService.ACTION_MOBILIZE_FEEDS);

        String mobilized = rows(EntryColumns.getEntryUri(story), EntryColumns._ID).get(String.valueOf(story)).getAsString(EntryColumns.MOBILIZED_HTML);
        // Passing the stored HTML as the assertion message shows it whenever the check fails.
        assertTrue(mobilized, mobilized.contains("<p>The first paragraph of the story.</p>"));
        assertFalse(mobilized, mobilized.contains("Home"));
        assertFalse(FetcherService.hasMobilizeTask(story));

        // the failing page keeps its task for three tries
        assertTrue(FetcherService.hasMobilizeTask(gone));
        // This is the second try for /gone, and its task is still kept afterwards; the third try
        // below drops it.
        run(FetcherService.ACTION_MOBILIZE_FEEDS);
        assertTrue(FetcherService.hasMobilizeTask(gone));
        run(FetcherService.ACTION_MOBILIZE_FEEDS);
        assertFalse(FetcherService.hasMobilizeTask(gone));
        // The dropped entry never gets any mobilized HTML.
        assertNull(rows(EntryColumns.getEntryUri(gone), EntryColumns._ID).get(String.valueOf(gone)).getAsString(EntryColumns.MOBILIZED_HTML));
    }

    @Test
    public void pullingTheEntriesListFetchesTheFeeds() {
        pages.put("/rss", "<rss><channel><item><title>Flood</title><link>" + base + "/f</link></item>"
                + "<item><title>Budget</title><link>" + base + "/b</link></item></channel></rss>");
        TestData.feed("Latest", base + "/rss", 0);
        // AsyncTasks run at once on the calling thread, so their work finishes while the main
        // looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // fullVersion is static and shared, so the finally block sets it back to false whatever
        // the outcome.
        HomeActivity.fullVersion = true;
        try {
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // Draining the main looper lets the list load before it is touched.
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = activity.findViewById(android.R.id.list);
            // The list's parent is the SwipeRefreshLayout that turns the drag into a refresh.
            ViewGroup swipe = (ViewGroup) list.getParent();
            for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
                // DOWN at y=20, then MOVE and UP at y=400, is a 380-pixel downward drag. It passes
                // the touch slop and, given the layout's pull distance of 64 dp at this density,
                // triggers onRefresh on UP.
                swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20, action == MotionEvent.ACTION_DOWN ? 20 : 400, 0));
            }
            // The shadow records the service start without running it, so the test has to run the
            // intent itself.
            Intent started = shadowOf(activity).getNextStartedService();
            assertEquals(FetcherService.ACTION_REFRESH_FEEDS, started.getAction());
            run(started);
            // Idling after the fetch lets the list reload with the new entries.
            shadowOf(Looper.getMainLooper()).idle();

            TreeSet<String> titles = new TreeSet<>();
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each position's view is built directly from the adapter, and views without a
                // title view are skipped.
                View title = adapter.getView(i, null, list).findViewById(R.id.title_textview);
                if (title != null) {
                    titles.add(((TextView) title).getText().toString());
                }
            }
            // The TreeSet sorts the titles, so the check does not depend on the list's order.
            assertEquals("[Budget, Flood]", titles.toString());
        } finally {
            HomeActivity.fullVersion = false;
        }
    }
}
