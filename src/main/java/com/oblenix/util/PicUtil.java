/*
 * Scales a bitmap to a target size by putting separate horizontal and vertical factors in a Matrix
 * and drawing the whole source through it with filtering on.
 */
package com.oblenix.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片处理
 */
public class PicUtil {

	/**
	 * 把图片缩放到 width x height
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Float division keeps the fractional factors: a 200×100 source aimed at 100×100 gets 0.5
		// and 1.0.
		matrix.postScale((float) width / w, (float) height / h);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}
}
