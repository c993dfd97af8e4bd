/*
 * Builds cache file paths under a given root folder, naming each file from part of its source uri.
 */
package com.oblenix.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class FileUtil {
	private final static String TAG = "FileUtil";

	/**
	 * Returns null when external storage is not mounted; otherwise a file inside absPath/folderName,
	 * with that folder created if needed.
	 */
	public static File getCacheFile(String uri, String folderName, String absPath) {
		File sdDir = null;
		File cacheFile = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = new File(absPath);
			// 取得文件名
			String endName = getFileName(uri, folderName);
			// The returned File need not exist yet; only the folder is created.
			File file = new File(sdDir.getPath() + "/" + folderName);
			if (!file.exists()) {
				file.mkdirs();
			}
			cacheFile = new File(file, endName);
			Log.i(TAG, "exists:" + cacheFile.exists() + ",file:" + file
					+ ",file:" + endName);

		}
		return cacheFile;
	}

	public static String getFileName(String uri, String folderName) {
		int separatorIndex = -1;
		if (folderName.equals("StandbyImg")) {
			separatorIndex = uri.lastIndexOf("_");// 找到"_"的位置
		}
		if (folderName.equals("HeadImg")) {
			separatorIndex = uri.lastIndexOf("/");
		}
		// StandbyImg keeps the text after the last underscore and HeadImg keeps the text after the
		// last slash, so a/b_c.jpg gives c.jpg or b_c.jpg. Any other folder, or a missing
		// separator, leaves the index at -1 and returns the whole uri.
		return uri.substring(separatorIndex + 1);
	}
}
