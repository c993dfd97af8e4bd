/*
 * Holds the app's settings as static fields. The final ones are fixed, and the others are mutable
 * values shared across screens while the app runs.
 */
package com.oblenix.util;

public class DataConstants {
	// 保存配置文件文件夹名称
	public static final String SAVE_CONFIG = "saveConfig";
	// 上传日志地址
	public static final String UPLOADLOG = "http://www.upload-server.example/ashx/OtherFileServer/FileLogUpload.ashx";
	// 上传图片地址
	public static final String UPLOADPIC = "http://www.upload-server.example/ashx/OtherFileServer/FileUpload.ashx?";
	
	public static String MACTEX = "0001-08-01-00001";
	public static String READER = "2";
	// 待机屏保时间
	public static int STAND_BY_TIME = 30;
	// 心跳间隔
	public static int HEART_SPEED_TIME = 180;
	// 清除图片时间
	public static String CLEAR_PHOTO_TIME = "06/01 00:00:00";
	// 是否上传无线呼叫
	public static String IS_NEED_CALL = "0";
	// 是否上传定位
	public static String IS_NEED_LOCATION = "0";
	// 是否需要照片
	public static String IS_NEED_PHOTO = "0";
	public static String IS_NEED_READ = "0";
	// 是否需要旋转图片
	public static String IS_NEED_ROTATE_PIC = "0";
	
	/**
	 * Stays null until a route is picked in WayChoiceActivity, which assigns it; that screen's
	 * adapter then marks the row whose name equals it.
	 */
	public static String WAY_NAME = null;
	
	//发布版本
	public static final String APP_VERSION = "示例教育多媒体非接触查询系统";
	
	//程序的结束时间
	public static String VERSIONDATE = "2016-12-20";
}
