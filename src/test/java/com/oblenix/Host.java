package com.oblenix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.oblenix.db.DBOpenHelper;
import com.oblenix.view.CameraSurfacePreview;
import com.oblenix.view.CameraSurfacePreviewNoPath;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Does for a test what the device and its user would: network, storage, speech engine, waiting. */
public final class Host {
	private Host() {
	}

	/** The active network: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 for none. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = type == ConnectivityManager.TYPE_WIFI ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.State mobile = type == ConnectivityManager.TYPE_MOBILE ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, wifi);
		NetworkInfo mobileInfo = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
		shadowOf(cm).setActiveNetworkInfo(type == ConnectivityManager.TYPE_WIFI ? wifiInfo
				: type == ConnectivityManager.TYPE_MOBILE ? mobileInfo : null);
	}

	/** External storage mounted, as on the terminal (head pictures are cached there). */
	public static void storageMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Drops the app's shared database helper, so the next service opens this test's database. */
	public static void freshDatabase() throws Exception {
		Field f = DBOpenHelper.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Drops the card screens' camera preview singletons, which a former screen may still hold. */
	public static void freshCameraPreviews() throws Exception {
		for (Class<?> c : new Class<?>[] { CameraSurfacePreview.class, CameraSurfacePreviewNoPath.class }) {
			Field f = c.getDeclaredField("cameraInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** The speech engine reports that it is ready, as a device's engine does after start. */
	public static TextToSpeech speechReady() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds or the time is up; returns the last answer. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
		}
	}
}
