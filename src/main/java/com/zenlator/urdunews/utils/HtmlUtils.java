package com.zenlator.urdunews.utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * HTML helpers for entry contents.
 */
public class HtmlUtils {

    /**
     * The src of the first img of the html, or null when there is none.
     */
    public static String getMainImageURL(String html) {
        if (html == null) {
            return null;
        }
        // Only img elements with a src attribute match, so an img without one is skipped for the
        // next.
        Element img = Jsoup.parse(html).selectFirst("img[src]");
        return img == null ? null : img.attr("src");
    }

    private HtmlUtils() {
    }
}
