/*
 * Runs two Robolectric tests against a local server started once per class. The first crashes
 * worker threads and checks the results of the application's default uncaught-exception handler:
 * an _err log under sdcard/log, a restart alarm aimed at WelcomeActivity, and a recorded kill of
 * this process. The second seeds check records and dated photo folders, then creates TaskService
 * twice. It checks which records and folders survive, and that config.xml is written out and later
 * read back into shared preferences. Each test starts from a fresh database and an existing sdcard
 * folder, and the second restores the statics that the service overwrites.
 */
package com.oblenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.os.Environment;
import android.os.Process;

import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.domain.CheckRecrds;
import com.oblenix.net.service.TaskService;
import com.oblenix.sbus.activity.MyExceptionHandler;
import com.oblenix.sbus.activity.WelcomeActivity;
import com.oblenix.util.DataConstants;
import com.oblenix.util.LogUtil;
import com.oblenix.util.SharePreferenceUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

/** The crash handler and TaskService's housekeeping (records, photo folders, storage, config.xml). */
@RunWith(RobolectricTestRunner.class)
public class CrashAndHousekeepingTest {
	/**
	 * Robolectric's application for the current test; the crash test calls its onCreate directly
	 * to register the handler again.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		ServerStub.start();
	}

	/**
	 * Host.freshDatabase clears DBOpenHelper's static instance, so the records created here go to
	 * this test's database and not to one from an earlier test.
	 */
	@Before
	public void storage() throws Exception {
		Host.freshDatabase();
		new File("sdcard").mkdirs(); // the device's storage root
	}

	@Test
	public void uncaughtExceptionWritesErrLogSchedulesRestartAndKills() throws Exception {
		// a fresh process: this application's onCreate builds and registers the handler
		Field handler = MyExceptionHandler.class.getDeclaredField("mHandler");
		// Clearing the static mHandler makes the next onCreate build and register a new handler,
		// as a new process would, instead of keeping one from an earlier test.
		handler.setAccessible(true);
		handler.set(null, null);
		app.onCreate();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof MyExceptionHandler);

		// Log file names start with this MAC followed by the date, so errFiles can find them by
		// the prefix T7MAC plus today's yyyyMMdd.
		new SharePreferenceUtil(app, DataConstants.SAVE_CONFIG).setMac("T7MAC");
		File log = new File("sdcard/log");
		ServerStub.delete(log.toPath());
		LogUtil.write2File("running", app); // today's run log
		File old = new File(log, "T7MAC20000101.txt"); // an earlier day's log, not uploaded yet
		assertTrue(old.createNewFile());

		// The crash runs on a separate thread, so it reaches the default handler that onCreate
		// just registered.
		crash("first crash");
		File[] err = errFiles(log);
		assertEquals(1, err.length);
		assertTrue(read(err[0]).contains("IllegalStateException: first crash"));
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// ShadowProcess records the kill instead of ending the JVM, so the test carries on to the
		// next crash.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		old.delete(); // earlier logs uploaded; a later crash today appends to today's _err file
		// Replaces everything from the dash up to _err with 00_00_00, giving a still-valid name
		// for today. The second crash can then only append to this file, not overwrite a name it
		// would generate itself.
		File earlier = new File(log, err[0].getName().replaceAll("-.*_err", "-00_00_00_err"));
		assertTrue(err[0].renameTo(earlier));
		crash("second crash");
		// Exactly one matching file means the second crash appended instead of starting a new _err
		// file.
		assertEquals(1, errFiles(log).length);
		String text = read(earlier);
		assertTrue(text.contains("first crash") && text.contains("second crash"));

