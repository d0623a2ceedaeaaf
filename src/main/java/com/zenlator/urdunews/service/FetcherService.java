/*
 * Runs as a queued background worker that downloads feeds, stores their new entries, then works
 * through the tasks table. A refresh walks every non-group feed: download fetches the bytes,
 * parseFeed turns RSS or Atom into entry values, and isKnown and isAccepted drop duplicates and
 * filtered items. Each inserted entry may queue a mobilize task and an image task. mobilizeEntries
 * then keeps each queued entry's main page content, and downloadImages saves images to files.
 * IS_REFRESHING stays true for the whole run, and failed tasks are retried until failTask drops
 * them.
 */
package com.zenlator.urdunews.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Xml;

import com.zenlator.urdunews.MainApplication;
import com.zenlator.urdunews.provider.FeedData.EntryColumns;
import com.zenlator.urdunews.provider.FeedData.FeedColumns;
import com.zenlator.urdunews.provider.FeedData.FilterColumns;
import com.zenlator.urdunews.provider.FeedData.TaskColumns;
import com.zenlator.urdunews.utils.HtmlUtils;
import com.zenlator.urdunews.utils.NetworkUtils;
import com.zenlator.urdunews.utils.PrefUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Fetches the feeds (ACTION_REFRESH_FEEDS), the full text of entries (ACTION_MOBILIZE_FEEDS) and the
 * entries' images. Work is queued in the tasks table: a task with an image url is an image
 * download, a task without one is a mobilize request.
 */
public class FetcherService extends IntentService {

    public static final String ACTION_REFRESH_FEEDS = "com.zenlator.urdunews.REFRESH";

    public static final String ACTION_MOBILIZE_FEEDS = "com.zenlator.urdunews.MOBILIZE_FEEDS";

    // A task that failed this many times is dropped.
    private static final int MAX_TASK_ATTEMPT = 3;

    /**
     * Image tasks carry IMG_URL_TO_DL. Mobilize tasks are the rows where it is NULL.
     */
    private static final String MOBILIZE_TASK_SELECTION = TaskColumns.IMG_URL_TO_DL + " IS NULL";

    /**
     * Joins url, type and length in ENCLOSURE. An empty part means the attribute was missing.
     */
    private static final String ENCLOSURE_SEPARATOR = "[@]";

    /**
     * Media RSS elements are told apart by this namespace, not by their prefix.
     */
    private static final String MEDIA_NAMESPACE = "http://search.yahoo.com/mrss/";

    // RFC 822 (RSS) and ISO 8601 (Atom, after normalizeDate) forms, tried in this order.
    private static final String[] DATE_PATTERNS = { "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z",
            "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd" };

    /**
     * IntentService handles intents one at a time on a single worker thread, so two runs of this
     * service never overlap.
     */
    public FetcherService() {
        super("FetcherService");
    }

    /**
     * The static helpers reach the provider through MainApplication's context, so they work
     * without a service instance.
     */
    private static ContentResolver resolver() {
        return MainApplication.getContext().getContentResolver();
    }

