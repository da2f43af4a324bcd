/*
 * Empties the app's internal cache directory, and the external one only while external storage is
 * mounted, deleting each tree depth first.
 */
package com.drarilor.mobile.firefly.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DataCleanManager {

	/** 清除本应用的内部缓存和外部缓存 */
	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	private static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// Children go first because File.delete fails on a non-empty directory. The top-level
		// directory is removed too, and the first failure stops the walk.
		return dir != null && dir.delete();
	}
}
