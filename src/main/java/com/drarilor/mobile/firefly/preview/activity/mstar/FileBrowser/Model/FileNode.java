package com.drarilor.mobile.firefly.preview.activity.mstar.FileBrowser.Model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One file on the camera. It travels in intents, so the thumbnail is not serialized.
 */
public class FileNode implements Serializable {

	/** Path on the camera from "/", e.g. /SD/Normal/FILE0001.MP4; the file is at http://ip + mName. */
	public String mName;
	public String mTime;
	public long mSize;
	public boolean mSelected;
	public transient Bitmap mTmb;

	public FileNode(String name, String time, long size) {
		mName = name;
		mTime = time;
		mSize = size;
	}
}
