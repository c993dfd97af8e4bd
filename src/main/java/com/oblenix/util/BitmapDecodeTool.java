/*
 * Decodes an image file near a target size in two passes. A bounds-only pass reads the image size,
 * and calculateInSampleSize picks a power-of-two downscale. The real decode then retries with
 * coarser sampling when memory runs out, and can finish with PicUtil.zoomBitmap.
 */
package com.oblenix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按界面大小解码图片，减少内存占用
 */
public class BitmapDecodeTool {

	/**
	 * 按目标宽高算出采样率后解码；内存不足时采样率加倍重试，最多 tryTimes 次。
	 * exact 为 true 时再把结果缩放到 width x height。解码失败返回 null。
	 */
	public static Bitmap decodeBitmap(String path, int width, int height,
			int tryTimes, Bitmap.Config config, boolean exact) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set to true, only outWidth and outHeight are filled and no
		// pixels are allocated.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = config;
		Bitmap bitmap = null;
		// When tryTimes is 0 or less, no decode is tried and null is returned.
		for (int i = 0; i < tryTimes && bitmap == null; i++) {
			try {
				bitmap = BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError e) {
				// Doubling halves each dimension for the next try. After tryTimes failures, bitmap
				// stays null.
				options.inSampleSize *= 2;
			}
		}
		if (bitmap != null && exact) {
			bitmap = PicUtil.zoomBitmap(bitmap, width, height);
		}
		return bitmap;
	}

	private static int calculateInSampleSize(BitmapFactory.Options options,
			int width, int height) {
		int inSampleSize = 1;
		// A zero or negative target means no downscale.
		if (width <= 0 || height <= 0) {
			return inSampleSize;
		}
		// Doubles while one more halving still covers the target. A 2000x1500 image for 400x300
		// goes 1, 2, 4 (500x375) and stops there, because 2000/8 = 250 < 400.
		while (options.outWidth / (inSampleSize * 2) >= width
				&& options.outHeight / (inSampleSize * 2) >= height) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
