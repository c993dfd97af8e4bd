/*
 * Tests the app's start: the launcher screen must start its three services in a fixed order and
 * then open the card screen in standby, and a boot broadcast must open the launcher. The first
 * test drives each started service through create and start, then waits in real time before
 * running the main looper's queue. The helper texts collects every visible non-empty text on a
 * screen, which is printed and checked for the standby prompt.
 */
package com.oblenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblenix.broadcast.AutoStartBroadCast;
import com.oblenix.net.service.TaskService;
import com.oblenix.net.service.UploadLogService;
import com.oblenix.sbus.activity.R;
import com.oblenix.sbus.activity.ReadCardInfoActivity;
import com.oblenix.sbus.activity.WelcomeActivity;
import com.oblenix.serialport.TTSService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start: launcher, its services, the card screen; and the start at boot. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Starts the shared server process once for the class; it is skipped when one already listens.
	 */
	@BeforeClass
	public static void server() throws Exception {
		ServerStub.start();
	}

	@Test
	public void launcherStartsServicesAndOpensCardScreenOnStandby() throws Exception {
		// Clears the camera preview singleton before the launcher leads on to the card screen.
		Host.freshCameraPreviews();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Application app = RuntimeEnvironment.getApplication();
		// The services the launcher must start, in the order they are expected.
		List<Class<? extends Service>> expected = Arrays.asList(TaskService.class, UploadLogService.class, TTSService.class);
		for (Class<? extends Service> service : expected) {
			// Each call takes the next started service, so the order of this list is checked too.
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(service.getName(), started.getComponent().getClassName());
			// Builds each service from the intent that actually started it and runs create and
			// startCommand.
			Robolectric.buildService(service, started).create().startCommand(0, 1);
		}

		// Waits 3.3 seconds of real time, then runs what the main looper has queued; by then the
		// launcher must have started the card screen and be finishing.
		Thread.sleep(3300);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(ReadCardInfoActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// Builds the card screen from the very intent the launcher started, so its extras reach
		// it.
		ActivityController<ReadCardInfoActivity> screen = Robolectric.buildActivity(ReadCardInfoActivity.class, next).setup();
		ReadCardInfoActivity main = screen.get();
		// In standby the standby layout shows and the card view is hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.stand_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ReadCardView).getVisibility());
		List<String> shown = new ArrayList<String>();
		texts(main.getWindow().getDecorView(), shown);
		System.out.println("ReadCardInfoActivity shows: " + shown);
		assertTrue(shown.contains("请刷卡"));
		// Releases the card screen so its camera preview is free for later tests.
		screen.pause().stop().destroy();
	}

	@Test
	public void bootOpensLauncherActivity() {
		Application app = RuntimeEnvironment.getApplication();
		// Calls the receiver directly with a boot intent, without a real broadcast.
		new AutoStartBroadCast().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
		// The receiver's context is not an activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	/**
	 * Walks the view tree depth first; a view that isn't visible is skipped with its whole
	 * subtree, so text inside hidden layouts is not collected.
	 */
	private static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
