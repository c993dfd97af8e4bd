/*
 * Robolectric tests that feed card numbers to the card-reader service by appending 6-byte frames
 * to a file it reads as its port. They then check what the main screen shows, stores, speaks,
 * plays and starts for each card. Setup writes a voice.xml of greeting templates and saves five
 * people. It registers a warn sound and a telephony binder that records dials, then starts the
 * reader service, the speech service and the screen in that order, and returns once the port is
 * open. swipe() clears the screen's static cardNo and waits until it holds the zero-padded number,
 * so the waits that follow measure only the screen's own work. Many assertions poll because the
 * reader and the screen work on background threads.
 */
package com.oblenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.db.service.PersonInfoService;
import com.oblenix.domain.CheckRecrds;
import com.oblenix.domain.Information;
import com.android.internal.telephony.ITelephony;
import com.oblenix.net.service.TaskService;
import com.oblenix.net.service.UploadLogService;
import com.oblenix.sbus.activity.R;
import com.oblenix.sbus.activity.ReadCardInfoActivity;
import com.oblenix.serialport.TTSService;
import com.oblenix.util.SharePreferenceUtil;
import com.oblenix.view.CameraSurfacePreview;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The card reader and the main screen's swipe jobs: a card number written to the reader's port. */
@RunWith(RobolectricTestRunner.class)
public class CardSwipeTest {
	/**
	 * Greeting templates chosen by person type and time window, with %NAME% and %CLASS% filled in.
	 * The first pupil entry's window begins and ends at the same moment, and its greeting is
	 * checked never to be spoken. The type2 entry is the one spoken on a birthday.
	 */
	private static final String VOICES = "<Voices>"
			+ "<Voice><Type>学生</Type><Begin>00:00:00</Begin><End>00:00:00</End><Temp>早%NAME%</Temp></Voice>"
			+ "<Voice><Type>学生</Type><Begin>00:00:00</Begin><End>23:59:59</End><Temp>%NAME%同学好,%CLASS%</Temp></Voice>"
			+ "<Voice><Type>老师</Type><Begin>00:00:00</Begin><End>23:59:59</End><Temp>%NAME%您好</Temp></Voice>"
			+ "<Voice><Type>type2</Type><Temp>%NAME%生日快乐</Temp></Voice></Voices>";
	/**
	 * Relative file that the reader opens as its port; write() appends frames to it.
	 */
	private static final String PORT = "tag125k_port_swipe";
	private Application app;
	private ServiceController<UploadLogService> reader;
	private ServiceController<TTSService> speech;
	private ActivityController<ReadCardInfoActivity> screen;
	private ReadCardInfoActivity a;
	private MediaPlayer player;
	/**
	 * Every dial made through the recording ITelephony, stored as "package number".
	 */
	private final List<String> calls = new ArrayList<String>();

	@BeforeClass
	public static void server() throws Exception {
		ServerStub.start();
		System.setProperty("tag125k.port", PORT); // readers left running by other classes read the default port
	}

