/*
 * Runs in the background as an Android service that keeps a device's local person and check
 * records in step with a server. On creation it loads the device config from an XML file into
 * static fields and shared preferences, and opens the record and person databases. It then starts
 * timers: a heartbeat that polls the server for tasks, a 5-second tick that wakes the record and
 * photo upload threads, and periodic cleanup of uploaded records, old photo folders and low
 * storage. Heartbeat tasks are sent by numeric type to worker threads that download persons,
 * config or an update, or wipe local data. Each of these workers reports its progress through
 * status URLs built by ReadProperties.connect. A GPS broadcast receiver and a log uploader thread
 * run alongside, and onDestroy cancels the timers and wakes the waiting upload threads so their
 * loops can end.
 */
package com.oblenix.net.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.db.service.PersonInfoService;
import com.oblenix.domain.CheckRecrds;
import com.oblenix.domain.Information;
import com.oblenix.interfaces.FileOperate;
import com.oblenix.interfaces.FileStruct;
import com.oblenix.other.service.DataConvert;
import com.oblenix.other.service.ReadProperties;
import com.oblenix.parse.service.JdomXML;
import com.oblenix.parse.service.ReadJson;
import com.oblenix.sbus.activity.R;
import com.oblenix.sbus.activity.ReadCardInfoActivity;
import com.oblenix.updateversion.UpdateVersion;
import com.oblenix.util.AvailableSize;
import com.oblenix.util.DataCleanManager;
import com.oblenix.util.DataConstants;
import com.oblenix.util.LogUtil;
import com.oblenix.util.NetworkUtil;
import com.oblenix.util.PathUtil;
import com.oblenix.util.SharePreferenceUtil;
import com.oblenix.util.UploadImageUtil;
import com.oblenix.util.VersionConfig;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.http.client.ClientProtocolException;
import org.jdom.Element;
import org.json.JSONObject;

public class TaskService extends Service{
	/**
	 * Fixed pool of five threads, created in init; it runs location uploads, config, update and
	 * wipe tasks, and the first-start person download.
	 */
	private ExecutorService executorService;
	private static final String TAG = TaskService.class.getSimpleName();

	private SharePreferenceUtil sp;
	private String taskjson;
	
	private Context context;
	/**
	 * Filled by evaluate or readConfig and public static, so other classes read them too; macTex
	 * is the device id sent with every request made here.
	 */
	public static String macTex;// 设备机器码
	public static String clearPhotosTime;// 清除照片的时间
	public static String reader;// 读卡器
	/**
	 * 人员头像下载时的地址
	 */
	public static String Headimgurl="null";
	/**
	 * The literal string "null", not a null reference, means no image is pending; downImg sets
	 * both fields from a person and resets them to "null" after each download.
	 */
	public static String Fheadimgurl="null";
	/**
	 * Loop condition of logRunnable; destroyThread clears it, and the loop stops after its current
	 * 20-minute sleep.
	 */
	private static boolean logUploadRunning = true;
	private ReadProperties properties;
	
	/**
	 * Created by SendRecordAndPicTask on the first tick that has a network, and only notified
	 * after that.
	 */
	private SendRecordThread sendRecordThread;
	private UploadPicThread uploadPicThread;
	
	private PersonInfoService infoService;
	private CheckRecordsService checkRecordsService;
	private ArrayList<CheckRecrds> checkRecrds;
	private List<CheckRecrds> list;
	private List<CheckRecrds> allList;

	/**
	 * Static so that the static destroyThread can cancel them.
	 */
	private static Timer timer;
	private static Timer clearPhotosTimer;
	private static Timer clearRecordTimer;
	private static Timer sendRecordTimer;
	private static Timer CheckMemoryTimer;
	
	/**
	 * Only updateStatusFin is used, by HeartbeatTask; the worker classes declare their own fields
	 * with these names.
	 */
	private String updateStatusExc = null;
	private String updateStatusFin = null;
	private String updateStatusErr = null;
	
	// 心跳速度
	public static int Heartspeedtime;
	/**
	 * Heartspeedtime is taken as seconds, because init multiplies it by 1000 for the timer period.
	 */
	public static int StandbyTime;
	/**
	 * Created in init and exposed statically; nothing in this class takes these locks, so code
	 * elsewhere that uses them needs init to have run.
	 */
	public static ReadWriteLock xmllock;

	public static Lock xmlreadLock;
	public static Lock xmlwriteLock;
	private String dirPath="";
	/**
	 * True while an AllPersonsTask runs; both person tasks skip their work while it is set.
	 */
	private boolean isGetPersons=false;
	private boolean isAllPersons = false;
	/**
	 * Id of the last person task seen in the current poll; HeartbeatTask resets it at the start of
	 * each poll.
	 */
	private String taskID = null;
	private boolean isDownImg = false;
	private LocationRunnable locationRunnable;

	private boolean isGetbBusInfo = false;
	private boolean isAllBusInfo = false;
	
	/**
	 * The *Thread flags are loop conditions that onDestroy clears; isUploadRecord and isUploadPic
	 * are set true on timer ticks.
	 */
	private boolean isUploadRecord = true;//判断上传记录的线程
	private boolean isUploadRecordThread = true;
	private boolean isUploadPic = true;//判断上传照片的线程
	private boolean isUploadPicThread = true;
	
