/*
 * Saves a list of upload records to external storage with Java serialization, replacing any file
 * of the same name.
 */
package com.drarilor.mobile.firefly.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

public class WriteFile {

	/** 把上传信息集合写到SD卡根目录的fileName.txt，ReadFile.readFile读回 */
	public void writeFile(Context context, List<UploadMsgCollect> list, String fileName) {
		String mSdcardPath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(mSdcardPath + "/" + fileName + ".txt");
		FileOutputStream out = null;
		ObjectOutputStream oout = null;

		try {
			// Opening without append truncates an existing file. Open and write errors are only
			// printed, so the caller cannot tell that the save failed.
			out = new FileOutputStream(file);
			oout = new ObjectOutputStream(out);
			// The list and each of its elements must be Serializable, or writeObject throws
			// NotSerializableException, which is caught below.
			oout.writeObject(list);
			oout.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != oout) {
				try {
					oout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
