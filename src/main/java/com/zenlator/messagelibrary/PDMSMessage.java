/*
 * Checks a remote-config timestamp and, when it is newer than the stored one, downloads a zipped
 * XML message from the message server, saves it in app-private storage, parses it into
 * messageDetail and shows it as a dialog, or as a notification when no Activity window can host
 * it. The constructor builds the helpers, picks the zip URL from the debug flag and starts
 * fetchRemoteConfig, whose success listener calls checkAndDownload, which runs DownloadTask. The
 * background half of the task (openDownloadStream, saveZipEntries, parseXml, decodeFields) sets
 * the ready flag that the main-thread half reads. PreferenceHolder carries state across runs:
 * message timestamp, last check time, stored Last-Modified value and whether the message was
 * shown.
 */
package com.zenlator.messagelibrary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RemoteViews;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each instance starts one remote-config fetch from its constructor, so creating an instance is
 * what triggers a check; the Context passed in is used for files, dialogs, notifications and
 * starting activities.
 */
public class PDMSMessage {
    /**
     * Static, so every instance shares one key. Debug mode uses "message_timestamp_debug", the key
     * that both checkAndDownload and onDownloadComplete then read.
     */
    private static String timestampKey = "message_timestamp";
    /**
     * The one private file that saveZipEntries writes, downloadAndParse checks for, parseXml
     * reads, and the failure and missing-header paths delete.
     */
    private final String fileName = "PDMSMessageXML.xml";
    /**
     * Created empty in the constructor, filled by parseXml on the worker thread, and read on the
     * main thread by showMessageDialog and showNotification.
     */
    public MessageDetail messageDetail;
    private Context context = null;

    private PreferenceHolder preferences = null;
    private AnalyticsHit analyticsHit = null;
    private UpdateCheck updateCheck = null;

    /**
     * 12 × 60 × 60 × 1000 = 43200000 ms; the same gap both throttles downloads in
     * openDownloadStream and delays non-urgent messages in onDownloadComplete.
     */
    private long refreshInterval = 43200000L; //12 hours
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs the second only after
     * the first returns, so the value is settled when it is read.
     */
    private boolean ready;
    private String language;
    private boolean debug;
    private boolean silent;
    private String zipUrl;
    private FirebaseRemoteConfig remoteConfig;

    public PDMSMessage(Context context, boolean debug, boolean silent) {
        this.context = context;
        this.debug = debug;
        this.silent = silent;

        analyticsHit = new AnalyticsHit(context, debug, silent);
        updateCheck = new UpdateCheck(context, debug);
        preferences = new PreferenceHolder(context);

        // Captured once as a language code; only "ar" selects the Arabic fields, and any other
        // language uses the default ones.
        language = Locale.getDefault().getLanguage();
        messageDetail = new MessageDetail();
        String packageName = context.getPackageName();
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Developer mode is off here, so in fetchRemoteConfig only the debug flag can drop the
        // cache expiration to zero.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        // These defaults supply timestampKey when no fetched value has been activated;
        // checkAndDownload then parses whatever string they hold.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        // Debug resets the shown flag so the message can appear again on every launch, and
        // switches the static key for every instance in the process.
        if (this.debug) {
            preferences.setMessageShown(false);
            timestampKey = "message_timestamp_debug";
            // For package com.example.app the debug URL is the server plus
            // "news/XMLgenerator_v3/public/xml/debug/com.example.app.zip".
            zipUrl = preferences.getMessageServer().concat("news/XMLgenerator_v3/public/xml/debug/")
                    .concat(packageName).concat(".zip");

        } else {
            zipUrl = preferences.getMessageServer().concat("a/xml_v3/production/").concat(packageName).concat(".zip");
        }

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null with no active network, which the null test below
        // covers.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        // The connection test gates only the update check and the analytics hit; the remote-config
        // fetch below runs either way.
        if (isConnected) {
            updateCheck.checkForUpdate();
            analyticsHit.sendHit();
        }

        fetchRemoteConfig();
    }

