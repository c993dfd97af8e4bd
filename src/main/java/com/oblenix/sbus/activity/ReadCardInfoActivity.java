/*
 * Runs a card-reader terminal screen. A broadcast carrying a card number triggers a lookup in the
 * cached person list. A known card shows the holder's details and head images, saves a swipe
 * record, asks the camera preview for a picture and speaks a greeting. A lost or unknown card
 * shows a red card number and, for unknown cards, a warning sound. Background threads download
 * person and bus data, check for a newer app version and upload records and pictures, reporting
 * back through the handler. A TimeThread advances the shared static count, which each swipe
 * resets, and returns the screen to the standby layout a few seconds after a swipe.
 */
package com.oblenix.sbus.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.Telephone;
import com.oblenix.db.service.BusUsersService;
import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.db.service.PersonInfoService;
import com.oblenix.db.service.RoutesDetailsService;
import com.oblenix.db.service.SBusRoutesService;
import com.oblenix.db.service.SBusService;
import com.oblenix.db.service.SBusStationService;
import com.oblenix.domain.BusData;
import com.oblenix.domain.CheckRecrds;
import com.oblenix.domain.Information;
import com.oblenix.domain.PointDis;
import com.oblenix.domain.SBusInfo;
import com.oblenix.domain.SBusRoute;
import com.oblenix.domain.SBusRouteDetail;
import com.oblenix.domain.SBusStation;
import com.oblenix.domain.SBusUser;
import com.oblenix.domain.Voice;
import com.oblenix.net.service.DownLoadFile;
import com.oblenix.net.service.InternetService;
import com.oblenix.net.service.TaskService;
import com.oblenix.net.service.UploadLogService;
import com.oblenix.other.service.DataConvert;
import com.oblenix.other.service.ReadProperties;
import com.oblenix.parse.service.ReadJson;
import com.oblenix.parse.service.ReadXml;
import com.oblenix.serialport.TTSService;
import com.oblenix.updateversion.UpdateVersionSecond;
import com.oblenix.util.BitmapRecycle;
import com.oblenix.util.DataConstants;
import com.oblenix.util.DateTimeUtil;
import com.oblenix.util.ImageLoaderWithCache;
import com.oblenix.util.LogUtil;
import com.oblenix.util.NetworkUtil;
import com.oblenix.util.PathUtil;
import com.oblenix.util.SharePreferenceUtil;
import com.oblenix.util.ToastUtil;
import com.oblenix.util.UploadImageUtil;
import com.oblenix.util.VersionConfig;
import com.oblenix.view.CameraSurfacePreview;
import com.oblenix.view.MyImageView;
import com.baidu.mapapi.SDKInitializer;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings({ "deprecation", "unused" })
public class ReadCardInfoActivity extends TouchActivity implements View.OnClickListener{
	// Message codes for the handler. Each what value selects one branch of handleMessage, which
	// lets background threads hand view updates to the main thread.
	private static final int CARDINFO_UPDATE  = 0x1;
	private static final int REQUEST_MAP = 0xc;
	private static final int UPDATE_OK  = 0x9;
	private static final  int UPDATE_ERR = 0x16;
	protected static final int UPLOAD_OK = 0xb;
	private static final int UPDATE_BUSDATA_OK = 0x11;
	private static final int UPDATE_VERSION = 0x18;
	private static final int LOSE_CARD = 0x15;
	private static final int MAIN_UI   = 0x7;
	private static final int BIR_IMG_VISIBLE = 0x5;
	private static final int BIR_IMG_GONE = 0x6;
	private static final int TOAST_MESSAGE = 0xf;
	private static final int UPDATE_NET_3G  = 0x17;
	protected static final int DIALOG_DISMISS = 0xa;
	protected static final int REQUEST_LOCATION = 0;
	
	//刷卡界面控件
	private LinearLayout linearLayout2;
	private Button buttonSet;//设置联网按钮
	private Button buttonUpdate;
	private Button uploadPic;
	
	private TextView terminalName;
	private MediaPlayer mediaPlayer;
	private AudioManager mAudioManager;
	private FrameLayout readCardLayout;//正常刷卡布局
	private LinearLayout cardInfoLayout;//cardInfoLayout布局的子布局，刷卡界面右边那块
	private LinearLayout noacceptImg;//cardInfoLayout布局的子布局，处于非接管时状态
	private LinearLayout childCardLayout;//childCardLayout布局的子布局，学生接管
	private LinearLayout teacherLayout;//teacherLayout布局的子布局,员工接管
	private LinearLayout standLayout;//站立布局
	private MyImageView Theadimg;
	private MyImageView cameraView;
	private LinearLayout preview;
	private TextView noAcceptNo;
	private MyImageView Cheadimg;
	private MyImageView Cfheadimg;
	private TextView TnameTxt;
	private TextView TdepartTxt;
	private TextView CnameTxt;
	private TextView CdepartTxt;
	private TextView CcardNoTxt;
	private TextView CfnameTxt;
	private ImageView normalCardImg;
	private ImageView birImg;
	private Animation birAnimation;
	private CheckRecordsService recordsService;
	private PersonInfoService infoService;
	private TextView textRecordCount;
	private TextView buttonCallPhone;
	
	private CameraSurfacePreview mCameraSurPreview = null;
	private Bitmap bitmap;
	private Bitmap Fbitmap;
	
	// Greeting templates read from voice.xml by initInfoData's worker thread. The list is replaced
	// as a whole, so AcceptThread iterates whichever list was assigned last.
	private List<Voice> voicelist = new ArrayList<Voice>();
	private String birthDaySpeak;
	private String noAcceptSpeak;//非接管语音
	// Month/day of the latest greeting, built by AcceptThread without zero padding and compared
	// with the trimmed birthday.
	private String dateStamp = "";
	// Set on each swipe by PersonInfoThread in yyyy-MM-dd HH:mm:ss form; saveRecord cuts it down
	// to the minute.
	public String timeStamp = "";
	private String dirPath = "";
	// Cached person list that PersonInfoThread scans for the swiped card. It is filled from the
	// database by initInfoData and reassigned by PersonThread after a download.
	private List<Information> infolist = null;
	
	private ProgressDialog dialog;
	private String Fname;
	
	String end;
	String begin;
	String greeting;
	private String personType;
	
	String voicetype;
	private PathUtil pathUtil;
	public static String Fheadurl = null;
	private String fileNameHead = null;//保存完整头像
	private String fileNameFHead = null;
	
	// Card number of the current swipe, copied from UploadLogService.card when action_readCard
	// arrives.
	public static String cardNo = "";
	// Card of the previous swipe. readCardInfo compares it with cardNo before overwriting it to
	// choose the greeting branch, and the lost and unknown paths store the card here for display.
	private static String lastCardNo = ""; 
	private String birthday;
	// Loop condition of TimeThread. It is cleared in onDestroy, in the exit key sequence and
	// before leaving for the date settings.
	private boolean timerRunning = true;
	public String name;
	public String depart;
	public String type;
	
	private SharePreferenceUtil sp;
	
	// Records whose pictures wait for upload. The list is shared by uploadPicFile, the upload
	// worker and the UPLOAD_OK branch, which compares uploadCount with its size.
	private ArrayList<CheckRecrds> checkRecrds;
	
