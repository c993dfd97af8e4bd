/*
 * Drives a card-reader screen: a card-read broadcast swaps the idle view for the card view, looks
 * the card number up in the member list parsed from members.xml, shows the member's details and
 * head images, prepares the shared camera preview and speaks a timed or birthday greeting, or
 * plays a warning sound for an unknown card. A background TimeThread counts idle seconds in the
 * static count, which each read resets; it returns to the idle view shortly after a read and stops
 * TaskService after half an hour. Buttons and hidden key sequences start the member-list download
 * with head images, photo uploads, the upload of one day's records, and exit. Worker threads do
 * the network and file work and report back through a main-thread Handler by message codes,
 * sharing member data, voice templates and head-image URLs through fields. onCreate sets dirPath
 * before initInfoData reads both XML files from it.
 */
package com.oblenix.sbus.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.domain.CheckRecrds;
import com.oblenix.domain.Information;
import com.oblenix.domain.Voice;
import com.oblenix.net.service.DownLoadFile;
import com.oblenix.net.service.InternetService;
import com.oblenix.net.service.TaskService;
import com.oblenix.net.service.UploadLogService;
import com.oblenix.other.service.DataConvert;
import com.oblenix.other.service.ReadProperties;
import com.oblenix.parse.service.JdomXML;
import com.oblenix.parse.service.PullReadXml;
import com.oblenix.parse.service.ReadJson;
import com.oblenix.parse.service.ReadXml;
import com.oblenix.serialport.TTSService;
import com.oblenix.util.BitmapRecycle;
import com.oblenix.util.ImageLoaderWithCache;
import com.oblenix.util.NetworkUtil;
import com.oblenix.util.PathUtil;
import com.oblenix.view.CameraSurfacePreviewNoPath;
import com.oblenix.view.MyImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

