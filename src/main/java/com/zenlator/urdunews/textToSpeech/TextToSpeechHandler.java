/*
 * Speaks a stored text aloud with the platform TextToSpeech engine. speak saves the text and
 * starts a new engine, onInit sets the language and rate and then queues the text, and the
 * progress listener reposts the notification and tells the activity once speech starts. The engine
 * and the text are static, so every instance drives the same engine, and release on any one of
 * them stops it.
 */
package com.zenlator.urdunews.textToSpeech;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class TextToSpeechHandler implements TextToSpeech.OnInitListener {

	private static TextToSpeech tts;
	public static String textToSpeak = null;
	private Activity activity;
	public static interface TTSEvents {
		public void onSpeechStarted();
	}
	public TextToSpeechHandler(Activity activity) {
		this.activity = activity;
		// The activity must implement TTSEvents, or this cast throws ClassCastException.
		events = (TTSEvents) this.activity;
	}

	private TTSEvents events;
	/**
	 * Nothing is spoken here. Each call releases the last engine and creates a new one, and onInit
	 * starts speech once it is ready. textToSpeak is static, so all instances share the last text.
	 */
	public void speak(String text) {

		textToSpeak = text;
		release();

		tts = new TextToSpeech(activity, this);

		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				NotificationBroadcast.showNotification(false, activity);
				events.onSpeechStarted();
			}
			@Override
			public void onError(String utteranceId) {
				Log.v("Start", "speakOut onError");
			}

			@Override
			public void onDone(String utteranceId) {
				Log.v("Start", "speakOut onDone");
			}
		});
	}

	@Override
	public void onInit(int status) {
		Log.i("","onInit: ");
		if (status == TextToSpeech.SUCCESS) {

			Locale loc = new Locale("bn");
			int result = tts.setLanguage(loc);
			tts.setSpeechRate(1);
			// Speech is queued only when the engine accepted the "bn" locale; otherwise nothing is
			// spoken and no error is reported.
			if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {

				speakRepeatedly();

			}
		}
	}

	public void release() {
		if (tts != null) {
			tts.shutdown();
			tts.stop();
			tts = null;
		}
	}


	public void speakRepeatedly() {
		if (textToSpeak != null && textToSpeak.length() > 0) {
			// QUEUE_ADD appends, so the text plays three times back to back, and all three share
			// one utterance id. Null or empty text queues nothing.
			for (int i = 0; i < 3; i++) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceId");
				tts.speak(textToSpeak, TextToSpeech.QUEUE_ADD, params);
			}
		}
	}

	public void showPlayNotification() {
		NotificationBroadcast.showNotification(true, activity);

	}
}
