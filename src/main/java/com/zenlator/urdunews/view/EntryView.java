package com.zenlator.urdunews.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zenlator.urdunews.R;
import com.zenlator.urdunews.utils.StringUtils;

import org.jsoup.Jsoup;

/**
 * Shows one entry as a page: the title linked to the article, author and date, the text, a
 * full text / original toggle and, when the entry has one, an enclosure button. The buttons call
 * back through the JavaScript interface, which runs off the main thread.
 */
public class EntryView extends WebView {

    public interface EntryViewManager {
        void onMobilizeRequested();

        void onMobilizeStopped();

        void onEnclosureClick();

        void onVideoStopped();

        void showFullScreenBar();

        void hideFullScreenBar();

        FrameLayout getVideoLayout();
    }

    private static final String JS_OBJECT = "injectedJSObject";

    /**
     * The text of what the page shows: the title, then the text of the body.
     */
    public String plainText;

    private EntryViewManager entryViewManager;

    public EntryView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // Page scripts reach JavaScriptObject through JS_OBJECT, and those calls arrive on a
        // WebView background thread.
        addJavascriptInterface(new JavaScriptObject(), JS_OBJECT);
        // A video's own full screen view is put over the reader.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // setListener must have been called before a video goes full screen, or this
                // throws.
                entryViewManager.getVideoLayout().addView(view);
                entryViewManager.showFullScreenBar();
            }

            @Override
            public void onHideCustomView() {
                entryViewManager.getVideoLayout().removeAllViews();
                entryViewManager.hideFullScreenBar();
                entryViewManager.onVideoStopped();
            }
        });
    }

    public void setListener(EntryViewManager manager) {
        entryViewManager = manager;
    }

    /**
     * preferFullText says that html is the full text, so the toggle offers the original and
     * calls back onMobilizeStopped; otherwise it offers the full text (onMobilizeRequested).
     */
    public void setHtml(long entryId, String title, String link, String html, String enclosure, String author, long dateMillis, boolean preferFullText) {
        // An empty title keeps "null" out of the heading and out of plainText.
        if (title == null) {
            title = "";
        }
        StringBuilder page = new StringBuilder("<html><head><meta name='viewport' content='width=device-width'/></head><body dir='auto'>");
        // Link, title and author are escaped. Html is appended unescaped because it is the entry's
        // own markup.
        page.append("<h2><a href='").append(TextUtils.htmlEncode(link == null ? "" : link)).append("'>")
                .append(TextUtils.htmlEncode(title)).append("</a></h2><p>");
        if (author != null) {
            page.append(TextUtils.htmlEncode(author)).append(" - ");
        }
        page.append(StringUtils.formatDate(dateMillis)).append("</p>").append(html);

        // The onclick calls the injected object by name, so the method names must match those of
        // JavaScriptObject.
        page.append("<p><button onclick='").append(JS_OBJECT).append(preferFullText ? ".onClickOriginalText()'>" : ".onClickFullText()'>")
                .append(getContext().getString(preferFullText ? R.string.original_text : R.string.full_text)).append("</button>");
        if (!TextUtils.isEmpty(enclosure)) {
            page.append(" <button onclick='").append(JS_OBJECT).append(".onClickEnclosure()'>")
                    .append(getContext().getString(R.string.enclosure)).append("</button>");
        }
        page.append("</p></body></html>");

        // plainText leaves out the author, the date and the button labels.
        plainText = title + "\n" + Jsoup.parse(html).text();
        // The link is the base of the article's relative addresses (images).
        loadDataWithBaseURL(link, page.toString(), "text/html", "utf-8", null);
    }

    /**
     * These run off the main thread, so the manager's callbacks must move any view work to the
     * main thread themselves.
     */
    private class JavaScriptObject {
        @JavascriptInterface
        public void onClickFullText() {
            entryViewManager.onMobilizeRequested();
        }

        @JavascriptInterface
        public void onClickOriginalText() {
            entryViewManager.onMobilizeStopped();
        }

        @JavascriptInterface
        public void onClickEnclosure() {
            entryViewManager.onEnclosureClick();
        }
    }
}