	private String SDPATH = "/sdcard";
	@Override
	public IBinder onBind(Intent arg0) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		dirPath = getResources().getString(R.string.dir_path);
		properties = ReadProperties.getInstance();
		sp = new SharePreferenceUtil(context, "saveConfig");
		// Order matters here. initConfig must come before init, because init schedules the
		// heartbeat with Heartspeedtime, and before uploadLog and postVersion, which read the MAC
		// from preferences and macTex. checkInitData needs the database services and the executor
		// that init creates.
		initConfig();
		init();
		uploadLog();
		postVersion();
		checkInitData();
		// 注册Gps定位广播接收者
		regBroadcastReceiver();// 注册接收者

	}

	/**
	 * Every timer is a daemon Timer with delay 0, so each task first runs at once. Timer.schedule
	 * rejects a period of zero or less, so Heartspeedtime must be positive by this point.
	 */
	private void init() {
		checkRecordsService = new CheckRecordsService(context);
		infoService = new PersonInfoService(context);
		executorService = Executors.newFixedThreadPool(5);
		locationRunnable = new LocationRunnable();
		//创建读写锁
		xmllock = new ReentrantReadWriteLock();
		xmlreadLock = xmllock.readLock();
		xmlwriteLock = xmllock.writeLock();
		// 执行主程序时间
		timer = new Timer(true);
		// For example, a Heartspeedtime of 30 gives 30000 ms between polls.
		timer.schedule(new HeartbeatTask(), 0,
				Heartspeedtime * 1000);
		//上传记录
		sendRecordTimer = new Timer(true);
		// This tick only wakes or starts the upload threads; the uploading itself happens on those
		// threads.
		sendRecordTimer.schedule(new SendRecordAndPicTask(), 0, 5*1000);
		// 照片清除和刷卡记录清除
		clearPhotosTimer = new Timer(true);//照片清除
		// 24*60*60*1000 = 86,400,000 ms, so this runs once a day.
		clearPhotosTimer.schedule(new ClearPhotosTask(), 0,24*60*60*1000);
		clearRecordTimer = new Timer(true);//清除已上传的记录
		// Runs every 60,000 ms, once a minute.
		clearRecordTimer.schedule(new ClearRecordTask(), 0,60*1000);
		//内存检查器
		CheckMemoryTimer = new Timer(true);
		CheckMemoryTimer.schedule(new CheckMemoryTask(), 0, 24*60*60*1000);
	}
	public void initConfig() {

		// The children needCall to needRotatePic are optional; when one is absent, the value
		// already in DataConstants is kept. The file is then deleted and rewritten from the
		// evaluated fields, so missing optional entries get written out. A file that readXML
		// returns null for is replaced by one built from the current DataConstants.
		if (JdomXML.isConfigExists(dirPath)) {
			Element e = JdomXML.readXML(context,dirPath);
			if (e != null) {
				// These five children are required: getChild returns null when a child is missing,
				// and a non-numeric time or Heartspeedtime throws NumberFormatException.
				DataConstants.MACTEX = e.getChild("mac").getValue();
				DataConstants.READER = e.getChild("reader").getValue();
				DataConstants.STAND_BY_TIME = Integer.parseInt(e.getChild("time")
						.getValue());
				DataConstants.HEART_SPEED_TIME = Integer.parseInt(e.getChild(
						"Heartspeedtime").getValue());
				DataConstants.CLEAR_PHOTO_TIME = e.getChild("clearPhotoDate")
						.getValue();
				if (e.getChild("needCall") != null) {
					DataConstants.IS_NEED_CALL = e.getChild("needCall")
							.getValue();
				}
				if (e.getChild("needLocation") != null) {
					DataConstants.IS_NEED_LOCATION = e.getChild("needLocation")
							.getValue();
				}
				if (e.getChild("needPhoto") != null) {
					DataConstants.IS_NEED_PHOTO = e.getChild("needPhoto")
							.getValue();
				}
				if (e.getChild("needRead") != null) {
					DataConstants.IS_NEED_READ = e.getChild("needRead")
							.getValue();
				}
				if (e.getChild("needRotatePic") != null) {
					DataConstants.IS_NEED_ROTATE_PIC = e
							.getChild("needRotatePic").getValue();
				}
				// evaluate has to come after the DataConstants updates, because writeXML takes the
				// static fields, not DataConstants.
				JdomXML.deleteConfig();
				evaluate();
				JdomXML.writeXML(
						"示例教育多媒体非触摸查询系统",
						macTex,
						reader,
						clearPhotosTime,
						Heartspeedtime,
						StandbyTime,isNeedCall,isNeedLocation,isNeedPhoto,isNeedRead,isNeedRotatePic,context,dirPath);
			} else {
				JdomXML.deleteConfig();
				evaluate();
				JdomXML.writeXML(
						"示例教育多媒体非触摸查询系统",
						macTex,
						reader,
						clearPhotosTime,
						Heartspeedtime,
						StandbyTime,isNeedCall,isNeedLocation,isNeedPhoto,isNeedRead,isNeedRotatePic,context,dirPath);
			}

		} else {
			evaluate();

			JdomXML.writeXML(
					"示例教育多媒体非触摸查询系统",
					macTex,
					reader,
					clearPhotosTime,
					Heartspeedtime,
					StandbyTime,isNeedCall,isNeedLocation,isNeedPhoto,isNeedRead,isNeedRotatePic,context,dirPath);
		}

		sp.setMac(macTex);
		sp.setReader(reader);
		sp.setClearPhotoTime(clearPhotosTime);
		sp.setHeartSpeedTime(Heartspeedtime);
		sp.setStandbyTime(StandbyTime);
		// Flags are strings and only "1" maps to true; these equals calls need every flag to be
		// non-null after evaluate.
		sp.setIsNeedCall(isNeedCall.equals("1"));
		sp.setIsNeedLocation(isNeedLocation.equals("1"));
		sp.setIsNeedPhoto(isNeedPhoto.equals("1"));
		sp.setIsNeedRead(isNeedRead.equals("1"));
		sp.setIsNeedRotatePic(isNeedRotatePic.equals("1"));

	}

	private void postVersion(){
		// 上传设备当前版本号
		if (macTex != null && macTex.length() > 0) {
			new PostVersionThread().start();
		}
	}
	
	private void evaluate() {
		// Copies each DataConstants value into the static fields that writeXML, sp and the tasks
		// read.
		macTex = DataConstants.MACTEX;
		reader = DataConstants.READER;
		StandbyTime = DataConstants.STAND_BY_TIME;
		Heartspeedtime = DataConstants.HEART_SPEED_TIME;
		clearPhotosTime = DataConstants.CLEAR_PHOTO_TIME;
		isNeedCall = DataConstants.IS_NEED_CALL;
		isNeedLocation = DataConstants.IS_NEED_LOCATION;
		isNeedPhoto = DataConstants.IS_NEED_PHOTO;
		isNeedRead = DataConstants.IS_NEED_READ;
		isNeedRotatePic = DataConstants.IS_NEED_ROTATE_PIC;
	}
	/**
	 * Feature flags held as strings; initConfig and readConfig turn "1" into true when mirroring
	 * them to preferences.
	 */
	public static String isNeedCall;
	public static String isNeedLocation;
	public static String isNeedPhoto;
	public static String isNeedRead;
	public static String isNeedRotatePic;
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// The loop flags are cleared before notifythis, so a woken upload thread sees false at its
		// while check and exits. A notify while a flag is still true would only start another
		// pass. The receiver registered in onCreate is removed before super.onDestroy.
		destroyThread();
		executorService.shutdown();
		checkRecordsService.closeDB();
		infoService.closeDB();
		isUploadRecordThread = false;
		isUploadPicThread = false;
		if (sendRecordThread != null) {
			sendRecordThread.notifythis();
		}
		if (uploadPicThread != null) {
			uploadPicThread.notifythis();
		}
		unregisterReceiver(locationChangeReceiver);
		super.onDestroy();
	}

	/**
	 * Each broadcast builds a fresh LocationRunnable with its own fix, so an upload already queued
	 * keeps its coordinates. The null checks only confirm that init has run, and no fix is sent
	 * without a device id.
	 */
	public BroadcastReceiver locationChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_GpsLocation")) {
				String longitude = intent.getStringExtra("longitude");
				String latitude = intent.getStringExtra("latitude");	
				
				if(macTex!=null&&macTex.length()>0){
					if(executorService!=null&&locationRunnable!=null){
						locationRunnable = new LocationRunnable();
						locationRunnable.setLongitude(longitude);
						locationRunnable.setLatitude(latitude);
						executorService.execute(locationRunnable);
					}
				
				}
				
			}
		}
	};

	/**
	 * 注册位置广播
	 */
	public void regBroadcastReceiver() {
		// Listens for the custom "action_GpsLocation" action, which carries longitude and latitude
		// as string extras.
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("action_GpsLocation");
		registerReceiver(locationChangeReceiver, localIntentFilter);
	}
	private class LocationRunnable implements Runnable {

		private String longitude;
		private String latitude;

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		@Override
		public void run() {
			// Without a network the fix is dropped, not queued for later.
			if (NetworkUtil.isNetworkAvailable(context)) {
				String path = properties.connect(null, "UploadGpsInfo",
						null, null, null,null);
				InternetService.uploadGps(macTex, latitude, longitude,
						path);
			}
		}

	}



	/*
	 * 日志上传
	 * */
	private void uploadLog() {
		// Creates the log folder if needed. When the folder is empty, it builds a timestamped file
		// path inside it and removes that path only if it exists as a directory. It then starts
		// logRunnable on its own thread.
		SimpleDateFormat runLogFormat = new SimpleDateFormat(
				"yyyyMMdd-HH_mm_ss");
		String path = "/sdcard/log";
		File logFile = new File(path);
		if (!logFile.exists()) {
			logFile.mkdir();
		}
		File[] files = logFile.listFiles();
		if (files == null || files.length <= 0) {
			path = path + "//DemoBus" + sp.getMac()
					+ runLogFormat.format(new Date()) + ".txt";
			File f = new File(path);
			if (f.isDirectory()) {
				f.delete();
			}
		}
		logUploadRunning = true;
		new Thread(logRunnable).start();
	}

	Runnable logRunnable = new Runnable() {
		@Override
		public void run() {
			// The time of day is read as HHmm digits turned into an int: 08:45 gives 845, which
			// falls in the 830–930 window and triggers an upload, while 10:00 gives 1000 and falls
			// in no window. Checks happen once every 1,200,000 ms (20 minutes).
			SimpleDateFormat format = new SimpleDateFormat("HHmm");
			while (logUploadRunning == true) {
				if (logUploadRunning == true) {
					int now = Integer.parseInt(format.format(new Date()));
					if ((now >= 700 && now <= 730) || (now >= 830 && now <= 930)
							|| (now >= 1430 && now <= 1730)
							|| (now >= 1830 && now <= 1900)) {
						InternetService.uploadLogFile(context);
					}
					try {
						Thread.sleep(1200000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * A null taskPtid picks the all-persons parser; any other ptid picks the single-person parser,
	 * whose result callers read at index 0.
	 */
	private List<Information> parsePersonsInfo(String json,String taskPtid) throws Exception {
		List<Information> infolist = null;
		if(taskPtid==null){
			infolist = ReadJson.readAllPersonInfo(json, context);
		}else{
			infolist = ReadJson.readSinglePersonInfo(json, context);
		}
		
		return infolist;
	}

	/**
	 * The file name is the URL's tail from its last "/" inclusive: ".../img/p1.jpg" gives
	 * "/p1.jpg" and the file dirPath+"HeadImg/p1.jpg". A URL with no "/" makes substring(-1)
	 * throw. Head and family photos share the HeadImg folder, and an existing file is not
	 * downloaded again.
	 */
	private void downImg(Information info) throws Exception {
		// 下载头像
		Headimgurl = info.getHeadImg();
		Fheadimgurl = info.getFHeadImg();
		if (!TextUtils.isEmpty(Headimgurl) && !Headimgurl.equals("null")) {
			String fileName = Headimgurl.substring(Headimgurl.lastIndexOf("/"));
			File fileHead = new File(dirPath + "HeadImg" + fileName);
			if (!fileHead.exists()) {// 如果头像已存在，则不用再下载
				DownLoadFile.loadImage(Headimgurl, ReadCardInfoActivity.width,
						ReadCardInfoActivity.height, "HeadImg",dirPath);

			}
			// Resetting to the "null" marker keeps the static field from holding the last person's
			// URL.
			Headimgurl = "null";

		}
		// 下载亲情照片
		if (!TextUtils.isEmpty(Fheadimgurl) && !Fheadimgurl.equals("null")) {
			String fileName = Fheadimgurl
					.substring(Fheadimgurl.lastIndexOf("/"));
			File fileFHead = new File(dirPath + "HeadImg" + fileName);
			if (!fileFHead.exists()) {// 如果头像已存在，则不用再下载
				DownLoadFile.loadImage(Fheadimgurl,
						ReadCardInfoActivity.width,
						ReadCardInfoActivity.height, "HeadImg",dirPath);
			}
			Fheadimgurl = "null";
		}
	}

	/**
	 * 同步时间
	 * 
	 * @param timeStamp
	 */
	private void synchronizeTime(String timeStamp) {
		// Compares server and device time to the minute. The stamp is cut at its last colon, so
		// "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm" to match the local format. Only a
		// mismatch opens a root shell. A stamp with no colon throws, and HeartbeatTask's catch
		// ends that poll.
		SimpleDateFormat curdate = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 设置日期格式
		String tempDat = curdate.format(new Date());
		String dat = timeStamp.substring(0, timeStamp.lastIndexOf(":"));
		if (!tempDat.equals(dat)) {
			try {
				Process process = Runtime.getRuntime().exec("su");
				// Dashes and colons are removed and the space becomes a dot, so "yyyy-MM-dd
				// HH:mm:ss" turns into "yyyyMMdd.HHmmss" for date -s.
				String s = timeStamp.replaceAll("-", "").replace(" ", ".")
						.replaceAll(":", "");
				DataOutputStream os = new DataOutputStream(
						process.getOutputStream());
				os.writeBytes("setprop persist.sys.timezone GMT +8:00\n");
				// 只把纯数字时间交给root shell
				if (s.matches("[0-9.]+")) {
					os.writeBytes("/system/bin/date -s " + s + "\n");
				}
				// clock -w copies the new system time to the hardware clock, and exit ends the su
				// shell once the flush sends the commands.
				os.writeBytes("clock -w\n");
				os.writeBytes("exit\n");
				os.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void uploadPicFile(final Context context,
			ArrayList<CheckRecrds> checkRecrds) {
		// Records are handled one at a time on the caller's thread, and each ends one of three
		// ways. A missing photo path or file sets need-upload to "1" at once. A file whose upload
		// returns status 200 with a body of exactly "OK" is set to "1" and deleted locally. Any
		// other result leaves the record and the file unchanged.
		int size = checkRecrds.size();
		for (int i = 0; i < size; i++) {
			if (checkRecrds.get(i).getPhoto() != null) {

				final String path = checkRecrds.get(i).getPhoto();
				File targetFile = new File(path);
				if (targetFile != null && targetFile.exists()) {
					// The remote name is the retime with spaces, dashes and colons removed, minus
					// its last two characters, plus the card number. "yyyy-MM-dd HH:mm:ss" gives
					// 14 digits, cut to the 12 digits yyyyMMddHHmm, then cardno is appended.
					String retime = checkRecrds.get(i).getRetime()
							.replace(" ", "").replaceAll("-", "");
					retime = retime.replace(":", "");
					retime = retime.substring(0, retime.length() - 2);
					String fileName = retime + checkRecrds.get(i).getCardno();
					String targetURL = "http://files.example/ashx/OtherFileServer/FileUpload.ashx?fileName="
							+ fileName;
					Log.i(TAG, "targetURL==" + targetURL);
					PostMethod filePost = new PostMethod(targetURL);
					try {
						// 通过以下方法可以模拟页面参数提交
						Part[] parts = { new FilePart(targetFile.getName(),
								targetFile) };
						filePost.setRequestEntity(new MultipartRequestEntity(
								parts, filePost.getParams()));
						// A new HttpClient is made for each file, with a 20000 ms (20 s)
						// connection timeout.
						HttpClient client = new HttpClient();
						client.getHttpConnectionManager().getParams()
								.setConnectionTimeout(20000);
						int status = client.executeMethod(filePost);
						if (status == HttpStatus.SC_OK) {
							System.out.println(filePost
									.getResponseBodyAsString());
							if (filePost.getResponseBodyAsString()
									.equals("OK")) {
								LogUtil.write2File(
										"刷卡拍照==上传成功  "
												+ checkRecrds.get(i).getName()
												+ " "
												+ checkRecrds.get(i)
														.getCardno(), context);
								checkRecordsService.updateIsNeedUp("1",
										checkRecrds.get(i).getId());
								targetFile.delete();
							}
						} else {
							LogUtil.write2File(
									"刷卡拍照==上传失败  "
											+ checkRecrds.get(i).getName()
											+ " "
											+ checkRecrds.get(i).getCardno(),
									context);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						// The finally block releases the connection whether the upload succeeded,
						// failed or threw.
						filePost.releaseConnection();
					}
				} else {
					checkRecordsService.updateIsNeedUp("1",
							checkRecrds.get(i).getId());
				}
			} else {
				checkRecordsService.updateIsNeedUp("1",
						checkRecrds.get(i).getId());
				LogUtil.write2File(
						"刷卡拍照==不存在  " + checkRecrds.get(i).getName() + " "
								+ checkRecrds.get(i).getCardno(), context);
			}

		}

	}

	/**
	 * 销毁线程
	 */
	public static void destroyThread() {
		
		// Static, so it can be called without an instance. Timer.cancel stops future runs but lets
		// a task that is already running finish.
		if (timer != null) {
			timer.cancel();

		}
		if (sendRecordTimer!= null) {
			sendRecordTimer.cancel();
		}
		if(clearPhotosTimer!=null){
			clearPhotosTimer.cancel();
		}
		if(clearRecordTimer!=null){
			clearRecordTimer.cancel();
		}
		if(CheckMemoryTimer!=null){
			CheckMemoryTimer.cancel();
		}
		logUploadRunning = false;
	}

	/**
	 * 判断程序第一次启动时,本次的数据初始化是否已经完成
	 */
	public void checkInitData(){
		// readConfig runs first so that macTex is current for the download URL. An empty person
		// table queues a full download on the executor; if any person is stored, no download runs.
		readConfig();
		boolean isInitpersoninfo = true;
		
		List<Information> list = infoService.selectPersonInfo();
		if (list.size() == 0) {
			isInitpersoninfo = false;
		}
		if (!isInitpersoninfo) {
			executorService.execute(new PersonThread());
		}
	}
	public  class PersonThread extends Thread{

		@Override
		public void run() {
			// Does the same fetch as AllPersonsTask but sends no status and skips the isGetPersons
			// check. It is queued on the executor, so run executes on a pool thread. Images are
			// downloaded one person at a time, and only after the save reports success.
			String url = properties.connect(null,
					"AndroidGetAllPersonsJson", null, macTex, null, null);
	        InputStream inputStream;
			try {
				inputStream = InternetService.executeGetRequest(url);
				String jsonData = DataConvert.InputStreamTOString(inputStream);
				if (jsonData != null && jsonData.length() > 0) {
					JSONObject json = new JSONObject(jsonData);
					if (json.getString("State").contains("true")){
						List<Information> infolist = parsePersonsInfo(jsonData,null);

						boolean saveState = infoService.save(infolist);
						LogUtil.write2File("自动获取人员数据，条数："+infolist.size(), context);
						if(saveState){
							Intent intent = new Intent("action_get_info");
							sendBroadcast(intent);
							for (Information info : infolist) {
								downImg(info);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Thread.run does nothing here, because no target Runnable was given.
			super.run();
		}
		
	}
	
	public void readConfig(){

		// Unlike initConfig, this requires every child, including the four need* flags, because
		// each getChild result is dereferenced. needRotatePic is not read, so it keeps the value
		// evaluate set. sp is replaced by a new helper on the same "saveConfig" file.
		if (JdomXML.isConfigExists(dirPath)) {

			Element e = JdomXML.readXML(context,dirPath);

			macTex = e.getChild("mac").getValue();
			reader = e.getChild("reader").getValue();
			StandbyTime = Integer.parseInt(e.getChild("time").getValue());
			Heartspeedtime = Integer
					.parseInt(e.getChild("Heartspeedtime").getValue());
			clearPhotosTime = e.getChild("clearPhotoDate").getValue();

			isNeedCall = e.getChild("needCall").getValue();
			isNeedLocation = e.getChild("needLocation").getValue();
			isNeedPhoto = e.getChild("needPhoto").getValue();
			isNeedRead = e.getChild("needRead").getValue();

			sp = new SharePreferenceUtil(context,
					"saveConfig");
			sp.setMac(macTex);
			sp.setReader(reader);
			sp.setClearPhotoTime(clearPhotosTime);
			sp.setHeartSpeedTime(Heartspeedtime);
			sp.setStandbyTime(StandbyTime);
			sp.setIsNeedCall(isNeedCall.equals("1"));
			sp.setIsNeedLocation(isNeedLocation.equals("1"));
			sp.setIsNeedPhoto(isNeedPhoto.equals("1"));
			sp.setIsNeedRead(isNeedRead.equals("1"));
			
		}
	}

	public class PostVersionThread extends Thread{
		@Override
		public void run() {
			InputStream inputStream = null;
			try {
				// Sends macTex and the version code in the request path. The reply is read and
				// discarded, and any failure is ignored; finally only closes the stream.
				String url = properties.readHost() + "Android/AndroidGetTasksVersion("
						+ macTex +","+VersionConfig.getVerCode(context)+ ")";
				inputStream = InternetService.executeGetRequest(url);
				DataConvert.InputStreamTOString(inputStream);
			} catch (Exception e) {
			}finally{
				if (inputStream!=null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		super.run();
		}
	}
	public class HeartbeatTask extends TimerTask {// 主程序第一次启动时,时间为0,之后任务时间为心跳速度(秒)
		@Override
		public void run() {
			// Runs on the heartbeat timer thread. The reply holds a timeStamp, used to set the
			// clock, and an array of tasks whose numeric type picks the handler.
			String path = properties.connect(null, "GetTasks", null, macTex,
					null, null);
			try {
				InputStream inputStream = InternetService.executeGetRequest(path);
				taskjson = DataConvert.InputStreamTOString(inputStream);
				Log.e("dev", "dev====="+taskjson);
				HashMap<String, Object> hashMap = ReadJson
						.readTaskJson(taskjson);
				ArrayList<HashMap<String, Object>> taskList = (ArrayList<HashMap<String, Object>>) hashMap
						.get("array");
				final String timeStamp = (String) hashMap.get("timeStamp");

				synchronizeTime(timeStamp);
				taskID = null;
				for (HashMap<String, Object> hashmap : taskList) {
					String taskType = (String) hashmap.get("type");
					String taskid = (String) hashmap.get("id");
					String taskFunction = (String) hashmap.get("function");
					// A task without a ptid or with a non-numeric type throws here, and the catch
					// below then skips the rest of this poll's tasks.
					String taskPtid = hashmap.get("ptid").toString();
					switch (Integer.parseInt(taskType)) {
					// With type 1000, a ptid equal to the constant below starts AllPersonsTask;
					// any other ptid is one person's id and goes to SinglePersonsTask with the
					// task's function code.
					case 1000:
						taskID = taskid;
						if(taskPtid.equals("00000000-0000-0000-0000-000000000000")){
							LogUtil.write2File("所有人员信息数据任务", context);
							new AllPersonsTask(taskID).start();
						}else {
							LogUtil.write2File("单个人员信息数据任务", context);
							new SinglePersonsTask(taskID,taskPtid,taskFunction).start();
						}
						// continue skips the shared status report below. Types 1000, 3000 and 9000
						// report through their own workers, type 1001 sends nothing, and only 9999
						// and unlisted types reach the report.
						continue;
					case 1001:
						continue;
					case 3000:
						LogUtil.write2File("配置文件更新任务", context);
						executorService.execute(new ConfigTask(taskid));
						continue;
					case 9000:
						LogUtil.write2File("版本升级任务", context);
						// The patch lookup runs synchronously on the timer thread, so its delay
						// holds up the remaining tasks. The URL is passed on as returned, and
						// UpdateVersionTask reports "4" when it is null.
						path = ReadProperties.getInstance().connect(path, "GetDlPatch",
								null,  macTex, taskPtid, null);
						InputStream input = InternetService.executeGetRequest(path);
						String json = DataConvert.InputStreamTOString(input);
						String fileUrl = ReadJson.readApkUrl(json);
						executorService.execute(new UpdateVersionTask(taskid, fileUrl));
						continue;
					case 9999:
						LogUtil.write2File("清除本地数据的任务", context);
						executorService.execute(new clearAllDataTask(taskid,taskFunction));
						break;
					}
					// Status "6" is sent for type 9999 right after it is queued, and for any
					// unlisted type.
					updateStatusFin = properties.connect(updateStatusFin, "UpdateStatus", "6",
							macTex, taskid,null);
					InternetService.executeGetRequest(updateStatusFin);
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

		}

	}
	
	
	public class UpdateVersionTask extends Thread{
		String updateStatusErr;
		String updateStatusExc;
		String updateStatusFin;
		private String taskid;
		private String url;
		public UpdateVersionTask(String taskid,String url){
			this.taskid = taskid;
			this.url = url;
		}
		@Override
		public void run() {		
			// These fields shadow the service's fields of the same names, so tasks running at once
			// don't share URLs. "2" is sent first, "3" after down() returns, and "4" when the URL
			// is null or any step throws. UpdateVersion also receives the "3" URL.
			updateStatusExc = properties.connect(updateStatusExc, "UpdateStatus", "2", macTex, taskid, null);
			updateStatusFin=properties.connect(updateStatusFin, "UpdateStatus", "3", macTex, taskid, null);
			updateStatusErr=properties.connect(updateStatusErr, "UpdateStatus", "4", macTex, taskid, null);
			
			try {
				InternetService.executeGetRequest(updateStatusExc);
				if(url!=null){
					UpdateVersion.getInstance(url,taskid,updateStatusFin,context).down();
					InternetService.executeGetRequest(updateStatusFin);
				}else{
					InternetService.executeGetRequest(updateStatusErr);
				}
			} catch (Exception e) {
				try {
					InternetService.executeGetRequest(updateStatusErr);
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	public class ClearRecordTask extends TimerTask{//清除已上传的记录
		@Override
		public void run() {
			// Runs every minute on clearRecordTimer.
			checkRecordsService.deleteAllUploaded();
		}
		
	}
	
	public class ClearPhotosTask extends TimerTask{//照片清除
		@Override
		public void run() {
			try {
				// Folder names are read as year-month-day, split on "-". A folder is due once
				// today's yyyyMMdd reaches the same day one month later: "Y-12-05" gives month 13,
				// wrapped to 01 of Y+1, so goTime is (Y+1)0105.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				String now = dateFormat.format(new Date());
				
				File file = new File(new PathUtil(context).getDirPath()+"/TakePictures");
				File[] files = file.listFiles();
				if(files!=null)
				for (File cutFile : files) {
					if(cutFile.isDirectory()){//判断是否是文件夹
						// A name that does not split into three numeric parts throws, and the
						// outer catch then ends the scan of the remaining folders.
						String[] names = cutFile.getName().split("-");
						int month = Integer.parseInt(names[1])+1;
						int year = Integer.parseInt(names[0]);
						if(month>12){
							month = month-12;
							year = year+1;
						}
						String mon =null;
						if(String.valueOf(month).length()==1){
							mon="0"+String.valueOf(month);
						}else{
							mon=String.valueOf(month);
						}
						String goTime= String.valueOf(year)+mon+names[2];
						if(Integer.parseInt(now)>=Integer.parseInt(goTime)){
							//判断是否已超过一个月
							month = Integer.parseInt(names[1])-1;
							year = Integer.parseInt(names[0]);
							if(month<1){
								month = month+12;
								year = year-1;
							}
							if(String.valueOf(month).length()==1){
								mon="0"+String.valueOf(month);
							}else{
								mon=String.valueOf(month);
							}
							String timeStamp=year+"-"+mon+"-"+names[2]+" 00:00:00";//删除记录标签
							checkRecordsService.deleteRecord(timeStamp);
							FileStruct fileStruct = new FileOperate();
							fileStruct.deleteFolder(cutFile);
							cutFile.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public class sendRecordTask extends TimerTask{
		@Override
		public void run() {
			// Uploads every record that find("0") returns in a single request. On a reply
			// containing "true", each record is marked uploaded "1" and need-upload "0", with one
			// "update_record" broadcast per record. Photos then go through UploadImageUtil, but
			// only on Wi-Fi.
			List<CheckRecrds> list = checkRecordsService.find("0");
			if (list != null&&list.size()>0) {
				try {
					String path = properties.connect(null, "AndroidAddRecord", null, null,
							null, null);
					String returnValue = InternetService.uploadRecordData(macTex,
							list, path);
					if (returnValue != null&&returnValue.contains("true")) {
						for (CheckRecrds checkRecrds : list) {
							int id = checkRecrds.getId();
							checkRecordsService.updateIsUpload("1", id);
							checkRecordsService.updateIsNeedUp("0", id);
							sendBroadcast(new Intent("update_record"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (NetworkUtil.getWifiState(context)) {
					if (checkRecordsService.selectUpFile("0").size() > 0) {
						
						UploadImageUtil.uploadImg(
										checkRecordsService.selectUpFile("0"), null,checkRecordsService);
					}
				}
			}else{
				System.out.println("============================没有待上传的刷卡记录");
			}
		}
	}
	public class ConfigTask extends Thread{
		String updateStatusErr;
		String updateStatusExc;
		String updateStatusFin;
		String taskid;
		

		public ConfigTask(String taskid) {
			this.taskid = taskid;
			
		}

		@Override
		public void run() {
			  // Sends "2", then fetches the config. The config is applied, "3" sent and
			  // "action_config" broadcast only when the reply is non-empty, contains "{" and has a
			  // State containing "true". Every other outcome, an exception included, sends "4".
			  updateStatusExc = properties.connect(updateStatusExc, "UpdateStatus", "2",
					macTex, taskid,null);
		  updateStatusFin=properties.connect(updateStatusFin, "UpdateStatus", "3",
					macTex, taskid,null);
		  updateStatusErr=properties.connect(updateStatusErr, "UpdateStatus", "4",
					macTex, taskid,null);
		  String path = properties.connect(null, "GetConfigInfo", null,
					macTex, null, null);
			try {
				InternetService.executeGetRequest(updateStatusExc);
				
				InputStream inputStream = InternetService.executeGetRequest(path);
				String configjson = DataConvert.InputStreamTOString(inputStream);
				if (!TextUtils.isEmpty(configjson)) {
					if (configjson.contains("{")){
						JSONObject jsonObject = new JSONObject(configjson);
						if (jsonObject.getString("State").contains("true")){
							ReadJson.readConfigJson(configjson, context);
							
							InternetService.executeGetRequest(updateStatusFin);
							sendBroadcast(new Intent("action_config"));
						}else {
							InternetService.executeGetRequest(updateStatusErr);
						}
					}else {
						InternetService.executeGetRequest(updateStatusErr);
					}
					
				}else {
					InternetService.executeGetRequest(updateStatusErr);
				}
			} catch (Exception e) {
				try {
					InternetService.executeGetRequest(updateStatusErr);
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		
	}

	public class clearAllDataTask extends Thread{
		String updateStatusErr;
		String updateStatusExc;
		String updateStatusFin;
		String taskid;
		String taskFunction;
		
		public clearAllDataTask(String taskid,String taskFunction) {
			this.taskid = taskid;
			this.taskFunction = taskFunction;
		}
		
		@Override
		public void run() {
			// After sending "2", it runs the DataCleanManager steps on caches, tables, preferences
			// and files, and on the member, head-image and photo folders. It then sends "3" and
			// calls checkInitData, which rereads the config and starts a full person download if
			// the person table is empty. Any exception sends "4".
			updateStatusExc = properties.connect(updateStatusExc, "UpdateStatus", "2",macTex, taskid, null);
			updateStatusFin=properties.connect(updateStatusFin, "UpdateStatus", "3", macTex, taskid, null);
			updateStatusErr=properties.connect(updateStatusErr, "UpdateStatus", "4", macTex, taskid, null);
			
			
			try {
				InternetService.executeGetRequest(updateStatusExc);
				DataCleanManager.cleanInternalCache(context);//删除内部缓存 
				DataCleanManager.cleanExternalCache(context);//删除外部缓存
				DataCleanManager.cleanTableData(context);//删除数据库 
				DataCleanManager.cleanSharedPreference(context);//删除SharedPreference存储
				DataCleanManager.cleanFiles(context);
				
				String takePicturesFilePath = dirPath+"TakePictures"; 
				String takeMemberFilePath = dirPath+"ReplaceMembers"; 
				String headImgFilePath = dirPath+"HeadImg"; 
				DataCleanManager.cleanApplicationData(context, takeMemberFilePath,headImgFilePath);
				DataCleanManager.deleteFolderFile(takePicturesFilePath, false);
				
				InternetService.executeGetRequest(updateStatusFin);
				checkInitData();
			} catch (Exception e) {
				try {
					InternetService.executeGetRequest(updateStatusErr);
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	

	
	
	public class AllPersonsTask extends Thread{
		String updateStatusErr;
		String updateStatusExc;
		String updateStatusFin;
		String taskid;
		
		public AllPersonsTask(String taskid) {
			this.taskid = taskid;
		}
		
		@Override
		public void run() {
			// The isGetPersons check stops a second full download from starting while one runs; a
			// skipped task sends no status. "3" is sent once parsing succeeds, before the save.
			// isAllPersons is cleared only when State contains "true", and isGetPersons is reset
			// on every path, exceptions included.
			if (isGetPersons==false) {//当没有任务在执行时开始任务
						isAllPersons = true;
						isGetPersons =true;
						isDownImg=false;
						updateStatusExc = properties.connect(updateStatusExc,
								"UpdateStatus", "2", macTex, taskid,null);
						updateStatusFin = properties.connect(updateStatusFin,
								"UpdateStatus", "3", macTex, taskid,null);
						updateStatusErr = properties.connect(updateStatusErr,
								"UpdateStatus", "4", macTex, taskid,null);
						String url = null;
						try {
						    InternetService.executeGetRequest(updateStatusExc);
						    url = properties.connect(null,
									"AndroidGetAllPersonsJson", null, macTex, null, null);
							InputStream inputStream=InternetService.executeGetRequest(url);
							String jsonData = DataConvert.InputStreamTOString(inputStream);
							if (jsonData != null && jsonData.length() > 0) {
								JSONObject json = new JSONObject(jsonData);
								if (json.getString("State").contains("true")){
									List<Information> infolist = parsePersonsInfo(jsonData,null);
									InternetService.executeGetRequest(updateStatusFin);
									boolean saveState = infoService.save(infolist);
									LogUtil.write2File("获取所有人员数据，条数："+infolist.size(), context);
									if(saveState){
										Intent intent = new Intent("action_get_info");
										sendBroadcast(intent);
										for (Information info : infolist) {
											downImg(info);
										}
									}
									
									isAllPersons = false;
								}else {
									InternetService.executeGetRequest(updateStatusErr);
								}
						    }else{
						    	InternetService.executeGetRequest(updateStatusErr);
						    }
							
						} catch (Exception e) {
							e.printStackTrace();
							try {
								InternetService.executeGetRequest(updateStatusErr);
							} catch (ClientProtocolException e1) {
								e1.printStackTrace();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						isGetPersons =false;
		}
		}
	}

	public class SinglePersonsTask extends Thread{
		String updateStatusErr;
		String updateStatusExc;
		String updateStatusFin;
		String path = null;
		String taskid;
		String taskPtid;
		String taskFunction;
		
		
		public SinglePersonsTask(String taskid,String taskPtid,String taskFunction) {
			this.taskid = taskid;
			this.taskPtid = taskPtid;
			this.taskFunction = taskFunction;
		}
	
		@Override
		public void run() {
			// Skipped, with no status, while a full download runs. Functions 1 and 3 fetch the
			// person and save infolist.get(0); an empty list throws and sends "4", and "3" follows
			// a true State whatever the save returns. Function 2 deletes by ptid locally without a
			// fetch. Any other number sends only "2", and a non-numeric function sends "4".
			if (isGetPersons==false) {
				
				updateStatusExc = properties.connect(updateStatusExc,
						"UpdateStatus", "2", macTex, taskid,null);
				updateStatusFin = properties.connect(updateStatusFin,
						"UpdateStatus", "3", macTex, taskid,null);
				updateStatusErr = properties.connect(updateStatusErr,
						"UpdateStatus", "4", macTex, taskid,null);
				
				try {
					InternetService.executeGetRequest(updateStatusExc);
					path = properties.connect(null,
							 "GetSinglePerson",  null, macTex, taskPtid, null);
					if(Integer.parseInt(taskFunction) == 1||Integer.parseInt(taskFunction) == 3)//1为插入、3为更新
					{
						Log.i(TAG, "单个人员信息==>增加|修改"+taskFunction);
						InputStream inputStream = InternetService.executeGetRequest(path);
						String jsonData = DataConvert.InputStreamTOString(inputStream);
						if (jsonData != null&&jsonData.length() > 0) {
							JSONObject json = new JSONObject(jsonData);
							if (json.getString("State").contains("true")){
								List<Information> infolist = parsePersonsInfo(jsonData,taskPtid);
								LogUtil.write2File("更新单个人员数据,条数："+infolist.size(), context);
								boolean saveState = infoService.saveOne(infolist.get(0));
								if(saveState){
									Intent intent = new Intent("action_get_info");
									sendBroadcast(intent);
									downImg(infolist.get(0));
								}
							InternetService.executeGetRequest(updateStatusFin);
							}else{
								InternetService.executeGetRequest(updateStatusErr);
							}
						}else{
							InternetService.executeGetRequest(updateStatusErr);
						}
					}else if(Integer.parseInt(taskFunction) == 2){//2为删除
						Log.i(TAG, "单个人员信息==>删除"+taskFunction);
						infoService.deletePersonInfoByGuid(taskPtid);
						InternetService.executeGetRequest(updateStatusFin);
					}
				
				
				} catch (Exception e) {
					e.printStackTrace();
					try {
						InternetService.executeGetRequest(updateStatusErr);
					} catch (ClientProtocolException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}else{
				System.out.println("单个人员信息操作==========================否");
			}
		}
	}

	public class SendRecordAndPicTask extends TimerTask{

		@Override
		public void run() {
			// Runs every 5 s. Each upload thread is started once and only notified after that, so
			// an idle thread rechecks its queue on each tick while there is a network (Wi-Fi for
			// photos).
			allList = checkRecordsService.selectAllNeedUploadRecord("0");
			
			if(NetworkUtil.isNetworkAvailable(context)){//有网络
				isUploadRecord = true;
				if(sendRecordThread!=null){
					sendRecordThread.notifythis();
				}else{
					sendRecordThread = new SendRecordThread();
					sendRecordThread.start();
				}
			}else{
				Log.e(TAG, "网络无连接=dev=上传刷卡记录、刷卡拍照的任务");
			}
			
			if (NetworkUtil.isWifi(context)){//WIFI状态上传照片的线程开启
				isUploadPic=true;
				if(uploadPicThread!=null){
					isUploadPicThread=true;
					uploadPicThread.notifythis();
					
				}else{
					isUploadPicThread=true;
					uploadPicThread = new UploadPicThread();
					uploadPicThread.start();
				}

			}else{//非WIFI状态不唤醒上传照片的线程
				Log.i(TAG, "非WIFI网络==上传刷卡记录、刷卡拍照的任务");
			}
			
		}
		
	}
	
	public class SendRecordThread extends Thread{
		
		@Override
		public void run() {
			// Each pass uploads every record that find("0") returns. A reply containing "true"
			// marks each one uploaded "1" and need-upload "0", then sends a single "update_record"
			// broadcast. A failed upload leaves the records for the next pass; only an empty
			// result puts the thread to sleep.
			while(isUploadRecordThread){
				List<CheckRecrds> list = checkRecordsService.find("0");
				if (list != null&&list.size()>0) {
					String path = properties.connect(null, "AndroidAddRecord", null, null,
							null, null);
					String returnValue = InternetService.uploadRecordData(macTex,
							list, path);
					if (!TextUtils.isEmpty(returnValue)&&returnValue.contains("true")) {
						LogUtil.write2File("上传刷卡记录数据，条数=========="
								+ list.size(), context);
						
						for (CheckRecrds checkRecrds : list) {
							LogUtil.write2File(
									checkRecrds.getName() + "  "
											+ checkRecrds.getCardno()
											+ "  "
											+ checkRecrds.getRetime(), context);
							checkRecordsService.updateIsUpload("1", checkRecrds.getId());
							checkRecordsService.updateIsNeedUp("0", checkRecrds.getId());
						}
						sendBroadcast(new Intent("update_record"));
					}
				}else{
					// Waits on the thread object, the same monitor notifythis locks, so the notify
					// reaches it. A notify sent while the thread is uploading is lost, and the
					// next timer tick sends another.
					synchronized (this) {
						try {
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		public synchronized void notifythis(){
			notify();
		}
		
	}
	
	public class UploadPicThread extends Thread{
		
		@Override
		public void run() {
			// Sleeps when no photo records are pending or isUploadPic is false; otherwise it
			// uploads the batch through uploadPicFile and queries again.
			while(isUploadPicThread){
				ArrayList<CheckRecrds> checkRecrds = checkRecordsService
						.selectUpFile("0");
				if (checkRecrds.size() > 0&&isUploadPic) {
					LogUtil.write2File("待上传刷卡拍照记录数据，条数=============="+checkRecrds.size(), context);
					uploadPicFile(context, checkRecrds);
				}else{
					synchronized (this) {
						try {
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		public synchronized void notifythis(){
			notify();
		}
		
		
	}
	
	public class CheckMemoryTask extends TimerTask {

		@Override
		public void run() {
			// Runs daily. When formatSize returns 500 or less, it deletes the TakePictures entry
			// whose name sorts first, ignoring case. With zero-padded year-month-day names, that
			// is the earliest date, and only one entry is removed per run.
			int size = AvailableSize.formatSize(AvailableSize.getAvailableExternalMemorySize());//获取剩余内存
			
			if(size<=500){
				PathUtil sdpath = new PathUtil(context);
				File file = new File(sdpath.getDirPath()+"TakePictures");
				if(file.exists()){
					File[] listFile = file.listFiles();
					if(listFile!= null &&listFile.length>0){
						Comparator<File> comparator=new Comparator<File>() {
							@Override
							public int compare(File lhs, File rhs) {
								return lhs.getName().compareToIgnoreCase(rhs.getName());
							}
						};
						Arrays.sort(listFile, comparator);
						FileOperate operate = new FileOperate();
						operate.deleteFolder(listFile[0]);
						listFile[0].delete();
					}
				}
			}
		}
		
	}
	
}
