/*
 * Reports free external storage in bytes and converts byte counts to whole megabytes.
 */
package com.oblenix.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * 存储空间
 */
public class AvailableSize {

	/**
	 * 外部存储的剩余空间（字节）
	 */
	public static long getAvailableExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * 字节换算成 MB
	 */
	public static int formatSize(long size) {
		// Integer division truncates: 1,572,864 bytes (1.5 MB) gives 1.
		return (int) (size / 1024 / 1024);
	}
}