	// Counters and flags for the hidden key sequences handled in onKeyDown.
	private int key8Count = 0;
	private int key7Count = 0;
	private boolean isKey7 = false;
	private boolean isKey8 = false;
	private boolean isKeyStar = false;
	
	private ITelephony iTelephony;
	// Battery warning step from 0 to 3. Each step allows the next lower warning once, and the step
	// returns to 0 at 50% charge or more.
	private int batteryWarningStage = 0;
	// Network type on which the last automatic picture upload ran. A value of -1 means no network,
	// so the first network after a loss triggers an upload again.
	private int lastNetWorkType = -1;
	private ArrayList<String> phoneList = new ArrayList<String>();
	
	// Seconds since the last swipe, counted in steps of 5 by TimeThread. It is static so getCount
	// and setCount can read and change it without an instance.
	private static int count = 0;
	public static int width;
	public static int height;
	// Progress value read by the UPLOAD_OK branch; this class only reads and compares it.
	public static int uploadCount = 0;
	
	// These three flags start true and are reloaded from preferences only when an action_config
	// broadcast arrives.
	private boolean isNeedCall = true;	//界面打电话功能
	private boolean isNeedLocation = true; //界面定位功能
	private boolean isNeedPhoto = true;  //界面拍照功能

	ArrayList<PointDis> pointDiss = new ArrayList<PointDis>();
	private String aliases;
	private boolean isBeyond = true;
	private ReadProperties properties;
	private String path = null;
	// Created as a field on the main thread, so handleMessage runs there and may change views on
	// behalf of worker threads.
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			// Closes the dialog opened by updateInfo and reloads infolist from the database, so
			// later swipes see the downloaded persons.
			case UPDATE_OK:
				dialog.setMessage("数据更新完毕");
				dialog.dismiss();
				initInfoData();
				break;
			case UPDATE_BUSDATA_OK:
				Toast.makeText(context, "校车数据更新完毕", Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_OK:
	 			// The dialog's maximum was set to the record count in uploadPicFile. With 3
	 			// records, the dialog is cancelled once uploadCount reaches 3.
	 			dialog.setProgress(uploadCount);
	 			if(uploadCount == checkRecrds.size()){
		 			dialog.cancel();
				}
				break;
			case DIALOG_DISMISS:
				dialog.cancel();
				break;
			case UPDATE_NET_3G:
				updateNet3G();
				break;
			case TOAST_MESSAGE:
				// Refreshes the on-screen record counter before the toast, because this message
				// usually follows an upload that changed the records.
				textRecordCount.setText(String.valueOf(recordsService.selectRecordCount("0")));
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			// Same layout choice as readCardInfo: person type "0" gets the child layout with
			// class, parent and card number. When Fname is empty or "null", the parent line falls
			// back to the person's name followed by the parent suffix.
			case CARDINFO_UPDATE:
				cardInfoLayout.setVisibility(View.VISIBLE);//刷卡界面右边那块可见
				noacceptImg.setVisibility(View.GONE);//刷卡信息被隐藏
				if(type.equals("0")){
					teacherLayout.setVisibility(View.GONE);//被隐藏
					childCardLayout.setVisibility(View.VISIBLE);//可见
					CnameTxt.setText("姓名:"+name);
					CdepartTxt.setText("班级:"+depart);
					if(Fname.equals("")||Fname.equals("null")){
						CfnameTxt.setText("家长:"+name+"家长");
					}else{
						CfnameTxt.setText("家长:"+Fname);
					}
		 			CcardNoTxt.setText("卡号:"+cardNo);
				}else{
					teacherLayout.setVisibility(View.VISIBLE);
					childCardLayout.setVisibility(View.GONE);
					TnameTxt.setText("姓名:"+name);
		 			TdepartTxt.setText("部门:"+depart);
				}
				break;
			// Shows the lost-card image with the number in red. PersonInfoThread stores the number
			// in lastCardNo just before sending this message.
			case LOSE_CARD: 
				cardInfoLayout.setVisibility(View.GONE);
				noacceptImg.setVisibility(View.VISIBLE);
				normalCardImg.setImageResource(R.drawable.lose_card);
				noAcceptNo.setText("卡号: "+lastCardNo);
				noAcceptNo.setTextColor(Color.RED);
				break;
		
		  // Returns to the standby layout and blanks every text and image, so the next swipe never
		  // shows the previous holder's data.
		  case MAIN_UI:
				readCardLayout.setVisibility(View.GONE);
				standLayout.setVisibility(View.VISIBLE);
				textRecordCount.setText(String.valueOf(recordsService.selectRecordCount("0")));
					 CcardNoTxt.setText("");
					 CdepartTxt.setText("");
					 CfnameTxt.setText("");
					 CnameTxt.setText("");
					 Cfheadimg.setImageBitmap(null);
					 Cheadimg.setImageBitmap(null);
					 TnameTxt.setText("");
					 TdepartTxt.setText("");
					 Theadimg.setImageBitmap(null);
					 cameraView.setImageBitmap(null);
					 noAcceptNo.setText("");
				break;
		  case UPDATE_ERR:
				dialog.setMessage("数据更新失败");
				dialog.dismiss();
				break;
		case UPDATE_VERSION:
			// The download address arrives in the message bundle under "fileUrl", as UpVersionTask
			// puts it.
			String fileUrl = msg.getData().getString("fileUrl");
			setVersionDialog(fileUrl);
			break;
			// The animation listener set in initView hides the image again when the 5-second
			// animation ends.
			case BIR_IMG_VISIBLE:
				birImg.setVisibility(View.VISIBLE);
				birImg.startAnimation(birAnimation);
				break;
			case BIR_IMG_GONE:
				birImg.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		// Initialises the map SDK with the application context before the layout is set.
		super.onCreate(savedInstanceState);
		//百度地图初始化
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_readcardinfo);
		