    /**
     * Expiration is in seconds: with 3600 a fetch within the hour can be answered from cache. Only
     * a successful task activates values and calls checkAndDownload, so a failed fetch leaves this
     * instance without a download.
     */
    private void fetchRemoteConfig() {
        long cacheExpiration = 3600; // 1 hour in seconds.

        // If your app is using developer mode, cacheExpiration is set to 0,
        // so each fetch will retrieve values from the service.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() || debug) {
            cacheExpiration = 0;
        }

        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                            checkAndDownload();
                        }
                    }
                });

    }

    private void checkAndDownload() {
        //starting the async task for next download instance
        String timeStampStr = remoteConfig.getString(timestampKey).trim();
        // An empty value becomes 0, which never exceeds a stored timestamp of 0 or more, so no
        // download starts; a non-numeric value makes Long.parseLong throw NumberFormatException.
        long remoteTimestamp = timeStampStr.equals("") ? 0 : Long.parseLong(timeStampStr);
        long localTimestamp = preferences.getMessageTimestamp();

        Log.e("PDMSMessage Async Task ", "--" + timeStampStr + "--" + localTimestamp);
        // The new timestamp is stored before downloading, so with remote 1700 and local 1600 this
        // run downloads, and a later check with the same 1700 does not, whatever this download's
        // outcome.
        if (remoteTimestamp > localTimestamp) {
            preferences.setMessageTimestamp(remoteTimestamp);
            new DownloadTask().execute(zipUrl);
        }
    }

    /**
     * doInBackground does the network, file and parse work off the main thread; onPostExecute runs
     * on the main thread, where the dialog is created.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            return downloadAndParse(args);
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            onDownloadComplete(result);
        }

        /**
         * args[0] is zipUrl. A null stream (throttled, not newer or failed) skips saving, but a
         * file kept from an earlier download is still parsed, so ready reflects only whether the
         * file exists and parses.
         */
        protected String downloadAndParse(String... args) {

            InputStream st = openDownloadStream(args[0]);
            if (st != null)
                try {
                    saveZipEntries(st);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A broken download keeps nothing, so the next check fetches the zip again.
                    preferences.setLastModified(0);
                    new File(context.getFilesDir(), fileName).delete();
                }
            File file = new File(context.getFilesDir(), fileName);
            if (file.exists())
                ready = true;
            else
                ready = false;

            try {
                if (ready) {
                    parseXml();
                    decodeFields();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A message that does not parse is not shown.
                ready = false;
            }

            // The result string is only logged by onDownloadComplete.
            return "Completed.";
        }

        /**
         * The shown flag is set before showing so the message appears once; showMessageDialog sets
         * it back to false when its Activity is finishing, so a later run can try again.
         */
        protected void onDownloadComplete(String result) {

            Log.i("PDMSMessage Async Task ", result);

            if (ready) {
                // The key is read again here and stored once more after showing; it is normally
                // the value checkAndDownload already stored.
                String timeStampStr = remoteConfig.getString(timestampKey).trim();
                long remoteTimestamp = timeStampStr.equals("") ? 0 : Long.parseLong(timeStampStr);

                long timestamp = System.currentTimeMillis();
                long dayStartTimestamp = preferences.getLastCheckTime();

                // An urgent message skips the interval test and needs only an unshown flag.
                if (messageDetail.isUrgent() && !preferences.isMessageShown()) {
                    preferences.setMessageShown(true);
                    showMessageDialog();
                    preferences.setMessageTimestamp(remoteTimestamp);
                } else {
                    // Right after a download lastCheckTime equals the download time, so with
                    // lastCheckTime T and now T+5 s the test T+5 s >= T+12 h fails and only an
                    // urgent message is shown in that run.
                    if (!preferences.isMessageShown() && (timestamp >= (dayStartTimestamp + refreshInterval))) {
                        preferences.setMessageShown(true);
                        showMessageDialog();
                        preferences.setMessageTimestamp(remoteTimestamp);
                    }
                }


            }
        }
    }

    /**
     * Establishes the connection and returns an InputStream.
     */
    InputStream openDownloadStream(String strURL) {
        HttpURLConnection urlConn;
        InputStream in = null;
        // Captured before any network work; it becomes the stored last check time only when a body
        // is actually downloaded.
        long cacheTimestamp = System.currentTimeMillis();
        // With last check T and now T+6 h this returns null without touching the network; debug
        // always goes ahead.
        if (cacheTimestamp >= preferences.getLastCheckTime() + refreshInterval || debug) {
            try {
                URL url = new URL(strURL);
                urlConn = (HttpURLConnection) url.openConnection();
                // getLastModified opens the connection to read the header and returns 0 when the
                // header is missing.
                long lastModified = urlConn.getLastModified();
                urlConn.disconnect();

                // Without the header the saved file is deleted, and since 0 is not greater than a
                // stored value of 0 or more nothing is downloaded, so downloadAndParse finds no
                // file and leaves ready false.
                if (lastModified <= 0) {
                    File xmlDocument = new File(context.getFilesDir(), fileName);
                    xmlDocument.delete();
                }

                // The body is downloaded only when Last-Modified is newer than the stored value.
                // The first connection is used only to read that header (and is then closed), and a
                // second one fetches the body.
                if (lastModified > preferences.getLastModified()) {
                    // This request includes no request body
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // These timeouts apply only to this body request; the header request above
                    // uses the connection defaults.
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    // Starts the query
                    conn.connect();
                    // These are stored once the connection is made and before the body is read; a
                    // failed read in saveZipEntries resets only the Last-Modified value. Clearing
                    // the shown flag lets the new message be shown.
                    preferences.setLastCheckTime(cacheTimestamp);
                    preferences.setLastModified(lastModified);
                    preferences.setMessageShown(false);

                    in = conn.getInputStream();
                }
            } catch (IOException e) {
                in = null;
            }
        }
        // Null tells downloadAndParse there is nothing new to save.
        return in;
    }

    /**
     * Writes every zip entry's bytes into the one file, back to back in entry order, so a zip
     * holding a single XML entry yields exactly that XML. Opening with MODE_PRIVATE truncates the
     * old file first, so a failure part-way leaves a partial file that the caller deletes.
     */
    void saveZipEntries(InputStream inputStream) throws IOException {

        FileOutputStream dataOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
        try {
            // getNextEntry moves to the next entry, and read returns -1 at the end of the current
            // entry, not the end of the whole zip.
            while (zipInputStream.getNextEntry() != null) {
                ByteArrayOutputStream byteBufferOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                while ((count = zipInputStream.read(buffer)) != -1) {
                    byteBufferOutputStream.write(buffer, 0, count);
                }
                byte[] bytes = byteBufferOutputStream.toByteArray();
                dataOutputStream.write(bytes);
            }
        } finally {
            // Closing the zip stream also closes the buffered stream and the connection stream it
            // wraps.
            zipInputStream.close();
            dataOutputStream.close();
        }


    }

    /**
     * The text is loaded into a WebView and the dialog is built only after the page finishes, so
     * the view already has content. For "ar", the Arabic HTML is used only when htmlText is also
     * present; without htmlText it falls back to Arabic plain text, then plain text.
     */
    protected void showMessageDialog() {
        WebView wv = new WebView(context);
        String htmlText = null;

        switch (language) {
            case "ar":
                if (messageDetail.getHtmlText() != null) {
                    if (messageDetail.getHtmlTextAr() != null)
                        htmlText = messageDetail.getHtmlTextAr();
                    else
                        htmlText = messageDetail.getHtmlText();
                } else {
                    if (messageDetail.getTextAr() != null)
                        htmlText = messageDetail.getTextAr();
                    else
                        htmlText = messageDetail.getText();
                }
                break;
            default:
                if (messageDetail.getHtmlText() != null)
                    htmlText = messageDetail.getHtmlText();
                else
                    htmlText = messageDetail.getText();
                break;
        }

        // JavaScript and DOM storage are enabled for the message page; the transparent background
        // lets the dialog's own background show through.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.setBackgroundColor(Color.TRANSPARENT);
        // SINGLE_COLUMN exists from KitKat on; older versions use NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // The charset in the MIME type and the encoding argument both declare the string as UTF-8.
        wv.loadData(htmlText, "text/html; charset=UTF-8", "UTF-8");
        final String messageHtml = htmlText;
        wv.setWebViewClient(new WebViewClient() {
            private boolean dialogBuilt;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside the same WebView, and returning true stops the system from
                // handling them elsewhere.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                // A link opened inside the message finishes another page: the WebView is already
                // in the dialog, which is built once.
                if (dialogBuilt) {
                    return;
                }
                dialogBuilt = true;
                // The dialog is built in a posted task on the same main-thread looper, after
                // onPageFinished has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        // The Arabic title and button fall back to the default ones when absent.
                        builder.setTitle("ar".equals(language) ? (messageDetail.getTitleAr() != null ? messageDetail.getTitleAr() : messageDetail.getTitle()) : messageDetail.getTitle());
                        builder.setView(view);
                        builder.setPositiveButton("ar".equals(language) ? (messageDetail.getButtonAr() != null ? messageDetail.getButtonAr() : messageDetail.getButton()) : messageDetail.getButton(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The event always carries the default-language title; NEW_TASK is
                                // needed because context may not be an Activity.
                                analyticsHit.sendEvent("Message", "Download", messageDetail.getTitle());
                                Uri uri = Uri.parse(messageDetail.getUrl());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                analyticsHit.sendEvent("Message", "Cancel", messageDetail.getTitle());
                                dialog.dismiss();
                            }
                        });

                        // The dialog path runs only when plain text is set; a message with only
                        // htmlText shows nothing here although the shown flag is already true.
                        if (messageDetail.getText() != null) {
                            // From API 23 the overlay permission is checked with canDrawOverlays;
                            // with it, the dialog gets a system-alert window type and needs no
                            // Activity.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (android.provider.Settings.canDrawOverlays(context)) {

                                    final Dialog alertDialog = builder.create();
                                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                    alertDialog.show();
                                } else {
                                    // Without the overlay permission a dialog needs a live
                                    // Activity; a finishing one gets nothing and the shown flag is
                                    // cleared, and a non-Activity context gets a notification.
                                    if (context instanceof Activity) {
                                        if (((Activity) context).isFinishing()) {
                                            preferences.setMessageShown(false);
                                        } else {
                                            builder.show();
                                        }
                                    } else {
                                        showNotification(messageHtml);
                                    }
                                }
                            } else {
                                // Before API 23 the grant of SYSTEM_ALERT_WINDOW is checked
                                // through PackageManager instead.
                                int result = context.getPackageManager().checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, context.getPackageName());
                                if (result == PackageManager.PERMISSION_GRANTED) {
                                    Dialog alertDialog = builder.create();
                                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                    alertDialog.show();
                                } else {
                                    if (context instanceof Activity && ((Activity) context).isFinishing()) {
                                        preferences.setMessageShown(false);
                                    } else if (context instanceof Activity) {
                                        builder.show();
                                    } else {
                                        // As on API 23: a dialog needs an Activity's window.
                                        showNotification(messageHtml);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });

    }


    /**
     * Reads the saved file with a namespace-aware pull parser; a known tag may sit at any depth,
     * unknown tags are ignored, and a tag that appears twice keeps its last value.
     */
    void parseXml() throws IOException, XmlPullParserException {

        XmlPullParserFactory pullParserFactory;

        pullParserFactory = XmlPullParserFactory.newInstance();
        pullParserFactory.setNamespaceAware(true);
        XmlPullParser parser = pullParserFactory.newPullParser();

        InputStream in_s = context.openFileInput(fileName);

        try {
            parser.setInput(in_s, "UTF-8");

            int parserEvent = parser.getEventType();
            boolean isUrgent = false;
            // For each known tag, only the text event that immediately follows it is read. An empty
            // element yields null text, and the resulting exception aborts the parse inside the
            // caller's catch, which then shows nothing.
            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                String currentTag = null;
                switch (parserEvent) {

                    case XmlPullParser.START_TAG:
                        currentTag = parser.getName();

                        switch (currentTag) {
                            case "title":
                                // After this next() the parser is on the text event; the loop's
                                // own next() then moves to the closing tag.
                                parserEvent = parser.next();
                                messageDetail.setTitle(parser.getText().toString());
                                break;

                            case "title_ar":
                                parserEvent = parser.next();
                                messageDetail.setTitleAr(parser.getText().toString());
                                break;

                            case "text":
                                parserEvent = parser.next();
                                messageDetail.setText(parser.getText().toString());
                                break;

                            case "text_ar":
                                parserEvent = parser.next();
                                messageDetail.setTextAr(parser.getText().toString());
                                break;

                            case "htmlText":
                                parserEvent = parser.next();
                                messageDetail.setHtmlText(parser.getText().toString());
                                break;

                            case "htmlText_ar":
                                parserEvent = parser.next();
                                messageDetail.setHtmlTextAr(parser.getText().toString());
                                break;

                            case "button":
                                parserEvent = parser.next();
                                messageDetail.setButton(parser.getText().toString());
                                break;

                            case "button_ar":
                                parserEvent = parser.next();
                                messageDetail.setButtonAr(parser.getText().toString());
                                break;

                            case "url":
                                parserEvent = parser.next();
                                messageDetail.setUrl(parser.getText().toString());
                                break;

                            case "ts":
                                parserEvent = parser.next();
                                messageDetail.setTs(parser.getText().toString());
                                break;

                            case "isUrgent":
                                parserEvent = parser.next();
                                // Only the exact text "1" marks a message urgent: "true" or " 1"
                                // leaves it non-urgent.
                                isUrgent = "1".equals(parser.getText().toString());
                                messageDetail.setUrgent(isUrgent);
                                break;
                        }
                }
                // Advances one event per pass; a known tag's branch has already consumed its text,
                // so no event is handled twice.
                parserEvent = parser.next();
            }
        } finally {
            in_s.close();
        }
    }

    /**
     * URL-decodes the four text fields in place: "+" becomes a space and %XX escapes are read as
     * UTF-8, so "Hello%20World+2" becomes "Hello World 2". Title, button and url are left as
     * parsed.
     */
    void decodeFields() {
        if (messageDetail.getText() != null) {
            try {
                // A malformed escape such as "%G1" makes decode throw IllegalArgumentException,
                // which reaches the catch in downloadAndParse and clears ready; the caught
                // exception cannot occur because UTF-8 is always supported.
                messageDetail.setText(URLDecoder.decode(messageDetail.getText(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (messageDetail.getTextAr() != null) {
            try {
                messageDetail.setTextAr(URLDecoder.decode(messageDetail.getTextAr(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (messageDetail.getHtmlText() != null) {
            try {
                messageDetail.setHtmlText(URLDecoder.decode(messageDetail.getHtmlText(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (messageDetail.getHtmlTextAr() != null) {
            try {
                messageDetail.setHtmlTextAr(URLDecoder.decode(messageDetail.getHtmlTextAr(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the message as a notification with the first image embedded in its HTML. The body is
     * chosen with the same language rules as showMessageDialog.
     */
    void showNotification(String html) {
        String message_body;
        switch (language) {
            case "ar":
                if (messageDetail.getHtmlText() != null) {
                    if (messageDetail.getHtmlTextAr() != null)
                        message_body = messageDetail.getHtmlTextAr();
                    else
                        message_body = messageDetail.getHtmlText();
                } else {
                    if (messageDetail.getTextAr() != null)
                        message_body = messageDetail.getTextAr();
                    else
                        message_body = messageDetail.getText();
                }
                break;
            default:
                if (messageDetail.getHtmlText() != null)
                    message_body = messageDetail.getHtmlText();
                else
                    message_body = messageDetail.getText();
                break;
        }
        String imageUrl = "";
        // Group 1 is an optional opening quote and group 2 runs up to the next quote, so for
        // src="data:image/jpeg;base64,AAAA" group 2 is the whole data URI.
        String regex = "src\\s*=\\s*([\"'])?([^\"']*)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(message_body);
        if (matcher.find()) {
            imageUrl = matcher.group(2);
        }
        // Only the gif, jpg and jpeg data-URI prefixes are removed, leaving the bare Base64
        // payload, as "AAAA" in the example above.
        String imageUrl64based = imageUrl.replace("data:image/gif;base64,", "")
                .replace("data:image/jpg;base64,", "")
                .replace("data:image/jpeg;base64,", "");
        byte[] decodedString = Base64.decode(imageUrl64based, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image, and the
        // notification then shows no picture.
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        Log.e("PDMSMessage Async Task ", String.valueOf(bitmap));
        try {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent("android.intent.action.VIEW", Uri.parse(messageDetail.getUrl()));

            // The tap opens the message URL with ACTION_VIEW; request code 0 and no flags are
            // used.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            // The custom layout carries the title, the plain text and the decoded bitmap.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.noti_layout);

            remoteViews.setTextViewText(R.id.text_viewTitle, messageDetail.getTitle());
            remoteViews.setTextViewText(R.id.text_viewDesc, messageDetail.getText());

            remoteViews.setImageViewBitmap(R.id.image_view, bitmap);

            Notification myNotification = null;

            // From Jelly Bean on the notification uses the custom view; older versions get only
            // the plain title and text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.logo)
                        .setAutoCancel(true).setContentIntent(contentIntent).setContent(remoteViews).setContentText(messageDetail.getText())
                        .setContentTitle(messageDetail.getTitle());

                myNotification = notificationBuilder.getNotification();

            } else {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.logo)
                        .setAutoCancel(true).setContentIntent(contentIntent).setContentText(messageDetail.getText())
                        .setContentTitle(messageDetail.getTitle());
                myNotification = notificationBuilder.getNotification();
            }

            myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            // A fixed ID means each message notification from this code replaces the previous one.
            int notificationID = 1;
            notificationManager.notify(notificationID, myNotification);

        } catch (Exception e) {
            // Any failure while building or posting the notification is only logged, and the shown
            // flag stays true.
            e.printStackTrace();
        }

    }
}