		// the log cannot be written (a file where its folder should be): restart and kill all the same
		ServerStub.delete(log.toPath());
		assertTrue(log.createNewFile());
		// getNextScheduledAlarm removes each alarm it returns, so this loop drains the earlier
		// crashes' alarms; the next alarm read belongs to the third crash.
		while (shadowOf(alarms).getNextScheduledAlarm() != null) { // the earlier crashes' alarm
		}
		ShadowProcess.clearKilledProcesses();
		crash("third crash");
		// Removes the plain file before the alarm check, so it does not block later tests from
		// creating the log folder.
		log.delete();
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void taskServiceCleansRecordsAndPhotoFoldersAndKeepsConfig() throws Exception {
		String[] saved = { DataConstants.MACTEX, DataConstants.IS_NEED_PHOTO };
		// With no active network, no record is uploaded, so any change to the records comes from
		// housekeeping.
		Host.network(-1); // no uploads: only the housekeeping changes the records
		File storage = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(storage, 1000000, 1000000, 1000000); // ~3.8 GB free
		File config = new File("sdcard/ConfigFile/config.xml");
		config.delete();
		File pics = new File("sdcard/TakePictures");
		ServerStub.delete(pics.toPath());
		File january = new File(pics, "2025-01-10");
		new File(january, "一年级一班").mkdirs();
		new File(january, "一年级一班/0001.jpg").createNewFile();
		// Today's folder, which must survive both cleanups.
		new File(pics, day(0)).mkdirs();
		CheckRecordsService records = new CheckRecordsService(app);
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		save(records, "1", now, "1", "1"); // record and photo uploaded
		save(records, "2", now, "1", "0");
		save(records, "3", now, "0", "1");
		save(records, "4", "2024-12-01 08:00:00", "1", "0"); // a month before the January folder
		save(records, "5", "2024-12-20 08:00:00", "1", "0");
		try {
			Robolectric.buildService(TaskService.class).create();
			// The expected string 235 drops record 1, whose last two flags are both 1, and record
			// 4, dated before 2024-12-10, a month before the 2025-01-10 folder. Record 5, dated
			// 2024-12-20, stays. waitFor idles the main looper between checks because the service
			// finishes this work asynchronously.
			assertTrue(Host.waitFor(() -> !january.exists() && cards(records).equals("235"), 10000));
			assertTrue(new File(pics, day(0)).isDirectory());
			assertTrue(read(config).contains("<mac>" + DataConstants.MACTEX + "</mac>"));

			// the next start reads config.xml back; storage now low: the oldest folder goes
			Files.write(config.toPath(), read(config).replaceAll("<mac>[^<]*</mac>", "<mac>T7-MAC</mac>")
					.replace("<needPhoto>0</needPhoto>", "<needPhoto>1</needPhoto>").getBytes(StandardCharsets.UTF_8));
			// Without registered stats, StatFs reports zero free space for the storage path, which
			// forces the low-storage path on the second start.
			ShadowStatFs.unregisterStats(storage);
			new File(pics, day(-1)).mkdirs();
			Robolectric.buildService(TaskService.class).create();
			SharePreferenceUtil sp = new SharePreferenceUtil(app, DataConstants.SAVE_CONFIG);
			// Both values come from the edited config.xml, proving the second start reads the file
			// back instead of writing its own values over it.
			assertEquals("T7-MAC", sp.getMac());
			assertTrue(sp.getIsNeedPhoto());
			assertTrue(read(config).contains("<mac>T7-MAC</mac>"));
			assertTrue(Host.waitFor(() -> !new File(pics, day(-1)).exists(), 10000));
			assertTrue(new File(pics, day(0)).isDirectory());
		} finally {
			// TaskService sets these public statics from config.xml; restoring them keeps the
			// values from leaking into other tests.
			DataConstants.MACTEX = saved[0];
			DataConstants.IS_NEED_PHOTO = saved[1];
			config.delete();
		}
	}

	/**
	 * Fails the test if the thread is still alive after 10 s, that is, if the handler blocked
	 * instead of returning.
	 */
	private static void crash(String message) throws InterruptedException {
		Thread t = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		t.start();
		t.join(10000);
		assertFalse(t.isAlive());
	}

	private static File[] errFiles(File log) {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// listFiles is only called here while log is a directory.
		return log.listFiles((d, n) -> n.startsWith("T7MAC" + today + "-") && n.endsWith("_err.txt"));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static String day(int offset) {
		// 86400000 is the number of milliseconds in a day, so an offset of -1 gives yesterday's
		// yyyy-MM-dd folder name.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	private static void save(CheckRecordsService s, String card, String time, String isUpload, String isNeedUp) {
		// Every record gets id 0, the name n plus the card number, no photo and depart d; only the
		// card, the time and the two flags vary.
		s.save(new CheckRecrds(0, card, time, "n" + card, null, "d", isUpload, isNeedUp));
	}

	/**
	 * Joins card numbers in the order selectAllRecord returns them, so "235" also checks that
	 * order.
	 */
	private static String cards(CheckRecordsService s) {
		StringBuilder b = new StringBuilder();
		for (CheckRecrds r : s.selectAllRecord()) {
			b.append(r.getCardno());
		}
		return b.toString();
	}
}
