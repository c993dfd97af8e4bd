/*
 * Drives ReadCardNoPathActivity under Robolectric, with a local server and, for each test, a fresh
 * sdcard tree, database and camera preview, no network, and a started TTSService whose engine
 * reports ready. A card swipe is simulated by setting UploadLogService.card and broadcasting
 * action_readCard. Tests then inspect views, spoken text, the warn MediaPlayer, saved check
 * records, photo files and what the server received. Other tests cover the update, upload,
 * settings and call buttons, the battery and connectivity broadcasts, and the 777*# and 888*# key
 * sequences on both card screens. Reflection reads private fields such as infolist, voicelist and
 * mCamera to wait for background work.
 */
package com.oblenix;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import android.hardware.Camera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.domain.CheckRecrds;
import com.oblenix.net.service.TaskService;
import com.oblenix.net.service.UploadLogService;
import com.oblenix.sbus.activity.R;
import com.oblenix.sbus.activity.ReadCardInfoActivity;
import com.oblenix.sbus.activity.ReadCardNoPathActivity;
import com.oblenix.serialport.TTSService;
import com.oblenix.view.CameraSurfacePreviewNoPath;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The members-file card screen (ReadCardNoPathActivity) and the key sequences of both card screens. */
@RunWith(RobolectricTestRunner.class)
public class MembersScreenTest {
	/**
	 * Relative to the working directory, matching the sdcard/... paths the app writes, so deleting
	 * it in setUp clears all files from the previous test.
	 */
	private static final File DIR = new File("sdcard");
	/**
	 * The order in which the screen is expected to start the services, and later to stop them;
	 * names() reads them in that order.
	 */
	private static final List<String> SERVICES = Arrays.asList(TaskService.class.getName(), UploadLogService.class.getName(),
			TTSService.class.getName());
	private Application app;
	private TextToSpeech tts;
	/**
	 * Captured from the MediaPlayer create listener; it is the player for the warn sound that the
	 * unknown-card check waits on.
	 */
	private MediaPlayer warn;

