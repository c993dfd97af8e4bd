/*
 * Downloads server files into local storage. loadImage and loadXmlFile each pick a destination
 * file, and both hand the transfer to loadFile, which streams the GET response into a side file
 * and renames it over the target.
 */
package com.oblenix.net.service;

import com.oblenix.sbus.activity.MyApplication;
import com.oblenix.sbus.activity.R;
import com.oblenix.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 从服务器下载文件：人员头像、人员信息文件members.xml
 */
public class DownLoadFile {

	/**
	 * 下载头像到 dirPath + folderName 目录下(文件名取地址最后一段)，没有存储卡时不下载
	 */
	public static void loadImage(String url, int width, int height, String folderName, String dirPath) throws IOException {
		// A null file means no download and no exception, so this method returns normally either
		// way.
		File file = FileUtil.getCacheFile(url, folderName, dirPath);
		if (file != null) {
			loadFile(url, file);
		}
	}

	/**
	 * 下载人员信息文件到 dir_path + "ReplaceMembers/members.xml"
	 */
	public static void loadXmlFile(String url) throws IOException {
		String dirPath = MyApplication.getInstance().getResources().getString(R.string.dir_path);
		File file = new File(dirPath + "ReplaceMembers/members.xml");
		// Creates ReplaceMembers when it is absent, so loadFile can open its .tmp file there;
		// without the folder that open throws FileNotFoundException.
		file.getParentFile().mkdirs();
		loadFile(url, file);
	}

	/**
	 * 下载到临时文件，完成后改名为目标文件，中断的下载不会留下不完整的文件
	 */
	public static void loadFile(String url, File file) throws IOException {
		File tmp = new File(file.getPath() + ".tmp");
		InputStream in = InternetService.executeGetRequest(url);
		// Opened only after the request has succeeded, so a failed connection leaves no .tmp file
		// behind.
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Both streams are closed even on a read or write error; the exception then propagates
			// before the rename below.
			in.close();
			out.close();
		}
		// Removing the old target first clears the way for the rename, and the previous copy stays
		// intact until the download has finished.
		file.delete();
		tmp.renameTo(file);
	}
}