	@AfterClass
	public static void port() {
		System.clearProperty("tag125k.port");
	}

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.freshDatabase();
		Host.freshCameraPreviews();
		// The camera, speech and screen classes keep these values in statics that outlive a test,
		// so each is set back to its starting value here.
		CameraSurfacePreview.isCameraOk = true;
		ShadowCamera.clearCameraInfo();
		TTSService.speek = true;
		TTSService.isSpeek = false;
		ReadCardInfoActivity.setCount(0);
		// Photo and head folders are emptied so the file checks see only this test's pictures.
		ServerStub.delete(new File("sdcard/TakePictures").toPath());
		ServerStub.delete(new File("sdcard/HeadImg").toPath());
		new File("sdcard/ConfigFile").mkdirs();
		Files.write(new File("sdcard/ConfigFile/voice.xml").toPath(), VOICES.getBytes(StandardCharsets.UTF_8));
		Calendar c = Calendar.getInstance();
		// Builds today's month and day in the same M/D 0:00:00 form the birthday field uses, so
		// 王小红 and 赵小刚 have a birthday on any run. The year part is fixed, so the match must ignore
		// the year.
		String today = "2012/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + " 0:00:00";
		// Five people: 张小明 with head and parent pictures; two pupils with a birthday today, one
		// with a parent name and one with an empty one; a teacher of type 1; and a card in state
		// 0, which is shown as lost.
		new PersonInfoService(app).save(Arrays.asList(
				person("0001234567", "1", "张小明", "一年级一班", "http://h/files/head/S1001.png", "null", "http://h/x/F.png", "null", "0", "小明"),
				person("0001111111", "1", "王小红", "二年级一班", "null", "王大山", "null", today, "0", "null"),
				person("0002222222", "1", "赵小刚", "二年级一班", "null", "", "null", today, "0", ""),
				person("0007654321", "1", "李老师", "教务处", "null", "null", "null", "null", "1", "null"),
				person("0005550001", "0", "钱小丽", "三年级一班", "null", "null", "null", "null", "0", "null")));
		// Gives the warn sound a known length so ShadowMediaPlayer can prepare and play it. The
		// create listener keeps the latest player for the unknown-card check.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.warn),
				new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);

		// the phone service, as the device's telephony gives it
		ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, ITelephony.class, new ITelephony.Default() {
			@Override
			public void call(String callingPackage, String number) {
				// Records the dial instead of placing a call, so the test can count calls.
				calls.add(callingPackage + " " + number);
			}
		});
		// The reader service is created and started before the screen exists, and setup returns
		// only once the reader's log shows the port open.
		reader = Robolectric.buildService(UploadLogService.class).create().startCommand(0, 1);
		speech = Robolectric.buildService(TTSService.class).create();
		Host.speechReady();
		screen = Robolectric.buildActivity(ReadCardInfoActivity.class).setup();
		a = screen.get();
		readerOpened(1);
	}

	@After
	public void stop() throws Exception {
		// Shuts down in the reverse order of creation.
		screen.pause().stop().destroy();
		reader.destroy();
		speech.destroy();
	}

	@Test
	public void readerTurnsBytesIntoCardNumberAndFollowsTheScreen() throws Exception {
		surface();
		assertEquals(1, readLoops()); // one read loop once the reader is powered up
		swipe(1234567);
		waitText(R.id.childcardno, "卡号:0001234567");
		assertEquals("0001234567", UploadLogService.card);
		// 3000000000 is above 2^31−1, so the four bytes must be read as unsigned to give
		// 3000000000 rather than a negative int.
		swipe(3000000000L); // a card number of 80000000 hex and above
		assertEquals("3000000000", UploadLogService.card);

		// Screen off powers the reader down. A frame written now must never be read, as the later
		// check of no 0001111111 record shows.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.idle();
		write(1111111); // reader off: never read
		// With the count raised to 1800 before the screen turns on, the screen starts TaskService
		// and sets the count back to 0.
		ReadCardInfoActivity.setCount(1800);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Host.idle();
		assertEquals(TaskService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(0, ReadCardInfoActivity.getCount());
		// The port opens a second time, and exactly one read loop runs again, not a second one
		// alongside the first.
		readerOpened(2);
		assertEquals(1, readLoops());
		swipe(7654321);
		waitText(R.id.Tname, "姓名:李老师");
		assertEquals(0, records("0001111111"));
	}

	@Test
	public void knownCardShowsPersonStoresOneRecordAMinuteAndGreets() throws Exception {
		Host.headPictureStored("S1001.png");
		surface();
		// Waits until the seconds are below 55, so that the swipes below fall within one minute;
		// the result of the wait is not checked.
		Host.waitFor(() -> Calendar.getInstance().get(Calendar.SECOND) < 55, 6000);
		swipe(7654321);
		waitText(R.id.Tname, "姓名:李老师");
		assertEquals("部门:教务处", text(R.id.Tdepart));
		assertEquals(R.drawable.head, resId(R.id.TheadPic));
		swipe(1234567);
		waitText(R.id.childname, "姓名:张小明");
		assertEquals("班级:一年级一班", text(R.id.childdepart));
		assertEquals("家长:张小明家长", text(R.id.Fname));
		// A BitmapDrawable appears because a head picture named S1001.png was stored; the parent
		// picture falls back to the default head.
		assertTrue(((ImageView) a.findViewById(R.id.ChildheadPic)).getDrawable() instanceof BitmapDrawable);
		assertEquals(R.drawable.head, resId(R.id.FheadPic));
		// A second swipe of the same card within the minute must not add a record, so the count
		// below stays at 1.
		swipe(1234567);

		// From here on greetings are spoken, which is why the teacher's earlier greeting is
		// absent.
		new SharePreferenceUtil(app, "saveConfig").setIsNeedRead(true);
		swipe(1111111);
		waitText(R.id.Fname, "家长:王大山");
		assertEquals(R.drawable.head, resId(R.id.ChildheadPic)); // no head picture after one with a picture
		assertEquals(1, records("0001234567"));
		assertEquals(1, records("0007654321"));
		// A pupil with a birthday today gets the type2 greeting instead of the timed one.
		waitSpoken("王小红生日快乐");
		swipe(2222222);
		waitSpoken("赵小刚生日快乐");
		swipe(1234567);
		waitSpoken("小明同学好,一年级一班");
		assertFalse(spoken().contains("早小明"));
		assertFalse(spoken().contains("李老师您好")); // needRead was off
		assertFalse(spoken().contains("测试卡")); // a staff card passing the pupils' voices
	}

	@Test
	public void birthdayWithoutBirthdayVoiceGetsTheTimedGreeting() throws Exception {
		// The regex removes the type2 entry, so no birthday template remains; the screen is then
		// rebuilt after the file has changed.
		Files.write(new File("sdcard/ConfigFile/voice.xml").toPath(),
				VOICES.replaceAll("<Voice><Type>type2.*?</Voice>", "").getBytes(StandardCharsets.UTF_8));
		screen.pause().stop().destroy();
		Host.freshCameraPreviews();
		screen = Robolectric.buildActivity(ReadCardInfoActivity.class).setup();
		a = screen.get();
		new SharePreferenceUtil(app, "saveConfig").setIsNeedRead(true);
		surface();
		swipe(1111111);
		waitSpoken("王小红同学好,二年级一班");
	}

	@Test
	@Config(shadows = Host.HostYuvImage.class)
	public void cameraOpensOnSurfaceAndSwipeStoresRecordWithPhoto() throws Exception {
		// Registers one camera so the preview has a camera to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		CameraSurfacePreview preview = surface();
		assertTrue(shadowOf(preview.mCamera).isPreviewing());
		swipe(1234567);
		waitText(R.id.childname, "姓名:张小明");
		// The swipe only sets the preview's shoot flag; no record exists until a preview frame
		// arrives.
		assertTrue(preview.shoot);
		assertEquals(0, records("0001234567"));
		shadowOf(preview.mCamera).invokePreviewCallback(new byte[240 * 320 * 3 / 2]); // the next preview frame
		// After the frame arrives, the record is stored with a photo path. The file itself may be
		// written later, hence the separate wait for a non-empty file.
		assertTrue(Host.waitFor(() -> records("0001234567") == 1, 5000));
		String photo = new CheckRecordsService(app).selectAllRecord().get(0).getPhoto();
		assertTrue(photo, photo.contains("/TakePictures/") && photo.contains("张小明_"));
		assertTrue(Host.waitFor(() -> new File(photo).length() > 0, 3000));
	}

	@Test
	public void lostUnknownAndTestCards() throws Exception {
		surface();
		swipe(5550001);
		// A lost card shows the padded number after "卡号: ", in red, with the lose_card image, and
		// 挂失卡 is spoken.
		waitText(R.id.no_accept_no, "卡号: 0005550001");
		assertEquals(R.drawable.lose_card, resId(R.id.normalCardImg));
		assertEquals(Color.RED, ((TextView) a.findViewById(R.id.no_accept_no)).getCurrentTextColor());
		waitSpoken("挂失卡");
		// A number belonging to no saved person is padded to ten digits, shows no_accept in red
		// and starts the warn sound.
		swipe(9999);
		waitText(R.id.no_accept_no, "卡号: 0000009999");
		assertEquals(R.drawable.no_accept, resId(R.id.normalCardImg));
		assertEquals(Color.RED, ((TextView) a.findViewById(R.id.no_accept_no)).getCurrentTextColor());
		assertTrue(Host.waitFor(() -> player.isPlaying(), 3000));
		// This number is handled as the test card: it is shown and spoken by name.
		swipe(6028931);
		waitText(R.id.Tname, "姓名:出厂测试卡");
		waitSpoken("出厂测试卡");
		// None of the three cards above adds a record counted under "0".
		assertEquals(0, new CheckRecordsService(app).selectRecordCount("0"));
	}

	@Test
	public void idleReturnsToStandbyThenStopsTaskService() throws Exception {
		surface();
		swipe(1234567);
		waitText(R.id.childname, "姓名:张小明");
		// Allows up to 11 s for the screen to fall back to standby by itself, clearing the name
		// fields and showing a record count of 1.
		assertTrue(Host.waitFor(() -> a.findViewById(R.id.stand_layout).getVisibility() == View.VISIBLE, 11000));
		assertEquals(View.GONE, a.findViewById(R.id.ReadCardView).getVisibility());
		assertEquals("", text(R.id.childname));
		assertEquals("1", text(R.id.record_count));
		// Waits up to a second for the count to reach 10, with the result unchecked, then forces
		// it to 1800; the screen is then expected to stop TaskService within 6 s.
		Host.waitFor(() -> ReadCardInfoActivity.getCount() >= 10, 1000);
		ReadCardInfoActivity.setCount(1800);
		Intent[] stopped = new Intent[1];
		// A one-element array lets the lambda hand the stopped intent back to the test.
		assertTrue(Host.waitFor(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null, 6000));
		assertEquals(TaskService.class.getName(), stopped[0].getComponent().getClassName());
	}

	@Test
	public void setButtonAndCallWithAndWithoutSim() throws Exception {
		Host.network(ConnectivityManager.TYPE_WIFI);
		a.findViewById(R.id.btn_set).performClick();
		// With Wi-Fi active the settings button only shows a toast; with no network (-1) it opens
		// the system settings instead.
		assertEquals("无线网已连接", ShadowToast.getTextOfLatestToast());
		Host.network(-1);
		a.findViewById(R.id.btn_set).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

		a.findViewById(R.id.call_phone).performClick();
		// The call goes through the telephony binder with the app's package and the number
		// 12345678. Once the SIM is absent, the button only shows a toast and the call count stays
		// at 1.
		assertEquals(Arrays.asList(a.getPackageName() + " 12345678"), calls);
		TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		a.findViewById(R.id.call_phone).performClick();
		assertEquals("请确认sim卡是否插入或者sim卡不可用", ShadowToast.getTextOfLatestToast());
		assertEquals(1, calls.size());
	}

	@Test
	public void batteryWarningsSpokenOnceAtEachLevel() throws Exception {
		for (int level : new int[] { 120, 30, 30, 16, 40, 6 }) { // of 200: 60%, 15%, 15%, 8%, 20%, 3%
			app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 200));
			Host.idle();
		}
		// Thresholds at 20, 10 and 5 percent: 15% crosses 20, the repeated 15% says nothing, 8%
		// crosses 10, the climb to 20% says nothing, and 3% crosses 5, giving exactly three
		// warnings.
		assertEquals(Arrays.asList("当前电量已少于20%，注意充电已确保刷卡正常进行", "当前电量已少于10%，注意充电已确保刷卡正常进行",
				"当前电量已少于5%，即将关机"), spoken());
	}

	@Test
	public void configSwitchesCameraPreviewAndManualRow() throws Exception {
		SharePreferenceUtil sp = new SharePreferenceUtil(app, "saveConfig");
		ViewGroup preview = (ViewGroup) a.findViewById(R.id.camera_preview);
		assertEquals(1, preview.getChildCount());
		sp.setIsNeedPhoto(false);
		sp.setIsNeedLocation(false);
		sp.setTerminalName("1号车");
		// The action_config broadcast makes the screen reread its settings. Without photos the
		// preview view is removed, and without location the manual row and terminal name appear;
		// turning both back on restores the preview and hides the row.
		app.sendBroadcast(new Intent("action_config"));
		Host.idle();
		assertEquals(0, preview.getChildCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayout2).getVisibility());
		assertEquals("1号车", text(R.id.terminalName));
		sp.setIsNeedPhoto(true);
		sp.setIsNeedLocation(true);
		app.sendBroadcast(new Intent("action_config"));
		Host.idle();
		assertTrue(preview.getChildAt(0) instanceof CameraSurfacePreview);
		assertEquals(View.GONE, a.findViewById(R.id.linearLayout2).getVisibility());
	}

	@Test
	public void speakWaitsForEngineThenFreesWhenUtteranceEnds() throws Exception {
		// With the engine not ready, speak blocks its calling thread, which is shown by the thread
		// still being alive after 300 ms.
		TTSService.isSpeekReady = false;
		speech.destroy();
		speech = Robolectric.buildService(TTSService.class).create();
		Thread t = new Thread(() -> TTSService.speak("你好"));
		t.start();
		t.join(300);
		assertTrue(t.isAlive());
		TextToSpeech engine = Host.speechReady();
		t.join(2000);
		assertEquals("你好", shadowOf(engine).getLastSpokenText());
		// While an utterance is running speek is false; after Host.idle finishes it, speek is true
		// again.
		assertFalse(TTSService.speek);
		Host.idle();
		assertTrue(TTSService.speek);

		// an engine that fails to start lets a waiting speaker go
		TTSService.isSpeekReady = false;
		Thread failed = new Thread(() -> TTSService.speak("再见"));
		failed.start();
		// An ERROR result from onInit on the main thread releases the waiting speaker even though
		// the engine never became ready.
		shadowOf(engine).getOnInitListener().onInit(TextToSpeech.ERROR);
		failed.join(2000);
		assertFalse(failed.isAlive());
		// the main thread, where onInit arrives, does not wait for it (the helper only frees a waiting one)
		TTSService.isSpeekReady = false;
		new Thread(() -> {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			TTSService.isSpeekReady = true;
		}).start();
		// Readiness arrives only after this call has already returned, so nothing is spoken.
		TTSService.speak("早");
		assertFalse(spoken().contains("早"));
	}

	private CameraSurfacePreview surface() {
		// The screen's preview is the first child of camera_preview; its surface is marked ready
		// before cards are swiped.
		CameraSurfacePreview p = (CameraSurfacePreview) ((ViewGroup) a.findViewById(R.id.camera_preview)).getChildAt(0);
		Host.surfaceReady(p);
		return p;
	}

	private void readerOpened(int times) throws Exception {
		// Counts every "open Port success!" line logged under UploadLogService, so times is
		// cumulative: 1 after setup, 2 after the screen turns back on.
		assertTrue(Host.waitFor(() -> ShadowLog.getLogsForTag("UploadLogService").stream()
				.filter(l -> "open Port success!".equals(l.msg)).count() >= times, 5000));
	}

	/** The reader service's read loops, once its power-up thread has ended. */
	private long readLoops() throws Exception {
		assertTrue(Host.waitFor(() -> readerThreads("OpenT") == 0, 5000));
		return readerThreads("QueryUidT");
	}

	private long readerThreads(String kind) throws Exception {
		long n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matches threads whose class name ends in $kind and whose enclosing instance (this$0)
			// is this test's reader, so readers left by other tests are not counted.
			if (t.getClass().getName().endsWith("$" + kind) && field(t.getClass(), "this$0").get(t) == reader.get()) {
				n++;
			}
		}
		return n;
	}

	/** A card held to the reader; returns once the screen has taken its number. */
	private static void swipe(long card) throws Exception {
		// Cleared first so that an earlier swipe of the same card cannot satisfy the wait.
		ReadCardInfoActivity.cardNo = "";
		write(card);
		// %010d pads the number to ten digits: 1234567 becomes 0001234567.
		assertTrue(Host.waitFor(() -> String.format("%010d", card).equals(ReadCardInfoActivity.cardNo), 3000));
	}

	private static void write(long card) throws Exception {
		try (FileOutputStream out = new FileOutputStream(PORT, true)) {
			// Frame layout: 1, then the card number's four bytes from high to low, then 0. For
			// example 1234567 = 0x0012D687 gives 1, 0x00, 0x12, 0xD6, 0x87, 0; each cast keeps
			// only the low 8 bits.
			out.write(new byte[] { 1, (byte) (card >> 24), (byte) (card >> 16), (byte) (card >> 8), (byte) card, 0 });
		}
	}

	private void waitText(int id, String expected) throws Exception {
		// The wait's result is ignored so that the assertEquals below reports the actual text on
		// failure.
		Host.waitFor(() -> expected.equals(text(id)), 5000);
		assertEquals(expected, text(id));
	}

	private void waitSpoken(String words) throws Exception {
		assertTrue(words + " in " + spoken(), Host.waitFor(() -> spoken().contains(words), 5000));
	}

	private static List<String> spoken() {
		// Reads from the most recently created TextToSpeech, so a rebuilt speech service is the
		// one checked.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private int resId(int id) {
		// The resource id the drawable was created from, which identifies which image is showing.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private int records(String card) {
		int n = 0;
		// Counts only the rows find("0") returns, which is a page of at most 100.
		for (CheckRecrds r : new CheckRecordsService(app).find("0")) {
			n += r.getCardno().equals(card) ? 1 : 0;
		}
		return n;
	}

	private static Information person(String card, String state, String name, String depart, String head, String fName,
			String fHead, String birthday, String type, String alias) {
		// The card number is reused as the guid, and the person's number is N followed by the
		// card.
		return new Information(card, state, "N" + card, name, depart, head, fName, fHead, "null", birthday, card, type, alias);
	}

	private static Field field(Class<?> c, String name) throws Exception {
		// setAccessible is needed to read the synthetic this$0 field of the reader's inner thread
		// classes.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
