/*
 * A camera preview view that shows the device camera on a surface, captures a still photo when
 * asked, shows it through the owning activity, saves it as a JPEG and stores a check record. The
 * surface callbacks drive the camera in order: surfaceCreated opens it, surfaceChanged sets
 * parameters, starts the preview and hooks the frame callback, and surfaceDestroyed or
 * destroyCamera releases it. Setting the public shoot flag makes the next preview frame go through
 * TakePicThread. TakePic instead asks the camera for a full picture, handled by callback. Both
 * paths share bmp, filename, name and the activity's card fields.
 */
package com.oblenix.view;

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
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.domain.CheckRecrds;
import com.oblenix.sbus.activity.ReadCardNoPathActivity;
import com.oblenix.util.BitmapRecycle;
import com.oblenix.util.PathUtil;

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

public class CameraSurfacePreviewNoPath extends SurfaceView implements
		SurfaceHolder.Callback {

	private Camera mCamera;
	private SurfaceHolder mHolder;
	public ReadCardNoPathActivity infoActivity;
	private Bitmap bmp;
	/**
	 * Set to true from outside to request one capture; the frame thread that sees it under the
	 * lock clears it, so one request saves one frame.
	 */
	public boolean shoot = false;
	private PathUtil pathUtil;
	private String dirPath;
	/**
	 * Used as the directory the photo is written into, not as a file name.
	 */
	public String filename;
	// 姓名
	public String name = "";
	private Context mContext;
	private static CameraSurfacePreviewNoPath cameraInstance;

	public CameraSurfacePreviewNoPath(Context context) {
		super(context);
		mContext = context;
		pathUtil = new PathUtil(context);
		dirPath = pathUtil.getDirPath();
		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	/**
	 * Lazily created static singleton; later calls return the first view, whatever context they
	 * pass.
	 */
	public static CameraSurfacePreviewNoPath getInstance(Context context) {
		if (cameraInstance == null) {
			cameraInstance = new CameraSurfacePreviewNoPath(context);
		}
		return cameraInstance;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Returns early when the device has no camera or one is already open, so a recreated
		// surface does not open the camera twice.
		if (Camera.getNumberOfCameras() == 0 || this.mCamera != null)
			return;

		try {
			mCamera = Camera.open();

			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
		} catch (Exception exception) {
			// A failed open or display setup leaves mCamera null, which destroyCamera,
			// surfaceDestroyed and TakePic check for.
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		System.out.println("========surfaceChanged");
		// This runs after creation and on every size change, so parameters, preview and frame
		// callback are set again each time.
		initCamera(holder);
	}

	public void initCamera(SurfaceHolder holder) {
		try {
			System.out.println("initCamera---------");
			if (mCamera == null) {
				System.out.println("camera not active");
			}

			Camera.Parameters params = mCamera.getParameters();
			params.setJpegQuality(50);
			// Uses the lowest supported frame rate, which limits how many frame threads are
			// started per second.
			params.setPreviewFrameRate(Collections.min(params.getSupportedPreviewFrameRates()));
			params.setRotation(90);
			// 取像素数最接近 240x320 的支持尺寸
			Camera.Size previewSize = CameraSurfacePreview.nearestPreviewSize(params);
			params.setPreviewSize(previewSize.width, previewSize.height);// 设置预览大小
			mCamera.setParameters(params);
			System.out.println("setParameters---------");
			begintime = System.currentTimeMillis();
			mCamera.startPreview();
			System.out.println("开启相机到开始预览：" + (System.currentTimeMillis() - begintime));
			// Every frame starts a new thread, even when no capture is requested; such threads
			// take the lock, find shoot false and end.
			mCamera.setPreviewCallback(new Camera.PreviewCallback() {//开启预览回调以获取预览流
				 
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					new TakePicThread(data).start();
				}
			});
		} catch (Exception e) {
			Log.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
		}
	}
	
	long begintime,ingTime;
	public class TakePicThread extends Thread {
    	byte[] mData;
    	public TakePicThread(byte[] data) {
    		mData = data;
    	}
		@Override
		public void run() {
			// The write lock makes frame threads run one at a time, so only one of them can see
			// shoot true and replace bmp.
			wLock.lock();
			try {
				if (shoot) {	// 控制拍摄		 
					long thisTime = System.currentTimeMillis();			
					BitmapRecycle.recycleBitmap(bmp);
					shoot = false;
					// Width and height must match the preview buffer, since NV21 data carries no
					// size of its own.
					Camera.Size size = mCamera.getParameters().getPreviewSize();
					int w = size.width;
					int h = size.height;
				
					if (mData != null) {
						// The NV21 frame is compressed to JPEG at quality 80 and then decoded,
						// because BitmapFactory cannot read raw YUV.
						YuvImage image = new YuvImage(mData, ImageFormat.NV21, w, h, null);
						ByteArrayOutputStream os = new ByteArrayOutputStream(
								mData.length);
						if (!image.compressToJpeg(new Rect(0, 0, w, h), 80, os)) {
							// Returning here still releases the lock through the finally block.
							return;
						}
						byte[] tmp = os.toByteArray();
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;		
						options.inPreferredConfig = Bitmap.Config.ALPHA_8;
						options.inPurgeable = true;
						options.inInputShareable = true;		
						bmp = BitmapFactory.decodeByteArray(tmp, 0, tmp.length, options);				
						//旋转图片
						long decodedTime = System.currentTimeMillis();
						System.out.println("变成图片时间============="+(decodedTime-thisTime));
						Matrix m = new Matrix();
						int width = bmp.getWidth();
						int height = bmp.getHeight();
						// Preview frames are not turned by setDisplayOrientation, so they are
						// rotated here; for example a 320x240 frame becomes 240x320.
						m.setRotate(270);
						bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);
				
						// 发送到主线程显示
						handler.sendEmptyMessage(0);
					
						// 定义保存的路径
						String pathPic = dirPath + "/TakePictures/";

						File dir = new File(pathPic);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						String path = filename;
						File photoDir = new File(path);
						if (!photoDir.exists()) {
							photoDir.mkdirs();
						}
						File imageFile;
						// A non-empty name gives name_yyyyMMddHHmmss.jpg, which has one-second
						// resolution; otherwise the current milliseconds are the file name.
						if (name != null&&!name.equals("")) {
							// 以图片拍摄时间+姓名为文件名		
							String photoName = name+"_"+new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+".jpg";		
							imageFile = new File(path, photoName);
						}else{
							// 以图片拍摄时间为文件名		
							String photoName = System.currentTimeMillis() + ".jpg";		
							imageFile = new File(path, photoName);
						}		
					
						try {
							FileOutputStream out = new FileOutputStream(imageFile);	
							BufferedOutputStream bos = new BufferedOutputStream(out);
							try {
								bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 图片压缩
							} finally {
								bos.close();
							}
							CheckRecordsService service = new CheckRecordsService(
									mContext);
							// Cuts the stamp at its last colon, so a stamp ending 12:30:45 gives
							// the range 12:30:00 to 12:30:59. A zero count saves the record, so a
							// card gets at most one record per minute. A stamp with no colon
							// throws here, and the catch below leaves the photo saved without a
							// record.
							String time2 = infoActivity.timeStamp.substring(0,infoActivity.timeStamp.lastIndexOf(":"));
						
							if (service.selectTime(ReadCardNoPathActivity.cardNo,time2+":00",time2+":59")==0) {
								
								// 保存打卡记录
								CheckRecrds checkRecrds = new CheckRecrds(0,ReadCardNoPathActivity.cardNo,
										infoActivity.timeStamp, infoActivity.name,
										imageFile.getPath(), infoActivity.depart, "0", "1");
			
									service.save(checkRecrds);
			
							} else {
								System.out.println("同一分钟刷卡，不保存");
							}
						
						} catch (Exception e) {

							e.printStackTrace();
						} catch (OutOfMemoryError error) {
							error.printStackTrace();
						}
					} else {
						// byte[] 为null
						handler.sendEmptyMessage(0);
					}
				}
			} finally {
				wLock.unlock();
			}
		}
    }
	
	/**
	 * Handles the JPEG from takePicture, rotating it 90 degrees and showing it right away. The
	 * preview stops after a picture is taken, so both branches call startPreview to restart it.
	 */
	Camera.PictureCallback callback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			if (data != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;		
				options.inPreferredConfig = Bitmap.Config.ALPHA_8;
				options.inPurgeable = true;
				options.inInputShareable = true;		
				bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);				
				//旋转图片
				Matrix m = new Matrix();
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				m.setRotate(90);
				bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);
				infoActivity.seeImageView(bmp);
				camera.startPreview();
				// 定义保存的路径
				String pathPic = dirPath + "/TakePictures/";

				File dir = new File(pathPic);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String path = filename;
				File photoDir = new File(path);
				if (!photoDir.exists()) {
					photoDir.mkdirs();
				}
				File imageFile;
				if (name != null&&!name.equals("")) {
					// 以图片拍摄时间+姓名为文件名		
					String photoName = name+"_"+new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+".jpg";		
					imageFile = new File(path, photoName);
				}else{
					// 以图片拍摄时间为文件名		
					String photoName = System.currentTimeMillis() + ".jpg";		
					imageFile = new File(path, photoName);
				}			
				
				try {
					FileOutputStream out = new FileOutputStream(imageFile);				
					BufferedOutputStream bos = new BufferedOutputStream(out);
					try {
						// This path saves at quality 80, while the preview-frame path saves at
						// 100.
						bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);// 图片压缩
					} finally {
						bos.close();
					}
					CheckRecordsService service = new CheckRecordsService(
							mContext);
					String time2 = infoActivity.timeStamp.substring(0,infoActivity.timeStamp.lastIndexOf(":"));
					
					if (service.selectTime(ReadCardNoPathActivity.cardNo,time2+":00",time2+":59")==0) {
							
						// 保存打卡记录
						CheckRecrds checkRecrds = new CheckRecrds(0,ReadCardNoPathActivity.cardNo,
								infoActivity.timeStamp, infoActivity.name,
								imageFile.getPath(), infoActivity.depart, "0", "1");
		
							service.save(checkRecrds);
		
					} else {
						System.out.println("同一分钟刷卡，不保存");
					}
					
				} catch (Exception e) {

					e.printStackTrace();
				} catch (OutOfMemoryError error) {
					error.printStackTrace();
				}
			} else {
				infoActivity.seeImageView(bmp);
				camera.startPreview();
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			infoActivity.seeImageView(bmp);
		}
	};

	/**
	 * Does nothing while no camera is open.
	 */
	public void TakePic() {
		if (mCamera != null) {
			ingTime = System.currentTimeMillis();
			mCamera.takePicture(null, null, callback);
		}
	}

	public void destroyCamera() {
		try {
			if (mCamera != null) {
				System.out.println("destroyCamera-------");
				// The frame callback is cleared before stopping and releasing, so no new frame
				// threads start for a released camera. Nulling mCamera lets surfaceCreated open it
				// again.
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// SurfaceHolder被销毁
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("========surfaceDestroyed");
		try {
			if (mCamera != null) {
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();// 停止预览
				mCamera.release(); // 释放相机资源
				mCamera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Only its write lock is taken, so this acts as a plain mutual-exclusion lock for the frame
	 * threads.
	 */
	private ReadWriteLock rwlock = new ReentrantReadWriteLock();
	private Lock wLock = rwlock.writeLock();

}
