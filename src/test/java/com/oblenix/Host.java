package com.oblenix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.oblenix.db.DBOpenHelper;
import com.oblenix.view.CameraSurfacePreview;
import com.oblenix.view.CameraSurfacePreviewNoPath;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;

import javax.imageio.ImageIO;

/** Does for a test what the device and its user would: network, storage, speech engine, waiting. */
public final class Host {
	private Host() {
	}

	/** The active network: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 for none. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both networks are always registered and only the chosen type is CONNECTED. Any value
		// other than the two types leaves no network active, so getActiveNetworkInfo returns null.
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
		// This must run before any service or screen of the test opens the helper.
		Field f = DBOpenHelper.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Leaves the stand-in's head picture in sdcard/HeadImg, as a finished download does. */
	public static void headPictureStored(String name) throws IOException {
		new File("sdcard/HeadImg").mkdirs();
		// REPLACE_EXISTING lets a test store the same picture twice without failing.
		Files.copy(new File(ServerStub.BASE, "stubs/server/data/files/head/" + name).toPath(),
				new File("sdcard/HeadImg/" + name).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Drops the card screens' camera preview singletons, which a former screen may still hold. */
	public static void freshCameraPreviews() throws Exception {
		for (Class<?> c : new Class<?>[] { CameraSurfacePreview.class, CameraSurfacePreviewNoPath.class }) {
			Field f = c.getDeclaredField("cameraInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** The preview's surface is created and sized, as the device's window does once it shows. */
	public static void surfaceReady(SurfaceView view) {
		// Every registered callback gets both calls. The size 240 × 320 matches the frames the
		// tests feed: 240 × 320 × 3 / 2 = 115,200 bytes of NV21.
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(view.getHolder());
			cb.surfaceChanged(view.getHolder(), 0, 240, 320);
		}
	}

	/** The speech engine reports that it is ready, as a device's engine does after start. */
	public static TextToSpeech speechReady() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Robolectric's engine never calls the init listener on its own, so speech stays unready
		// until this runs.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds or the time is up; returns the last answer. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		// The condition is checked at least once, even when no time is given; false comes only
		// after a failed check past the deadline.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// The pause lets background threads run; idle() above then runs whatever they posted
			// to the main thread.
			Thread.sleep(50);
		}
	}

	/** The device's JPEG encoder for camera preview frames, which the host lacks: a grey picture of the frame's luma. */
	@Implements(YuvImage.class)
	public static class HostYuvImage {
		@RealObject
		private YuvImage image;

		@Implementation
		protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) throws IOException {
			BufferedImage picture = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_BYTE_GRAY);
			for (int y = 0; y < rect.height(); y++) {
				for (int x = 0; x < rect.width(); x++) {
					// The Y plane comes first, one byte per pixel in rows of image.getWidth(). For
					// example, top 0, left 0, y 1 and x 2 on a 240-wide frame read byte 242. The &
					// 0xff turns the signed byte into 0..255.
					picture.getRaster().setSample(x, y, 0, image.getYuvData()[(rect.top + y) * image.getWidth() + rect.left + x] & 0xff);
				}
			}
			// ImageIO.write returns false when no writer handles "jpg", and that result is passed
			// on unchanged.
			return ImageIO.write(picture, "jpg", stream);
		}
	}
}
