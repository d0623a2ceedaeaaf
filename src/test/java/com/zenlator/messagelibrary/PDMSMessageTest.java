package com.zenlator.messagelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PDMSMessageTest.LastWebView.class)
public class PDMSMessageTest {
    /**
     * Keeps the last WebView that loaded data (the message dialog's WebView is a local), so a test
     * can finish its page: Robolectric never calls onPageFinished by itself.
     */
    @Implements(WebView.class)
    public static class LastWebView extends ShadowWebView {
        /**
         * The field is static so the test can reach the shadow. setUp clears it so a page from an
         * earlier test is not picked up.
         */
        static LastWebView last;
        @RealObject
        WebView self;

        @Implementation
        protected void loadData(String data, String mimeType, String encoding) {
            super.loadData(data, mimeType, encoding);
            // Each loadData overwrites this, so it always holds the most recent WebView.
            last = this;
        }
    }

    private static final String GIF = "data:image/gif;base64,R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7";
    private HttpServer server;
    /** What the server answers: the message zip and its Last-Modified; a test may change both. */
    private byte[] zip;
    private String lastModified = "Sat, 12 Dec 2026 10:00:00 GMT";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FirebaseRemoteConfig.resetForTesting();
        LastWebView.last = null;
        // AsyncTask work runs inline, so idle() on the main looper finishes the download and
        // delivers its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop(0);
    }

    /**
     * Zips the message XML (fields URL-encoded as the service sends them) and serves it on
     * 127.0.0.1 at the production path, pointing the library's message_server setting at it.
     */
    private void serve(String urgent, String url) throws Exception {
        // The assertions expect title back as "Hi+there" and text as "Get it!". Only text and
        // htmlText come out URL-decoded.
        String xml = "<message><isUrgent>" + urgent + "</isUrgent><title>Hi+there</title><text>Get+it%21</text><htmlText>"
                + URLEncoder.encode("<p>New <img src=\"" + GIF + "\"></p>", "UTF-8")
                + "</htmlText><button>Get</button><url>" + url + "</url><ts>5</ts></message>";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("message.xml"));
            out.write(xml.getBytes("UTF-8"));
        }
        zip = bytes.toByteArray();
        // A second call only replaces the zip. The server and its port stay, so message_server
        // still points at it.
        if (server != null)
            return;
        // Port 0 lets the system pick a free port, which is read back for message_server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a/xml_v3/production/com.zenlator.urdunews.zip", exchange -> {
            exchange.getResponseHeaders().add("Last-Modified", lastModified);
            // The length sent is that of whatever zip holds, so a cut-off zip still arrives as a
            // complete 200 response.
            exchange.sendResponseHeaders(200, zip.length);
            exchange.getResponseBody().write(zip);
            exchange.close();
        });
        server.start();
        // commit writes before returning, so the setting is stored before a PDMSMessage reads it.
        app.getSharedPreferences("PDMSMessagePrefs", Context.MODE_PRIVATE).edit()
                .putString("message_server", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Finishes the message WebView's page, which builds the dialog (or the notification). */
    private static AlertDialog finishPage() {
        // The url argument is unused by the check. Only the call matters.
        LastWebView.last.getWebViewClient().onPageFinished(LastWebView.last.self, "");
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void assertEvent(String action) {
        idle();
        boolean found = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics"))
            found |= item.msg.startsWith("event " + action + " ") && item.msg.contains("category=Message");
        assertTrue(action, found);
    }

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void newerRemoteTimestampDownloadsUrgentMessage_dialogButtonsSendEvents() throws Exception {
        serve("1", "http://127.0.0.1/app");
        Activity activity = Robolectric.setupActivity(Activity.class);
        FirebaseRemoteConfig.putServerValueForTesting("message_timestamp", "5");
        // As HomeActivity starts it: R.bool.isDebug is false, and this is the free edition.
        PDMSMessage message = new PDMSMessage(activity, false, false);
        idle();
        // After the download, the stored timestamp equals the remote one.
        assertEquals(5, new PreferenceHolder(activity).getMessageTimestamp());
        assertEquals("Hi+there", message.messageDetail.getTitle());
        assertEquals("Get it!", message.messageDetail.getText());
        assertEquals("<p>New <img src=\"" + GIF + "\"></p>", message.messageDetail.getHtmlText());
        assertTrue(message.messageDetail.isUrgent());
        AlertDialog dialog = finishPage();
        assertTrue(dialog.isShowing());
        assertEquals("Hi+there", shadowOf(dialog).getTitle());
        // A link opened in the message finishes another page: the same dialog stays.
        assertSame(dialog, finishPage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEvent("Download");
        assertEquals("http://127.0.0.1/app", shadowOf(activity).getNextStartedActivity().getDataString());

        // The stored timestamp already equals the remote one, so nothing is downloaded and no
        // title is set.
        PDMSMessage again = new PDMSMessage(activity, false, false);
        idle();
        assertNull(again.messageDetail.getTitle());

        message.showMessageDialog();
        finishPage().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEvent("Cancel");

        // Clearing first keeps the events logged above from counting against the paid edition.
        ShadowLog.clear();
        // With the third argument true, dialog clicks must log no analytics events.
        PDMSMessage paidEdition = new PDMSMessage(activity, false, true);
        paidEdition.parseXml();
        paidEdition.showMessageDialog();
        finishPage().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }

    @Test
    public void nonUrgentMessageWaitsForRefreshInterval_withoutActivityBecomesNotification() throws Exception {
        serve("0", "http://127.0.0.1/app");
        FirebaseRemoteConfig.putServerValueForTesting("message_timestamp", "5");
        new PDMSMessage(app, false, false);
        idle();
        // Downloaded, but not shown: the 12 hour interval counts from this download.
        assertTrue(new PreferenceHolder(app).getLastModified() > 0);
        // A non-urgent message loads no WebView before the interval has passed.
        assertNull(LastWebView.last);

        // 12 hours on (PDMSMessage reads the real clock): the last check lies one interval back.
        // A newer timestamp starts another download, which finds the zip unchanged and shows the
        // saved one.
        new PreferenceHolder(app).setLastCheckTime(System.currentTimeMillis() - 43200000L);
        FirebaseRemoteConfig.putServerValueForTesting("message_timestamp", "6");
        new PDMSMessage(app, false, false);
        idle();
        finishPage();
        Notification notification = shadowOf(notifications(app)).getNotification(1);
        View view = notification.contentView.apply(app, null);
        assertEquals("Get it!", ((TextView) view.findViewById(R.id.text_viewDesc)).getText().toString());
        ImageView image = view.findViewById(R.id.image_view);
        // The 1 pixel wide bitmap comes from the img in the message html.
        assertEquals(1, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals("http://127.0.0.1/app", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void brokenDownloadIsFetchedAgain_malformedMessageIsNotShown() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        serve("1", "http://127.0.0.1/app");
        byte[] whole = zip;
        // The response still has a matching length and status 200, so only the unzip or parse can
        // find it broken.
        zip = Arrays.copyOf(whole, 60); // broken off inside the zipped XML
        FirebaseRemoteConfig.putServerValueForTesting("message_timestamp", "4");
        new PDMSMessage(activity, false, false);
        idle();
        assertNull(LastWebView.last);

        // 12 hours on, the zip is unchanged on the server, and the broken copy was not kept.
        zip = whole;
        new PreferenceHolder(activity).setLastCheckTime(System.currentTimeMillis() - 43200000L);
        FirebaseRemoteConfig.putServerValueForTesting("message_timestamp", "5");
        PDMSMessage message = new PDMSMessage(activity, false, false);
        idle();
        assertEquals("Hi+there", message.messageDetail.getTitle());

        // A newer zip whose message has an empty element is not shown.
        serve("1", "");
        // A new Last-Modified makes the download count as changed, so the saved message is not
        // reused.
        lastModified = "Sun, 13 Dec 2026 10:00:00 GMT";
        new PreferenceHolder(activity).setLastCheckTime(System.currentTimeMillis() - 43200000L);
        FirebaseRemoteConfig.putServerValueForTesting("message_timestamp", "6");
        // Reset so a WebView from the earlier message cannot satisfy the null check below.
        LastWebView.last = null;
        new PDMSMessage(activity, false, false);
        idle();
        assertNull(LastWebView.last);
    }

    @Test
    public void updateCheckNotifiesOfNewerVersionOnly() {
        FirebaseRemoteConfig.putServerValueForTesting("latest_version_code", "2");
        // The first start checks the current value (the default 1, the installed versionCode),
        // then fetches 2; the next start finds it newer.
        new PDMSMessage(app, false, false);
        idle();
        // The first start compares against the default value, so no notification is posted.
        assertEquals(0, shadowOf(notifications(app)).size());
        // No idle follows: the assertion shows the notification is posted during construction.
        new PDMSMessage(app, false, false);
        Notification notification = shadowOf(notifications(app)).getAllNotifications().get(0);
        assertEquals("market://details?id=com.zenlator.urdunews",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }
}