    /**
     * Returns true when a mobilize task already exists for the entry. A failed query counts as
     * none.
     */
    public static boolean hasMobilizeTask(long entryId) {
        Cursor cursor = resolver().query(TaskColumns.CONTENT_URI, TaskColumns.PROJECTION_ID,
                TaskColumns.ENTRY_ID + " = ? AND " + MOBILIZE_TASK_SELECTION, new String[] { String.valueOf(entryId) }, null);
        try {
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Queues a mobilize task for each entry that has none yet (the UNIQUE constraint of the tasks
     * table does not catch two NULL image urls).
     */
    public static void addEntriesToMobilize(long[] ids) {
        // Runs one query, plus at most one insert, per id. An empty array does nothing.
        for (long id : ids) {
            if (!hasMobilizeTask(id)) {
                ContentValues values = new ContentValues();
                values.put(TaskColumns.ENTRY_ID, id);
                values.put(TaskColumns.NUMBER_ATTEMPT, 0);
                resolver().insert(TaskColumns.CONTENT_URI, values);
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent returns before the flag is touched.
        if (intent == null) {
            return;
        }
        // The flag is set before any work and cleared in finally, so SwipeRefreshFragment's
        // progress indicator stops even when a step throws.
        PrefUtils.putBoolean("IS_REFRESHING", true);
        try {
            // Any other action, or none, only toggles the flag.
            if (ACTION_MOBILIZE_FEEDS.equals(intent.getAction())) {
                mobilizeEntries();
            } else if (ACTION_REFRESH_FEEDS.equals(intent.getAction())) {
                // The order matters: refreshFeeds queues tasks for the entries it inserts, so the
                // two task steps that follow already see them.
                refreshFeeds();
                mobilizeEntries();
                downloadImages();
            }
        } finally {
            PrefUtils.putBoolean("IS_REFRESHING", false);
        }
    }

    private void refreshFeeds() {
        // Columns are read by index below in this order: id, url, name, group id, full-text flag.
        // Group rows are left out, and an IS_GROUP of NULL counts as a feed.
        Cursor feeds = resolver().query(FeedColumns.FEEDS_URI,
                new String[] { FeedColumns._ID, FeedColumns.URL, FeedColumns.NAME, FeedColumns.GROUP_ID, FeedColumns.RETRIEVE_FULLTEXT },
                "(" + FeedColumns.IS_GROUP + " IS NULL OR " + FeedColumns.IS_GROUP + " = 0)", null, null);
        if (feeds == null) {
            return;
        }
        try {
            while (feeds.moveToNext()) {
                // Rows without a URL are skipped. A NULL group id or full-text flag reads as 0, so
                // such a feed counts as top-level and not full-text.
                if (!feeds.isNull(1)) {
                    refreshFeed(feeds.getLong(0), feeds.getString(1), feeds.getString(2), feeds.getLong(3), feeds.getInt(4) == 1);
                }
            }
        } finally {
            feeds.close();
        }
    }

    /**
     * Downloads and parses one feed, inserts its new entries and records the outcome (update
     * dates, or the error text) on the feed row.
     */
    private void refreshFeed(long feedId, String url, String feedName, long groupId, boolean retrieveFullText) {
        ContentResolver cr = resolver();
        ContentValues feedValues = new ContentValues();
        try {
            // Any exception in the try, from download, parsing or the provider, skips the rest of
            // the feed. The catch then stores it as the feed's ERROR without touching LAST_UPDATE.
            List<ContentValues> entries = parseFeed(download(url));
            // Entries without their own author carry the group's name (the feed's for a top-level
            // feed), the name the source icons are chosen by.
            String sourceName = groupId > 0 ? queryString(FeedColumns.getGroupUri(groupId), FeedColumns.NAME) : null;
            // A group with no name, or a failed query, falls back to the feed's own name.
            if (sourceName == null) {
                sourceName = feedName;
            }
            // Filters are loaded once per feed, not once per entry.
            List<Object[]> filters = loadFilters(feedId);
            // newest covers every parsed entry, known and filtered ones included. It stays 0 only
            // when the feed had no items, and REAL_LAST_UPDATE is then left alone.
            long newest = 0;
            // One timestamp serves as the FETCH_DATE of every entry in this run and as the feed's
            // LAST_UPDATE.
            long now = System.currentTimeMillis();

            for (ContentValues entry : entries) {
                // parseFeed gives every entry a DATE, so getAsLong does not return null here.
                newest = Math.max(newest, entry.getAsLong(EntryColumns.DATE));
                // Known entries are skipped before the filters run, and a skipped entry queues no
                // tasks.
                if (isKnown(feedId, entry) || !isAccepted(filters, entry)) {
                    continue;
                }
                if (entry.getAsString(EntryColumns.AUTHOR) == null) {
                    entry.put(EntryColumns.AUTHOR, sourceName);
                }
                entry.put(EntryColumns.FEED_ID, feedId);
                entry.put(EntryColumns.FETCH_DATE, now);
                // A null URI means the provider refused the row, so nothing is queued for it.
                Uri uri = cr.insert(EntryColumns.CONTENT_URI, entry);
                if (uri == null) {
                    continue;
                }
                long entryId = ContentUris.parseId(uri);
                // Mobilize tasks are queued only for feeds flagged for full text.
                // addEntriesToMobilize skips entries that already have one.
                if (retrieveFullText) {
                    addEntriesToMobilize(new long[] { entryId });
                }

                String imageUrl = entry.getAsString(EntryColumns.IMAGE_URL);
                // The "http" prefix admits https as well. Relative paths and other schemes get no
                // download task.
                if (imageUrl != null && imageUrl.startsWith("http")) {
                    ContentValues task = new ContentValues();
                    task.put(TaskColumns.ENTRY_ID, entryId);
                    task.put(TaskColumns.IMG_URL_TO_DL, imageUrl);
                    task.put(TaskColumns.NUMBER_ATTEMPT, 0);
                    cr.insert(TaskColumns.CONTENT_URI, task);
                }
            }

            // Reached only when the whole feed went through. ERROR is cleared, so an earlier
            // failure text disappears.
            feedValues.put(FeedColumns.LAST_UPDATE, now);
            if (newest > 0) {
                feedValues.put(FeedColumns.REAL_LAST_UPDATE, newest);
            }
            feedValues.putNull(FeedColumns.ERROR);
        } catch (Exception e) {
            // getMessage can be null, so the exception's toString is stored in that case.
            feedValues.put(FeedColumns.ERROR, e.getMessage() != null ? e.getMessage() : e.toString());
        }
        // Runs after success and after failure alike. On failure only ERROR is written.
        cr.update(FeedColumns.getFeedUri(feedId), feedValues, null, null);
    }

    /**
     * Returns the first column of the first row as text, or null when the query fails or finds no
     * row.
     */
    private static String queryString(Uri uri, String column) {
        Cursor cursor = resolver().query(uri, new String[] { column }, null, null, null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * An entry is known when its feed already has one with the same guid, or, without a guid, the
     * same link (the title when it has neither).
     */
    private static boolean isKnown(long feedId, ContentValues entry) {
        // For example, an item without a guid but with a link is looked up by FEED_ID and LINK.
        // One with neither is looked up by title.
        String column = entry.getAsString(EntryColumns.GUID) != null ? EntryColumns.GUID
                : entry.getAsString(EntryColumns.LINK) != null ? EntryColumns.LINK : EntryColumns.TITLE;
        String value = entry.getAsString(column);
        if (value == null) {
            return true; // nothing to show or to tell apart
        }
        Cursor cursor = resolver().query(EntryColumns.CONTENT_URI, null, EntryColumns.FEED_ID + " = ? AND " + column + " = ?",
                new String[] { String.valueOf(feedId), value }, null);
        try {
            // A failed query counts as known, so the entry is not inserted.
            return cursor == null || cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Each filter is { text, isRegex, appliesToTitle, isAcceptRule }.
    private static List<Object[]> loadFilters(long feedId) {
        // Rows with NULL text are left out. NULL flags read as 0 and so become false.
        List<Object[]> filters = new ArrayList<>();
        Cursor cursor = resolver().query(FilterColumns.getFeedFiltersUri(String.valueOf(feedId)),
                new String[] { FilterColumns.FILTER_TEXT, FilterColumns.IS_REGEX, FilterColumns.IS_APPLIED_TO_TITLE, FilterColumns.IS_ACCEPT_RULE },
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    filters.add(new Object[] { cursor.getString(0), cursor.getInt(1) == 1, cursor.getInt(2) == 1, cursor.getInt(3) == 1 });
                }
            }
            cursor.close();
        }
        return filters;
    }

    /**
     * A matching reject rule keeps the entry out. When accept rules exist, one of them must match.
     */
    private static boolean isAccepted(List<Object[]> filters, ContentValues entry) {
        // Example: a title reject rule "sport" and an abstract accept rule "budget". Title "sport
        // news" is rejected at once, and an abstract without "budget" is rejected at the end. With
        // no filters, every entry passes. A reject match wins even if an earlier accept rule
        // matched.
        boolean hasAcceptRule = false;
        boolean accepted = false;
        for (Object[] filter : filters) {
            String text = (String) filter[0];
            String target = entry.getAsString((Boolean) filter[2] ? EntryColumns.TITLE : EntryColumns.ABSTRACT);
            // Regex rules use find, so a match anywhere counts. Plain rules are a case-sensitive
            // contains. A missing title or abstract matches nothing. An invalid regex throws
            // PatternSyntaxException, which refreshFeed records as the feed's error.
            boolean matches = target != null && ((Boolean) filter[1] ? Pattern.compile(text).matcher(target).find() : target.contains(text));
            if ((Boolean) filter[3]) {
                hasAcceptRule = true;
                accepted |= matches;
            } else if (matches) {
                return false;
            }
        }
        return !hasAcceptRule || accepted;
    }

    /**
     * One loop for RSS 2.0 (item) and Atom (entry). Names are local (android's parser processes
     * namespaces): encoded is content:encoded, creator and date are dc's. Returns the entries'
     * values without feed id, fetch date or fallback author.
     */
    private static List<ContentValues> parseFeed(byte[] data) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser take the charset from the XML declaration or byte order
        // mark.
        parser.setInput(new ByteArrayInputStream(data), null);
        List<ContentValues> entries = new ArrayList<>();
        // entry is non-null only between an item or entry start tag and its end tag, so
        // channel-level and feed-level elements are ignored.
        ContentValues entry = null;
        boolean atom = false;
        boolean inAuthor = false;
        String enclosureImage = null;

        // An element read with nextText leaves the parser on its own end tag, which next() then
        // steps past. The END_TAG branch therefore sees only elements not read that way, such as
        // item, entry and Atom's author.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.END_TAG) {
                if ("author".equals(name)) {
                    inAuthor = false;
                } else if (entry != null && ("item".equals(name) || "entry".equals(name))) {
                    String content = entry.getAsString(EntryColumns.ABSTRACT);
                    String image = content != null ? HtmlUtils.getMainImageURL(content) : null;
                    if (image == null) {
                        image = enclosureImage;
                    }
                    if (image != null) {
                        entry.put(EntryColumns.IMAGE_URL, image);
                    }
                    if (entry.getAsLong(EntryColumns.DATE) == null) {
                        entry.put(EntryColumns.DATE, System.currentTimeMillis());
                    }
                    entries.add(entry);
                    entry = null;
                }
                continue;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if ("item".equals(name) || "entry".equals(name)) {
                entry = new ContentValues();
                atom = "entry".equals(name);
                enclosureImage = null;
                continue;
            }
            if (entry == null) {
                continue;
            }
            // Attributes are read without a namespace, since unprefixed attributes have none.
            String href = parser.getAttributeValue(null, "href");
            String rel = parser.getAttributeValue(null, "rel");
            String type = parser.getAttributeValue(null, "type");
            // Elements in the media namespace are handled here, so media:content never reaches the
            // content branch below.
            if (MEDIA_NAMESPACE.equals(parser.getNamespace())) {
                // media:content (an image unless typed otherwise) or media:thumbnail; media:title
                // and the like are not the entry's
                if (enclosureImage == null && ("thumbnail".equals(name) || "content".equals(name) && (type == null || type.startsWith("image/")))) {
                    enclosureImage = parser.getAttributeValue(null, "url");
                }
            } else if ("title".equals(name)) {
                entry.put(EntryColumns.TITLE, parser.nextText().trim());
            } else if ("link".equals(name) && href == null) {
                entry.put(EntryColumns.LINK, parser.nextText().trim());
            } else if ("link".equals(name) && "enclosure".equals(rel) || "enclosure".equals(name)) {
                String url = href != null ? href : parser.getAttributeValue(null, "url");
                String length = parser.getAttributeValue(null, "length");
                entry.put(EntryColumns.ENCLOSURE, url + ENCLOSURE_SEPARATOR + (type != null ? type : "") + ENCLOSURE_SEPARATOR + (length != null ? length : ""));
                if (type != null && type.startsWith("image/")) {
                    enclosureImage = url;
                }
            } else if ("link".equals(name)) {
                // An Atom link with rel alternate, or with no rel, is the entry's page. Other rel
                // values are skipped.
                if (rel == null || "alternate".equals(rel)) {
                    entry.put(EntryColumns.LINK, href);
                }
            } else if ("guid".equals(name) || "id".equals(name)) {
                // RSS guid and Atom id both fill the GUID that isKnown checks first.
                entry.put(EntryColumns.GUID, parser.nextText().trim());
            } else if ("encoded".equals(name) || "content".equals(name)) {
                // content:encoded and Atom content replace any abstract, so they win over
                // description or summary whatever their order. nextText throws for content that
                // holds child elements, which fails the whole feed.
                entry.put(EntryColumns.ABSTRACT, parser.nextText().trim());
            } else if (("description".equals(name) || "summary".equals(name)) && !entry.containsKey(EntryColumns.ABSTRACT)) {
                entry.put(EntryColumns.ABSTRACT, parser.nextText().trim());
            } else if ("pubDate".equals(name) || "date".equals(name) || "updated".equals(name)
                    || "published".equals(name) && !entry.containsKey(EntryColumns.DATE)) {
                // An unparsable date leaves DATE as it was.
                Long date = parseDate(parser.nextText());
                if (date != null) {
                    entry.put(EntryColumns.DATE, date);
                }
            } else if ("author".equals(name) && atom) {
                inAuthor = true; // Atom's author holds a name element
            } else if ("author".equals(name) || "creator".equals(name)) {
                // RSS author and dc:creator give their text directly, and the later one wins.
                entry.put(EntryColumns.AUTHOR, parser.nextText().trim());
            } else if ("name".equals(name) && inAuthor) {
                // Inside Atom's author, the name child is the author. inAuthor keeps other name
                // elements out.
                entry.put(EntryColumns.AUTHOR, parser.nextText().trim());
            }
        }
        return entries;
    }

    /**
     * Normalizes the text first; for example, T10:20:30.500+05:30 becomes T10:20:30+0530, and a
     * trailing Z becomes +0000. Each pattern is tried with Locale.US, so English day and month
     * names parse whatever the device language. parse(String) may stop before the end of the text,
     * so a date-only pattern also accepts a longer string. Returns null when no pattern fits.
     */
    private static Long parseDate(String text) {
        // ISO 8601 to what SimpleDateFormat's Z reads: no fraction, +hhmm for Z or +hh:mm
        String date = text.trim().replaceFirst("(T\\d\\d:\\d\\d:\\d\\d)\\.\\d+", "$1").replaceFirst("Z$", "+0000")
                .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        for (String pattern : DATE_PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }

    /**
     * For each mobilize task, downloads the entry's page and stores its main content: the article
     * element, else the element holding the most paragraph text.
     */
    private void mobilizeEntries() {
        ContentResolver cr = resolver();
        Cursor tasks = cr.query(TaskColumns.CONTENT_URI, new String[] { TaskColumns._ID, TaskColumns.ENTRY_ID, TaskColumns.NUMBER_ATTEMPT },
                MOBILIZE_TASK_SELECTION, null, null);
        if (tasks == null) {
            return;
        }
        while (tasks.moveToNext()) {
            long taskId = tasks.getLong(0);
            Uri entryUri = EntryColumns.getEntryUri(tasks.getLong(1));
            try {
                // An entry without a link, or one deleted since, has nothing to fetch. Its task is
                // still removed below.
                String link = queryString(entryUri, EntryColumns.LINK);
                if (link != null) {
                    // A null charset makes Jsoup detect the encoding from the page. The link
                    // serves as the base for relative URLs.
                    Document doc = Jsoup.parse(new ByteArrayInputStream(download(link)), null, link);
                    // Removed first so that script and style code is not stored with the chosen
                    // element's HTML.
                    doc.select("script, style").remove();
                    Element main = doc.selectFirst("article");
                    if (main == null) {
                        // Each p's text length is credited to its direct parent, keyed by
                        // identity. Example: a div with paragraphs of 120 and 200 characters
                        // scores 320 and beats a section with a single one of 300. On a tie, the
                        // first element to reach the score stays.
                        Map<Element, Integer> scores = new IdentityHashMap<>();
                        int best = 0;
                        for (Element p : doc.select("p")) {
                            Element parent = p.parent();
                            Integer score = scores.get(parent);
                            int newScore = (score != null ? score : 0) + p.text().length();
                            scores.put(parent, newScore);
                            if (newScore > best) {
                                best = newScore;
                                main = parent;
                            }
                        }
                    }
                    // A page with neither an article nor any p falls back to the body.
                    if (main == null) {
                        main = doc.body();
                    }
                    ContentValues values = new ContentValues();
                    // Stores the inner HTML of the chosen element. The update notifies the entry's
                    // URI, so an open view of that entry reloads.
                    values.put(EntryColumns.MOBILIZED_HTML, main.html());
                    cr.update(entryUri, values, null, null);
                }
                // The task is deleted only after a successful store, or when there is no link.
                cr.delete(TaskColumns.getTaskUri(taskId), null, null);
            } catch (IOException e) {
                failTask(taskId, tasks.getInt(2));
            }
        }
        tasks.close();
    }

    /**
     * Works through the image tasks: each image is saved to the file NetworkUtils names for its
     * entry and url, then its task is removed.
     */
    private void downloadImages() {
        Cursor tasks = resolver().query(TaskColumns.CONTENT_URI,
                new String[] { TaskColumns._ID, TaskColumns.ENTRY_ID, TaskColumns.IMG_URL_TO_DL, TaskColumns.NUMBER_ATTEMPT },
                TaskColumns.IMG_URL_TO_DL + " IS NOT NULL", null, null);
        if (tasks == null) {
            return;
        }
        while (tasks.moveToNext()) {
            long taskId = tasks.getLong(0);
            String url = tasks.getString(2);
            File file = NetworkUtils.getDownloadedImageFile(tasks.getLong(1), url);
            try {
                // An existing file counts as done, so a repeated task for the same entry and url
                // downloads nothing.
                if (!file.exists()) {
                    byte[] data = download(url);
                    // Creates the directory tree on first use. The result is not checked, and a
                    // failure shows up as an IOException when the stream opens.
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                }
                resolver().delete(TaskColumns.getTaskUri(taskId), null, null);
            } catch (IOException e) {
                // A partly written file is removed, or the exists check would take it as complete
                // on the next run.
                file.delete();
                failTask(taskId, tasks.getInt(3));
            }
        }
        tasks.close();
    }

    // Counts a failed attempt; the task is dropped after MAX_TASK_ATTEMPT of them.
    private static void failTask(long taskId, int attempts) {
        // Example: attempts 0 stores 1. Attempts 2 gives 3, which reaches MAX_TASK_ATTEMPT, so the
        // task is deleted on its third failure.
        if (attempts + 1 >= MAX_TASK_ATTEMPT) {
            resolver().delete(TaskColumns.getTaskUri(taskId), null, null);
        } else {
            ContentValues values = new ContentValues();
            values.put(TaskColumns.NUMBER_ATTEMPT, attempts + 1);
            resolver().update(TaskColumns.getTaskUri(taskId), values, null, null);
        }
    }

    /**
     * Returns the body of a GET, or throws when the server answers anything but 200.
     */
    private static byte[] download(String url) throws IOException {
        // Timeouts are 20 s to connect and 30 s between reads. The whole body is held in memory.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(30000);
        try {
            // getResponseCode sends the request. Redirects are followed only within the same
            // protocol, so a redirect between http and https arrives as a 3xx status and throws.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage() + ": " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            // Runs after the stream is closed, on success and on error.
            connection.disconnect();
        }
    }
}
