/*
 * Shows a camera preview and turns a frame into a saved photo plus a check record when a shot is
 * requested. The camera is opened in surfaceCreated and configured in surfaceChanged. Each preview
 * frame then starts a TakePicThread, which acts only while shoot is true. Under a shared write
 * lock, that thread converts the NV21 frame to a rotated bitmap and shows it through the handler.
 * It then writes a JPEG and saves a record unless the card already has one in the same minute.
 * TakePic uses the still-capture callback for the same steps. infoActivity, filename and name must
 * be set before either path runs.
 */
package com.oblenix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.domain.CheckRecrds;
import com.oblenix.sbus.activity.ReadCardInfoActivity;
import com.oblenix.util.BitmapRecycle;
import com.oblenix.util.NumUtil;
import com.oblenix.util.PathUtil;
import com.oblenix.util.SharePreferenceUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@SuppressLint("HandlerLeak")
public class CameraSurfacePreview extends SurfaceView implements SurfaceHolder.Callback{

	private SurfaceHolder mHolder;
	public ReadCardInfoActivity infoActivity;
	public  Camera mCamera;
	private PathUtil pathUtil;
	private String dirPath;
	private Bitmap bmp;
	public boolean shoot = false;
	public String name ="";
	long begintime;
	public String filename;
	private ReadWriteLock rwlock;
	private Lock wLock;
	private Context mContext;
	private CheckRecordsService checkRecordsService;
	private SharePreferenceUtil sp;
	private static CameraSurfacePreview cameraInstance;
	public static boolean isCameraOk = true;
	
	/**
	 * Lazily creates one shared view under the class lock. The constructor is also public, so a
	 * view built directly is separate from this instance.
	 */
	public synchronized static  CameraSurfacePreview getInstance(Context context){
		if (cameraInstance ==null) {
			cameraInstance = new CameraSurfacePreview(context);
		}
		return cameraInstance;
	}
	
	@SuppressWarnings("deprecation")
	public CameraSurfacePreview(Context context) {
		super(context);
		sp = new SharePreferenceUtil(context, "saveConfig");
		rwlock = new ReentrantReadWriteLock();
		wLock = rwlock.writeLock();
		mContext = context;
		pathUtil = new PathUtil(context);
		dirPath = pathUtil.getDirPath();
		mHolder = getHolder();
		mHolder.addCallback(this);
		checkRecordsService = new CheckRecordsService(context);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("CameraSurfacePreview", "surfaceCreated");
		// With no cameras, mCamera stays null and later setup fails into the catch in initCamera.
		if (Camera.getNumberOfCameras() == 0) {
			isCameraOk =false;
		}else if(mCamera == null){
			try {
				mCamera = Camera.open();
				mCamera.setDisplayOrientation(90);
				mCamera.setPreviewDisplay(holder);
			} catch (Exception e) {
				// Only a camera that actually opened is released and marks isCameraOk false; if
				// Camera.open itself throws, isCameraOk is left as it was.
				if (mCamera != null) {
					mCamera.setPreviewCallback(null);
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
					isCameraOk =false;
				}
			}
		} 
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Every size or format change reconfigures the camera and restarts its preview.
		initCamera(holder);
	}
	