		// init must run first: initView reads sp and recordsService, and initInfoData needs
		// infoService.
		init();
		initView();
		initInfoData();
		new TimeThread().start();
		//检查系统时间
		if (!DateTimeUtil.checkDateTime()) {
			setDateDialog();
		}
		//更新版本
		if(NetworkUtil.isWifi(context)){
			new UpVersionTask().start();
		}
		// Receivers are registered last, so card broadcasts only arrive after the views and
		// infolist are ready.
		regBroadcastReceiver();
	}
	
	private void init() {
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Warning sound that NoAcceptThread plays for unknown cards.
		mediaPlayer = MediaPlayer.create(context, R.raw.warn);
		recordsService = new CheckRecordsService(this);
		infoService = new PersonInfoService(this);
		iTelephony = Telephone.getITelephony(getApplicationContext());
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size kept in static fields and passed by downImg as the image download size.
		width = dm.widthPixels;
		height = dm.heightPixels;
		dirPath = this.getResources().getString(R.string.dir_path);
		pathUtil = new PathUtil(this);
		
		sp = new SharePreferenceUtil(getApplicationContext(), "saveConfig");
		properties = ReadProperties.getInstance();
		// Builds the GPS upload address from the properties helper.
		path = properties.connect(path, "UploadGpsInfo", null, null, null, null);
	}
	
	
	/**
	 * 补录
	 */
	private void showUploadDateDialog(){
		final View view = ((LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_item, null);
		final EditText yearText = (EditText) view
				.findViewById(R.id.year_text);
		final EditText monthText = (EditText) view.findViewById(R.id.month_text);
		final EditText dateText = (EditText) view
				.findViewById(R.id.date_text);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入时间");
		builder.setView(view);
		// The negative button carries the confirm label and runs the upload; the positive button,
		// labelled cancel, only closes the dialog.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// All three fields are required. Month and day are padded to two digits, so month
				// 3 becomes "03" and day 7 becomes "07". This gives the yyyy-MM-dd form that
				// upRecords uses; the year is taken as typed.
				if (yearText.getText().toString().length() > 0
						&& monthText.getText().toString().length() > 0
						&& dateText.getText().toString().length() > 0) {//判断edittext是否为空
					String month = monthText.getText().toString();
					String date = dateText.getText().toString();
					if(month != null && month.length() < 2){
						month = "0"+month;
					}
					if(date != null && date.length() < 2){
						date = "0"+date;
					}
					String time =  yearText.getText().toString()+"-"+month
												+"-"+date; 
					upRecords(time);
				}else{
					Message message = new Message();
					message.obj="请输入年月日";
					message.what=TOAST_MESSAGE;
					handler.sendMessage(message);
				}
			}
		});
		builder.setPositiveButton("取消", null);
		builder.show();
	}

	
	private void upRecords(final String time) {
		// Selects every record of that day by bracketing it from 00:00:00 to 23:59:59. An empty
		// result starts no upload.
		final List<CheckRecrds> records = recordsService.selectFromTime(time+" 00:00:00", time+" 23:59:59");
		if(records!=null&&records.size()>0){
			new Thread(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					try {
						// The upload runs off the main thread. It counts as successful when the
						// reply contains "true", and then each record is marked as uploaded ("1")
						// and as no longer needed ("0").
						String path = properties.connect(null, "AndroidAddRecord", null, null, null, null);
						String returnValue = InternetService.uploadRecordData(TaskService.macTex, records,path);
						Message msg = new Message();
						msg.what = TOAST_MESSAGE;
						if(returnValue!=null&&returnValue.contains("true")){
							msg.obj = "刷卡记录上传成功";
							for (CheckRecrds record : records) {
								int id = record.getId();
								recordsService.updateIsUpload("1", id);
								recordsService.updateIsNeedUp("0", id);
							}
						}else{
							msg.obj = "刷卡记录上传失败";
						}
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}else{
			System.out.println("1============================没有刷卡记录");
		}
	}

	private void initInfoData() {
		
		// Reads the person list synchronously, then parses voice.xml on a worker thread so the XML
		// read does not block the screen.
		infolist = infoService.selectPersonInfo();
		LogUtil.write2File("更新界面缓存的人员信息，条数："+infolist.size(), context);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					ReadXml<Voice> readVoice = new ReadXml<Voice>();
					Voice voice = new Voice();
					voicelist =readVoice.readXML(dirPath+"ConfigFile/voice.xml",voice);
					if(voicelist!=null){
						int size = voicelist.size();
						for(int i=0;i<size;i++){
							// type1 becomes the no-accept text and type2 the birthday text. If
							// several entries share a type, the last one wins.
							if(voicelist.get(i).getType().equals("type1")){
								 noAcceptSpeak = voicelist.get(i).getTemp();
							}
							if(voicelist.get(i).getType().equals("type2")){
								 birthDaySpeak = voicelist.get(i).getTemp();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	/**
	 * 初始化界面控件
	 */
	@SuppressLint("NewApi")
	private void initView() {
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		//写死了按钮的id
		buttonUpdate = (Button) findViewById(R.id.btn_update);
		uploadPic = (Button) findViewById(R.id.btn_upPic);
		buttonSet = (Button) findViewById(R.id.btn_set);
		
		buttonUpdate.setOnClickListener(this);
		uploadPic.setOnClickListener(this);
		buttonSet.setOnClickListener(this);
		terminalName = (TextView) findViewById(R.id.terminalName);
		// The terminal name from preferences replaces the layout text only when it differs.
		if(!terminalName.getText().toString().equals(sp.getTerminalName()))
		terminalName.setText(sp.getTerminalName());
			standLayout = (LinearLayout)findViewById(R.id.stand_layout);
			
			readCardLayout = (FrameLayout)findViewById(R.id.ReadCardView);
			teacherLayout = (LinearLayout)findViewById(R.id.teacherCardLayout);
			Theadimg =(MyImageView)findViewById(R.id.TheadPic);
			TnameTxt =(TextView) findViewById(R.id.Tname);
			TdepartTxt = (TextView)findViewById(R.id.Tdepart);
		
			childCardLayout = (LinearLayout) findViewById(R.id.childCardLayout);
			Cheadimg = (MyImageView) findViewById(R.id.ChildheadPic);
			Cfheadimg = (MyImageView) findViewById(R.id.FheadPic);
			CnameTxt = (TextView) findViewById(R.id.childname);
			CfnameTxt = (TextView) findViewById(R.id.Fname);
			CcardNoTxt = (TextView) findViewById(R.id.childcardno);
			CdepartTxt = (TextView) findViewById(R.id.childdepart);
			textRecordCount = (TextView)findViewById(R.id.record_count);
			textRecordCount.setText(String.valueOf(recordsService.selectRecordCount("0")));
			
			
			noacceptImg = (LinearLayout) findViewById(R.id.noacceptImg);
			normalCardImg = (ImageView)findViewById(R.id.normalCardImg);
			noAcceptNo = (TextView) findViewById(R.id.no_accept_no);
//右边信息布局
			cardInfoLayout = (LinearLayout) findViewById(R.id.cardInfoLayout);
			cameraView = (MyImageView) findViewById(R.id.cameraImg);
			preview = (LinearLayout)findViewById(R.id.camera_preview);
			
			
			
			buttonCallPhone = (TextView) findViewById(R.id.call_phone);
		// The phone button calls callPhone, which checks the SIM before dialling.
		buttonCallPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String phoneNum = "12345678";
					callPhone(phoneNum);
				}
			});
		findViewById(R.id.button_location).setOnClickListener(this);
		birImg = (ImageView)findViewById(R.id.bir_img);
		LinearInterpolator lin = new LinearInterpolator();
				
		// Loads the scale animation, makes it linear and 5 seconds long, and hides the birthday
		// image when it ends.
		birAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
		birAnimation.setInterpolator(lin);
		birAnimation.setDuration(5000);
		birAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				birImg.setVisibility(View.GONE);
			}
		});
					
		
		
	}
	
	
	private void callPhone(String phoneNum) {
		TelephonyManager tm=(TelephonyManager) getSystemService(
				TELEPHONY_SERVICE);
		// Absent or unknown SIM state counts as unusable and only produces a toast; any other
		// state dials through the internal ITelephony interface.
		int simState = tm.getSimState();
		boolean isSimExist = true;
		// 状态为无卡或未知时视为不可用
		if(simState==TelephonyManager.SIM_STATE_ABSENT||simState==TelephonyManager.SIM_STATE_UNKNOWN){
			 isSimExist = false;
		}
		if (!isSimExist) {
			ToastUtil.showShort("请确认sim卡是否插入或者sim卡不可用");
		} else {
			try {
				iTelephony.call(getPackageName(), "12345678");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 显示默认图片
	 */
	private void defaultImg(){
		// With a loaded head bitmap, it goes to the child head view for type "0" and to the staff
		// head view otherwise. Without one, both head views show the default image and the parent
		// head is cleared.
		if(bitmap != null){
			if(type.equals("0")){
				Cheadimg.setImageBitmap(bitmap);
			}else{
				Theadimg.setImageBitmap(bitmap);
			}
		}else {
			Cheadimg.setImageBitmap(null);
			Cfheadimg.setImageBitmap(null);
			Cheadimg.setImageResource(R.drawable.head);
			Theadimg.setImageResource(R.drawable.head);
		}
	}
	
	/**
	 * 
	 * 显示信息
	 */
	private void showView(String personName){
		// Used by testCard. Shows the staff layout with the default head and a fixed department,
		// independent of infolist.
		cardInfoLayout.setVisibility(View.VISIBLE);
		noacceptImg.setVisibility(View.GONE);
		teacherLayout.setVisibility(View.VISIBLE);
		childCardLayout.setVisibility(View.GONE);
		Theadimg.setImageResource(R.drawable.head);
		TnameTxt.setText("姓名:"+personName);
		TdepartTxt.setText("部门:教师");
	}

	/**
	 * 刷新FHead
	 */
	private void refreshFHead(){
		// Shows the loaded parent head, or the default image when Fbitmap is null.
		if(Fbitmap != null){
			Cfheadimg.setImageBitmap(Fbitmap);
		}else{
			Cfheadimg.setImageBitmap(null);
			Cfheadimg.setImageResource(R.drawable.head);
		}
	}
	
	

	/**
	 * 保存刷卡记录
	 */
	private void saveRecord() {
		// Saves at most one record per card per minute. A timeStamp ending in 08:15:42 gives a
		// minuteStamp ending in 08:15, so the query spans 08:15:00 to 08:15:59, and a second swipe
		// in that minute saves nothing.
		String minuteStamp = timeStamp.substring(0, timeStamp.lastIndexOf(":"));
		if(recordsService.selectTime(cardNo,minuteStamp+":00",minuteStamp+":59")==0){
			CheckRecrds checkRecrds = new CheckRecrds(0, cardNo, timeStamp, name, null, 
					depart, "0", "1");
		recordsService.save(checkRecrds);
		}
	}

	/**
	 * 测试卡
	 */
	public void testCard() {
			// Shows and, if speech is enabled, speaks the test-card label. When a camera is open,
			// it creates the date-named picture folder and asks the preview to shoot into it.
			showView("出厂测试卡");
			if (TTSService.speek) {
				TTSService.speak("出厂测试卡");
			}
			if(mCameraSurPreview != null && mCameraSurPreview.mCamera != null){
				File file = new File(this.getResources().getString(R.string.dir_path)+"/TakePictures/");
				if(!file.exists()){
					file.mkdirs();
				}
				File Imgfile= new File(pathUtil.getDirPath()+"/TakePictures/"+new SimpleDateFormat("yyyy-MM-dd").format(new Date())+"/出厂测试");
				if(!Imgfile.exists()){
					Imgfile.mkdirs();
				}
				mCameraSurPreview.filename = pathUtil.getDirPath()+"/TakePictures/"+new SimpleDateFormat("yyyy-MM-dd").format(new Date())+"/出厂测试";
				mCameraSurPreview.name = "出厂测试卡";
				mCameraSurPreview.shoot = true;
		}
	}
	
	// Shows a bitmap in the camera thumbnail view. The preview gets a reference to this activity
	// through infoActivity.
	public void seeImageView(Bitmap bitmap){
		this.cameraView.setImageBitmap(bitmap);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Any existing preview is removed and its camera destroyed before a new one is attached,
		// because onPause releases the camera.
		if(isNeedPhoto){
			if(mCameraSurPreview != null){
				preview.removeView(mCameraSurPreview);
				mCameraSurPreview.destroyCamera();
				mCameraSurPreview = null;
			}
			mCameraSurPreview = CameraSurfacePreview.getInstance(context);
			mCameraSurPreview.infoActivity = this;
			preview.addView(mCameraSurPreview);
		}
	}
	
	@Override 
	protected void onPause() {
		super.onPause();
		// Releases the camera whenever the screen leaves the foreground; onResume or an
		// action_config broadcast attaches a new preview.
		if(mCameraSurPreview != null){
			preview.removeView(mCameraSurPreview);
			mCameraSurPreview.destroyCamera();
			mCameraSurPreview = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//回收Bitmap资源
		BitmapRecycle.recycleBitmap(bitmap);
		BitmapRecycle.recycleBitmap(Fbitmap);
		System.gc();
		if (mCameraSurPreview != null) {
			mCameraSurPreview.destroyCamera();
		}
		//释放缓存
		ImageLoaderWithCache.releaseImage();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		DataConstants.WAY_NAME = null;
		// 结束计时线程，否则它仍会累加共用的 count
		timerRunning = false;
		
		unRegBroadcastReceiver();
		stopService();
	}
	
	/**
	 * 初始化广播接收器
	 */
	private MyBatteryReceiver batteryReceiver;
	// Two receivers are registered. broadcastReceiver takes the card, info-reload and record-count
	// actions; MyBatteryReceiver takes battery, connectivity and configuration broadcasts.
	public void regBroadcastReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_readCard");
		filter.addAction("action_get_info");
		filter.addAction("update_record");
		registerReceiver(broadcastReceiver, filter);
		batteryReceiver = new MyBatteryReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(Intent.ACTION_BATTERY_CHANGED); 
		filter2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter2.addAction("action_config");
		registerReceiver(batteryReceiver, filter2);
	}
		
	
	private class MyBatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){
			// Level is a whole percentage from integer division: raw 30 on a scale of 200 gives
			// 3000/200 = 15, which falls in the first band.
			int rawlevel = intent.getExtras().getInt("level");
			int scale = intent.getExtras().getInt("scale");
			int level = (rawlevel * 100)/scale;
			// The warnings step batteryWarningStage from 0 to 1, 2 and 3, so each is spoken once per
			// discharge. Bounds are exclusive, so levels 20, 10 and 5 trigger nothing. The counter
			// resets only at 50% or more.
			if(level>10&&level<20){
				if(batteryWarningStage==0){
					// Sets the music stream to 7 before the warning is spoken and to 15 after the
					// speak call returns.
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,7, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					String str = "当前电量已少于20%，注意充电已确保刷卡正常进行";
					TTSService.speak(str);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,15, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					batteryWarningStage++;
				}
			}else if(level>5&&level<10){
				if(batteryWarningStage==1){
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,7, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					String str = "当前电量已少于10%，注意充电已确保刷卡正常进行";
					TTSService.speak(str);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,15, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					batteryWarningStage = 2;
				}
			}else if(level>0&&level<5){
				if(batteryWarningStage == 2){
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,7, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					String str = "当前电量已少于5%，即将关机";
					TTSService.speak(str);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,15, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					batteryWarningStage=3;
				}
			}
			if(level>=50)
				batteryWarningStage = 0;
			}
			// Connectivity changes matter only while records with pending pictures exist.
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)&&recordsService.selectUpFile("0").size()>0){
				if(NetworkUtil.getWifiState(context)){
					 ConnectivityManager connManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					 NetworkInfo info = connManager.getActiveNetworkInfo();
					    if (info == null) {//没有网络
					        lastNetWorkType = -1 ;
					    } else if(info.getType() != lastNetWorkType){
					    	uploadPicFile(context);//界面刷卡记录图片自动上传
					    	lastNetWorkType = info.getType();
					    }
				}else{
					lastNetWorkType = -1;
				}
			}
			// Reloads the call, location and photo switches and the terminal name from
			// preferences, and applies them to the layout and the camera at once.
			if(intent.getAction().equals("action_config")){
				isNeedCall = sp.getIsNeedCall();
				isNeedLocation = sp.getIsNeedLocation();
				isNeedPhoto = sp.getIsNeedPhoto();
				if(!terminalName.getText().toString().equals(sp.getTerminalName()))
				terminalName.setText(sp.getTerminalName());
				
				if(!isNeedLocation){//不需要定位时显示该布局
					linearLayout2.setVisibility(View.VISIBLE);
				}else{
					linearLayout2.setVisibility(View.GONE);
				}
				
				// Attaches a preview when photos are switched on and none exists, and removes and
				// releases it when they are switched off.
				if(isNeedPhoto&&mCameraSurPreview == null){
					mCameraSurPreview = CameraSurfacePreview.getInstance(getApplicationContext());
					mCameraSurPreview.infoActivity = ReadCardInfoActivity.this;
					preview.addView(mCameraSurPreview);
				}else if(!isNeedPhoto&&mCameraSurPreview!=null){
					if(mCameraSurPreview != null){
						preview.removeView(mCameraSurPreview);
						mCameraSurPreview.destroyCamera();
						mCameraSurPreview = null;
					}
				}
			}
		}
	}
	
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_readCard")) {
				// Resetting count restarts TimeThread's countdown back to the standby screen.
				count =  0;
					    cardNo = UploadLogService.card;
					    
						readCardLayout.setVisibility(View.VISIBLE);
						standLayout.setVisibility(View.GONE);
						// Posting runs PersonInfoThread.run on the main thread instead of starting
						// a new thread, which is why it may change views directly.
						handler.post(new PersonInfoThread());
			}
			if(action.equals("action_get_info")){
				// Sent after person data is saved, for example from updateNet3G, so the cached
				// list is reloaded.
				initInfoData();
			}
			if(action.equals("update_record")){
				textRecordCount.setText(String.valueOf(recordsService.selectRecordCount("0")));
			}
		}
	};
	
	public void unRegBroadcastReceiver(){
		// Each receiver is unregistered once, in onDestroy.
		if(batteryReceiver != null)
			unregisterReceiver(batteryReceiver);
		if(broadcastReceiver != null)
			unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按键序列：7 7 7 * # 打开补录对话框，8 8 8 * # 退出；* 之前的按键次数在 * 时清零
		if (keyCode == KeyEvent.KEYCODE_7) {
			key7Count++;
			isKeyStar = false;
			if (key7Count == 3) {
				isKey7 = true;
			}
		}
		// Key 7 is counted and then falls through the else-if chain to super.onKeyDown. Keys 8, *
		// and # return false without reaching it.
		if (keyCode == KeyEvent.KEYCODE_8) {
			key8Count++;
			isKeyStar = false;
			if (key8Count == 3) {
				isKey8 = true;
			}
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_STAR) {
			isKeyStar = true;
			key8Count = 0;
			key7Count = 0;
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_POUND) {
			key8Count = 0;
			key7Count = 0;
			// The 7 and 8 flags stay set after three presses and are cleared only by a # that
			// completes no sequence.
			if (isKey8 && isKeyStar) {
				// onDestroy 注销广播并停止服务
				timerRunning = false;
				finish();
			} else if (isKey7 && isKeyStar) {
				showUploadDateDialog();
			} else {
				isKey7 = false;
				isKey8 = false;
				isKeyStar = false;
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选定线路后打开该线路的站点定位界面
		if (requestCode == REQUEST_LOCATION && resultCode == 1) {
			Intent intent = new Intent(context, LocationSiteActivity.class);
			intent.putExtra("wayId", data.getStringExtra("wayId"));
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_location:
			startActivityForResult(new Intent(context, WayChoiceActivity.class), REQUEST_LOCATION);
			break;
		// Uploads at once on Wi-Fi and asks first on 3G. On any other network type nothing
		// happens.
		case R.id.btn_upPic:
			if(NetworkUtil.isNetworkAvailable(context)){
				if(recordsService.selectUpFile("0").size()>0){
					if(NetworkUtil.getWifiState(context)){
						uploadPicFile(context);
					}else if(NetworkUtil.get3GState(context)){
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage("当前网络为3G，是否使用3G上传拍照，这会花费你较多流量");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								uploadPicFile(context);
							}
						});
						builder.setNeutralButton("连接Wifi", new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	// Above HONEYCOMB_MR2 the general settings screen opens, otherwise
		                    	// the wireless settings screen.
		                    	if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
		                			context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
		                		} else {
		                			context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		                		}
		                    }
		                });
						builder.setNegativeButton("取消", null);
						builder.show();
					}
				}else{
					Toast.makeText(this, "没有可上传的拍照图片", Toast.LENGTH_SHORT).show();
				}
				
			}else{
				Toast.makeText(this, "网络无连接", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_update:
			if(NetworkUtil.isNetworkAvailable(context)){
				updateInfo();
			}else{
				Toast.makeText(context, "网络无连接", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_set:
			if (NetworkUtil.getWifiState(this)) {
				Toast.makeText(this, "无线网已连接", Toast.LENGTH_SHORT).show();
			} else {
				if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
					context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
			break;
			// These ids get the same handling as btn_update, btn_set and btn_upPic above.
			case R.id.button_update:
				if(NetworkUtil.isNetworkAvailable(context)){
					updateInfo();
				}else{
					Toast.makeText(context, "网络无连接", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.button_set_network:
				if (NetworkUtil.getWifiState(context)) {
					Toast.makeText(context, "无线网已连接", Toast.LENGTH_SHORT).show();
				} else {
					if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
						context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
					} else {
						context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
				}
				break;
			case R.id.button_upload:
				if(NetworkUtil.isNetworkAvailable(context)){
					if(recordsService.selectUpFile("0").size()>0){
						if(NetworkUtil.getWifiState(context)){
						uploadPicFile(context);
						}else if(NetworkUtil.get3GState(context)){
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setMessage("当前网络为3G，是否使用3G上传，这会花费你较多流量");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									uploadPicFile(context);
								}
							});
							builder.setNeutralButton("连接Wifi", new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface dialog, int which) {
			                    	if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			                			context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			                		} else {
			                			context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			                		}
			                    }
			                });
							builder.setNegativeButton("取消", null);
							builder.show();
						}
					}else{
						Toast.makeText(this, "没有可上传的照片", Toast.LENGTH_SHORT).show();
					}
					
				}else{
					Toast.makeText(this, "网络无连接", Toast.LENGTH_SHORT).show();
				}
				break;
			}
	}

	/**
	 * 更新人员信息
	 */
	private void updateInfo() {
		 // The dialog is stored in the shared field, so UPDATE_OK or UPDATE_ERR from PersonThread
		 // closes this instance.
		 dialog = new ProgressDialog(this);
		 dialog.setMessage("正在更新人员信息...");
		 dialog.show();
		 new PersonThread().start();
	}
	/**
	 * 解析人员信息
	 * @param value 人员信息
	 * @param cardNo 卡号
	 * @return
	 * @throws Exception
	 */
	private  List<Information> parsePersonsInfo(String value,String cardNo) throws Exception{
		List<Information> infolist = null;
		// A null card number selects the parse for the whole person list; any other value selects
		// the single-person parse.
		if(cardNo==null){
			infolist = ReadJson.readAllPersonInfo(value,context);
		}else{
			infolist = ReadJson.readSinglePersonInfo(value,context);
		}
		return infolist;
	}
	/**
	 * 更新头像缓存
	 */
	private void downImg(Information info) throws Exception {
		String fileName = null;
		File fileHead = null;
		File fileFHead = null;
	
			// The file name keeps its leading slash: a URL ending in "/a.jpg" gives "/a.jpg" and
			// the path dirPath + "HeadImg/a.jpg". This is the same file readCardInfo builds with
			// "HeadImg/" and the name after the slash.
			Headimgurl = info.getHeadImg();
			Fheadimgurl = info.getFHeadImg();
			if(!Headimgurl.equals("null")){
				fileName = Headimgurl.substring(Headimgurl.lastIndexOf("/"));
				fileHead = new File(dirPath + "HeadImg" + fileName);
				if(!fileHead.exists()){
					DownLoadFile.loadImage(Headimgurl, width, height, "HeadImg", dirPath);
				}
				// The static URL fields are set back to "null" after each image is checked.
				Headimgurl = "null";
			}
			if(!Fheadimgurl.equals("null")){
				fileName = Fheadimgurl.substring(Fheadimgurl.lastIndexOf("/"));
				fileFHead = new File(dirPath + "HeadImg" + fileName);
				if(!fileFHead.exists()){
					DownLoadFile.loadImage(Fheadimgurl, width, height, "HeadImg", dirPath);
				}
				Fheadimgurl = "null";
			}
	}

	
	// Head image addresses shared through static fields. downImg uses the first two as scratch
	// values, and readCardInfo keeps the current holder's head address in headimgurl.
	public static String Headimgurl; 
	public static String Fheadimgurl;
	public static String headimgurl;
	
	/**
	 * 提示使用3G下载头像
	 */
	
	public void updateNet3G() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("当前网络为3G，是否使用3G下载头像，这会花费你较多流量");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// On confirmation this saves the list PersonThread downloaded,
							// broadcasts action_get_info so the screen reloads it, and then
							// downloads the head images off the main thread.
							boolean saved = infoService.save(infolist);
							if(saved){
								Intent intent = new Intent("action_get_info");
								sendBroadcast(intent);
								for (Information info : infolist) {
									//保存头像文件、图片
									ReadCardInfoActivity.this.downImg(info);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		builder.setNeutralButton("连接Wifi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
        			context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        		} else {
        			context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        		}
            }
        });
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	
	public void uploadPicFile(Context context){
		// The previous list is cleared, then replaced by a new query for records whose pictures
		// wait for upload.
		if(checkRecrds != null){
			checkRecrds.clear();
		}else{
			checkRecrds = new ArrayList<CheckRecrds>();
		}
		checkRecrds = recordsService.selectUpFile("0");
		if(checkRecrds != null && checkRecrds.size()>0){
			dialog = new ProgressDialog(context);
			dialog.setMessage("正在上传拍照图片...");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMax(checkRecrds.size());
			dialog.show();
			// 执行上传操作
			new Thread(new Runnable() {
				public void run() {
					try {
						// The worker sleeps 2 seconds before handing the records, the handler and
						// the record service to UploadImageUtil.
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					UploadImageUtil.uploadImg(checkRecrds, handler,recordsService);
				}
			}).start();
		}else{
			Toast.makeText(context, "没有可上传的拍照图片", Toast.LENGTH_SHORT).show();
		}
	}
	
	// Static accessors for the seconds-since-swipe counter that TimeThread advances.
	public static int getCount() {
			return count;
	}

	public static void setCount(int count) {
			ReadCardInfoActivity.count = count;
	}


	/**
	 * 提示设置系统时间
	 */
	public void setDateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("当前系统时间错误，请退出软件重新设置");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing timerRunning ends the TimeThread loop before the activity finishes.
				timerRunning = false;
				// Targets the system date-time setup screen by explicit component, then finishes
				// this activity so it restarts with a corrected clock.
				Intent timeIntent = new Intent("/");
				ComponentName cm = new ComponentName("com.android.settings",
						"com.android.settings.DateTimeSettingsSetupWizard");
				timeIntent.setComponent(cm);
				timeIntent.setAction("android.intent.action.VIEW");
				startActivityForResult(timeIntent, 0);
				finish();
				dialog.cancel();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.setCancelable(false);
		builder.show();
	}
	
	public void setVersionDialog(final String fileUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("检测出有最新版本，是否立即升级");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				Toast.makeText(context, "开始下载，请耐心等待...", Toast.LENGTH_LONG).show();
				// The download runs on its own thread, and this dialog closes at once.
				new UpVersionThread(fileUrl).start();
				dialog.cancel();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.setCancelable(false);
		builder.show();
	}
	
	public class UpVersionThread extends Thread{
		private String url;
		public UpVersionThread(String fileUrl) {
			url = fileUrl;
		}
		@Override
		public void run() {
			// Runs the version download and install helper for the given address off the main
			// thread.
			UpdateVersionSecond.getInstance(url,context).down();
			super.run();
		}
	}
	
	public class UpVersionTask extends Thread{
		public UpVersionTask() {
			
		}
		@Override
		public void run() {
			// Without a stored MAC no version request is made.
			if(!TextUtils.isEmpty(sp.getMac())){
				String fileUrl = null;
				String newCode = null;
				String url = ReadProperties.getInstance().connect(null, "GetDlPatch", null, sp.getMac(), " ", null);
				try {
					InputStream input = InternetService.executeGetRequest(url);
					String json = DataConvert.InputStreamTOString(input);
					JSONObject jsonObject = new JSONObject(json);
					String state = jsonObject.getString("State");
					// Only a State of "true" provides FileUrl and version. Otherwise newCode stays
					// null and no prompt is shown.
					if("true".equals(state)){
						JSONObject obj = jsonObject.getJSONObject("Obj");
						fileUrl = obj.getString("FileUrl");
						newCode = obj.getString("version");
					}
					String oldCode = VersionConfig.getVerCode(context);
					// Versions are compared as integers: "12" against an installed "11" posts
					// UPDATE_VERSION. A non-numeric value throws and ends in the catch block.
					if(!TextUtils.isEmpty(newCode)&&!TextUtils.isEmpty(oldCode) 
							&& Integer.parseInt(newCode)> Integer.parseInt(oldCode)){
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("fileUrl", fileUrl);
						message.setData(bundle);
						message.what = UPDATE_VERSION;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	
	
	public class PersonThread extends Thread{
		public PersonThread() {}
		@Override
		public void run() {
			// Downloads the full person list for this terminal's MAC.
			String url = properties.connect(null, "AndroidGetAllPersonsJson", null, sp.getMac(), 
					null, null);
			try {
				InputStream inputStream = InternetService.executeGetRequest(url);
				String	jsonData = DataConvert.InputStreamTOString(inputStream);
				JSONObject jsonObject = null;
				// An empty reply is treated like a failed state and sends UPDATE_ERR.
				if(jsonData != null && jsonData.length()>0){
					jsonObject = new JSONObject(jsonData);
					String state = jsonObject.getString("State");
					// The list is saved before UPDATE_OK reloads it from the database. Head
					// downloads follow, on Wi-Fi here or, on 3G, after the user confirms in
					// updateNet3G.
					if(state.contains("true")){
						infolist = parsePersonsInfo(jsonData,null);
						boolean saved = infoService.save(infolist);
						handler.sendEmptyMessage(UPDATE_OK);
						
						// On Wi-Fi, heads are downloaded only if the save succeeded. On 3G the
						// user is asked first through UPDATE_NET_3G. On other networks no heads
						// are fetched.
						if(NetworkUtil.getWifiState(context)){
							if(saved){
								for (Information info : infolist) {
									//保存头像文件、图片
									ReadCardInfoActivity.this.downImg(info);
								}
							}
						}else if(NetworkUtil.get3GState(context)){
							handler.sendEmptyMessage(UPDATE_NET_3G);
						}
					}else{
						handler.sendEmptyMessage(UPDATE_ERR);
					}
				}else{
					handler.sendEmptyMessage(UPDATE_ERR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(UPDATE_ERR);
			}
			// The bus data update runs whether or not the person update succeeded, and its errors
			// are only printed.
			try {
				updateBusData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	/**
	 * 更新校车数据：服务器返回成功时替换车辆、线路、线路站点、站点和乘车人员表
	 */
	private void updateBusData() throws Exception {
		// Downloads and parses the bus data; a null result returns before any table is touched.
		String url = properties.connect(null, "GetBusData", null, sp.getMac(), null, null);
		BusData busData = ReadJson.readBusJson(DataConvert.InputStreamTOString(InternetService.executeGetRequest(url)));
		if (busData == null) {
			return;
		}
		SBusService busService = new SBusService(context);
		// Each of the five tables is deleted and then refilled from the reply, one table after
		// another.
		busService.delete();
		for (SBusInfo info : busData.getBusInfos()) {
			busService.saveSBusInfo(info);
		}
		SBusRoutesService routesService = new SBusRoutesService(context);
		routesService.delete();
		for (SBusRoute route : busData.getBusRoutes()) {
			routesService.saveSBusRoutes(route);
		}
		RoutesDetailsService detailsService = new RoutesDetailsService(context);
		detailsService.delete();
		for (SBusRouteDetail detail : busData.getRoutesDetails()) {
			detailsService.saveRoutesDetails(detail);
		}
		SBusStationService stationService = new SBusStationService(context);
		stationService.delete();
		for (SBusStation station : busData.getBusStations()) {
			stationService.saveBusStation(station);
		}
		BusUsersService usersService = new BusUsersService(context);
		usersService.delete();
		for (SBusUser user : busData.getBusUsers()) {
			usersService.saveUsers(user);
		}
		handler.sendEmptyMessage(UPDATE_BUSDATA_OK);
	}
	
	public class TimeThread extends Thread { 
		@Override 
		public void run() {
			// Each pass checks count, adds 5 and sleeps 5 seconds. After a swipe resets count to
			// 0, the next check sees 0, and the one after sees 5 and sends MAIN_UI, so standby
			// returns 5 to 10 seconds later.
			while(timerRunning) {
				if(count==5){
					handler.sendEmptyMessage(MAIN_UI);
				}
				// 60*30 = 1800 is reached after 360 passes, about 30 minutes without a swipe, and
				// then TaskService is stopped. Because count keeps rising past 1800, this happens
				// once per reset.
				if(count==60*30){
					TaskService.destroyThread();
					stopService(new Intent(context, TaskService.class));
				}
					count += 5;
				try { 
					Thread.sleep(5000); 
				} catch (InterruptedException e) { 
					e.printStackTrace(); 
				} 
			}
		} 
	} 
	
	
	public class AcceptThread extends Thread{
		public AcceptThread() {}
		@Override
		public void run() {
					Calendar now = Calendar.getInstance();
				// Time parts are not padded, so 08:05:03 becomes "8:5:3". Parsing it and both
				// window bounds with the same HH:mm:ss format yields times on the same base day,
				// so only the time of day is compared.
				String month = String.valueOf(now.get(Calendar.MONTH)+1);
				String day = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
				String hour = String.valueOf(now.get(Calendar.HOUR_OF_DAY));
				String min = String.valueOf(now.get(Calendar.MINUTE));
				String sec = String.valueOf(now.get(Calendar.SECOND));
				SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss"); 
				String nowtime = hour+":"+min+":"+sec;
				dateStamp = month+"/"+day;
				// Without a type2 (birthday) voice the timed greeting is spoken on the birthday too.
				if(!dateStamp.equals(birthday)||birthDaySpeak==null){
					for (Voice voice : voicelist) {
						voicetype = voice.getType();
						// Templates typed with the student label map to "0" and every other type
						// maps to "1", matching the person type of the swiped card.
						if(voicetype.equals("学生"))
							voicetype = "0";
						else 
							voicetype = "1";
						if(voicetype.equals(personType)){
							begin = voice.getBegin();
							end =  voice.getEnd();
							if(begin!=""&&end!=""){
								Date beginTime;
								try {
									beginTime = df.parse(begin);
									Date nowTime = df.parse(nowtime);
									Date endTime = df.parse(end);
									if (beginTime.getTime() <= nowTime.getTime() 
			                			  && nowTime.getTime() <= endTime.getTime()) {
										greeting = voice.getTemp();
									
										// %CLASS% takes the department, and %NAME% takes the alias
										// when it is set and not "null", otherwise the real name.
										greeting=greeting.replaceAll("%CLASS%", depart);
										if(aliases!=null&&!"null".equals(aliases)&&!"".equals(aliases)){
											greeting=greeting.replaceAll("%NAME%", aliases);
										}else{
											greeting=greeting.replaceAll("%NAME%", name);
										}
										if(sp.getIsNeedRead()){
											TTSService.speak(greeting);
										}
										 // The first template whose time window contains the
										 // current time is used, and the search ends there.
										 break;
			                		  }
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						}
					}	
				}else{
					// The template field stays as read from voice.xml; each greeting fills in its own name.
					greeting = birthDaySpeak.replace("%NAME%", name);
					if(sp.getIsNeedRead()){
						TTSService.speak(greeting);
					}
				}
			}
	}
	
	public class NoAcceptThread extends Thread{
		
		@Override
		public void run() {
			// Starts the warning sound only when it is not already playing, so rapid unknown
			// swipes do not restart it.
			if(!mediaPlayer.isPlaying()){
				mediaPlayer.start();
			}
		}
	}
	public class PersonInfoThread extends Thread{
		@Override
		public void run() {
			// The swipe time is taken first, so saveRecord and the greeting use the moment of the
			// read.
			timeStamp = ( new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format( new Date());
			//实现根据卡号查询人员信息
			boolean isCardIn = false;
			if(infolist!=null&&infolist.size()>0){
				for (Information information : infolist) {
					String cardno = information.getCardNo();
					if(cardno.equals(cardNo)){
						String cardstate = information.getCardState();
						// Card state "1" means active. Any other state speaks the lost-card
						// message, shows LOSE_CARD and stops processing.
						if(cardstate.equals("1")){
							isCardIn = true;
							readCardInfo(information);
						}else{
							lastCardNo = cardNo;
							TTSService.speak("挂失卡");
							handler.sendEmptyMessage(LOSE_CARD);
							return;
						}
						break;
					}else{
						// The factory test card is checked each time an entry does not match, so
						// it is caught at the first non-matching entry. If the list is empty, it
						// is checked in the else branch below.
						if(cardNo.equals("0006028931")){
							testCard();
							return;
						}
						isCardIn = false;
					}
				}
			}else{
				if(cardNo.equals("0006028931")){
					testCard();
					return;
				}
			}
			// Reached for cards not found in the list: the number is shown in red and the warning
			// sound plays.
			if(!isCardIn){
				lastCardNo = cardNo;
				cardInfoLayout.setVisibility(View.GONE);
				noacceptImg.setVisibility(View.VISIBLE);
				normalCardImg.setImageResource(R.drawable.no_accept);
				noAcceptNo.setText("卡号: "+lastCardNo);
				noAcceptNo.setTextColor(Color.RED);
				new NoAcceptThread().start();
			}
		}
	
		
		
		private void readCardInfo(Information information) {
			if(information!=null){
				name = information.getName();
				depart = information.getDepat();
				Fname = information.getFName();
				Fheadurl = information.getFHeadImg();
				type = information.getPersonType();
				birthday = information.getBirthday();
				personType = information.getPersonType();
				aliases = information.getAliases();
				// When photos are enabled and a preview exists, the picture target is a folder
				// named by date and department. The record is saved here only if
				// CameraSurfacePreview.isCameraOk is false.
				if(isNeedPhoto&&mCameraSurPreview != null){
					mCameraSurPreview.filename = pathUtil.getDirPath()+"/TakePictures/"+new SimpleDateFormat("yyyy-MM-dd").format(new Date())+"/"+information.getDepat();
					mCameraSurPreview.name = information.getName();
					mCameraSurPreview.shoot = true;
					if(!CameraSurfacePreview.isCameraOk){
						saveRecord();
					}
				}else{
					saveRecord();
				}
				// Birthday values other than "null" lose their first five characters and
				// everything from the last space. The result is compared with the month/day
				// dateStamp in AcceptThread.
				if(!birthday.equals("null")){
					birthday = birthday.substring(5, birthday.lastIndexOf(" "));
				}
				headimgurl = information.getHeadImg();
				
				cardInfoLayout.setVisibility(View.VISIBLE);
				noacceptImg.setVisibility(View.GONE);
				if(personType.equals("0")){
					teacherLayout.setVisibility(View.GONE);
					childCardLayout.setVisibility(View.VISIBLE);
					CnameTxt.setText("姓名:"+name);
					CdepartTxt.setText("班级:"+depart);
					if(Fname.equals("")||Fname.equals("null")){
						CfnameTxt.setText("家长:"+name+"家长");
					}else{
						CfnameTxt.setText("家长:"+Fname);
					}
		 			CcardNoTxt.setText("卡号:"+cardNo);
				}else{
					teacherLayout.setVisibility(View.VISIBLE);
					childCardLayout.setVisibility(View.GONE);
					TnameTxt.setText("姓名:"+name);
					TdepartTxt.setText("部门:"+depart);
				}
				
				if(headimgurl != null && !headimgurl.equals("null")){
					// Takes the file name after the last slash, so a URL ending in "/a.jpg" gives
					// "a.jpg". A missing address gives "null" and clears the bitmap.
					fileNameHead = headimgurl.substring(headimgurl.lastIndexOf("/")+1);
				}else{
					fileNameHead = "null";
					bitmap = null;
				}
				if(Fheadurl != null && !Fheadurl.equals("null")){
					fileNameFHead = Fheadurl.substring(Fheadurl.lastIndexOf("/")+1);
				}else{
					fileNameFHead = "null";
				}
				
				File fileHead = new File(dirPath + "HeadImg/" + fileNameHead);
				File fileFHead = new File(dirPath + "HeadImg/" + fileNameFHead);
				// A cached file is decoded at 144 by 220. If the file is missing, the previous
				// bitmap is released only when the address differs from TaskService.Headimgurl;
				// otherwise it is kept.
				if(fileHead.exists()){
					bitmap = ImageLoaderWithCache.loadHeadImage(fileHead.getPath(), 144, 220);

				}else if(!fileHead.exists()&&headimgurl != null && !headimgurl.equals("null")){
					if(!headimgurl.equals(TaskService.Headimgurl)){
						BitmapRecycle.recycleBitmap(bitmap);
						bitmap = null;
					}
				}
				defaultImg();
				// The parent head follows the same rules, checked against TaskService.Fheadimgurl.
				// With no parent address, the default image is shown.
				if(Fheadurl != null&&!"null".equals(Fheadurl)){
					if(fileFHead.exists()){
						Fbitmap = ImageLoaderWithCache.loadHeadImage(fileFHead.getPath(), 144,220);
						refreshFHead();
					}else if(!fileFHead.exists()&&Fheadurl!=null&&!Fheadurl.equals(TaskService.Fheadimgurl)){
						BitmapRecycle.recycleBitmap(Fbitmap);
						Fbitmap = null;
						refreshFHead();
					}else{
						defaultImg();
					}
				}else{
					Fbitmap = null;
					refreshFHead();
				}
				// lastCardNo still holds the previous card here. A new card, or a state where speech
				// was not yet flagged, sets isSpeek and starts the greeting. The same card again
				// also greets while speech is enabled.
				if((!lastCardNo.equals(cardNo)||!TTSService.isSpeek)&&TTSService.speek){
					TTSService.isSpeek = true;
					new AcceptThread().start();
				}else if(TTSService.isSpeek&&lastCardNo.equals(cardNo)&&TTSService.speek){
					new AcceptThread().start();
				}else if(TTSService.isSpeek&&lastCardNo.equals(cardNo)){
					if(dateStamp.equals(birthday)){
						
					}
				}else{
					TTSService.isSpeek = false;
				}
						// Updated last, so the greeting choice above still sees the previous card.
						lastCardNo = cardNo;
			}
		}
	}
}
