/*
 * Drives EntryActivity under Robolectric against real provider rows, opening it with an entry URI
 * under ALL_ENTRIES_URI. setUp clears the data, resets Socialize and the static TTS handler, and
 * inserts "First" (older, date 1000, feed Pakistan) and "Second" (newer, date 2000, feed World).
 * Each test opens the reader through controller(), which runs setup() and then settle(), so loader
 * results and background writes reach the main looper before any assertion. Helpers find EntryView
 * pages in the pager by title, read provider columns by name, and call the page's JavaScript
 * bridge by reflection.
 */
package com.zenlator.urdunews.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.socialize.Socialize;
import com.sun.net.httpserver.HttpServer;
import com.zenlator.urdunews.MainApplication;
import com.zenlator.urdunews.R;
import com.zenlator.urdunews.TestData;
import com.zenlator.urdunews.fragment.EntryFragment;
import com.zenlator.urdunews.provider.FeedData.EntryColumns;
import com.zenlator.urdunews.service.FetcherService;
import com.zenlator.urdunews.textToSpeech.NotificationBroadcast;
import com.zenlator.urdunews.textToSpeech.TextToSpeechHandler;
import com.zenlator.urdunews.view.EntryView;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The reader, opened the way the entries list opens it. */
@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    /**
     * These are the row ids from setUp. Next from newer leads to older, and Previous leads back.
     */
    private long older, newer;

    @Before
    public void setUp() {
        TestData.clearFeeds();
        // Socialize keeps counts across openings within a test, which socialCountsAndLike relies
        // on. It is reset here so that views and likes start from nothing in each test.
        Socialize.resetForTesting();
        // ttsHandler is a static field, so a handler left by an earlier test would otherwise still
        // be set.
        EntryFragment.ttsHandler = null;
        older = TestData.entry(TestData.feed("Pakistan", "http://127.0.0.1/pk", 0), "First", "Jang", 1000);
        newer = TestData.entry(TestData.feed("World", "http://127.0.0.1/w", 0), "Second", "Geo", 2000);
    }

    private ActivityController<EntryActivity> controller(long id) throws Exception {
        // The intent's data is the entry's URI under ALL_ENTRIES_URI. Paging therefore crosses
        // feeds, which is why Next from World's entry shows Pakistan's.
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class,
                new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(EntryColumns.ALL_ENTRIES_URI, id))).setup();
        settle();
        return controller;
    }

    private EntryActivity open(long id) throws Exception {
        return controller(id).get();
    }

    /** Loaders and the fragment's writes run on other threads. */
    private static void settle() throws Exception {
        // Twenty rounds of a 40 ms sleep followed by a looper idle give about 800 ms. During that
        // time, background threads can post their work and the main thread runs it. A single idle
        // could run before that work arrives.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(40);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The entry's column as the provider has it, null for NULL. */
    private static String column(long id, String name) {
        // Queries the single-entry URI with no projection, so every column can be looked up by
        // name. getString gives null for a NULL column, and the isread checks use that to mean
        // unread.
        Cursor cursor = MainApplication.getContext().getContentResolver()
                .query(EntryColumns.getEntryUri(id), null, null, null, null);
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndex(name));
        cursor.close();
        return value;
    }

    private static EntryView page(String title) {
        // Matches a page by the start of its plainText rather than by child index. Pages whose
        // text is still null are skipped, and a miss fails the test.
        for (int i = 0; i < EntryFragment.pager.getChildCount(); i++) {
            EntryView view = (EntryView) EntryFragment.pager.getChildAt(i);
            if (view.plainText != null && view.plainText.startsWith(title)) {
                return view;
            }
        }
        throw new AssertionError("no page " + title);
    }

    private static String text(EntryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEntryMarksItReadAndPages() throws Exception {
        // Marking the first entry read is held up until the reader has paged on.
        CountDownLatch paged = new CountDownLatch(1);
        MainApplication.getContext().getContentResolver().registerContentObserver(EntryColumns.CONTENT_URI, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        // Only change notifications for the newer entry's URI wait on the latch.
                        // Its row is already written when they fire, so isread already reads 1
                        // while the notification is held.
                        if (uri.getLastPathSegment().equals("" + newer)) {
                            try {
                                // await gives up after 5 seconds, so a latch that is never counted
                                // down slows the test instead of hanging it.
                                paged.await(5, TimeUnit.SECONDS);
                            } catch (InterruptedException e) {
                                throw new AssertionError(e);
                            }
                        }
                    }
                });
        EntryActivity activity = open(newer);
        assertEquals("World", activity.getTitle().toString());
        EntryView view = page("Second");
        assertTrue(view.plainText.contains("Second text"));
        // The author and the link appear only in the HTML loaded into the page's web view, so they
        // are checked there rather than in plainText.
        String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Geo") && html.contains("http://127.0.0.1/Second"));
        // The shown entry reads "1", while the entry never shown stays NULL rather than 0.
        assertEquals("1", column(newer, "isread"));
        assertNull(column(older, "isread"));
        // job 14: one "Read" event with the feed name and the entry title
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("event Read ")
                && log.msg.contains("category=World") && log.msg.contains("label=Second")));

        activity.findViewById(R.id.btnNext).performClick();
        settle();
        assertEquals("Pakistan", activity.getTitle().toString());
        // This passes while the newer entry's notification is still held, so marking the second
        // entry read is not stuck behind the first.
        assertEquals("1", column(older, "isread"));
        // Releasing the latch lets the held observer return before the later steps run.
        paged.countDown();
        settle();
        // Copy acts on the page shown after paging, so the older entry's link is expected.
        shadowOf(activity).clickMenuItem(R.id.menu_copy_clipboard);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/First", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.btnPrevious).performClick();
        settle();
        assertEquals("World", activity.getTitle().toString());
        // The up item finishes the reader.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuActions() throws Exception {
        File image = new File(MainApplication.getContext().getFilesDir(), "pic.png");
        TestData.image(image);
        ContentValues values = new ContentValues();
        // The abstract gets an img tag pointing at a real PNG in the app's files, so sharing has
        // an image to write out.
        values.put(EntryColumns.ABSTRACT, "<p>Second text</p><img src=\"" + Uri.fromFile(image) + "\">");
        MainApplication.getContext().getContentResolver().update(EntryColumns.getEntryUri(newer), values, null, null);
        ActivityController<EntryActivity> controller = controller(newer);
        EntryActivity activity = controller.get();

        // Star toggles the favorite column from 1 to 0. Each value is read after settle(), because
        // the fragment writes on another thread.
        shadowOf(activity).clickMenuItem(R.id.menu_star);
        settle();
        assertEquals("1", column(newer, "favorite"));
        shadowOf(activity).clickMenuItem(R.id.menu_star);
        settle();
        assertEquals("0", column(newer, "favorite"));

        // The chooser opens once the entry's image is written, and shares it.
        new File(Environment.getExternalStorageDirectory(), "UrduNewsShare.jpg").delete();
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent chooser = null;
        // Polls up to 20 times, each round 50 ms of real time plus 100 ms of looper time, until
        // the chooser has been started. If it never starts, chooser stays null and the next line
        // fails.
        for (int i = 0; i < 20 && chooser == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT. Its EXTRA_STREAM must name a
        // non-empty file, which is the image the share action wrote.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(stream.getPath()).length() > 0);

        shadowOf(activity).clickMenuItem(R.id.menu_copy_clipboard);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/Second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        View cancel = activity.findViewById(R.id.cancelFullscreenBtn);
        // Full screen hides the action bar and shows the cancel button; clicking cancel reverses
        // both.
        shadowOf(activity).clickMenuItem(R.id.menu_full_screen);
        assertFalse(activity.getActionBar().isShowing());
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        shadowOf(getMainLooper()).idle(); // the action bar slides back in
        assertTrue(activity.getActionBar().isShowing());
        assertEquals(View.GONE, cancel.getVisibility());

        // Mark as unread finishes the reader. isread is checked only after the activity is torn
        // down and settle() has given the background write time to land.
        shadowOf(activity).clickMenuItem(R.id.menu_mark_as_unread);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        settle();
        assertNull(column(newer, "isread"));
    }

    /** Presses the page's button that calls this method of its JavaScript bridge. */
    private static void click(EntryView view, String method) throws Exception {
        // The page exposes its bridge under the name "injectedJSObject". The named public
        // no-argument method is called just as the page's JavaScript would call it. setAccessible
        // lets invoke work even when the bridge's class is not public.
        Object bridge = shadowOf(view).getJavascriptInterface("injectedJSObject");
        Method call = bridge.getClass().getMethod(method);
        call.setAccessible(true);
        call.invoke(bridge);
    }

    @Test
    public void enclosureOpensWithItsType() throws Exception {
        ContentValues values = new ContentValues();
        // The enclosure value joins the URL, the MIME type and a third field with "[@]". The
        // intent checked below must carry the first two as its data and type.
        values.put(EntryColumns.ENCLOSURE, "http://127.0.0.1/talk.mp3[@]audio/mpeg[@]1234");
        MainApplication.getContext().getContentResolver().update(EntryColumns.getEntryUri(newer), values, null, null);
        EntryActivity activity = open(newer);

        click(page("Second"), "onClickEnclosure");
        settle();
        // Tapping the enclosure first opens a dialog naming the file; only its positive button
        // starts the viewer.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("talk.mp3"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The VIEW intent carries the enclosure's MIME type as well as its URL.
        assertEquals("audio/mpeg", intent.getType());
        assertEquals("http://127.0.0.1/talk.mp3", intent.getDataString());
    }

    @Test
    public void socialCountsAndLike() throws Exception {
        EntryActivity activity = open(newer);
        // The first opening counts one view, while likes, shares and comments all start at 0 after
        // setUp's reset.
        assertEquals(Arrays.asList("1", "0", "0", "0"), Arrays.asList(text(activity, R.id.viewsTextView),
                text(activity, R.id.likeTextView), text(activity, R.id.sharesTextView), text(activity, R.id.commentsTextView)));
        // Like is counted per entry: the first tap on the newer entry makes 1.
        activity.findViewById(R.id.likeButton).performClick();
        settle();
        assertEquals("1", text(activity, R.id.likeTextView));
        // The next entry is not liked yet: a tap likes it.
        activity.findViewById(R.id.btnNext).performClick();
        settle();
        activity.findViewById(R.id.likeButton).performClick();
        settle();
        assertEquals("1", text(activity, R.id.likeTextView));

        // The next reader counts a second view and shows the like.
        activity = open(newer);
        // Views keep counting across openings within one test, so opening newer again gives 2, and
        // the earlier like still shows.
        assertEquals("2", text(activity, R.id.viewsTextView));
        assertEquals("1", text(activity, R.id.likeTextView));
        // A tap on an entry that is already liked removes the like, bringing the count back to 0.
        activity.findViewById(R.id.likeButton).performClick();
        settle();
        assertEquals("0", text(activity, R.id.likeTextView));
    }

    @Test
    public void speaksThreeTimesInBanglaAndNotificationPlaysAndStops() throws Exception {
        EntryActivity activity = open(newer);
        // The handler is put into the static field by hand, because this test presses no speech
        // button.
        EntryFragment.ttsHandler = new TextToSpeechHandler(activity);
        // Bangla is made available in the shadow, so the language the handler picks can be
        // checked.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("bn"));
        // The bar is made visible first, so that the test can see speaking hide it.
        EntryFragment.progressBar.setVisibility(View.VISIBLE);

        EntryFragment.ttsHandler.speak(page("Second").plainText);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Speaking starts only once the engine reports success, so the shadow's init listener is
        // fired by hand.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("bn", shadowOf(tts).getCurrentLanguage().getLanguage());
        // One call to speak queues three utterances, and the last one starts with the entry's
        // title.
        assertEquals(3, shadowOf(tts).getSpokenTextList().size());
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith("Second"));
        settle();
        assertEquals(View.INVISIBLE, EntryFragment.progressBar.getVisibility());

        NotificationBroadcast receiver = new NotificationBroadcast();
        // The broadcast is driven by its userAnswer extra. Answer 3 shuts the engine down and
        // leaves one notification. Answer 2 then builds a new engine that speaks the same entry
        // again.
        receiver.onReceive(activity, new Intent().putExtra("userAnswer", 3));
        assertTrue(shadowOf(tts).isShutdown());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        receiver.onReceive(activity, new Intent().putExtra("userAnswer", 2));
        TextToSpeech again = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shut-down engine is not reused. The new instance again needs onInit before it
        // speaks.
        assertFalse(again == tts);
        shadowOf(again).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(shadowOf(again).getLastSpokenText().startsWith("Second"));
    }

    @Test
    public void fullTextFetchesTheArticleAndBackAndOfflineSaysSo() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the entry's
        // link.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/story", exchange -> {
            // The page holds a nav and an article, and the assertions expect only the article's
            // text to reach the reader.
            byte[] body = "<html><body><nav>Menu</nav><article><p>The whole story.</p></article></body></html>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            ContentValues values = new ContentValues();
            values.put(EntryColumns.LINK, "http://127.0.0.1:" + server.getAddress().getPort() + "/story");
            MainApplication.getContext().getContentResolver().update(EntryColumns.getEntryUri(newer), values, null, null);
            EntryActivity activity = open(newer);
            ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity.getActiveNetworkInfo();

            // With no active network, the full-text click shows only the network error toast and
            // starts no service.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            click(page("Second"), "onClickFullText");
            assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedService());

            // With the saved network info put back, the same click starts FetcherService with
            // ACTION_MOBILIZE_FEEDS.
            shadowOf(connectivity).setActiveNetworkInfo(network);
            click(page("Second"), "onClickFullText");
            Intent intent = shadowOf(activity).getNextStartedService();
            assertEquals(FetcherService.ACTION_MOBILIZE_FEEDS, intent.getAction());
            // Robolectric only records a started service, so the captured intent is handed to the
            // service and handled on this thread, fetching from the local server.
            Robolectric.buildIntentService(FetcherService.class, intent).create().handleIntent();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2)); // the page loader's throttle
            settle();
            assertTrue(page("Second").plainText.contains("The whole story."));
            // The full text replaces the abstract, and the nav's "Menu" does not appear.
            assertFalse(page("Second").plainText.contains("Menu") || page("Second").plainText.contains("Second text"));

            // Original text switches the page back to the abstract.
            click(page("Second"), "onClickOriginalText");
            assertTrue(page("Second").plainText.contains("Second text"));
        } finally {
            // stop(0) shuts the server down at once, and the finally block makes it run even when
            // an assertion fails.
            server.stop(0);
        }
    }
}
