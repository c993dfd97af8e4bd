/*
 * Loads bitmaps from file paths and keeps them in one static map of soft references keyed by path,
 * so a repeated load can reuse a bitmap that the garbage collector has not yet cleared. Both
 * loaders first check the map and drop any entry whose bitmap was cleared or recycled. They then
 * decode the file and cache any non-null result. releaseImage empties the map.
 */
package com.oblenix.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageLoaderWithCache {

	private static HashMap<String, SoftReference<Bitmap>> mImageCache = new HashMap<String, SoftReference<Bitmap>>();

	// 加载图片时,先判断缓存中是否存在.
	public static Bitmap loadBitmapImage(String path, int widthSet,
			int heightSet) {
		Bitmap bitmap = null;
		// The key is the path alone, so a hit returns the cached bitmap whatever width and height
		// this call asks for.
		if (mImageCache.containsKey(path)) {
			SoftReference<Bitmap> softReference = mImageCache.get(path);
			bitmap = softReference.get();
			// 如果图片已释放,则从软引用中删除对应值.
			if (bitmap == null || bitmap.isRecycled()) {
				mImageCache.remove(path);
			} else {
				System.out.println("image load from cache");
				return bitmap;
			}
		}
		bitmap = null;
		File file = new File(path);
		if (file.exists()) {
			// The size is counted in whole kilobytes. A file of 512000 bytes gives 500 and takes
			// the smaller-file branch, while 513024 bytes gives 501 and goes through decodeBitmap.
			if (file.length() / 1024 > 500) {
				bitmap = BitmapDecodeTool.decodeBitmap(path, widthSet,
						heightSet, 3, Bitmap.Config.ALPHA_8, false);
				if (bitmap != null) {
					mImageCache.put(path, new SoftReference<Bitmap>(bitmap));
				}
			} else {
				try {
					bitmap = BitmapRecycle.createBitMap(path);
					if (bitmap != null) {
						mImageCache.put(path, new SoftReference<Bitmap>(bitmap));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	public static Bitmap loadHeadImage(String path, int widthSet, int heightSet) {
		Bitmap bitmap = null;
		if (mImageCache.containsKey(path)) {
			SoftReference<Bitmap> softReference = mImageCache.get(path);
			bitmap = softReference.get();
			// 如果图片已释放,则从软引用中删除对应值.
			if (bitmap == null || bitmap.isRecycled()) {
				mImageCache.remove(path);
			} else {
				System.out.println("image load from cache");
				return bitmap;
			}
		}
		bitmap = null;
		File file = new File(path);
		if (file.exists()) {
			bitmap = BitmapDecodeTool.decodeBitmap(path, widthSet, heightSet, 3,
					Bitmap.Config.ALPHA_8, false);
			if (bitmap != null) {
				// The zoomed bitmap is the one cached, so later hits return it at the size asked
				// for by the first call.
				bitmap = PicUtil.zoomBitmap(bitmap, widthSet, heightSet); // 放大或者缩小图片，已达到界面的大小
				mImageCache.put(path, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	// 释放内存.一般在界面关闭的时候执行.
	public static void releaseImage() {
		mImageCache.clear();
		System.gc();
		System.runFinalization();
	}
}
