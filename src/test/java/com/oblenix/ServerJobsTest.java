/*
 * Tests the card screen's server-backed jobs against a local server process: updating the people
 * list with head images, uploading pending photos, checking for a newer version, and re-uploading
 * one day's card records. Each test gets a fresh database, an emptied sdcard folder, mounted
 * storage and WiFi, and then builds the screen through screen(). Results are read back from the
 * app database, the files the app writes, the server's data folder and the latest dialog or toast.
 * Tests that edit server data or settings restore them in a finally block so later tests see the
 * originals.
 */
package com.oblenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.db.service.PersonInfoService;
import com.oblenix.domain.CheckRecrds;
import com.oblenix.net.service.UploadLogService;
import com.oblenix.other.service.ReadProperties;
import com.oblenix.sbus.activity.R;
import com.oblenix.sbus.activity.ReadCardInfoActivity;
import com.oblenix.util.SharePreferenceUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs that talk to the server stand-in: people update, photo upload, version, day re-upload. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	/**
	 * Robolectric application the services and broadcasts run in, refreshed before each test.
	 */
	private Application app;
	/**
	 * Record service used both to seed records and to read back their upload flags.
	 */
	private CheckRecordsService records;

	/**
	 * Runs once for the class; ServerStub.start returns early when a server is already listening,
	 * so other test classes can share it.
	 */
	@BeforeClass
	public static void server() throws Exception {
		ServerStub.start();
	}

	@Before
	public void setUp() throws Exception {
		// Each test starts from an empty database and an empty sdcard folder, so people, head
		// images and photos left by earlier tests can't satisfy the waits.
		Host.freshDatabase();
		ServerStub.delete(new File("sdcard").toPath());
		app = RuntimeEnvironment.getApplication();
		records = new CheckRecordsService(app);
		Host.storageMounted();
		Host.network(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Static so the static helpers can be called from other test classes; it holds at most one
	 * built screen at a time.
	 */
	private static ActivityController<ReadCardInfoActivity> shown;

	/** The card screen, with a fresh camera preview (a singleton a former screen may still hold). */
	static ReadCardInfoActivity screen() throws Exception {
		Host.freshCameraPreviews();
		// setup() runs the activity through create, start and resume.
		shown = Robolectric.buildActivity(ReadCardInfoActivity.class).setup();
		return shown.get();
	}

	@After
	public void tearDown() {
		// Runs even when a test fails, so no screen keeps the camera preview into the next test.
		leaveScreen();
	}

	/** Leaves the card screen (pause releases the camera preview), as the terminal does. */
	static void leaveScreen() {
		if (shown != null) {
			// Lifecycle steps in their normal order; clearing the field makes a second call, or a
			// test that built no screen, do nothing.
			shown.pause().stop().destroy();
			shown = null;
		}
	}

	/**
	 * Casts whatever dialog was shown last, so it throws ClassCastException if the latest dialog
	 * is not a ProgressDialog.
	 */
	private ProgressDialog progress() {
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void updateButtonSavesPeopleDownloadsHeadsAndReloadsList() throws Exception {
		ReadCardInfoActivity main = screen();
		main.findViewById(R.id.btn_update).performClick();
		// The click opens the progress dialog at once, before any server answer.
		assertEquals("正在更新人员信息...", shadowOf(progress()).getMessage().toString());
		final PersonInfoService people = new PersonInfoService(app);
		// Polls until three people are stored and the head images, including the extra S1001_F
		// image, are on the sdcard, with 10000 as the limit.
		assertTrue(Host.waitFor(() -> people.selectPersonInfo().size() == 3
				&& new File("sdcard/HeadImg/S1001.png").exists() && new File("sdcard/HeadImg/S1001_F.png").exists()
				&& new File("sdcard/HeadImg/T2001.png").exists(), 10000));
		assertEquals("张小明", people.selectPersonInfo("0001234567").getName());
		// The progress dialog is the same object throughout; only after it hides does its message
		// change to the final one checked next.
		assertTrue(Host.waitFor(() -> !progress().isShowing(), 5000));
		assertEquals("数据更新完毕", shadowOf(progress()).getMessage().toString());
		// Byte-for-byte comparison proves the head image was copied unchanged from the server's
		// files/head folder.
		assertArrayEquals(Files.readAllBytes(new File(ServerStub.DATA, "files/head/T2001.png").toPath()),
				Files.readAllBytes(new File("sdcard/HeadImg/T2001.png").toPath()));

		// the reloaded list knows the new people: a swipe shows the pupil
		UploadLogService.card = "0001234567";
		// Only works if the people list was reloaded after the update, because the screen looks up
		// the card among the people it knows.
		app.sendBroadcast(new Intent("action_readCard"));
		// Runs the queued main-thread work so the name field is updated before it is read.
		Host.idle();
		assertEquals("姓名:张小明", ((TextView) main.findViewById(R.id.childname)).getText().toString());
	}

	@Test
	public void updateButtonOnMobileNetworkSavesPeopleAndAsksBeforeHeads() throws Exception {
		// Set before the screen is built so the update sees a mobile connection.
		Host.network(ConnectivityManager.TYPE_MOBILE);
		ReadCardInfoActivity main = screen();
		main.findViewById(R.id.btn_update).performClick();
		ProgressDialog progress = progress();
		// ProgressDialog is an AlertDialog, so the latest alert dialog is the progress dialog
		// until the question dialog replaces it.
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != progress, 10000));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前网络为3G，是否使用3G下载头像，这会花费你较多流量", shadowOf(ask).getMessage().toString());
		// Accepting the question lets the head download run on mobile data, which the wait below
		// then checks.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final PersonInfoService people = new PersonInfoService(app);
		assertTrue(Host.waitFor(() -> people.selectPersonInfo().size() == 3 && new File("sdcard/HeadImg/T2001.png").exists(), 10000));
		assertEquals("张小明", people.selectPersonInfo("0001234567").getName());
	}

	@Test
	public void updateButtonReportsRefusalAndMissingNetwork() throws Exception {
		ReadCardInfoActivity main = screen();
		File persons = new File(ServerStub.DATA, "persons.json");
		byte[] saved = Files.readAllBytes(persons.toPath());
		persons.delete(); // the stand-in answers {"State":"false"}
		try {
			main.findViewById(R.id.btn_update).performClick();
			assertTrue(Host.waitFor(() -> !progress().isShowing(), 10000));
		} finally {
			// Restores the people file even when the wait fails, so later tests still get three
			// people.
			Files.write(persons.toPath(), saved);
		}
		assertEquals("数据更新失败", shadowOf(progress()).getMessage().toString());
		// A refused update stores no one.
		assertEquals(0, new PersonInfoService(app).selectPersonInfo().size());

		// Passes no network type, so the next click must stop before the server is contacted.
		Host.network(-1);
		// Clears the recorded dialogs so the null check below proves that the click opened no new
		// dialog.
		ShadowDialog.reset();
		main.findViewById(R.id.btn_update).performClick();
		assertEquals("网络无连接", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void uploadPicButtonSendsPendingPhotosMarksRecordsAndClosesDialog() throws Exception {
		File dir = new File("sdcard/TakePictures/2026-12-01/一年级一班");
		dir.mkdirs();
		File photo = new File(dir, "p1.jpg");
		Files.write(photo.toPath(), "JPEG-1".getBytes());
		// A record whose photo file exists and is uploaded.
		records.save(new CheckRecrds(0, "0003000001", "2026-12-01 08:15:42", "甲", photo.getPath(), "一年级一班", "1", "0"));
		// A record pointing to a file that was never written, to check that a missing photo
		// doesn't stop the job.
		records.save(new CheckRecrds(0, "0003000002", "2026-12-01 08:16:00", "乙", new File(dir, "gone.jpg").getPath(), "一年级一班", "1", "0"));
		ReadCardInfoActivity main = screen();

		main.findViewById(R.id.btn_upPic).performClick();
		// The photo job uses a horizontal bar, unlike the spinner the people update shows.
		assertEquals(ProgressDialog.STYLE_HORIZONTAL, shadowOf(progress()).getProgressStyle());
		assertTrue(progress().isShowing());
		assertTrue(Host.waitFor(() -> !progress().isShowing(), 15000));
		// Matches only on the end of the stored name, so whatever prefix the stored file gets
		// doesn't matter.
		File[] sent = new File(ServerStub.DATA, "received/uploads").listFiles((d, n) -> n.endsWith("0003000001_p1.jpg"));
		assertEquals(1, sent.length);
		assertEquals("JPEG-1", new String(Files.readAllBytes(sent[0].toPath())));
		// A sent photo is deleted from the sdcard.
		assertFalse(photo.exists());
		for (CheckRecrds r : records.selectAllRecord()) {
			// After the job, every record, including the one with the missing file, reports
			// IsNeedUp "1"; the card number names the failing record.
			assertEquals(r.getCardno(), "1", r.getIsNeedUp());
		}

		main.findViewById(R.id.btn_upPic).performClick();
		// With no pending photos left, a second click only shows a toast.
		assertEquals("没有可上传的拍照图片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerVersionAtStartOpensDialogAndConfirmOpensInstaller() throws Exception {
		// Stores a terminal value in the saveConfig preferences before the screen is built and
		// starts its version check.
		new SharePreferenceUtil(app, "saveConfig").setMac("0001-08-01-00001");
		String version = ServerStub.read("version.json");
		// Raising the server's version from 1 to 2 makes it report a newer version than the app's;
		// the finally block puts the old file back.
		ServerStub.write("version.json", version.replace("\"version\":\"1\"", "\"version\":\"2\""));
		try {
			screen();
			assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		} finally {
			ServerStub.write("version.json", version);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测出有最新版本，是否立即升级", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("开始下载，请耐心等待...", ShadowToast.getTextOfLatestToast());
		Intent[] started = new Intent[1];
		// One-element array used as a holder because a lambda can't assign a local variable.
		assertTrue(Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals("application/vnd.android.package-archive", started[0].getType());
		File apk = new File(started[0].getData().getPath());
		// The file the installer intent points at must hold exactly the server's package file.
		assertEquals(ServerStub.read("files/SBus.apk"), new String(Files.readAllBytes(apk.toPath())));
	}

	/**
	 * Opens the hidden day dialog with the key sequence 7, 7, 7, *, # and then fills in year,
	 * month and day.
	 */
	private AlertDialog dayDialog(ReadCardInfoActivity main, String y, String m, String d) {
		for (int key : new int[] { KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_STAR,
				KeyEvent.KEYCODE_POUND }) {
			main.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.year_text)).setText(y);
		((EditText) dialog.findViewById(R.id.month_text)).setText(m);
		((EditText) dialog.findViewById(R.id.date_text)).setText(d);
		// The confirming action is wired to the negative button, so this submits the chosen day.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "确定"
		return dialog;
	}

	/**
	 * Two records on one day, morning and afternoon, and one on the day after, so the assertions
	 * can separate the chosen day from another.
	 */
	private void saveDayRecords() {
		records.save(new CheckRecrds(0, "0004000001", "2026-03-05 07:10:00", "丙", null, "二班", "0", "1"));
		records.save(new CheckRecrds(0, "0004000002", "2026-03-05 16:40:00", "丁", null, "二班", "0", "1"));
		records.save(new CheckRecrds(0, "0004000003", "2026-03-06 07:10:00", "戊", null, "二班", "0", "1"));
	}

	@Test
	public void keySequenceReuploadsTheChosenDaysRecords() throws Exception {
		saveDayRecords();
		ReadCardInfoActivity main = screen();
		dayDialog(main, "2026", "3", "5");
		assertTrue(Host.waitFor(() -> "刷卡记录上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		String sent = ServerStub.received("records").toString();
		// The record is sent as JSON with CardNo, ReTime and Name in this order and with these
		// exact values.
		assertTrue(sent.contains("\"CardNo\":\"0004000001\",\"ReTime\":\"2026-03-05 07:10:00\",\"Name\":\"丙\""));
		assertTrue(sent.contains("0004000002"));
		assertFalse(sent.contains("0004000003"));
		for (CheckRecrds r : records.selectAllRecord()) {
			boolean day = r.getRetime().startsWith("2026-03-05");
			// Only the chosen day's records change: they become IsUpload "1" and IsNeedUp "0"; the
			// other record keeps "0" and "1".
			assertEquals(r.getCardno(), day ? "1" : "0", r.getIsUpload());
			assertEquals(r.getCardno(), day ? "0" : "1", r.getIsNeedUp());
		}
		// The count field then shows one record, as only the record from the other day is left
		// unchanged.
		assertEquals("1", ((TextView) main.findViewById(R.id.record_count)).getText().toString());
	}

	@Test
	public void reuploadReportsUnreachableServerAndEmptyDate() throws Exception {
		saveDayRecords();
		ReadCardInfoActivity main = screen();
		// An empty month makes the dialog ask for year, month and day instead of uploading.
		dayDialog(main, "2026", "", "5");
		Host.idle();
		assertEquals("请输入年月日", ShadowToast.getTextOfLatestToast());

		// Changes the port inside ReadProperties' static properties by reflection, so the app, not
		// just this test, uses the new port.
		Field f = ReadProperties.class.getDeclaredField("prop");
		f.setAccessible(true);
		Properties props = (Properties) f.get(null);
		String port = props.getProperty("port");
		props.setProperty("port", "9"); // nothing listens there: the server is unreachable
		try {
			dayDialog(main, "2026", "03", "05");
			assertTrue(Host.waitFor(() -> "刷卡记录上传失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		} finally {
			// Restores the port before any other test talks to the server.
			props.setProperty("port", port);
		}
		// A failed upload leaves every record's IsUpload at "0".
		for (CheckRecrds r : records.selectAllRecord()) {
			assertEquals("0", r.getIsUpload());
		}
	}
}
