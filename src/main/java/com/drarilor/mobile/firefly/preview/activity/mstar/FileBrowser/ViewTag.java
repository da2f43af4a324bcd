/*
 * Bundles the widgets of one list row with the FileNode shown in it and a slot for a task that
 * produces a Bitmap. The constructor only stores references, and setSize writes a readable size
 * into the size view.
 */
package com.drarilor.mobile.firefly.preview.activity.mstar.FileBrowser;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilor.mobile.firefly.preview.activity.mstar.FileBrowser.Model.FileNode;

public class ViewTag {

    public ImageView mThumbnail;
    public TextView mFilename;
    public TextView mTime;
    public TextView mSize;
    public CheckedTextView mCheckBox;
    public FileNode mFileNode;
    public AsyncTask<ViewTag, Integer, Bitmap> mThumbnailTask;

    public ViewTag(ImageView thumbnail, TextView filename, TextView time, TextView size, FileNode node, CheckedTextView checkBox) {
        mThumbnail = thumbnail;
        mFilename = filename;
        mTime = time;
        mSize = size;
        mFileNode = node;
        mCheckBox = checkBox;
    }

    public void setSize(double size){
    	// Each unit is 1024 of the one below, e.g. 1536 shows as "1.50 K". Sizes under 1024 get no
    	// unit letter, only a trailing space.
    	double k = size / 1024, m = k / 1024, g = m / 1024, t = g / 1024;

    	// For example, 3221225472 bytes gives g = 3.0 and shows "3.00 G". String.format uses the
    	// default locale, so the decimal mark can be a comma.
    	if(size < 1024)
			mSize.setText(String.format("%.2f", size) + " ");
		else if(k < 1024)
			mSize.setText(String.format("%.2f", k) + " K");
		else if(m < 1024)
			mSize.setText(String.format("%.2f", m) + " M");
		else if(g < 1024)
			mSize.setText(String.format("%.2f", g) + " G");
		else if(t < 1024)
			mSize.setText(String.format("%.2f", t) + " T");
    }
}
