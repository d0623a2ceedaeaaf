package com.zenlator.urdunews.utils;

import android.net.Uri;

import com.zenlator.urdunews.MainApplication;

import java.io.File;

/**
 * Where the fetcher keeps the images it downloads for entries.
 */
public class NetworkUtils {

    /**
     * The file of an entry's image in the app's files folder: the entry id and the hash of the
     * image url, e.g. 12_5e3a1b2c.
     */
    public static File getDownloadedImageFile(long entryId, String imgUrl) {
        // hashCode may be negative, and toHexString then gives eight hex digits: -1 gives
        // ffffffff. Different urls can share a hash, and so share a file.
        return new File(MainApplication.getContext().getFilesDir(), entryId + "_" + Integer.toHexString(imgUrl.hashCode()));
    }

    /**
     * The file:// URI of the downloaded image when the fetcher has saved it, else the url itself.
     */
    public static String resolveImageUrl(long entryId, String url) {
        File file = getDownloadedImageFile(entryId, url);
        // The file is checked on each call, so an image saved later is picked up.
        return file.exists() ? Uri.fromFile(file).toString() : url;
    }

    private NetworkUtils() {
    }
}
