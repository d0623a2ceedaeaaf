/*
 * Drives text-to-speech playback from a notification. showNotification posts a custom notification
 * whose play and stop buttons send broadcasts back to this receiver, and onReceive acts on them
 * through the handler held in EntryFragment.ttsHandler. Play reposts the notification with its
 * progress bar visible and restarts speech; stop releases the engine and reposts it with the bar
 * hidden. Tapping the notification body opens EntryActivity with a "PlaySnippet" extra.
 */
package com.zenlator.urdunews.textToSpeech;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.zenlator.urdunews.MainApplication;
import com.zenlator.urdunews.R;
import com.zenlator.urdunews.activity.EntryActivity;
import com.zenlator.urdunews.fragment.EntryFragment;

public class NotificationBroadcast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// getInt returns 0 when the key is absent, so a broadcast without "userAnswer" matches
		// neither branch and does nothing; 2 and 3 are the values showNotification attaches to the
		// play and stop buttons.
		int userAnswer = extras.getInt("userAnswer");
			if (userAnswer == 2) {
				// Shows the loading state first; once speech begins, the handler's progress
				// listener reposts the notification with the bar hidden.
				showNotification(true, context);
				EntryFragment.ttsHandler.speak(TextToSpeechHandler.textToSpeak);
				EntryFragment.ttsHandler.speakRepeatedly();
			} else if (userAnswer == 3) {
				EntryFragment.ttsHandler.release();
				showNotification(false, context);
			}

	}
	public static void showNotification(boolean isLoading, Context context) {
		Intent i = new Intent(context, EntryActivity.class);
		i.putExtra("PlaySnippet","Main");
		Bundle bundle = new Bundle();
		bundle.putString("PlaySnippet", "Main");
		i.putExtras(bundle);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1234, i, PendingIntent.FLAG_UPDATE_CURRENT);
		String title =MainApplication.getContext().getResources().getString(R.string.notification_title);
		RemoteViews notificationMarkerLayout = new RemoteViews(context.getPackageName(),
				R.layout.notification_text_to_speech);
		if (isLoading) {
			notificationMarkerLayout.setViewVisibility(R.id.progressBar, View.VISIBLE);
		} else
			notificationMarkerLayout.setViewVisibility(R.id.progressBar, View.INVISIBLE);
		Intent playIntent = new Intent(context, NotificationBroadcast.class);
		Bundle playBundle = new Bundle();
		playBundle.putInt("userAnswer", 2);
		playIntent.putExtras(playBundle);
		// The distinct request codes 2 and 3 keep the play and stop PendingIntents apart, because
		// Android compares intents without their extras; with one shared code, FLAG_UPDATE_CURRENT
		// would overwrite one button's userAnswer with the other's.
		PendingIntent pendingPlayIntent = PendingIntent.getBroadcast(context, 2, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationMarkerLayout.setOnClickPendingIntent(R.id.img_btn_play, pendingPlayIntent);

		Intent stopIntent = new Intent(context, NotificationBroadcast.class);
		Bundle stopBundle = new Bundle();
		stopBundle.putInt("userAnswer", 3);
		stopIntent.putExtras(stopBundle);
		PendingIntent pendingStopIntent = PendingIntent.getBroadcast(context, 3, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationMarkerLayout.setOnClickPendingIntent(R.id.img_btn_stop, pendingStopIntent);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.ic_statusbar_rss)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
				.setContent(notificationMarkerLayout)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(title);


		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The fixed id makes each call replace the previous notification rather than add another.
		mNotificationManager.notify(548853, builder.getNotification());
	}
}