	/** The supported preview size whose pixel count is nearest 240 by 320; both previews use it. */
	static Camera.Size nearestPreviewSize(Camera.Parameters parameters) {
		Camera.Size previewSize = parameters.getSupportedPreviewSizes().get(0);
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			// Compares pixel counts with 76800: a 320x240 size differs by 0 and a 640x480 size by
			// 230400, so 320x240 wins. On a tie the earlier size in the list is kept.
			if (Math.abs(size.width * size.height - 240 * 320) < Math.abs(previewSize.width * previewSize.height - 240 * 320)) {
				previewSize = size;
			}
		}
		return previewSize;
	}

	public void initCamera(SurfaceHolder holder){
		try {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setJpegQuality(50);
			// The lowest frame rate the camera supports limits how many TakePicThread instances each
			// second of preview starts.
			parameters.setPreviewFrameRate(Collections.min(parameters.getSupportedPreviewFrameRates()));//设置相机预览帧率
			parameters.setRotation(90);
			// The preview takes the supported size whose pixel count is nearest 240 by 320, and
			// TakePicThread reads the size back to decode frames, so the two always agree.
			Camera.Size previewSize = nearestPreviewSize(parameters);
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			mCamera.setParameters(parameters);
			// begintime only times how long startPreview takes, for the log line below.
			begintime = System.currentTimeMillis();
			mCamera.startPreview();
			System.out.println("开启相机到开始预览："+(System.currentTimeMillis()-begintime));
			// A new thread starts for every frame. Frames that arrive while shoot is false just
			// take and release the lock and then exit.
			mCamera.setPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					new TakePicThread(data).start();
				}
			});
		} catch (Exception e) {
			// Any failure here, including mCamera being null, marks the camera as unusable.
			isCameraOk =false;
		}
	} 

	  long ingTime;
	  /**
	   * Handles a still capture from TakePic. It decodes the JPEG, rotates it by 90 degrees, shows
	   * it and restarts the preview, which Android stops after takePicture. It then writes the
	   * image at quality 80 and saves a record.
	   */
	  Camera.PictureCallback callback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			if (data!=null) {
				long thisTime = System.currentTimeMillis();
				System.out.println("获取拍照data时间："+(thisTime-ingTime));
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inPreferredConfig = Bitmap.Config.ALPHA_8;
				options.inPurgeable = true;
				options.inInputShareable = true;
				bmp = BitmapFactory.decodeByteArray(data, 0, data.length,options);
				
				long thisTime2 = System.currentTimeMillis();
				
				Matrix m = new Matrix();
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				m.setRotate(90);
				bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);
				ingTime = System.currentTimeMillis();
				System.out.println("拍照时间============="+(ingTime -thisTime2));
				infoActivity.seeImageView(bmp);
				// The preview is restarted before saving, so frames can flow again while the file
				// is written.
				camera.startPreview();

				//保存图片
				File file = new File(dirPath+"/TakePictures/");
				if (!file.exists()) {
					file.mkdirs();
				}
				File imageFile = null;
				File photoDir = new File(CameraSurfacePreview.this.filename);
				if (!photoDir.exists()) {
					photoDir.mkdirs();
				}
				// A non-empty name gives name_yyyyMMddHHmmss.jpg; otherwise the file is named by
				// current milliseconds.
				if (name!=null && !name.equals("")) {
					 imageFile = new File(CameraSurfacePreview.this.filename,name+"_"+new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+".jpg");
				}else{
					imageFile = new File(CameraSurfacePreview.this.filename,System.currentTimeMillis()+".jpg");
				}
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(imageFile);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					try {
						bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					} finally {
						bos.close();
					}
					
					CheckRecordsService checkRecordsService = new CheckRecordsService(mContext);
					
					// The timestamp is cut at its last colon to get a one-minute window. For
					// example, a time ending 08:15:42 is searched between 08:15:00 and 08:15:59. A
					// timestamp with no colon makes substring throw, which the catch below
					// absorbs.
					String timestamp_minute=infoActivity.timeStamp.substring(0,infoActivity.timeStamp.lastIndexOf(":"));
					// The image file is already on disk here; only the record is skipped when the
					// card already has a record in that minute.
					if (checkRecordsService.selectTime(ReadCardInfoActivity.cardNo,timestamp_minute+":00",timestamp_minute+":59")==0) {
						CheckRecrds record = new CheckRecrds(0,ReadCardInfoActivity.cardNo, infoActivity.timeStamp, infoActivity.name, imageFile.getPath(),infoActivity.depart,"0","1");
						checkRecordsService.save(record);
					}else{
						System.out.println("同一分钟刷卡，不保存");
					}
					
					long nowTime = new Date().getTime();
					System.out.println("保存拍照时间============="+(nowTime -ingTime));
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e2) {
					e2.printStackTrace();
				}
			}else{
				// With no capture data, the last bitmap is shown again and the preview resumes.
				infoActivity.seeImageView(bmp);
				camera.startPreview();
			}
		}
	  };
	protected static final int REFRESH_VIEW = 0;
	/**
	 * Handler bound to the looper of the thread that built this view, so seeImageView runs there
	 * and not on the frame threads.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				infoActivity.seeImageView(bmp);
				break;
			default:
				break;
			}
		};
	};

	public class TakePicThread extends Thread{
		byte[] mData;
		public TakePicThread(byte[] data){
			mData = data;
		}
		public void run() {
			// The write lock makes frame threads run one at a time, so a single shot request is
			// consumed by exactly one frame.
			wLock.lock();
			try {
				if (shoot) {
					// The previous bitmap is recycled before being replaced.
					BitmapRecycle.recycleBitmap(bmp);
					// Cleared at once, so frames queued behind this one see false and do nothing.
					shoot = false;	
					if (mCamera == null) {
						return;
					}
					// The size is read back from the camera, matching the preview size set in
					// initCamera, so the NV21 buffer is interpreted with the right dimensions.
					Camera.Size size = mCamera.getParameters()
							.getPreviewSize(); // 获取预览大小
					final int w = size.width; // 宽度
					final int h = size.height;
					if (mData != null) {
						final YuvImage image = new YuvImage(mData, ImageFormat.NV21,
								w, h, null);
						ByteArrayOutputStream os = new ByteArrayOutputStream(this.mData.length);
						// If compression fails, the thread returns without showing or saving; the
						// finally block still releases the lock.
						if (!image.compressToJpeg(new Rect(0, 0, w, h), 80, os)) {
							return;
						}

						byte[] tmp = os.toByteArray();
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						final BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						options.inPreferredConfig = Bitmap.Config.ALPHA_8;
						options.inPurgeable = true;
						options.inInputShareable = true;
						bmp = BitmapFactory.decodeByteArray(tmp, 0, tmp.length,options);
						Matrix m = new Matrix();
						int width = bmp.getWidth();
						int height = bmp.getHeight();
						// The preference chooses between a 90 and a 270 degree rotation of the
						// decoded frame.
						if (sp.getIsNeedRotatePic()) {
							m.setRotate(90);
						}else{
							m.setRotate(270);
						}
						bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);
						// The new bitmap is shown before it is saved, so display does not wait on
						// disk or database work.
						handler.sendEmptyMessage(REFRESH_VIEW);
						//保存图片
						File file = new File(dirPath+"TakePictures/");
						if (!file.exists()) {
							file.mkdirs();
						}
						File photoDir = new File(CameraSurfacePreview.this.filename);
						if (!photoDir.exists()) {
							photoDir.mkdirs();
						}
						File imageFile = null;
						if (!TextUtils.isEmpty(name)) {
						
							// The name adds the timestamp, a value from NumUtil.getTwoRandomNum
							// and the card number, so two shots in the same second differ.
							imageFile = new File(CameraSurfacePreview.this.filename,name+"_"+new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+NumUtil.getTwoRandomNum()+ReadCardInfoActivity.cardNo+".jpg");
						}else{
							imageFile = new File(CameraSurfacePreview.this.filename,System.currentTimeMillis()+".jpg");
						}
						CameraSurfacePreview.this.filename = imageFile.getPath();
						
						try {
							isCameraOk = true;
							if (checkRecordsService ==null) {
								checkRecordsService = new CheckRecordsService(mContext);
							}
							// For the name in this literal, no record is saved and no file is
							// written.
							if (!name.equals("出厂测试卡")) {
								String timestamp_minute=infoActivity.timeStamp.substring(0,infoActivity.timeStamp.lastIndexOf(":"));
								if (checkRecordsService.selectTime(ReadCardInfoActivity.cardNo,timestamp_minute+":00",timestamp_minute+":59")==0) {
									CheckRecrds record = new CheckRecrds(0,ReadCardInfoActivity.cardNo, infoActivity.timeStamp, infoActivity.name, imageFile.getPath(),infoActivity.depart,"0","1");
									// The record is saved before the JPEG is written at quality
									// 100. If writing fails afterwards, the record still points at
									// that path.
									checkRecordsService.save(record);
									
									FileOutputStream fos = new FileOutputStream(imageFile);
									BufferedOutputStream bos = new BufferedOutputStream(fos);
									try {
										bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
									} finally {
										bos.close();
									}
								}else{
									if (imageFile!=null&&imageFile.exists()) {
										imageFile.delete();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e2) {
							e2.printStackTrace();
						}
					}else{
						// With no frame data, the handler only redisplays the current bitmap.
						handler.sendEmptyMessage(REFRESH_VIEW);
					}
				}
			} finally {
				wLock.unlock();
			}
			
		}
	}
	
	public void TakePic(){
		if (mCamera!=null) {
			// ingTime is set for the timing logs in the capture callback.
			ingTime = System.currentTimeMillis();
			mCamera.takePicture(null, null, callback); 
		}
	}
	
	public void destroyCamera(){
		try {
			if (mCamera !=null) {
				// The preview callback is cleared before stopping, so no further frame threads are
				// started for a released camera.
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			if (mCamera !=null) {
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves a record with a null photo path, using the same one-minute duplicate check as the
	 * photo paths. Any failure, such as a timestamp without a colon, is caught and printed.
	 */
	public void saveRecord(){
		try {
			CheckRecordsService checkRecordsService = new CheckRecordsService(mContext);
			String timestamp_minute=infoActivity.timeStamp.substring(0,infoActivity.timeStamp.lastIndexOf(":"));
			if (checkRecordsService.selectTime(ReadCardInfoActivity.cardNo,timestamp_minute+":00",timestamp_minute+":59")==0) {
				CheckRecrds record = new CheckRecrds(0,ReadCardInfoActivity.cardNo, infoActivity.timeStamp, infoActivity.name, null,infoActivity.depart,"0","1");
				checkRecordsService.save(record);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
