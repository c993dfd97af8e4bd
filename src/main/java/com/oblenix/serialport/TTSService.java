package com.oblenix.serialport;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.Toast;

import com.oblenix.sbus.activity.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * Wraps one static TextToSpeech engine so that static speak calls can reach it from anywhere.
 */
@SuppressLint("NewApi")
public class TTSService extends Service implements OnInitListener {

	private static Context context;
	private static TextToSpeech tts;
	/**
	 * Set to false when speaking starts and back to true when an utterance finishes or fails.
	 */
	public static boolean speek = true;
	public static boolean isSpeek = false;
	public static boolean isSpeekReady = false;// tts是否初始化完成
	private String TAG = TTSService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		context = this;
		// Initialisation is asynchronous; onInit sets isSpeekReady when the engine is usable.
		tts = new TextToSpeech(this, this);
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				Log.i(TAG, "TTS====onStart");
			}

			@Override
			public void onError(String utteranceId) {
				Log.i(TAG, "TTS====onError");
				speek = true;
			}

			@Override
			public void onDone(String utteranceId) {
				Log.i(TAG, "TTS====onDone");
				speek = true;
			}
		});
		// The progress listener resets speek on both done and error, so a failed utterance does
		// not leave it stuck at false.
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			int result = tts.setLanguage(Locale.CHINA);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED)
				Toast.makeText(context, R.string.notAvailable,
						Toast.LENGTH_LONG).show();
		}
		// Set even when Chinese is missing or unsupported or the engine failed to start, so speak
		// stops waiting either way; a failed engine refuses each request.
		isSpeekReady = true;
	}

	/**
	 * Blocks the calling thread in 50 ms steps until onInit has run. onInit arrives on the main
	 * thread, so the main thread does not wait and says nothing before then.
	 */
	public static void speak(String words) {
		while (!isSpeekReady && Looper.myLooper() != Looper.getMainLooper()) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (!isSpeekReady) {
			return;
		}
		speek = false;
		HashMap<String, String> params = new HashMap<String, String>();
		// An utterance id is set so that the progress listener callbacks fire for this request.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UTTERANCE_ID");
		// QUEUE_FLUSH drops whatever is still being spoken and says these words instead. A
		// refused request gets no progress callback, so speek is freed here.
		if (tts.speak(words, TextToSpeech.QUEUE_FLUSH, params) != TextToSpeech.SUCCESS) {
			speek = true;
		}

	}
}
