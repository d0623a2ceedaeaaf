package com.zenlator.messagelibrary;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Tells the user, with a notification, when a newer version of the app is out.
 */
public class UpdateCheck {
    /**
     * Apart from the message notification's ID (1), so the two never replace each other.
     */
    private static final int NOTIFICATION_ID = 2;
    private final Context context;
    private final boolean debug;

    public UpdateCheck(Context context, boolean debug) {
        this.context = context;
        this.debug = debug;
    }

    /**
     * Compares the installed versionCode with the remote config value latest_version_code. The
     * current values are read as they are (defaults, or what an earlier fetch activated): PDMSMessage
     * calls this right after setDefaults and fetches afterwards, so a new value counts from the
     * next start on.
     */
    public void checkForUpdate() {
        int installed;
        try {
            // The versionCode of this very package. If the lookup fails, no notification is shown.
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // Trimmed because the remote text may carry whitespace. An empty value counts as 0, which
        // never raises a notification. Any other non-numeric text throws NumberFormatException out
        // of this method.
        String latestStr = FirebaseRemoteConfig.getInstance().getString("latest_version_code").trim();
        long latest = latestStr.equals("") ? 0 : Long.parseLong(latestStr);
        if (debug)
            Log.d("UpdateCheck", "installed " + installed + ", latest " + latest);
        // Equal or older shows nothing. For example, installed 42 and latest 43 shows the
        // notification; latest 42 does not.
        if (latest <= installed)
            return;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // Request code 0 and no flags: a later call with an equal intent gets the same
        // PendingIntent back.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(context.getString(R.string.update_title))
                .setContentText(context.getString(R.string.update_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .getNotification();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A repeated check replaces the earlier update notification under the same ID instead of
        // stacking a second one.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
