/*
 * Picks the base directory for stored files. It returns mnt/extsd/ when external storage is
 * mounted and /mnt/extsd/ can be listed, and the dir_path string resource otherwise.
 */
package com.oblenix.util;

import android.content.Context;
import android.os.Environment;

import com.oblenix.sbus.activity.R;

import java.io.File;

public class PathUtil {
	private Context context;
	private String dirPath = "";

	public PathUtil() {
		super();
	}

	public PathUtil(Context context) {
		this.context = context;
	}

	/**
	 * The fallback branches read resources through context, so this needs an instance made with
	 * the Context constructor.
	 */
	public String getDirPath() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			dirPath = "/mnt/extsd/";
			if (new File(dirPath).exists()
					&& new File(dirPath).listFiles() != null) {
				System.out.println("mnt/extsd exist");
				dirPath = "mnt/extsd/";
			} else {
				dirPath = context.getResources().getString(R.string.dir_path);
			}
		}else {
			dirPath = context.getResources().getString(R.string.dir_path);
		}
		return dirPath;
	}
}
