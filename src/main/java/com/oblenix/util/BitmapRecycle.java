/*
 * Creates a full-size Bitmap from a file and releases Bitmaps when they are no longer needed.
 */
package com.oblenix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Bitmap 的创建与回收
 */
public class BitmapRecycle {

	/**
	 * 从文件流解码出原尺寸图片
	 */
	public static Bitmap createBitMap(String path) throws FileNotFoundException {
		FileInputStream is = new FileInputStream(path);
		try {
			// decodeStream returns null for data it cannot decode; the finally block closes the
			// stream in either case.
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// A failed close is only printed; the decoded bitmap is still returned.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 回收图片，null 或已回收的不处理
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
