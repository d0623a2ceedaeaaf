// Stand-in for the Socialize SDK (com.socialize): com.socialize.CommentUtils, on the in-memory server
// kept by Socialize.
package com.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.socialize.entity.Entity;

public class CommentUtils {

    /**
     * A plain dialog with a text field. OK with some text adds a comment to the entity's count
     * (the entity is created with zero counts if the server does not know it); the text itself
     * is not kept.
     */
    public static void showCommentView(Activity activity, final Entity entity) {
        final EditText input = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (input.getText().toString().trim().length() > 0) {
                            Socialize.countsOf(entity)[3]++;
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
