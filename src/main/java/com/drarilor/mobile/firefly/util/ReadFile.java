/*
 * Loads a list of upload records stored as a serialized Java object in a .txt file at the root of
 * primary external storage. readFile reads through RecordInputStream, which rejects any class
 * outside a fixed list. It returns an empty list when the file is missing or corrupt, or when it
 * holds a rejected class. readFile also stores the Context that getpath_reflect uses to reach
 * StorageManager, so getpath_reflect needs an earlier readFile call on the same object.
 */
package com.drarilor.mobile.firefly.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReadFile {
	/**
	 * Set only by readFile and null until then.
	 */
	private Context context;

	@SuppressWarnings("unchecked")
	public List<UploadMsgCollect> readFile(Context context, String fileName) {
		this.context = context;
		String mSdcardPath = Environment.getExternalStorageDirectory().getPath();
		// A fileName of "upload" resolves to the external storage root plus "/upload.txt"; the
		// .txt suffix is always added.
		File file = new File(mSdcardPath + "/" + fileName + ".txt");
        List<UploadMsgCollect> tempList = new ArrayList<>();
		FileInputStream in = null;
		ObjectInputStream oin = null;

		try {
			in = new FileInputStream(file);
			// The ObjectInputStream constructor reads the stream header, so an empty or
			// non-serialized file fails here and oin stays null.
			oin = new RecordInputStream(in);
			// Only the top-level cast is unchecked; element types are limited by
			// RecordInputStream, not by this cast.
			tempList = (List<UploadMsgCollect>) oin.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// InvalidClassException from RecordInputStream is an IOException, so a rejected class
			// ends up here and the empty list is returned.
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (null != oin) {
				try {
					oin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// in is closed separately because oin stays null when its constructor threw; when oin
			// did open, closing it has already closed in.
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return tempList;
	}

	/** Reads only the classes of the lists WriteFile writes; any other class in the file ends the read. */
	private static class RecordInputStream extends ObjectInputStream {
		/**
		 * Matched by exact class name, so a subclass of ArrayList or another List type is
		 * rejected. So is any other non-string class a record's fields need, and the whole read
		 * then fails.
		 */
		private static final List<String> RECORD_CLASSES = Arrays.asList(ArrayList.class.getName(),
				UploadMsgCollect.class.getName(),
				UploadPhoneCollect.class.getName(), UploadCameraCollect.class.getName(),
				UploadOperationCollect.class.getName());

		RecordInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			// Runs once for each class descriptor in the stream, before the class is loaded, so a
			// disallowed class stops the read before any object of it is built.
			if (!RECORD_CLASSES.contains(desc.getName())) {
				throw new InvalidClassException(desc.getName(), "not an upload record");
			}
			return super.resolveClass(desc);
		}
	}
	
	/** 通过反射获取可写的外置存储路径，失败时退回内置存储路径。 */
	private String getpath_reflect() {
		String mPath = "";
		StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		try {
			// getVolumePaths is reached through reflection; if it is missing or fails, the
			// exception is only logged and mPath stays empty.
			Method mMethodGetPaths = mStorageManager.getClass().getMethod("getVolumePaths");
			String[] paths = (String[]) mMethodGetPaths.invoke(mStorageManager);
			String inside_path = Environment.getExternalStorageDirectory().getPath();

			// The loop does not stop at the first match, so the last writable volume other than
			// the primary one wins.
			for (String path : paths) {
				if (!path.equals(inside_path))
					if (new File(path).canWrite()) {
						mPath = path;
					}
			}

			if (mPath.equals("")) {
				mPath = Environment.getExternalStorageDirectory().getPath();
			}

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// Probes the chosen path by creating a videoplayertemp directory under it and falls back
		// to primary storage if mkdirs fails. With an empty mPath the probe targets
		// /videoplayertemp.
		try {
			String tmpPath = mPath + "/videoplayertemp";
			File tmpFile = new File(tmpPath);
			// delete removes only a file or an empty directory; if the entry survives, mkdirs is
			// skipped and mPath is kept.
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
			if (!tmpFile.exists()) {
				boolean exist = tmpFile.mkdirs();
				Log.e("", "exist = " + exist);
				if (!exist) {
					mPath = Environment.getExternalStorageDirectory().getPath();
				}
			}
		} catch (Exception e) {
			mPath = Environment.getExternalStorageDirectory().getPath();
			e.printStackTrace();
		}
		return mPath;
	}
}
