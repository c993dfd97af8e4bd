package com.oblenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.db.service.PersonInfoService;
import com.oblenix.domain.CheckRecrds;
import com.oblenix.domain.Information;
import com.oblenix.net.service.TaskService;
import com.oblenix.net.service.UploadLogService;
import com.oblenix.sbus.activity.R;
import com.oblenix.sbus.activity.ReadCardInfoActivity;
import com.oblenix.util.DataConstants;
import com.oblenix.util.SharePreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

/** TaskService's background jobs against the server stand-in: people, heartbeat tasks, uploads, logs. */
@RunWith(RobolectricTestRunner.class)
public class TaskServiceTest {
	private static final String MAC = "\"Mac\":\"0001-08-01-00001\"";
	private Application app;
	private PersonInfoService people;
	private CheckRecordsService records;
	private ServiceController<TaskService> service;

	@BeforeClass
	public static void server() throws Exception {
		ServerStub.start();
	}

	@Before
	public void setUp() throws Exception {
		TaskService.destroyThread(); // timers of a former service, as the idle screen stops it
		Host.freshDatabase();
		ServerStub.delete(new File("sdcard").toPath());
		new File("sdcard").mkdirs();
		app = RuntimeEnvironment.getApplication();
		people = new PersonInfoService(app);
		records = new CheckRecordsService(app);
		Host.storageMounted();
		Host.network(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDown() {
		ServerJobsTest.leaveScreen();
		if (service != null) {
			service.destroy();
		}
		TaskService.destroyThread();
		DataConstants.HEART_SPEED_TIME = 180;
	}

	private void start() {
		service = Robolectric.buildService(TaskService.class).create();
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		assertTrue(Host.waitFor(condition, 15000));
	}

	private boolean sent(String action) {
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	private String name(String cardNo) {
		Information p = people.selectPersonInfo(cardNo);
		return p == null ? null : p.getName();
	}

	@Test
	public void startLoadsPeopleIntoEmptyDatabaseReportsVersionAndUploadsGps() throws Exception {
		int versions = ServerStub.received("versions").size();
		start();
		await(() -> people.selectPersonInfo().size() == 3 && new File("sdcard/HeadImg/S1001.png").exists()
				&& new File("sdcard/HeadImg/S1001_F.png").exists() && new File("sdcard/HeadImg/T2001.png").exists());
		assertEquals("李老师", name("0007654321"));
		await(() -> sent("action_get_info"));
		await(() -> ServerStub.received("versions").size() > versions);
		assertTrue(ServerStub.received("versions").toString().contains(MAC + ",\"Version\":\"1\""));

		app.sendBroadcast(new Intent("action_GpsLocation").putExtra("longitude", "104.0668").putExtra("latitude", "30.5728"));
		await(() -> ServerStub.received("gps").toString().contains(MAC + ",\"Latitude\":\"30.5728\",\"Longitude\":\"104.0668\""));
	}

	private static String task(String guid, String type, String function, String person) {
		return "{\"guid\":\"" + guid + "\",\"Type\":\"" + type + "\",\"Function\":\"" + function + "\",\"PrtGuid\":\""
				+ person + "\"}";
	}

	/** Each task reported running (2) and done (3), and the stand-in's queue no longer holds it. */
	private static boolean done(String... guids) throws IOException {
		String status = ServerStub.received("status").toString();
		String queue = ServerStub.read("tasks.json");
		for (String g : guids) {
			if (!status.contains("\"TaskId\":\"" + g + "\",\"Status\":\"2\"")
					|| !status.contains("\"TaskId\":\"" + g + "\",\"Status\":\"3\"") || queue.contains(g)) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void heartbeatRunsQueuedTasksReportsStatusesAndEmptiesQueue() throws Exception {
		String persons = ServerStub.read("persons.json");
		String config = ServerStub.read("config.json");
		ReadCardInfoActivity main = ServerJobsTest.screen();
		people.saveOne(new Information("0009999999", "1", "X9", "旧人", "班", "null", "null", "null", "null", "null",
				"99999999-9999-9999-9999-999999999999", "0", "null"));
		new File("sdcard/ConfigFile").mkdirs();
		Files.write(new File("sdcard/ConfigFile/config.xml").toPath(), ("<Config><mac>0001-08-01-00001</mac>"
				+ "<clearPhotoDate>06/01 00:00:00</clearPhotoDate><reader>2</reader><time>30</time><Heartspeedtime>2"
				+ "</Heartspeedtime><needCall>0</needCall><needLocation>0</needLocation><needPhoto>0</needPhoto>"
				+ "<needRead>0</needRead><needRotatePic>0</needRotatePic></Config>").getBytes());
		try {
			// 1000 for all people (the list replaces the local one) and 9000, a new version, in one heartbeat
			ServerStub.write("tasks.json", "[" + task("t-all", "1000", "0", "00000000-0000-0000-0000-000000000000") + ","
					+ task("t-ver", "9000", "0", "") + "]");
			start();
			await(() -> done("t-all", "t-ver") && people.selectPersonInfo().size() == 3);
			assertNull(name("0009999999"));
			String status = ServerStub.received("status").toString(); // each task reports under its own id
			assertEquals(status, 2, status.split("\"TaskId\":\"t-all\"").length - 1);
			Intent[] install = new Intent[1];
			await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
			assertEquals(Intent.ACTION_VIEW, install[0].getAction());
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			assertEquals(ServerStub.read("files/SBus.apk"), new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath())));

			// one person changed, one added, one deleted; new settings
			String changed = persons.replace("张小明", "张晓明").replace("\n]", ",\n{\"CardNo\":\"0005550003\","
					+ "\"CardState\":\"1\",\"No\":\"S1003\",\"Name\":\"赵小刚\",\"Depat\":\"三年级一班\",\"HeadImg\":\"null\","
					+ "\"FName\":\"null\",\"FHeadImg\":\"null\",\"Type\":\"null\",\"Birthday\":\"null\",\"guid\":\"g-1003\","
					+ "\"PersonType\":\"0\",\"Aliases\":\"null\"}\n]");
			ServerStub.write("persons.json", changed);
			ServerStub.write("config.json", config.replace("\"IsNeedLocation\":\"0\"", "\"IsNeedLocation\":\"1\"")
					.replace("\"30\"", "\"45\"").replace("1号校车终端", "2号校车终端"));
			ServerStub.write("tasks.json", "[" + task("t-chg", "1000", "3", "11111111-1111-1111-1111-111111111111") + ","
					+ task("t-add", "1000", "1", "g-1003") + "," + task("t-del", "1000", "2", "22222222-2222-2222-2222-222222222222")
					+ "," + task("t-set", "3000", "0", "") + "]");
			await(() -> done("t-chg", "t-add", "t-del", "t-set") && "赵小刚".equals(name("0005550003")));
			assertEquals("张晓明", name("0001234567"));
			assertNull(name("0007654321"));

			SharePreferenceUtil sp = new SharePreferenceUtil(app, "saveConfig");
			assertTrue(sp.getIsNeedLocation());
			assertEquals(45, sp.getStandbyTime());
			assertEquals("2号校车终端", sp.getTerminalName());
			String xml = new String(Files.readAllBytes(new File("sdcard/ConfigFile/config.xml").toPath()));
			assertTrue(xml, xml.contains("<time>45</time>") && xml.contains("<needLocation>1</needLocation>"));
			await(() -> sent("action_config"));
			Host.idle();
			assertEquals("2号校车终端", ((TextView) main.findViewById(R.id.terminalName)).getText().toString());
			assertEquals(View.GONE, main.findViewById(R.id.linearLayout2).getVisibility());

			// a refusal (no people on the server) fails the task and keeps the local people
			new File(ServerStub.DATA, "persons.json").delete();
			ServerStub.write("tasks.json", "[" + task("t-bad", "1000", "0", "00000000-0000-0000-0000-000000000000") + "]");
			await(() -> ServerStub.received("status").toString().contains("\"TaskId\":\"t-bad\",\"Status\":\"4\"")
					&& !ServerStub.read("tasks.json").contains("t-bad"));
			assertEquals(3, people.selectPersonInfo().size());
			ServerStub.write("persons.json", changed);

			// 9999 wipes local data, then the empty database is filled from the server again
			records.save(new CheckRecrds(0, "0005550003", "2026-12-01 07:00:00", "赵小刚", null, "三年级一班", "0", "1"));
			File photo = new File("sdcard/TakePictures/2026-12-01/三年级一班/p.jpg");
			photo.getParentFile().mkdirs();
			Files.write(photo.toPath(), "JPEG".getBytes());
			new File("sdcard/ReplaceMembers").mkdirs();
			Files.write(new File("sdcard/ReplaceMembers/members.xml").toPath(), "<Persons/>".getBytes());
			ServerStub.write("tasks.json", "[" + task("t-wipe", "9999", "0", "") + "]");
			await(() -> done("t-wipe") && people.selectPersonInfo().size() == 4);
			assertEquals(0, records.selectAllRecord().size());
			assertFalse(new File("sdcard/TakePictures/2026-12-01").exists());
			assertFalse(new File("sdcard/ReplaceMembers/members.xml").exists());
			assertEquals("", sp.getTerminalName());
			assertEquals("李老师", name("0007654321"));
		} finally {
			ServerStub.write("persons.json", persons);
			ServerStub.write("config.json", config);
			ServerStub.write("tasks.json", "[]\n");
		}
	}

	@Test
	public void recordsAndPhotosUploadEveryFiveSecondsAndRefreshCount() throws Exception {
		File ext = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(ext, 1 << 20, 1 << 20, 1 << 20); // 4 GB free, as on the terminal
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		File photo = new File("sdcard/TakePictures/" + today + "/二班/p2.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), "JPEG-2".getBytes());
		records.save(new CheckRecrds(0, "0006000001", today + " 07:01:00", "己", null, "二班", "0", "1"));
		records.save(new CheckRecrds(0, "0006000002", today + " 07:02:00", "庚", photo.getPath(), "二班", "0", "1"));
		ReadCardInfoActivity main = ServerJobsTest.screen();
		TextView count = (TextView) main.findViewById(R.id.record_count);
		assertEquals("2", count.getText().toString());

		start();
		await(() -> "0".equals(count.getText().toString()) && !photo.exists());
		assertTrue(sent("update_record"));
		String sent = ServerStub.received("records").toString();
		assertTrue(sent.contains("\"CardNo\":\"0006000001\",\"ReTime\":\"" + today + " 07:01:00\",\"Name\":\"己\",\"Depart\":\"二班\""));
		assertTrue(sent.contains("\"CardNo\":\"0006000002\""));
		for (CheckRecrds r : records.selectAllRecord()) {
			assertEquals("1", r.getIsUpload());
			assertEquals("1", r.getIsNeedUp());
		}
		File[] up = new File(ServerStub.DATA, "received/uploads").listFiles((d, n) -> n.endsWith("0006000002_p2.jpg"));
		assertEquals(1, up.length);
		assertEquals("JPEG-2", new String(Files.readAllBytes(up[0].toPath())));
	}

	@Test
	public void destroyEndsHeartbeatAndUploadThreads() throws Exception {
		DataConstants.HEART_SPEED_TIME = 1;
		start();
		TaskService s = service.get();
		await(() -> uploadThreads(s) == 2); // record and photo upload, waiting for work
		service.destroy();
		service = null;
		await(() -> uploadThreads(s) == 0);
		try {
			ServerStub.write("tasks.json", "[" + task("t-late", "3000", "0", "") + "]");
			Thread.sleep(3000);
			assertTrue(ServerStub.read("tasks.json").contains("t-late")); // no heartbeat after the stop
		} finally {
			ServerStub.write("tasks.json", "[]\n");
		}
	}

	private static long uploadThreads(TaskService s) throws Exception {
		long n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().matches(".*TaskService\\$(SendRecord|UploadPic)Thread")) {
				Field outer = t.getClass().getDeclaredField("this$0");
				outer.setAccessible(true);
				n += outer.get(t) == s ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void logsUploadInTheirTimeWindowsFromBothServices() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// the terminal's clock reads 09:15: inside TaskService's 08:30-09:30 window and UploadLogService's 09 h
		TimeZone.setDefault(new SimpleTimeZone((int) (33300000 - System.currentTimeMillis() % 86400000), "T"));
		ServiceController<UploadLogService> reader = null;
		try {
			new File("sdcard/log").mkdirs();
			File a = new File("sdcard/log/task-log.txt");
			Files.write(a.toPath(), "A".getBytes());
			start(); // after a stop (destroyThread), as a screen-on restarts it
			await(() -> ServerStub.received("logs").toString().contains("logs/task-log.txt") && !a.exists());

			File b = new File("sdcard/log/reader-log.txt");
			Files.write(b.toPath(), "B".getBytes());
			reader = Robolectric.buildService(UploadLogService.class).create().startCommand(0, 1);
			await(() -> ServerStub.received("logs").toString().contains("logs/reader-log.txt") && !b.exists());
			assertEquals("B", ServerStub.read("received/logs/reader-log.txt"));
		} finally {
			TimeZone.setDefault(zone);
			if (reader != null) {
				reader.destroy();
			}
		}
	}
}
