/*
 * Wipes the app's local data piece by piece for a clear-data task: the cache and files folders,
 * every table's rows, every preference file and any data folders passed in. Each method works
 * alone, so callers choose which ones run and in what order.
 */
package com.oblenix.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.oblenix.db.DBOpenHelper;
import com.oblenix.interfaces.FileOperate;
import com.oblenix.interfaces.FileStruct;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 清除本地数据（服务器的清除数据任务 9999）
 */
public class DataCleanManager {

	/**
	 * 清除内部缓存 (/data/data/包名/cache)
	 */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * 清除外部缓存 (/mnt/sdcard/Android/data/包名/cache)
	 */
	public static void cleanExternalCache(Context context) {
		// The external cache is touched only when storage is mounted. If getExternalCacheDir still
		// gives null, deleteFilesByDirectory ignores it.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	/**
	 * 清空数据库中所有表的数据。数据库由 DBOpenHelper 单例一直打开，所以只删数据不删文件。
	 */
	public static void cleanTableData(Context context) {
		DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance(context);
		// Locking the shared helper keeps other code that synchronizes on it from writing while
		// the tables are emptied.
		synchronized (dbOpenHelper) {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			List<String> tables = new ArrayList<String>();
			// Lists the user tables, skipping SQLite's internal sqlite_ tables and Android's
			// android_metadata.
			Cursor cursor = db.rawQuery("select name from sqlite_master where type=? and name not like ? and name<>?",
					new String[] { "table", "sqlite_%", "android_metadata" });
			try {
				while (cursor.moveToNext()) {
					tables.add(cursor.getString(0));
				}
			} finally {
				cursor.close();
			}
			// All deletes run in one transaction: if one throws, endTransaction runs without
			// setTransactionSuccessful and rolls back every delete.
			db.beginTransaction();
			try {
				for (String table : tables) {
					// Table names come from sqlite_master. They are joined into the string because
					// SQL placeholders cannot name a table.
					db.execSQL("delete from " + table);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * 清空 SharedPreference（shared_prefs 下的每个文件），经 Editor 清除，内存中的值也一起清掉
	 */
	public static void cleanSharedPreference(Context context) {
		File dir = new File(context.getFilesDir().getParent(), "shared_prefs");
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			// Cutting off .xml gives the preference name: config.xml opens the preferences named
			// config.
			if (name.endsWith(".xml")) {
				context.getSharedPreferences(name.substring(0, name.length() - 4),
						Context.MODE_PRIVATE).edit().clear().commit();
			}
		}
	}

	/**
	 * 清除 /data/data/包名/files 下的内容
	 */
	public static void cleanFiles(Context context) {
		deleteFilesByDirectory(context.getFilesDir());
	}

	/**
	 * 清除应用在 dir_path 下的数据目录中的文件（如 HeadImg、ReplaceMembers）
	 */
	public static void cleanApplicationData(Context context, String... filePaths) {
		for (String filePath : filePaths) {
			deleteFilesByDirectory(new File(filePath));
		}
	}

	/**
	 * 删除目录下的文件（只删文件，不处理子目录）
	 */
	private static void deleteFilesByDirectory(File directory) {
		// A null, missing or non-directory path does nothing.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			File[] files = directory.listFiles();
			if (files == null) {
				return;
			}
			for (File item : files) {
				if (item.isFile()) {
					item.delete();
				}
			}
		}
	}

	/**
	 * 删除指定目录下的文件及子目录；deleteThisPath 为 true 时连同该目录一起删除
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		FileStruct operate = new FileOperate();
		File[] files = new File(filePath).listFiles();
		if (files != null) {
			for (File item : files) {
				// FileOperate.deleteFolder recurses into each entry, so nested folders go as well.
				operate.deleteFolder(item);
			}
		}
		if (deleteThisPath) {
			// File.delete removes only an empty directory, so this works once the loop above has
			// emptied it.
			new File(filePath).delete();
		}
	}
}
