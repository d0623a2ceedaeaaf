/*
 * Builds an ACTION_SEND intent carrying a subject, a text and an image URI, and opens it through a
 * system chooser titled with the menu_share string.
 */
package com.zenlator.messagelibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares a text with an image through the system chooser.
 */
public class AppInvites {
    private final Activity activity;

    public AppInvites(Activity activity) {
        this.activity = activity;
    }

    public void share(String title, String text, Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.menu_share)));
    }
}
