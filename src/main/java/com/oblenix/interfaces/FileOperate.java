package com.oblenix.interfaces;

import java.io.File;

/**
 * 文件操作
 */
public class FileOperate implements FileStruct {

	/**
	 * True when the name matches one of the regular expressions.
	 */
	@Override
	public boolean judgeFileType(String fileName, String[] patterns) {
		for (String r : patterns) {
			// matches must cover the whole name: "a.jpg" matches ".*\.jpg" but not "jpg".
			if (fileName.matches(r)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Deletes the folder with everything under it.
	 */
	@Override
	public void deleteFolder(File folder) {
		// listFiles gives null for a plain file, which ends the recursion.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteFolder(file);
			}
		}
		// Runs after the children are gone, since a directory is only deleted when empty.
		folder.delete();
	}
}
