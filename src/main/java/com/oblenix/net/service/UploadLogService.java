/*
 * Android service that drives a Tag125K card reader and uploads log files. onCreate starts an
 * OpenT thread, which power-cycles the reader and opens its port; if the port opens, it starts a
 * QueryUidT polling loop. Each UID that loop reads becomes a decimal string in the static card
 * field and is followed by an action_readCard broadcast. Screen-off and onDestroy close the reader
 * through the two volatile flags, and screen-on reopens it. A separate thread wakes hourly and, at
 * hours 09, 12 and 18, posts every log file and deletes each one the server acknowledges.
 */
package com.oblenix.net.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.oblenix.sbus.activity.R;
import com.oblenix.sbus.activity.ReadCardInfoActivity;
import com.oblenix.util.SharePreferenceUtil;
import com.falconroid.utils.FalconException;
import com.halio.Tag125K;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

public class UploadLogService extends Service{
	/**
	 * Latest card number as a decimal string of at least ten digits; the broadcast carries no
	 * extras, so this field is where the polling loop exposes the number.
	 */
	public static String card ;

	private static String TAG = UploadLogService.class.getSimpleName();
	private File logFile;
	/**
	 * Cleared in onDestroy to end the hourly loop, which checks it only after each hour-long
	 * sleep.
	 */
	private boolean running = true;
	private static SimpleDateFormat runLogFormat = new SimpleDateFormat(
			"yyyyMMdd-HH_mm_ss");
	private String SDPATH = "/sdcard";
	private static SharePreferenceUtil sp;
	private Tag125K sTag125k = new Tag125K();
	/**
	 * Set true to stop QueryUidT; each new QueryUidT recomputes it from isOpenReadCard when it
	 * starts.
	 */
	private volatile boolean mbQueryExitFlag = false;
	/**
	 * True while the reader should be on; screen-on checks it so a reader that was never closed is
	 * not reopened by a second OpenT.
	 */
	private volatile boolean isOpenReadCard = true;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		sp = new SharePreferenceUtil(getApplicationContext(), "saveConfig");
		String path = SDPATH + "/log";
		File logdir = new File(path);
		if (!logdir.exists()) {
			logdir.mkdir();
		}
		// A log file name is built only when the directory is empty or cannot be listed; otherwise
		// logFile stays null.
		File[] files = logdir.listFiles();
		if (files == null || files.length <= 0) {
			// The name joins the saved MAC with a yyyyMMdd-HH_mm_ss timestamp; java.io.File
			// collapses the doubled separator.
			path += "//" + sp.getMac() + runLogFormat.format(new Date())
					+ ".txt";
			logFile = new File(path);
			// A directory already present under that name is removed, which File.delete does only
			// if it is empty.
			if (logFile.isDirectory()) {
				logFile.delete();
			}
		}
		new OpenT().start(); // 初始化模块
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON); // 开屏

		filter.addAction(Intent.ACTION_SCREEN_OFF); // 灭屏
		registerReceiver(screenReceiver, filter);
		new Thread(hourlyUploadTask).start(); // 日志文件处理
		super.onCreate();
	}

	/**
	 * 监听屏幕切换
	 */
	public BroadcastReceiver screenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			/**
			 * ACTION_SCREEN_ON 开屏 ACTION_SCREEN_OFF 灭屏
			 */
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				if(ReadCardInfoActivity.getCount()>=1800){
					ReadCardInfoActivity.setCount(0);
					startService(	new Intent(UploadLogService.this, TaskService.class));
				}
				if(!isOpenReadCard){
						isOpenReadCard=true;
						new OpenT().start();
				}
			}
			// isOpenReadCard is cleared so that a QueryUidT still waiting to start exits at once;
			// the exit flag stops a loop that is already running, and then power and port are
			// closed.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				isOpenReadCard=false;
				mbQueryExitFlag=true;
				sTag125k.closeTag125KPower();
				sTag125k.closeTag125KPort();
			}
			
		}
	};
 

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Performs the same reader shutdown as screen-off, and also ends the hourly loop and
		// unregisters the receiver registered in onCreate.
		running = false;
		isOpenReadCard=false;
		mbQueryExitFlag=true;
		sTag125k.closeTag125KPower();
		sTag125k.closeTag125KPort();
		unregisterReceiver(screenReceiver);
		
	}
	/**
	 * 开一个线程，用于初始化模块
	 *
	 */
	private class OpenT extends Thread {
		@Override
		public void run() {
			// Power stays off for 200 ms and then on for 1000 ms before the port is opened.
			sTag125k.closeTag125KPower();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			sTag125k.openTag125KPower();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				// Polling starts only on a true result; a false result or a FalconException leaves
				// the reader powered but not polled.
				if (sTag125k.openTag125KPort()) {
					new QueryUidT().start();
					Log.d(TAG, "open Port success!");
				} else {
					Log.e(TAG, "run: 初始化串口失败");
				}
			} catch (FalconException e) {
				Log.e(TAG, "run: 初始化串口失败", e);
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * 查询UID的线程，通过不断读刷卡模块，得到刷卡的卡号，并发送广播消息
	 *
	 */
	private class QueryUidT extends Thread {
		public void run() {
			// Runs only while the reader is meant to be open, so a screen-off or destroy during
			// the power-up is not undone; then until the next screen-off or destroy.
			mbQueryExitFlag = !isOpenReadCard;
			// A pass that reads no card has no delay, so polling runs as fast as readTag125KUid
			// returns.
			while (!mbQueryExitFlag) {
				// Reset on each pass so that a read failing with IOException is skipped rather
				// than reusing the previous UID.
				byte[] bUid = null;

				try {
					bUid = sTag125k.readTag125KUid();

					Log.i("Tag125K", "Tag125K====");
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				if (bUid != null) {

					try {
						System.out.println("赵==============="
								+ byteToHexString(bUid).subSequence(2,
								byteToHexString(bUid).length()));
						// The last byte is dropped, the first two hex digits are cut, and the rest
						// is parsed base 16: bytes 01 00 00 30 39 FF give "00003039", which is
						// 12345. A UID too short to leave digits, or more than 16 remaining
						// digits, throws and is caught below.
						card = String.valueOf(Long.parseLong(byteToHexString(
										bUid).subSequence(2,
										byteToHexString(bUid).length())
										.toString(), 16));

						// 卡号不足10位时左侧补0
						if (card.length() < 10) {
							String zero="";
							for (int i = 0; i < (10 - card.length()); i++) {
								zero+="0";
							}
							card=zero+card;
						} else {
							System.out.println("卡号=============长度超过10===============" + card);
						}

						System.out.println("卡号================" + card);

						Intent intent = new Intent("action_readCard");

						sendBroadcast(intent);

						// After each successful read, waits 200 ms before polling again, which
						// spaces out repeated broadcasts of the same card.
						try {
							sleep(200);
						} catch (InterruptedException e) {
						}

					} catch (Exception e) {
						Log.i(TAG, e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Every byte except the last becomes two lowercase hex digits: adding 0x100 forces three
	 * digits (0x0A gives "10a"), and substring(1) drops the leading 1. An empty array gives "".
	 */
	protected String byteToHexString(byte[] bArray) {
        String result = "";
        for (int i = 0; i < bArray.length - 1; i++) {

            result += Integer.toString((bArray[i] & 0xff) + 0x100, 16)
                    .substring(1);
        }
        System.out.println("赵==============="
                + "字节数组转16进制字符串   " + result);
        return result;
    }

	/**
	 * Builds exactly the same string as byteToHexString.
	 */
	protected String byteToHexString10(byte[] bArray) {
        String result = "";
        for (int i = 0; i < bArray.length - 1; i++) {
            result += Integer.toString((bArray[i] & 0xff) + 0x100, 16)
                    .substring(1);
        }
        System.out.println("赵==============="
                + "字节数组转16进制字符串   " + result);
        return result;

    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Because every pass sleeps at least 60 minutes, two checks never fall in the same hour, so
	 * each of 09, 12 and 18 triggers at most one upload per day.
	 */
	Runnable hourlyUploadTask = new Runnable() {
		@Override
		public void run() {
			SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
			while (running) {
				String hour = hourFormat.format(new Date());
				if (hour.equals("09") || hour.equals("12") || hour.equals("18")) {
					uploadLogFile(getApplicationContext());
				}
				try {
					Thread.sleep(60 * 60 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 上传日志目录下的所有文件，上传成功后删除本地文件
	 */
	public static void uploadLogFile(Context context) {
		// The directory comes from the dir_path resource plus "log", not from the SDPATH value
		// that onCreate uses.
		String targetURL = "http://www.logs.example/ashx/OtherFileServer/FileLogUpload.ashx";
		String path = context.getResources().getString(R.string.dir_path)
				+ "log";
		File logdir = new File(path);
		File[] files = logdir.listFiles();
		// A missing or unreadable directory gives null, and nothing is uploaded.
		if (files == null) {
			return;
		}
		// Files are sent one at a time, each with its own client; a failure is printed and the
		// loop moves on to the next file.
		for (File targetFile : files) {
			PostMethod filePost = new PostMethod(targetURL);
			try {
				Part[] parts = { new FilePart(targetFile.getName(), targetFile) };
				filePost.setRequestEntity(new MultipartRequestEntity(parts,
						filePost.getParams()));
				HttpClient client = new HttpClient();
				client.getHttpConnectionManager().getParams()
						.setConnectionTimeout(5000);
				int status = client.executeMethod(filePost);
				if (status == HttpStatus.SC_OK) {
					// A file is deleted only when the status is 200 and the body is exactly "OK";
					// in every other case it is kept for the next scheduled run.
					if (filePost.getResponseBodyAsString().equals("OK")) {
						targetFile.delete();
						Log.i(TAG, "上传日志成功");
					}
				} else {
					Log.i(TAG, "上传日志失败");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// Runs even after an exception, so the connection for each file is released.
				filePost.releaseConnection();
			}
		}

	}
	/**
	 * Returns 0 when IsHex rejects the input, so invalid text and "0" give the same result; an
	 * empty string also gives 0.
	 */
	public static int HexToInt(String strHex)
    {
        int nResult = 0;
        if (!IsHex(strHex))
            return nResult;

        strHex = strHex.toUpperCase();
        if (strHex.length() > 2)
        {
            if (strHex.charAt(0) == '0' && strHex.charAt(1) == 'X')
            {
                strHex = strHex.substring(2);
            }
        }
        
        int nLen = strHex.length();
        // Reads digits from the right, adding digit × 16^position: "1A" gives 10×1 + 1×16 = 26.
        // More than eight digits overflow int and wrap.
        for (int i=0; i<nLen; ++i)
        {
            char ch = strHex.charAt(nLen-i-1);
            try {
				nResult += GetHex(ch) * GetPower(16, i);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        return nResult;
    }        

    /**
     * Maps 0-9, a-f and A-F to the values 0-15 and throws for any other character.
     */
    public static int GetHex(char ch)
      throws Exception
    {
      if ((ch >= '0') && (ch <= '9'))
        return ch - '0';
      if ((ch >= 'a') && (ch <= 'f'))
        return ch - 'a' + 10;
      if ((ch >= 'A') && (ch <= 'F')) {
        return ch - 'A' + 10;
      }
      throw new Exception("error param");
    }

    /**
     * Raises nValue to nCount by repeated multiplication, without an overflow check; a negative
     * count throws.
     */
    public static int GetPower(int nValue, int nCount)
      throws Exception
    {
      if (nCount < 0) {
        throw new Exception("nCount can't small than 1!");
      }
      if (nCount == 0) {
        return 1;
      }
      int nSum = 1;
      for (int i = 0; i < nCount; ++i)
      {
        nSum *= nValue;
      }
      return nSum;
    }

    /**
     * Skips a 0x or 0X prefix only when more characters follow, then requires every remaining
     * character to be a hex digit; "0x" alone fails, and "" passes.
     */
    public static boolean IsHex(String strHex)
    {
        boolean bResult = false;

        int nLen = strHex.length();
        int i = 0;
        // 判断是否以0x开头
        if (nLen > 2)
        {
            if (strHex.charAt(0) == '0' && 
            		(strHex.charAt(1) == 'X' || strHex.charAt(1) == 'x'))
            {
                i = 2;
            }
        }

        for (; i < nLen; ++i)
        {
            char ch = strHex.charAt(i);
            if ((ch >= '0' && ch <= '9') 
            		|| (ch >= 'A' && ch <= 'F') 
            		|| (ch >= 'a' && ch <= 'f'))
                continue;
            else
            {
                return false;
            }
        }

        return true;
    }
}