	@BeforeClass
	public static void server() throws Exception {
		ServerStub.start();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ServerStub.delete(DIR.toPath());
		Host.freshDatabase();
		Host.freshCameraPreviews();
		Host.storageMounted();
		Host.network(-1);
		// The service must exist before speechReady, which fires the init callback of the last
		// created TextToSpeech; without it swipe would wait on TTSService.speek.
		Robolectric.buildService(TTSService.class).create();
		tts = Host.speechReady();
		// Registers the warn raw resource with a duration of 100 ms and no preparation delay, so
		// the shadow player can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.warn),
				new MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> warn = player);
		// Gives pupils and staff an all-day template and a type2 template with no time window. The
		// expected speech "李老师生日快乐" shows type2 is used when a birthday matches today.
		write("ConfigFile/voice.xml", "<Voices><Voice><Type>学生</Type><Begin>00:00:00</Begin><End>23:59:59</End>"
				+ "<Temp>%NAME%同学好,%CLASS%</Temp></Voice><Voice><Type>教师</Type><Begin>00:00:00</Begin>"
				+ "<End>23:59:59</End><Temp>%NAME%您好</Temp></Voice><Voice><Type>type2</Type><Temp>%NAME%生日快乐</Temp></Voice></Voices>");
	}

	@Test
	@Config(shadows = Host.HostYuvImage.class)
	public void swipesShowDemoCardsMembersAndUnknownCards() throws Exception {
		// the stand-in's members file; the staff member's birthday is today, the pupil's is not
		Calendar c = Calendar.getInstance();
		// Month and day without zero padding, matching the members file's dates; on 8 March this
		// is 3/8.
		String today = (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DATE);
		// The pupil's 2012/3/8 date becomes 2012/1/1, or 2012/1/2 when today is 1/1, so it never
		// matches today. Replacing the T2001 head URL with null leaves the staff member without a
		// picture.
		write("ReplaceMembers/members.xml", ServerStub.read("members.xml")
				.replace("2012/3/8", today.equals("1/1") ? "2012/1/2" : "2012/1/1")
				.replace("<Birthday>null", "<Birthday>2000/" + today + " 0:00:00")
				.replace("http://{host}/files/head/T2001.png", "null"));
		Host.headPictureStored("S1001.png");
		// Without this camera info, the preview finds no camera to open when the surface is
		// created.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ActivityController<ReadCardNoPathActivity> screen = open();
		ReadCardNoPathActivity a = screen.get();
		loaded(a);
		CameraSurfacePreviewNoPath preview = CameraSurfacePreviewNoPath.getInstance(app);
		// a frame whose photo fails (here: no camera yet) leaves the next photo to be taken
		preview.shoot = true;
		// The frame size 240*320*3/2 = 115200 bytes is one NV21 preview frame at 240x320, matching
		// the size in surfaceChanged.
		Thread failing = preview.new TakePicThread(new byte[240 * 320 * 3 / 2]);
		// Swallows the thread's exception, so it does not reach the default uncaught-exception
		// handler.
		failing.setUncaughtExceptionHandler((t, e) -> { });
		failing.start();
		failing.join();
		// Opens the camera only now, so the photo of the failed frame above had no camera.
		Host.surfaceReady(preview);

		swipe("0000000009");
		assertEquals(View.VISIBLE, a.findViewById(R.id.noacceptImg).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.cardInfoLayout).getVisibility());
		TextView no = a.findViewById(R.id.no_accept_no);
		assertEquals("卡号: 0000000009", no.getText().toString());
		assertEquals(Color.RED, no.getCurrentTextColor());
		// Unknown cards show the red card number and play the warn sound.
		assertTrue(Host.waitFor(() -> warn.isPlaying(), 3000));

		// These three card numbers show the teacher layout with a fixed name and the department
		// 教师, and speak the name alone, without the members file or a template.
		for (String[] demo : new String[][] { { "0001605775", "张三" }, { "0006004897", "李四" }, { "0006024948", "王五" } }) {
			swipe(demo[0]);
			assertEquals(View.VISIBLE, a.findViewById(R.id.teacherCardLayout).getVisibility());
			assertEquals("姓名:" + demo[1], text(a, R.id.Tname));
			assertEquals("部门:教师", text(a, R.id.Tdepart));
			assertEquals(demo[1], shadowOf(tts).getLastSpokenText());
		}

		swipe("0001234567");
		assertEquals(View.VISIBLE, a.findViewById(R.id.cardInfoLayout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.childCardLayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.teacherCardLayout).getVisibility());
		assertEquals(Arrays.asList("姓名:张小明", "班级:一年级一班", "家长:张建国", "卡号:0001234567"),
				Arrays.asList(text(a, R.id.childname), text(a, R.id.childdepart), text(a, R.id.Fname), text(a, R.id.childcardno)));
		// The name 张小明 with the class 一年级一班 produces 小明同学好,一年级一班, so the pupil template's %NAME%
		// drops the first character.
		assertTrue(Host.waitFor(() -> "小明同学好,一年级一班".equals(shadowOf(tts).getLastSpokenText()), 3000));
		// the camera's next preview frame is stored as the photo with the record, under the day and the class
		Field camera = CameraSurfacePreviewNoPath.class.getDeclaredField("mCamera");
		camera.setAccessible(true);
		// Delivers a frame through the camera's preview callback; HostYuvImage encodes it as JPEG,
		// since the host lacks the device encoder.
		shadowOf((Camera) camera.get(preview)).invokePreviewCallback(new byte[240 * 320 * 3 / 2]);
		CheckRecordsService records = new CheckRecordsService(app);
		assertTrue(Host.waitFor(() -> records.selectAllRecord().size() == 1, 5000));
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		CheckRecrds record = records.selectAllRecord().get(0);
		assertEquals(Arrays.asList("0001234567", "张小明", "一年级一班"), Arrays.asList(record.getCardno(), record.getName(), record.getDepart()));
		// The path takes the form day folder, class folder, then the name and an underscore; the
		// rest of the file name is not fixed by this check.
		assertTrue(record.getPhoto(), record.getPhoto().startsWith("sdcard/TakePictures/" + day + "/一年级一班/张小明_"));
		assertTrue(new File(record.getPhoto()).length() > 0);

		swipe("0007654321");
		assertEquals(View.VISIBLE, a.findViewById(R.id.teacherCardLayout).getVisibility());
		assertEquals("姓名:李老师", text(a, R.id.Tname));
		assertEquals("部门:教务处", text(a, R.id.Tdepart));
		// The null head URL set above falls back to the built-in head drawable.
		assertEquals(R.drawable.head, shadowOf(((ImageView) a.findViewById(R.id.TheadPic)).getDrawable()).getCreatedFromResId());
		assertTrue(Host.waitFor(() -> "李老师生日快乐".equals(shadowOf(tts).getLastSpokenText()), 3000));

		// the screen closed and opened again takes the camera anew, not the one it released
		screen.pause().stop().destroy();
		open();
		Host.surfaceReady(preview);
		// After destroy released the old camera, the new screen's surfaceReady must store a newly
		// opened camera in the same preview singleton.
		assertFalse(shadowOf((Camera) camera.get(preview)).isReleased());
	}

	@Test
	public void birthdayWithoutBirthdayVoiceGetsTheTimedGreeting() throws Exception {
		write("ConfigFile/voice.xml", "<Voices><Voice><Type>教师</Type><Begin>00:00:00</Begin><End>23:59:59</End>"
				+ "<Temp>%NAME%您好</Temp></Voice></Voices>");
		Calendar c = Calendar.getInstance();
		write("ReplaceMembers/members.xml", ServerStub.read("members.xml").replace("<Birthday>null",
				"<Birthday>2000/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DATE) + " 0:00:00"));
		ReadCardNoPathActivity a = open().get();
		loaded(a);
		Field voices = ReadCardNoPathActivity.class.getDeclaredField("voicelist");
		voices.setAccessible(true);
		// The voice file is parsed in the background; size 1 confirms only the timed teacher entry
		// was loaded before swiping.
		assertTrue(Host.waitFor(() -> ((List<?>) voices.get(a)).size() == 1, 5000));
		swipe("0007654321");
		assertTrue(Host.waitFor(() -> "李老师您好".equals(shadowOf(tts).getLastSpokenText()), 3000));
	}

	@Test
	public void resumedScreenTakesASwipeOnceAndDestroyReleasesItsReceivers() throws Exception {
		ActivityController<ReadCardNoPathActivity> controller = open();
		// A pause and resume must not register a second card receiver; the single spoken entry
		// proves the swipe was handled once.
		controller.pause().resume();
		swipe("0001605775");
		assertEquals(Arrays.asList("张三"), shadowOf(tts).getSpokenTextList());
		controller.pause().stop().destroy(); // not through the exit keys
		// Destroying the screen directly, not through 888*#, must still unregister every receiver
		// class nested in ReadCardNoPathActivity.
		shadowOf(app).getRegisteredReceivers().forEach(r -> assertFalse(r.toString(),
				r.broadcastReceiver.getClass().getName().startsWith(ReadCardNoPathActivity.class.getName())));
	}

	@Test
	public void updateDownloadsMembersFileAndReloadsIt() throws Exception {
		ReadCardNoPathActivity a = open().get();
		a.findViewById(R.id.button_update).performClick();
		// With no network, the update stops at a toast before any dialog.
		assertEquals("网络无连接", ShadowToast.getTextOfLatestToast());

		Host.network(ConnectivityManager.TYPE_WIFI);
		a.findViewById(R.id.button_update).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在更新人员信息...", shadowOf(dialog).getMessage().toString());
		assertTrue(Host.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(dialog.isShowing());
		String file = new String(Files.readAllBytes(new File(DIR, "ReplaceMembers/members.xml").toPath()), StandardCharsets.UTF_8);
		// The downloaded file has the server's {host} placeholder replaced with a real host.
		assertTrue(file.contains("/files/head/T2001.png") && !file.contains("{host}"));
		// head pictures of the new members are fetched on Wi-Fi
		for (String head : new String[] { "S1001.png", "S1001_F.png", "T2001.png" }) {
			assertTrue(head, Host.waitFor(() -> new File(DIR, "HeadImg/" + head).length() > 0, 10000));
		}
		loaded(a);
		swipe("0007654321");
		assertEquals("姓名:李老师", text(a, R.id.Tname));

		// the server has no members file: the download fails
		File served = new File(ServerStub.DATA, "members.xml");
		File aside = new File(ServerStub.DATA, "members.xml.aside");
		assertTrue(served.renameTo(aside));
		try {
			a.findViewById(R.id.button_update).performClick();
			assertTrue(Host.waitFor(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			aside.renameTo(served);
		}
	}

	@Test
	public void uploadPicSendsPendingPhotos() throws Exception {
		ReadCardNoPathActivity a = open().get();
		View upload = a.findViewById(R.id.upload_pic);
		upload.performClick();
		// With no pending photo, the upload stops at a toast before any network check.
		assertEquals("没有可上传的拍照图片", ShadowToast.getTextOfLatestToast());

		CheckRecordsService records = pendingPhoto("p1.jpg");
		upload.performClick();
		assertEquals("网络无连接", ShadowToast.getTextOfLatestToast());
		Host.network(ConnectivityManager.TYPE_MOBILE);
		upload.performClick();
		// On mobile data the upload first asks for confirmation in a dialog that mentions 3G.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("3G"));

		Host.network(ConnectivityManager.TYPE_WIFI);
		int before = ServerStub.received("uploads").size();
		upload.performClick();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在上传拍照图片...", shadowOf(progress).getMessage().toString());
		assertTrue(Host.waitFor(() -> records.selectUpFile("0").isEmpty(), 10000));
		List<String> got = ServerStub.received("uploads");
		assertEquals(before + 1, got.size());
		// The upload name joins the record time 2024-03-05 08:09:10 as 202403050809, the card
		// 0001234567, and _p1.jpg.
		assertTrue(got.get(before), got.get(before).contains("uploads/2024030508090001234567_p1.jpg"));
		assertTrue(Host.waitFor(() -> !progress.isShowing(), 3000));
	}

	@Test
	public void setCallBatteryAndConnectivity() throws Exception {
		ReadCardNoPathActivity a = open().get();
		a.findViewById(R.id.set).performClick();
		// With no network, the set button opens the system settings instead of showing a toast.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		Host.network(ConnectivityManager.TYPE_WIFI);
		a.findViewById(R.id.set).performClick();
		assertEquals("无线网已连接", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.call_phone).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number comes from the app's own configuration; the test only fixes the tel: form.
		assertEquals("tel:12345678", call.getDataString());
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		a.findViewById(R.id.call_phone).performClick();
		assertEquals("请确认sim卡是否插入或者sim卡不可用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// each warning once: 45% says "50%" once, 29% (after exactly 30%) then says "30%"
		for (int level : new int[] { 45, 45, 30, 29, 25 }) {
			app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
			Host.idle();
		}
		assertEquals(Arrays.asList("当前电量已少于50%，注意充电已确保刷卡正常进行", "当前电量已少于30%，注意充电已确保刷卡正常进行"),
				shadowOf(tts).getSpokenTextList());

		// Wi-Fi comes up with a photo pending: it is uploaded
		CheckRecordsService records = pendingPhoto("p2.jpg");
		int before = ServerStub.received("uploads").size();
		// The connectivity broadcast alone starts the upload of the pending photo on Wi-Fi.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Host.waitFor(() -> records.selectUpFile("0").isEmpty(), 10000));
		assertEquals(before + 1, ServerStub.received("uploads").size());
	}

	@Test
	public void membersScreenKeySequences() throws Exception {
		// its own launcher entry; it starts the three services itself
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		assertTrue(app.getPackageManager().queryIntentActivities(launcher, 0).stream()
				.anyMatch(r -> r.activityInfo.name.equals(ReadCardNoPathActivity.class.getName())));
		// Built with the launcher intent, as the home screen would start it.
		ActivityController<ReadCardNoPathActivity> controller = Robolectric.buildActivity(ReadCardNoPathActivity.class, launcher).setup();
		ReadCardNoPathActivity a = controller.get();
		assertEquals(SERVICES, names(shadowOf(app)::getNextStartedService));
		press(a, KeyEvent.KEYCODE_BACK);
		// Back alone does not close the screen; only the 888*# sequence does.
		assertFalse(a.isFinishing());

		press(a, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_POUND);
		AlertDialog day = dayDialog();
		// The negative button acts as the confirm here; with the fields empty it only asks for
		// year, month and day.
		day.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertEquals("请输入年月日", ShadowToast.getTextOfLatestToast());

		CheckRecordsService records = new CheckRecordsService(app);
		records.save(new CheckRecrds(0, "0001234567", "2024-03-05 08:09:10", "张小明", null, "一年级一班", "0", "1"));
		records.save(new CheckRecrds(0, "0007654321", "2024-03-06 08:00:00", "李老师", null, "教务处", "0", "1"));
		int before = ServerStub.received("records").size();
		press(a, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_POUND);
		day = dayDialog();
		((EditText) day.findViewById(R.id.year_text)).setText("2024");
		((EditText) day.findViewById(R.id.month_text)).setText("3");
		((EditText) day.findViewById(R.id.date_text)).setText("5");
		// Only records from 2024-03-05 are sent, so one request carries card 0001234567, and the
		// 2024-03-06 record stays.
		day.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		List<String> sent = ServerStub.received("records");
		assertEquals(before + 1, sent.size());
		assertTrue(sent.get(before), sent.get(before).contains("\"CardNo\":\"0001234567\""));
		// Records sent for that day are deleted afterwards.
		assertTrue(records.selectFromTime("2024-03-05 00:00:00", "2024-03-05 23:59:59").isEmpty());

		exits(controller);
	}

	@Test
	public void mainScreenKeySequences() throws Exception {
		ActivityController<ReadCardInfoActivity> controller = Robolectric.buildActivity(ReadCardInfoActivity.class).setup();
		press(controller.get(), KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_STAR,
				KeyEvent.KEYCODE_POUND);
		// The main card screen opens the same date dialog for 777*#.
		dayDialog();
		exits(controller);
	}

	/** 8 8 8 * # closes the screen; its receivers are released and the three services stopped, once. */
	private void exits(ActivityController<? extends Activity> controller) {
		Activity a = controller.get();
		press(a, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_POUND);
		// isFinishing shows the key sequence finished the screen; destroy is then driven by hand,
		// because the controller does not advance the lifecycle by itself.
		assertTrue(a.isFinishing());
		controller.pause().stop().destroy();
		// getNextStoppedService also drains a queue, so extra stops would break the equality and
		// show the services were stopped more than once.
		assertEquals(SERVICES, names(shadowOf(app)::getNextStoppedService));
		shadowOf(app).getRegisteredReceivers().forEach(
				r -> assertFalse(r.toString(), r.broadcastReceiver.getClass().getName().startsWith(a.getClass().getName())));
	}

	private ActivityController<ReadCardNoPathActivity> open() {
		return Robolectric.buildActivity(ReadCardNoPathActivity.class).setup();
	}

	private static List<String> names(Supplier<Intent> next) {
		List<String> names = new ArrayList<>();
		// Each call removes one intent from the shadow's queue, so the loop ends at the first
		// null.
		for (Intent i; (i = next.get()) != null;) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	private static AlertDialog dayDialog() {
		AlertDialog day = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(day.isShowing());
		assertEquals("请输入时间", shadowOf(day).getTitle().toString());
		return day;
	}

	/** A check record whose photo is on disk and still to be uploaded. */
	private CheckRecordsService pendingPhoto(String name) throws Exception {
		write("TakePictures/" + name, "jpeg");
		CheckRecordsService records = new CheckRecordsService(app);
		records.save(new CheckRecrds(0, "0001234567", "2024-03-05 08:09:10", "张小明", new File(DIR, "TakePictures/" + name).getPath(),
				"一年级一班", "1", "0"));
		return records;
	}

	/** A card read, as the reader thread of UploadLogService reports it. */
	private void swipe(String card) throws Exception {
		// Waits up to 3 s for TTSService.speek; the result is ignored, so a swipe goes ahead even
		// if the flag never turns true.
		Host.waitFor(() -> TTSService.speek, 3000);
		// The screen's receiver reads the card number from this static field when the broadcast
		// arrives.
		UploadLogService.card = card;
		app.sendBroadcast(new Intent("action_readCard"));
		Host.idle();
	}

	/** Waits for the screen's background load of members.xml. */
	private static void loaded(ReadCardNoPathActivity a) throws Exception {
		// infolist stays null until the background load of members.xml assigns it.
		Field f = ReadCardNoPathActivity.class.getDeclaredField("infolist");
		f.setAccessible(true);
		assertTrue(Host.waitFor(() -> f.get(a) != null, 5000));
	}

	/**
	 * Sends down then up for each key, and idles the main looper once after the whole sequence, so
	 * dialogs and toasts are in place before the caller checks them.
	 */
	private static void press(Activity a, int... keys) {
		for (int key : keys) {
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		Host.idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void write(String name, String text) throws Exception {
		File f = new File(DIR, name);
		// Creates missing parent folders, since setUp deleted the whole sdcard tree.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