public class ReadCardNoPathActivity extends TouchActivity implements View.OnClickListener {
  /**
   * Set false by the exit key sequence and in onDestroy, which ends TimeThread's loop.
   */
  private boolean timerRunning = true;
  /**
   * Receives the two in-app actions registered in regBroadcastReceiver, on the main thread, so it
   * may touch views directly. A card read resets the idle counter, swaps the idle layout for the
   * card layout, takes the number from UploadLogService.card and posts PersonInfoThread to the
   * handler; posting calls its run() on the main thread instead of starting a new thread.
   * action_get_info reloads both XML files.
   */
  public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals("action_readCard")) {
        count = 0;
        isFirstSendBroad = true;
        readCardLayout.setVisibility(View.VISIBLE);
        standLayout.setVisibility(View.GONE);
        cardNo = UploadLogService.card;
        handler.post(new PersonInfoThread());
      }
      if (action.equals("action_get_info")) {
        initInfoData();
      }
    }
  };
  private boolean isCardIn = false; // 一卡通是否存在

  /**
   * Pending photo records of the current upload, set by uploadPicFile and read by its worker
   * thread and by the UPLOAD_OK case to decide when the progress dialog closes.
   */
  private ArrayList<CheckRecrds> checkRecrds;

  /**
   * Idle seconds, raised by 5 every 5 seconds in TimeThread; static, so the card-read broadcast
   * and setCount reset the same counter TimeThread tests.
   */
  private static int count = 0;
  public static boolean isClose = false;
  public static boolean isFirstSendBroad = true;

  // 无操作计时线程
  private TimeThread timeThread;

  private TextView TnameTxt;
  private TextView TdepartTxt;
  public String name;
  public String type;
  public String depart;
  private TextView CnameTxt;
  private TextView CfnameTxt;
  private String Fname;
  /**
   * Parent head-image URL of the last read card; its download thread sets it to null when done,
   * and downImg skips an entry whose parent URL equals it.
   */
  public static String Fheadurl = null;
  private TextView CcardNoTxt;
  private TextView CdepartTxt;
  /**
   * Number of the card being handled, copied from UploadLogService.card on each read;
   * PersonInfoThread matches it against the members and readCardInfo displays it and compares it
   * with lastCardNo.
   */
  public static String cardNo = "";
  private static final int CARDINFO_UPDATE = 1;// 卡信息显示
  private static final int HEAD_IMG_UPDATE = 3;// 头像更新
  private static final int FHEAD_IMG_UPDATE = 4;// 头像更新
  private static final int BIR_IMG_VISIBLE = 5;
  private static final int BIR_IMG_GONE = 6;
  private static final int DIALOG_DISMISS = 10;
  /**
   * Headimgurl and Fheadimgurl hold the URLs downImg is working on and are reset to the text null
   * after each entry; headimgurl is the head URL of the last read card, which downImg skips while
   * it is set.
   */
  public static String Headimgurl;
  public static String Fheadimgurl;
  public static String headimgurl;
  private LinearLayout teacherLayout;
  private MyImageView Theadimg;
  private LinearLayout childCardLayout;
  private MyImageView Cheadimg;
  private MyImageView Cfheadimg;
  private LinearLayout noacceptImg;
  private LinearLayout cardInfoLayout;
  private TextView noAcceptNo;
  private static final int NO_ACCEPT = 2;// 拒绝
  /**
   * Shared preview from a singleton tied to the application context; initView gives it this
   * activity, onResume and onPause attach and detach it, and PersonInfoThread fills filename and
   * name and sets shoot on each read.
   */
  private CameraSurfacePreviewNoPath mCameraSurPreview = null;
  public String timeStamp = "";
  private LinearLayout preview;
  private MyImageView cameraView;
  private Bitmap bitmap;
  private Bitmap Fbitmap;
  /**
   * Previous card number, static so it outlives this instance; readCardInfo compares it with
   * cardNo to choose the voice branch and then overwrites it.
   */
  private static String lastCardNo = "";
  private String personType;
  private CheckRecordsService recordsService;
  /**
   * Successful uploads in the current uploadPicFile run, reset to 0 when its thread starts and
   * shown as progress by UPLOAD_OK.
   */
  private int uploadCount = 0;
  private File targetFile = null;

  /**
   * Voice templates from voice.xml, replaced by initInfoData; PersonInfoThread takes the type1 and
   * type2 templates from it and AcceptThread scans it for the timed greeting.
   */
  private List<Voice> voicelist = new ArrayList<Voice>();
  private MediaPlayer mediaPlayer;
  String begin;
  String end;
  private String birthday;
  private Animation birAnimation;
  private ImageView birImg;
  private String aliases;
  String voicetype;
  String greeting;
  String noAcceptSpeak; // 提示语音1
  String birthDaySpeak; // 提示语音2
  /**
   * Today's month and day without zero padding, such as 3/7, built by AcceptThread and compared
   * with birthday there and in readCardInfo's birthday-image branch.
   */
  private String dateStamp = "";
  /**
   * Root folder from the dir_path string resource; members.xml, voice.xml and the HeadImg folder
   * are all addressed relative to it, so it must be set before initInfoData runs.
   */
  private String dirPath = "";
  private static final int UPDATE_OK = 9;
  private static final int UPLOAD_OK = 11;
  private static final int UPDATE_ERROR = 12;
  /**
   * Parsed members, null until initInfoData's thread first finishes; while null, PersonInfoThread
   * skips the lookup.
   */
  private List<Information> infolist = null;
  private List<Information> imginfolist;
  private static final int MAIN_UI = 7;
  private RelativeLayout standLayout;
  private FrameLayout readCardLayout;
  private ImageButton buttonCallPhone;
  private Button buttonUpdate;
  private Button uploadPic;
  private Button buttonSet;
  private String fileNameHead = null;
  private String fileNameFHead = null;
  private ProgressDialog dialog;
  /**
   * Screen size in pixels from onCreate, passed as the size arguments of every head-image
   * download.
   */
  public static int width;
  public static int height;
  private static final int TOAST_MESSAGE = 13;
  private PathUtil pathUtil;
  private MyBatteryReceiver batteryReceiver;
  private ReadProperties properties;

  /**
   * Device identifier read from the mac element of the config file in updateInfo and sent with the
   * GetDlPersons request.
   */
  public static String macTex;

  // Use for keyboard event
  private boolean isKey7 = false;
  /**
   * State for two hidden sequences kept by onKeyDown: three presses of 8, then star, then pound
   * exit; three presses of 7, then star, then pound open the upload-date dialog.
   */
  private boolean isKey8 = false;
  private boolean isKeyStar = false;
  private int key8Count = 0;
  private int key7Count = 0;

  /**
   * Order matters here: dirPath and pathUtil are set before initInfoData starts the thread that
   * reads from dirPath, and recordsService and properties exist before the receivers are
   * registered, since the connectivity branch of the battery receiver queries recordsService.
   */
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    System.out.println("onCreate");
    // No title bar
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_readcard_nopath);
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    width = dm.widthPixels;
    height = dm.heightPixels;
    ActivityControl.add(this);
    startService();
    initView();
    dirPath = this.getResources().getString(R.string.dir_path);
    pathUtil = new PathUtil(this);
    initInfoData();

    if (timeThread == null) {
      timeThread = new TimeThread();
      timeThread.start();
    }
    recordsService = new CheckRecordsService(this);
    properties = ReadProperties.getInstance();
    // 电量变化监听

    batteryReceiver = new MyBatteryReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.intent.action.BATTERY_CHANGED");
    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    // BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level right after
    // registering and a low battery is announced at startup.
    registerReceiver(batteryReceiver, filter);
    regBroadcastReceiver();

    // The warning sound NoAcceptThread plays; created once here and released in onDestroy.
    mediaPlayer = MediaPlayer.create(ReadCardNoPathActivity.this, R.raw.warn);
  }

  /**
   * Asks for year, month and day and hands upRecords a date string. The confirming handler sits in
   * the negative-button slot, and the positive slot only closes the dialog.
   */
  private void showUploadDateDialog() {
    LayoutInflater inflater =
        (LayoutInflater) ReadCardNoPathActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View view = inflater.inflate(R.layout.dialog_item, null);
    final EditText yearText = (EditText) view.findViewById(R.id.year_text);
    final EditText monthText = (EditText) view.findViewById(R.id.month_text);
    final EditText dateText = (EditText) view.findViewById(R.id.date_text);
    AlertDialog.Builder builder = new AlertDialog.Builder(ReadCardNoPathActivity.this);
    builder.setTitle("请输入时间");
    builder.setView(view);
    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (yearText.getText().toString().length() > 0 && monthText.getText().toString().length() > 0
            && dateText.getText().toString().length() > 0) {
          String month = monthText.getText().toString();
          String date = dateText.getText().toString();
          // Single digits are padded so the string has the yyyy-MM-dd shape: month 3 and day 7
          // become 03 and 07. The year is used as typed.
          if (month != null && month.length() < 2) {
            month = "0" + month;
          }
          if (date != null && date.length() < 2) {
            date = "0" + date;
          }
          upRecords(yearText.getText().toString() + "-" + month + "-" + date);
        } else {
          // Any empty field shows a prompt through the handler instead of uploading.
          Message msg = new Message();
          msg.obj = "请输入年月日";
          msg.what = TOAST_MESSAGE;
          handler.sendMessage(msg);
        }

      }

    });
    builder.setPositiveButton("取消", null);
    builder.show();
  }

  /**
   * Selects one calendar day of records by bounding the time range from 00:00:00 to 23:59:59,
   * uploads them on a worker thread and reports the outcome as a toast message through the
   * handler, because a toast cannot be created on a thread without a looper.
   */
  private void upRecords(final String time) {
    final List<CheckRecrds> records = recordsService.selectFromTime(time + " " + "00:00:00", time + " " + "23:59:59");
    if (records.size() > 0) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            String path = properties.connect(null, "AndroidAddRecord", null, null, null, null);
            String returnValue =
                InternetService.uploadRecordData(TaskService.macTex, records, path);
            Message msg = new Message();
            msg.what = TOAST_MESSAGE;
            // Success is any reply containing true; only then is each record flagged as uploaded
            // and no longer pending. An exception skips the toast entirely.
            if (returnValue != null && returnValue.contains("true")) {
              // 上传成功后标记为已上传
              for (CheckRecrds checkRecrds : records) {
                int id = checkRecrds.getId();
                recordsService.updateIsUpload("1", id);
                recordsService.updateIsNeedUp("0", id);
              }
              msg.obj = "上传成功";
            } else {
              msg.obj = "上传失败";
            }
            handler.sendMessage(msg);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }).start();
    } else {
      // Runs on the main thread, from the dialog's click handler, so the toast is shown directly.
      showToast("无数据");
    }
  }

  private void showToast(String title) {
    Toast.makeText(getApplicationContext(), title, Toast.LENGTH_SHORT).show();
  }

  /**
   * Reads members.xml and then voice.xml on a worker thread. Both reads share one try block, so an
   * IOException on members.xml also skips the voice reload and leaves both lists at their previous
   * values. Called from onCreate, by action_get_info broadcasts and after a successful update.
   */
  private void initInfoData() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          InputStream is =
              new FileInputStream(new File(dirPath + "ReplaceMembers/members.xml"));
          PullReadXml pullReadXml = new PullReadXml(getApplicationContext());
          infolist = pullReadXml.parse(is);
          is.close();
          ReadXml<Voice> readVoice = new ReadXml<Voice>();
          Voice voice = new Voice();
          voicelist = readVoice.readXML(dirPath + "ConfigFile/voice.xml", voice);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }).start();
  }



  @SuppressLint("NewApi")
  private void initView() {
    // Three display modes share this frame: the teacher layout, the student layout with a parent
    // image, and the rejection panel noacceptImg, which replaces cardInfoLayout for unknown cards.
    readCardLayout = (FrameLayout) this.findViewById(R.id.ReadCardView);

    teacherLayout = (LinearLayout) this.findViewById(R.id.teacherCardLayout);
    Theadimg = (MyImageView) this.findViewById(R.id.TheadPic);
    TnameTxt = (TextView) this.findViewById(R.id.Tname);
    TdepartTxt = (TextView) this.findViewById(R.id.Tdepart);

    childCardLayout = (LinearLayout) this.findViewById(R.id.childCardLayout);
    Cheadimg = (MyImageView) this.findViewById(R.id.ChildheadPic);
    Cfheadimg = (MyImageView) this.findViewById(R.id.FheadPic);
    CnameTxt = (TextView) this.findViewById(R.id.childname);
    CfnameTxt = (TextView) this.findViewById(R.id.Fname);
    CcardNoTxt = (TextView) this.findViewById(R.id.childcardno);
    CdepartTxt = (TextView) this.findViewById(R.id.childdepart);

    noacceptImg = (LinearLayout) this.findViewById(R.id.noacceptImg);
    noAcceptNo = (TextView) this.findViewById(R.id.no_accept_no);
    cardInfoLayout = (LinearLayout) this.findViewById(R.id.cardInfoLayout);

    cameraView = (MyImageView) this.findViewById(R.id.cameraImg);

    preview = (LinearLayout) this.findViewById(R.id.camera_preview);
    // getInstance returns the shared preview and infoActivity points it at this activity; the view
    // is attached in onResume, not here.
    mCameraSurPreview = CameraSurfacePreviewNoPath.getInstance(getApplicationContext());
    mCameraSurPreview.infoActivity = this;


    standLayout = (RelativeLayout) this.findViewById(R.id.stand_layout);
    buttonCallPhone = (ImageButton) this.findViewById(R.id.call_phone);
    buttonCallPhone.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        callPhone();
      }
    });
    buttonUpdate = (Button) findViewById(R.id.button_update);
    uploadPic = (Button) findViewById(R.id.upload_pic);
    buttonSet = (Button) findViewById(R.id.set);
    buttonUpdate.setOnClickListener(this);
    uploadPic.setOnClickListener(this);
    buttonSet.setOnClickListener(this);

    birImg = (ImageView) this.findViewById(R.id.bir_img);
    LinearInterpolator interpolator = new LinearInterpolator();
    birAnimation =
        AnimationUtils.loadAnimation(ReadCardNoPathActivity.this, R.anim.scale);
    birAnimation.setInterpolator(interpolator);
    // A five-second scale animation whose end listener hides the birthday image again, so
    // BIR_IMG_VISIBLE needs no matching hide message.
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

  /**
   * A missing or unknown SIM shows a toast; any other SIM state places the call directly with
   * ACTION_CALL, which needs the CALL_PHONE permission and does not ask the user first.
   */
  public void callPhone() {
    TelephonyManager manager =
        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    int simState = manager.getSimState();
    if (TelephonyManager.SIM_STATE_ABSENT == simState || TelephonyManager.SIM_STATE_UNKNOWN == simState) {
      Toast.makeText(ReadCardNoPathActivity.this, "请确认sim卡是否插入或者sim卡不可用",
          Toast.LENGTH_LONG).show();
    } else {
      Intent intent =
          new Intent(Intent.ACTION_CALL, Uri.parse("tel:12345678"));
      startActivity(intent);
    }
  }



  /**
   * 有头像时显示头像，无图片或者未下载图片时设置为默认头像。
   */
  private void defaultImg() {
    // type picks the view for a loaded bitmap: 0 is a student and uses Cheadimg, anything else
    // uses Theadimg. With no bitmap both student images are cleared and both main head views get
    // the default drawable, whatever the type.
    if (bitmap != null) {
      if (type.equals("0")) {
        Cheadimg.setImageBitmap(bitmap);
      } else {
        Theadimg.setImageBitmap(bitmap);
      }
    } else {
      Cheadimg.setImageBitmap(null);
      Cfheadimg.setImageBitmap(null);

      Cheadimg.setImageResource(R.drawable.head);

      Theadimg.setImageResource(R.drawable.head);
    }
  }

  /**
   * Used by the fixed cards in PersonInfoThread: always the teacher layout, the default head image
   * and a fixed department label, with no member lookup.
   */
  private void showView(String personName) {
    cardInfoLayout.setVisibility(View.VISIBLE);
    noacceptImg.setVisibility(View.GONE);
    teacherLayout.setVisibility(View.VISIBLE);
    childCardLayout.setVisibility(View.GONE);
    Theadimg.setImageResource(R.drawable.head);
    TnameTxt.setText("姓名:" + personName);
    TdepartTxt.setText("部门:" + "教师");
  }

  /**
   * Shows the given bitmap in cameraView; the MAIN_UI message clears it again.
   */
  public void seeImageView(Bitmap photo) {
    cameraView.setImageBitmap(photo);
  }

  @Override
  protected void onStart() {
    super.onStart();
    System.out.println("onStart");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The preview is one shared view and a view can have only one parent, so it is added on every
    // resume and removed on every pause; adding it while attached would throw.
    preview.addView(mCameraSurPreview);
  }

  @Override
  protected void onPause() {
    super.onPause();
    System.out.println("onPause");
    preview.removeView(mCameraSurPreview);
  }

  @Override
  protected void onStop() {
    super.onStop();
    System.out.println("onStop");
  }

  @Override
  protected void onDestroy() {
    // Frees bitmaps, the camera, the image cache and the media player, then stops TimeThread and
    // unregisters both receivers from onCreate.
    super.onDestroy();
    System.out.println("onDestroy");
    BitmapRecycle.recycleBitmap(bitmap);
    BitmapRecycle.recycleBitmap(Fbitmap);
    System.gc();
    // 结束活动的时候销毁摄像头
    mCameraSurPreview.destroyCamera();
    ImageLoaderWithCache.releaseImage();
    if (mediaPlayer != null) {
      mediaPlayer.release();
    }
    // 结束计时线程，注销广播
    timerRunning = false;
    unRegBroadcastReceiver();
  }

  public void regBroadcastReceiver() {
    IntentFilter intentFilter=new IntentFilter();
    intentFilter.addAction("action_readCard");
    intentFilter.addAction("action_get_info");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(broadcastReceiver, intentFilter);
    }
  }
  
  /**
   * Called from onDestroy; both receivers are registered once, in onCreate.
   */
  public void unRegBroadcastReceiver(){
	  unregisterReceiver(batteryReceiver);
	  unregisterReceiver(broadcastReceiver);
  }

  /**
   * Speaks the greeting on its own thread. The current time is assembled without zero padding,
   * such as 8:5:3, and parsed with HH:mm:ss so it can be compared with each voice entry's begin
   * and end.
   */
  public class AcceptThread extends Thread {
    @Override
    public void run() {
      Calendar ca = Calendar.getInstance();
      String month = String.valueOf(ca.get(Calendar.MONTH) + 1);// 获取月份，0表示1月份
      String date = String.valueOf(ca.get(Calendar.DATE));// 获取日期
      String hour = String.valueOf(ca.get(Calendar.HOUR_OF_DAY));// 小时
      String minute = String.valueOf(ca.get(Calendar.MINUTE));// 分钟
      String second = String.valueOf(ca.get(Calendar.SECOND));// 秒
      SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
      String time = hour + ":" + minute + ":" + second;
      dateStamp = month + "/" + date;
      // On the person's birthday the birthday greeting birthDaySpeak is spoken instead of the timed
      // greeting, when voice.xml has a "type2" entry.
      if (!dateStamp.equals(birthday) || birthDaySpeak == null) {
        // A voice type of 学生 maps to 0 and any other type to 1, matching personType from the
        // member data; the first entry of that type whose window contains the current time wins,
        // bounds included, and an entry whose times fail to parse is skipped.
        for (Voice voice : voicelist) {
          voicetype = voice.getType();
          if (voicetype.equals("学生")) {
            voicetype = "0";
          } else {
            voicetype = "1";
          }
          if (voicetype.equals(personType)) {
            begin = voice.getBegin();
            end = voice.getEnd();
            if (begin != "" && end != "") {
              try {
                Date beginTime = df.parse(begin);
                Date nowTime = df.parse(time);
                Date endTime = df.parse(end);
                if (beginTime.getTime() <= nowTime.getTime()
                    && nowTime.getTime() <= endTime.getTime()) {
                  greeting = voice.getTemp();
                  // %CLASS% becomes the department and %NAME% the alias, falling back to the name
                  // when the alias is missing, empty or the text null.
                  greeting = greeting.replaceAll("%CLASS%", depart);
                  if (aliases == null || "null".equals(aliases)
                      || "".equals(aliases)) {
                    greeting = greeting.replaceAll("%NAME%", name);
                  } else {
                    greeting = greeting.replaceAll("%NAME%", aliases);
                  }
                  TTSService.speak(greeting);
                  break;
                }
              } catch (ParseException e) {
                e.printStackTrace();
              }
            }
          }
        }
      } else {
        // PersonInfoThread reloads birthDaySpeak from voicelist on every read, so this in-place
        // substitution starts from the template each time.
        birthDaySpeak = birthDaySpeak.replace("%NAME%", name);
        TTSService.speak(birthDaySpeak);
      }
    }
  }

  /**
   * 拒绝刷卡，提示音
   * 
   */
  public class NoAcceptThread extends Thread {

    @Override
    public void run() {
      // A sound still playing is not restarted, so quick repeated unknown reads do not stack.
      if (!mediaPlayer.isPlaying()) {
        mediaPlayer.start();
      }
    }
  }

  /**
   * 根据刷卡卡号查询人员信息
   */
  public class PersonInfoThread extends Thread {

    /**
     * Runs on the main thread because the receiver posts it to the handler rather than starting
     * it, which is what lets it and readCardInfo change views directly.
     */
    @Override
    public void run() {

      timeStamp =
          new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
      // The last voice entries of type "type1" and "type2" win; birthDaySpeak keeps its old value, or
      // null, if voice.xml has no "type2" entry.
      for (int i = 0; i < voicelist.size(); i++) {
        if (voicelist.get(i).getType().equals("type1")) {
          noAcceptSpeak = voicelist.get(i).getTemp();
        }
        if (voicelist.get(i).getType().equals("type2")) {
          birthDaySpeak = voicelist.get(i).getTemp();
        }
      }
      // Today's date folder for photos, set before the branches; readCardInfo replaces it with the
      // same folder plus the member's department.
      mCameraSurPreview.filename =
          pathUtil.getDirPath()
              + "/TakePictures/"
              + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/";
      // Three fixed card numbers are checked before the member list; they only show and speak a
      // name and set shoot, skipping readCardInfo, so lastCardNo, the greeting rules and the head
      // images stay untouched.
      if (cardNo.equals("0001605775")) {
        showView("张三");
        mCameraSurPreview.name = "张三";
        TTSService.speak("张三");
        mCameraSurPreview.shoot = true;
      } else if (cardNo.equals("0006004897")) {
        showView("李四");
        mCameraSurPreview.name = "李四";
        TTSService.speak("李四");
        mCameraSurPreview.shoot = true;
      } else if (cardNo.equals("0006024948")) {
        showView("王五");
        mCameraSurPreview.name = "王五";
        TTSService.speak("王五");
        mCameraSurPreview.shoot = true;
      } else {

        // The loop sets isCardIn false for each non-matching member and stops at the first match,
        // so a duplicated card number resolves to its earliest entry.
        if (infolist != null) {
          for (Information info : infolist) {
            String memberCardNo = info.getCardNo();
            if (memberCardNo.equals(cardNo)) {
              isCardIn = true;
              readCardInfo(info);
              break;
            } else {
              isCardIn = false;
            }
          }
        }
        // An unknown card stores its number in lastCardNo, so the next read of a known card is always
        // treated as a different card for the repeat-voice check.
        if (!isCardIn) {
          // Rejected cards show their number in red on the rejection panel and start the warning
          // sound.
          lastCardNo = cardNo;
          cardInfoLayout.setVisibility(View.GONE);
          noacceptImg.setVisibility(View.VISIBLE);
          noAcceptNo.setText("卡号: " + lastCardNo);
          noAcceptNo.setTextColor(Color.RED);
          new NoAcceptThread().start();
        }
      }
    }

    /**
     * Copies the member's fields into the activity, fills the student or teacher layout, resolves
     * both head images from the HeadImg folder or a background download, and picks the voice
     * action. The text null marks a missing value throughout.
     */
    private void readCardInfo(Information info) {
                  mCameraSurPreview.filename =
                      pathUtil.getDirPath()
                          + "/TakePictures/" + new SimpleDateFormat(
                              "yyyy-MM-dd").format(new Date())
                          + "/" + info.getDepat();
                  mCameraSurPreview.name = info.getName();
                  mCameraSurPreview.shoot = true;
                  name = info.getName();
                  depart = info.getDepat();
                  Fname = info.getFName();
                  Fheadurl = info.getFHeadImg();
                  type = info.getPersonType();
                  birthday = info.getBirthday();
                  personType = info.getPersonType();
                  aliases = info.getAliases();
                  // For a value such as 2010/3/7 0:00:00, index 5 up to the last space gives 3/7,
                  // the form dateStamp uses.
                  if (!birthday.equals("null")) {
                    birthday =
                        birthday.substring(5, birthday.lastIndexOf(" "));// 获取生日
                  }
                  headimgurl = info.getHeadImg();
                  Log.i(TAG, "type" + type);
                  cardInfoLayout.setVisibility(View.VISIBLE);
                  noacceptImg.setVisibility(View.GONE);
                  if (type.equals("0")) {
                    teacherLayout.setVisibility(View.GONE);
                    childCardLayout.setVisibility(View.VISIBLE);
                    CnameTxt.setText("姓名:" + name);
                    CdepartTxt.setText("班级:" + depart);
                    // A missing parent name shows the child's name followed by 家长.
                    if (Fname.equals("") || Fname.equals("null")) {
                      CfnameTxt.setText("家长:" + name + "家长");
                    } else {
                      CfnameTxt.setText("家长:" + Fname);
                    }
                    CcardNoTxt.setText("卡号:" + cardNo);
                  } else {
                    teacherLayout.setVisibility(View.VISIBLE);
                    childCardLayout.setVisibility(View.GONE);
                    TnameTxt.setText("姓名:" + name);
                    TdepartTxt.setText("部门:" + depart);
                  }
                  // 加载头像图片
                  if (headimgurl != null && !headimgurl.equals("null")) {
                    fileNameHead =
                        headimgurl.substring(headimgurl.lastIndexOf("/") + 1);
                  } else {
                    fileNameHead = "null";
                    bitmap = null;
                  }
                  if (Fheadurl != null && !Fheadurl.equals("null")) {
                    fileNameFHead =
                        Fheadurl.substring(Fheadurl.lastIndexOf("/") + 1);
                  } else {
                    fileNameFHead = "null";
                  }
                  File fileHead = new File(dirPath + "HeadImg/" + fileNameHead);
                  File fileFHead =
                      new File(dirPath + "HeadImg/" + fileNameFHead);
                  if (fileHead.exists()) {
                    bitmap =
                        ImageLoaderWithCache.loadHeadImage(fileHead.getPath(),
                            144, 220);
                    defaultImg();
                  } else if (!fileHead.exists()
                      && (headimgurl != null && !headimgurl.equals("null"))
                      && !headimgurl.equals(TaskService.Headimgurl)) {
                    // A missing file is fetched only when the URL is set and differs from
                    // TaskService.Headimgurl. The default image shows first; on Wi-Fi a worker
                    // thread downloads and decodes the file and posts HEAD_IMG_UPDATE so
                    // defaultImg runs on the main thread.
                    BitmapRecycle.recycleBitmap(bitmap);
                    bitmap = null;
                    defaultImg();
                    if (NetworkUtil.getWifiState(ReadCardNoPathActivity.this)) {// 判断wifi是否可用
                      /**
                       * 开启子线程下载头像
                       */
                      new Thread(new Runnable() {
                        @Override
                        public void run() {
                          try {
                            DownLoadFile
                                .loadImage(headimgurl, width, height, "HeadImg", dirPath);
                            bitmap =
                                ImageLoaderWithCache.loadHeadImage(dirPath
                                    + "HeadImg/" + fileNameHead, 144, 220);
                            handler.sendEmptyMessage(HEAD_IMG_UPDATE);
                          } catch (Exception e) {
                            e.printStackTrace();
                          }
                         // The static URL is cleared after the attempt, successful or not, so
                         // downImg stops skipping it.
                         headimgurl=null;
                        }
                      }).start();
                    }
                  } else {
                    defaultImg();
                  }
                  // The parent image follows the same rules but sets Cfheadimg directly; with no
                  // URL it always falls back to the default drawable.
                  if (Fheadurl == null || "null".equals(Fheadurl)) {
                    Fbitmap = null;
                    if (Fbitmap != null) {
                      Cfheadimg.setImageBitmap(Fbitmap);
                    } else {
                      Cfheadimg.setImageBitmap(null);
                      Cfheadimg.setImageResource(R.drawable.head);
                    }
                  } else if (fileFHead.exists()) {
                    Fbitmap =
                        ImageLoaderWithCache.loadHeadImage(
                            fileFHead.getPath(), 144, 220);
                    System.out.println("load fhead file");
                    if (Fbitmap != null) {
                      System.out.println("set fhead image");
                      Cfheadimg.setImageBitmap(Fbitmap);
                    } else {
                      Cfheadimg.setImageBitmap(null);
                      Cfheadimg.setImageResource(R.drawable.head);
                    }
                  } else if (!fileFHead.exists()
                      && ((Fheadurl != null) && !Fheadurl
                          .equals(TaskService.Fheadimgurl))) {
                    BitmapRecycle.recycleBitmap(Fbitmap);
                    System.out.println("down fhead file");
                    Fbitmap = null;
                    if (Fbitmap != null) {
                      Cfheadimg.setImageBitmap(Fbitmap);
                    } else {
                      Cfheadimg.setImageBitmap(null);
                      Cfheadimg.setImageResource(R.drawable.head);
                    }
                    if (NetworkUtil.getWifiState(ReadCardNoPathActivity.this)) {// 判断wifi是否可用
                      /**
                       * 下载家长头像
                       */
                      new Thread(new Runnable() {
                        @Override
                        public void run() {
                          try {
                            DownLoadFile.loadImage(Fheadurl,
                                width, height, "HeadImg", dirPath);
                            Fbitmap =
                                ImageLoaderWithCache.loadHeadImage(dirPath
                                    + "HeadImg/" + fileNameFHead, 144, 220);
                            handler.sendEmptyMessage(FHEAD_IMG_UPDATE);
                          } catch (Exception e) {
                            e.printStackTrace();
                          }
                          Fheadurl=null;
                        }
                      }).start();
                    }
                  } else {
                    defaultImg();
                  }
                  Log.i(TAG, "上一次刷卡：" + lastCardNo + "当前刷卡:" + cardNo);
                  // 重复刷卡不需语音播报
                  if (((!lastCardNo.equals(cardNo))
                      || (!TTSService.isSpeek && lastCardNo.equals(cardNo)))
                      && TTSService.speek) {
                    TTSService.isSpeek = true;
                    new AcceptThread().start();
                  } else if (TTSService.isSpeek && lastCardNo.equals(cardNo)
                      && TTSService.speek) {
                    new AcceptThread().start();
                  } else if (TTSService.isSpeek && lastCardNo.equals(cardNo)) {
                    if (dateStamp.equals(birthday)) {
                      handler.sendEmptyMessage(BIR_IMG_VISIBLE);
                    }
                  } else {
                    TTSService.isSpeek = false;
                  }
                  // Stored after the decision, so the next read compares against this card.
                  lastCardNo = cardNo;
    }
  }

  /**
   * 主线程Handler更新ui
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case CARDINFO_UPDATE:
          Log.i(TAG, "type" + type);
          cardInfoLayout.setVisibility(View.VISIBLE);
          noacceptImg.setVisibility(View.GONE);
          if (type.equals("0")) {
            // 如果为学生，则显示学生界面，否则显示教师界面
            teacherLayout.setVisibility(View.GONE);
            childCardLayout.setVisibility(View.VISIBLE);
            CnameTxt.setText("姓名:" + name);
            CdepartTxt.setText("班级:" + depart);
            if (Fname.equals("") || Fname.equals("null")) {
              CfnameTxt.setText("家长:" + name + "家长");
            } else {
              CfnameTxt.setText("家长:" + Fname);
            }
            CcardNoTxt.setText("卡号:" + cardNo);
          } else {
            teacherLayout.setVisibility(View.VISIBLE);
            childCardLayout.setVisibility(View.GONE);
            TnameTxt.setText("姓名:" + name);
            TdepartTxt.setText("部门:" + depart);
          }
          break;
        case NO_ACCEPT:
          cardInfoLayout.setVisibility(View.GONE);
          noacceptImg.setVisibility(View.VISIBLE);
          noAcceptNo.setText("卡号: " + lastCardNo);
          noAcceptNo.setTextColor(Color.RED);
          break;
        case HEAD_IMG_UPDATE:
          defaultImg();
          break;
        case FHEAD_IMG_UPDATE:
          if (Fbitmap != null) {
            Cfheadimg.setImageBitmap(Fbitmap);
          } else {
            Cfheadimg.setImageResource(R.drawable.head);
          }
          break;
        case BIR_IMG_VISIBLE:
          birImg.setVisibility(View.VISIBLE);
          birImg.startAnimation(birAnimation);
          break;
        case BIR_IMG_GONE:
          birImg.setVisibility(View.GONE);
          break;
        // Returns to the idle screen and blanks every text and image of the card view, so the next
        // read starts from an empty card.
        case MAIN_UI:
          standLayout.setVisibility(View.VISIBLE);
          readCardLayout.setVisibility(View.GONE);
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
        // Reloads members.xml through initInfoData, because downPersonsInfo returns its list
        // without assigning infolist.
        case UPDATE_OK:
          dialog.dismiss();
          initInfoData();
          Toast.makeText(ReadCardNoPathActivity.this, "更新成功",
              Toast.LENGTH_SHORT).show();
          break;
        case UPDATE_ERROR:
          dialog.dismiss();
          Toast.makeText(ReadCardNoPathActivity.this, "更新失败", Toast.LENGTH_SHORT)
              .show();
          break;
        case DIALOG_DISMISS:
          dialog.cancel();
          break;
        // Progress shows uploadCount as it is when the message is handled; the dialog closes once
        // it equals the number of pending records, and DIALOG_DISMISS closes it after the loop
        // otherwise.
        case UPLOAD_OK:
          dialog.setProgress(uploadCount);
          if (uploadCount == checkRecrds.size()) {
            dialog.cancel();
          }
          break;
        case TOAST_MESSAGE:
          showToast(msg.obj.toString());
        default:
          break;
      }
    }
  };

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back, call and D-pad centre return true, so the system takes no action on them.
    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_CALL
        || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
      return true;
    }
    if (keyCode == KeyEvent.KEYCODE_7) {
      key7Count++;
      isKeyStar = false;
      // The third press sets the flag and further presses leave it set; any 7 or 8 clears
      // isKeyStar, so the star must be the last key before pound.
      if (key7Count == 3) {
        isKey7 = true;
      }
    }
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
      // Exit is tested first, so it wins when both the 7 and the 8 flags are set; a pound without
      // a complete sequence clears all flags.
      if (isKey8 && isKeyStar) {
        // Clearing timerRunning ends TimeThread's loop after its current sleep.
        timerRunning = false;
        // 广播在 onDestroy 中注销
        stopService();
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

  /**
   * 下载人员信息文件，得到之后解析
   * 
   * @throws Exception
   */
  private List<Information> downPersonsInfo(String path) throws Exception {
    // Asks the server for the member file's location, downloads it from the configured host, then
    // parses the local members.xml. The list is only returned; infolist is refreshed separately by
    // initInfoData.
    InputStream inputStream = InternetService.executeGetRequest(path);
    String personjson = DataConvert.InputStreamTOString(inputStream);
    Log.i(TAG, "personjson==>" + personjson);
    String fileurl = ReadJson.readAllPersonJson(personjson);
    String host = properties.readHost();
    // 下载人员信息文件
    DownLoadFile.loadXmlFile(host + fileurl);
    // 获取流
    InputStream is =
        new FileInputStream(new File(dirPath + "ReplaceMembers/members.xml"));
    PullReadXml pullReadXml = new PullReadXml(getApplicationContext());
    List<Information> infoslist = pullReadXml.parse(is);
    is.close();
    return infoslist;
  }

  /**
   * 下载人员信息中包含的所有头像图片
   * 
   * @param infolist
   * @throws Exception
   */
  private void downImg(List<Information> infolist) throws Exception {
    // The broadcast is limited to this package so it reaches the non-exported receiver and reloads
    // the member list; then every head and parent image not yet on disk is downloaded. An
    // exception from any download ends the loop and propagates to the caller.
    Intent intent = new Intent("action_get_info");// 通知重新加载人员信息
    intent.setPackage(getPackageName());
    sendBroadcast(intent);
    for (Information info : infolist) {
      Headimgurl = info.getHeadImg();
      Fheadimgurl = info.getFHeadImg();
      // An entry equal to the URL readCardInfo is downloading is skipped. Here the name keeps its
      // leading slash, so a URL ending in /a.jpg gives /a.jpg and the path dirPath/HeadImg/a.jpg,
      // the same file readCardInfo looks for.
      if (!Headimgurl.equals("null") && !Headimgurl.equals(headimgurl)) {
        String fileName =
            Headimgurl.substring(Headimgurl.lastIndexOf("/"));
        File fileHead = new File(dirPath + "HeadImg" + fileName);
        if (!fileHead.exists()) {
          DownLoadFile.loadImage(Headimgurl, width, height, "HeadImg", dirPath);
        }
        Headimgurl = "null";
      }
      if ((!Fheadimgurl.equals("null") && !Fheadimgurl.equals(Fheadurl))) {
        String fileName =
            Fheadimgurl.substring(Fheadimgurl.lastIndexOf("/"));
        File fileFHead = new File(dirPath + "HeadImg" + fileName);
        if (!fileFHead.exists()) {
          DownLoadFile.loadImage(Fheadimgurl, width, height, "HeadImg", dirPath);
        }
        Fheadimgurl = "null";
      }
    }
  }



  private void updateInfo() {
    // Shows a progress dialog, then on a worker thread downloads and parses the member file and
    // posts UPDATE_OK or UPDATE_ERROR. Head images follow at once on Wi-Fi, after a question on
    // 3G, and not at all on other networks.
    dialog = new ProgressDialog(this);
    dialog.setMessage("正在更新人员信息...");
    dialog.show();
    new Thread(new Runnable() {
      @Override
      public void run() {
      
        // If the config file is missing, macTex keeps its current value and the request is built
        // with it.
        if (JdomXML.isConfigExists(getResources().getString(R.string.dir_path))) {
          macTex = JdomXML.readXML(getApplicationContext(), getResources().getString(R.string.dir_path))
              .getChild("mac").getValue();
        }
        String path = properties.connect(null, "GetDlPersons", null, macTex, null, null);
        try {
          imginfolist = downPersonsInfo(path);// 下载人员信息
          // Sent before any image download, so the dialog closes and the list reloads while images
          // are still being fetched.
          handler.sendEmptyMessage(UPDATE_OK);
          if (NetworkUtil.getWifiState(ReadCardNoPathActivity.this)) {// 判断wifi是否可用
            downImg(imginfolist);
          } else if (NetworkUtil.get3GState(ReadCardNoPathActivity.this)) {
            // The worker thread gets its own Looper so the 3G question dialog can be built here;
            // Looper.loop() runs until the dialog is dismissed.
            Looper.prepare();
            AlertDialog.Builder builder = new AlertDialog.Builder(ReadCardNoPathActivity.this);
            builder.setMessage("当前网络为3G，是否使用3G下载头像，这会花费你较多流量");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // The click arrives on this worker's looper, which quits when the dialog is
                // dismissed, so the download moves to a thread of its own.
                new Thread(new Runnable() {

                  @Override
                  public void run() {
                    try {
                      downImg(imginfolist); // 下载人员信息中包含的图片
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                  }
                }).start();
              }
            });
            builder.setNeutralButton("连接Wifi,重新更新", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Above API 13 the general settings screen opens, otherwise the wireless settings
                // screen.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                  startActivity(new Intent(
                      android.provider.Settings.ACTION_SETTINGS));
                } else {
                  startActivity(new Intent(
                      android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                }
              }
            });
            builder.setNegativeButton("取消", null);
            builder.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                Looper.myLooper().quit();
              }
            });
            Looper.loop();
          }
        } catch (Exception e) {
          handler.sendEmptyMessage(UPDATE_ERROR);
          e.printStackTrace();
        }
      }
    }).start();
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    // 更新人员信息
      case R.id.button_update:
        // Updating needs any connected network; the type only matters later, for the head images.
        if (NetworkUtil.isNetworkAvailable(ReadCardNoPathActivity.this)) {
          updateInfo();
        } else {
          Toast.makeText(ReadCardNoPathActivity.this, "网络无连接", Toast.LENGTH_LONG)
              .show();
        }
        break;
      case R.id.set:// 设置
        // Settings open only when Wi-Fi is off; when it is connected a toast just confirms it.
        if (NetworkUtil.getWifiState(ReadCardNoPathActivity.this)) {
          Toast.makeText(ReadCardNoPathActivity.this, "无线网已连接",
              Toast.LENGTH_SHORT).show();
        } else // 如果wifi没有连接，则跳转到无线网络设置界面
        {
          if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
          } else {
            startActivity(new Intent(
                android.provider.Settings.ACTION_WIRELESS_SETTINGS));
          }
        }
        break;
      case R.id.upload_pic:
        // Pending photos are records selected with 0; the list only decides whether to go on,
        // since uploadPicFile queries again.
        List<CheckRecrds> pendingRecords = new CheckRecordsService(ReadCardNoPathActivity.this).selectUpFile("0");
        if (pendingRecords.size() > 0) {
          if (NetworkUtil.isNetworkAvailable(ReadCardNoPathActivity.this)) {
            // With a network that is neither Wi-Fi nor 3G, nothing happens.
            if (NetworkUtil.getWifiState(ReadCardNoPathActivity.this)) {
              uploadPicFile(ReadCardNoPathActivity.this);
            } else if (NetworkUtil.get3GState(ReadCardNoPathActivity.this)) {
              AlertDialog.Builder builder =
                  new AlertDialog.Builder(ReadCardNoPathActivity.this);
              builder.setMessage("当前网络为3G，是否使用3G上传拍照，这会花费你较多流量");
              builder.setPositiveButton("确定",
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      uploadPicFile(ReadCardNoPathActivity.this);
                    }
                  });
              builder.setNeutralButton("连接Wifi",
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                        startActivity(new Intent(
                            android.provider.Settings.ACTION_SETTINGS));
                      } else {
                        startActivity(new Intent(
                            android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                      }
                    }
                  });
              builder.setNegativeButton("取消", null);
              builder.show();
            }
          } else {
            Toast.makeText(ReadCardNoPathActivity.this, "网络无连接",
                Toast.LENGTH_SHORT).show();
          }
        } else {
          Toast.makeText(ReadCardNoPathActivity.this, "没有可上传的拍照图片",
              Toast.LENGTH_SHORT).show();
        }
        break;
      default:
        break;
    }
  }


  // 上传数据库中的拍照文件到服务器上
  public void uploadPicFile(Context context) {
    // Uploads each pending photo from one worker thread, one request at a time, counting only
    // replies of status 200 with the body OK. Records whose photo file no longer exists are
    // skipped and stay pending.
    checkRecrds = recordsService.selectUpFile("0");
    dialog = new ProgressDialog(context);
    dialog.setMessage("正在上传拍照图片...");
    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    dialog.setMax(checkRecrds.size());
    dialog.show();
    new Thread(new Runnable() {
      @Override
      public void run() {
        uploadCount = 0;
        int recordCount = checkRecrds.size();
        for (int i = 0; i < recordCount; i++) {
          String path = checkRecrds.get(i).getPhoto();
          targetFile = new File(path);
          if (targetFile.exists()) {
            // The server file name is the read time with separators removed and seconds dropped,
            // then the card number: a time of the form yyyy-MM-dd HH:mm:ss becomes yyyyMMddHHmm.
            String retime =
                checkRecrds.get(i).getRetime()
                    .replace(" ", "").replaceAll("-", "").replace(":", "");
            retime =
                retime.substring(0, retime.length() - 2);
            String fileName = retime + checkRecrds.get(i).getCardno();
            String targetURL =
                "http://www.upload.example/ashx/OtherFileServer/FileUpload.ashx?fileName="
                    + fileName;
            PostMethod filePost = new PostMethod(targetURL);
            try {
              Part[] parts = {new FilePart(targetFile.getName(), targetFile)};
              filePost.setRequestEntity(new MultipartRequestEntity(parts,
                  filePost.getParams()));
              HttpClient client = new HttpClient();
              // Only the connection timeout is set, at 5 seconds.
              client.getHttpConnectionManager().getParams()
                  .setConnectionTimeout(5000);
              int status = client.executeMethod(filePost);
              if (status == HttpStatus.SC_OK) {
                System.out.println(filePost.getResponseBodyAsString());
                String result = filePost.getResponseBodyAsString();
                if (result.equals("OK")) {
                  uploadCount++;
                  // 将数据表中的拍照文件上传完毕记录更新为1---已上传
                  recordsService.updateIsNeedUp("1",
                      checkRecrds.get(i).getId());
                  handler.sendEmptyMessage(UPLOAD_OK);
                  System.out.println("上传照片成功");
                }
              } else {
                Log.i(TAG, "上传照片失败");
              }
            } catch (Exception ex) {
              ex.printStackTrace();
            } finally {
              // Runs on success, failure and exception alike, so each request's connection is
              // released before the next.
              filePost.releaseConnection();
            }
          }
        }
        // Sent after the loop whatever the outcome, so the dialog closes even when nothing
        // uploaded.
        handler.sendEmptyMessage(DIALOG_DISMISS);
      }
    }).start();
  }

  public static int getCount() {
    return count;
  }

  /**
   * The counter moves in steps of 5, so a value that is not a multiple of 5 makes TimeThread's
   * checks for 5 and 1800 never match.
   */
  public static void setCount(int count) {
    ReadCardNoPathActivity.count = count;
  }

  public class TimeThread extends Thread {
    @Override
    public void run() {
      // The loop exits after timerRunning turns false, in the exit key sequence or in onDestroy; until
      // then this thread sleeps in 5-second steps.
      do {
        if (timerRunning) {
          // A read resets count to 0 during a sleep; the next pass raises it to 5 and the pass
          // after sends MAIN_UI, so the card view closes 5 to 10 seconds after a read.
          if (count == 5) {// 刷卡后短时间无操作即返回主界面
            handler.sendEmptyMessage(MAIN_UI);
          }
          // 30分钟无操作即停掉定时操作服务
          if (count == 30 * 60) {
            // 停掉服务
            TaskService.destroyThread();
            // Because the check is for equality, the service is stopped once, when 1800 idle
            // seconds are reached; the counter then keeps rising until the next read.
            stopService(new Intent(ReadCardNoPathActivity.this, TaskService.class));
          }
          count = count + 5;
          try {
            Thread.sleep(5000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      } while (timerRunning);
    }
  }

  // 动态电量变化
  private int batteryWarningStage = 0;

  /**
   * Handles both the battery and the connectivity broadcasts registered in onCreate, on the main
   * thread.
   */
  private class MyBatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
        int level = intent.getExtras().getInt("level");// 获得当前电量
        int scale = intent.getExtras().getInt("scale");// 获得手机总电量
        // Whole-number percent, for example level 45 of scale 100 gives 45. The battery field
        // makes each warning play once: 50% first, then 30%. The warning state is reset at 50 and
        // above.
        int percent = level * 100 / scale;
        // Exactly 30%, and anything at 10% or below, fall in no band. A drop from 50% or more
        // straight into the 10 to 30 band gives no warning, since the second warning needs the
        // first to have played.
        if (50 > percent && percent > 30) {
          if (batteryWarningStage == 0) {
            TTSService.speak("当前电量已少于50%，注意充电已确保刷卡正常进行");
            batteryWarningStage++;
          }
        } else if (30 > percent && percent > 10) {
          if (batteryWarningStage == 1) {
            TTSService.speak("当前电量已少于30%，注意充电已确保刷卡正常进行");
            batteryWarningStage = 2;
          }
        } else if (percent >= 50) {
          batteryWarningStage = 0;
        }
      }
      // Uploads pending photos when Wi-Fi becomes the active network type; lastType remembers the
      // handled type, so repeated change broadcasts on the same network do not upload again, while
      // losing the network or leaving Wi-Fi resets it to -1. With no pending records, lastType is
      // left as it is.
      if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
        if (recordsService.selectUpFile("0").size() > 0) {
          if (NetworkUtil.getWifiState(ReadCardNoPathActivity.this)) {
            ConnectivityManager conMan =
                (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMan.getActiveNetworkInfo();
            if (netInfo == null) {
              lastType = -1;
            } else if (netInfo.getType() != lastType) {
              // 上传拍照文件
              uploadPicFile(ReadCardNoPathActivity.this);
              lastType = netInfo.getType();
            }
          } else {
            lastType = -1;
          }
        }
      }
    }
  }

  /**
   * Last active network type that started an automatic upload, or -1; read and written only by
   * MyBatteryReceiver.
   */
  private int lastType = -1;
}
