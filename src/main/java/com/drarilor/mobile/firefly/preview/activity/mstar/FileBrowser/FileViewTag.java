/*
 * Holds the views of one thumbnail cell together with its FileNode and the task loading its
 * thumbnail, and writes the file size into the size view in 1024-based units.
 */
package com.drarilor.mobile.firefly.preview.activity.mstar.FileBrowser;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilor.mobile.firefly.preview.activity.mstar.FileBrowser.Model.FileNode;

public class FileViewTag {

    public ImageView mthumbg;
    public ImageView mThumbnail;
    public TextView   mSize;
    public FileNode   mFileNode;
    public AsyncTask<FileViewTag, Integer, Bitmap>  mThumbnailTask;	
    public ImageView video_icon;
    public ImageView selectIcon;

    public FileViewTag(ImageView thumbnail, TextView size, ImageView mthumbg,ImageView video_icon,ImageView selectIcon,FileNode node) {
        this.video_icon = video_icon;
        this.mthumbg = mthumbg;
        mThumbnail  = thumbnail;
        mSize = size;
        mFileNode   = node;
        this.selectIcon = selectIcon;
    }
    
    public void setSize(double size){
    	// Each unit is the previous one divided by 1024, and the first value under 1024 is shown
    	// with two decimals. So 1536 gives k = 1.5 and the text 1.50 K, while 500 gives 500.00
    	// with no unit.
    	double k = size / 1024, m = k / 1024, g = m / 1024, t = g / 1024;
    	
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
