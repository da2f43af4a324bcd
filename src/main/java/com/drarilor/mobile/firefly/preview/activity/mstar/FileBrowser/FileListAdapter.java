/*
 * Backs a list of FileNode rows, each holding a ViewTag that keeps its views, its node and any
 * thumbnail download in flight. getView fills the row from the node and either shows the bitmap
 * cached in FileNode.mTmb or starts a DownloadthumbnailTask. That task fetches the thumbnail over
 * HTTP from the camera address and stores it back into the node. Running tasks are tracked in
 * thumbnailTaskList, which notifyDataSetChanged cancels wholesale before a refresh.
 */
package com.drarilor.mobile.firefly.preview.activity.mstar.FileBrowser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.preview.activity.mstar.CameraCommand;
import com.drarilor.mobile.firefly.preview.activity.mstar.FileBrowser.Model.FileNode;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<FileNode> mFileList;
	private List<DownloadthumbnailTask> thumbnailTaskList = new LinkedList<DownloadthumbnailTask>();

    public FileListAdapter(LayoutInflater inflater, ArrayList<FileNode> filelist) {
        mInflater = inflater;
        mFileList = filelist;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, and getItem likewise returns null then. A bad position
        // on a real list throws from ArrayList.get.
        return (null == mFileList) ? 0 : mFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return (null == mFileList) ? null : mFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
    	Log.d("notifyDataSetChanged", "notifyDataSetChanged");
		// cancel(false) does not interrupt a download already running, but it stops onPostExecute,
		// so no stale bitmap lands on a row once the data has changed.
		for (DownloadthumbnailTask task : thumbnailTaskList) {
			task.cancel(false);
		}
		thumbnailTaskList.clear();    	
    	super.notifyDataSetChanged();
    }    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewTag viewTag;
        
        // create a new view
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.filelist_row, null);
            bindViewTag(convertView, position);
        }
        // reuse the old view
        else {
            viewTag = (ViewTag) convertView.getTag();
            // Reset to the placeholder so a recycled row does not show the previous file's
            // thumbnail while the new one loads. Cancelling the old task keeps it from later
            // writing into this row.
            viewTag.mThumbnail.setImageResource(R.mipmap.empty_photo);
            if (viewTag.mThumbnailTask != null) {
                viewTag.mThumbnailTask.cancel(false);
                viewTag.mThumbnailTask = null;
            }
        }

        // set file name, time, size and selection
        viewTag = (ViewTag) convertView.getTag();
        viewTag.mFileNode = mFileList.get(position);
        // Shows only the part after the last slash, so /SD/Normal/F/a.jpg becomes a.jpg. A name
        // with no slash gets -1 from lastIndexOf and is shown whole.
        String name = viewTag.mFileNode.mName.substring(viewTag.mFileNode.mName.lastIndexOf("/") + 1);
        viewTag.mFilename.setText(name);
        viewTag.mTime.setText(viewTag.mFileNode.mTime);
        viewTag.setSize(viewTag.mFileNode.mSize);
        viewTag.mCheckBox.setChecked(viewTag.mFileNode.mSelected);
        
        // set thumbnail, downloading it if not cached yet
        if (viewTag.mFileNode.mTmb == null) {
            viewTag.mThumbnailTask = new DownloadthumbnailTask();
            viewTag.mThumbnailTask.execute(viewTag);
        } else {
            viewTag.mThumbnail.setImageBitmap(viewTag.mFileNode.mTmb);
        }
        return convertView;
    }

    private void bindViewTag(View view, int position) {
        ViewTag viewTag = new ViewTag((ImageView) view.findViewById(R.id.fileListThumbnail),
                                      (TextView) view.findViewById(R.id.fileListName),
                                      (TextView) view.findViewById(R.id.fileListTime),
                                      (TextView) view.findViewById(R.id.fileListSize),
                                      mFileList.get(position),
                                      (CheckedTextView) view.findViewById(R.id.fileListCheckBox));
        view.setTag(viewTag);
    }
    
    public class DownloadthumbnailTask extends AsyncTask<ViewTag, Integer, Bitmap>
    {
        HttpURLConnection conn = null;
        InputStream input = null;
        ViewTag thumbview;
    	
		@Override
		protected void onPreExecute() {
			thumbnailTaskList.add(this);
			super.onPreExecute();
		}
    	
		@Override
        protected Bitmap doInBackground(ViewTag... params) {
			thumbview = params[0];
			try{
				URL url = null;
				FileNode node = params[0].mFileNode;
				String temp = node.mName;
				// Paths under SD/ drop the SD part but keep its slash: for /SD/Normal/F/a.jpg,
				// substring(1 + 2) gives /Normal/F/a.jpg, which is appended to /thumb. Other names
				// are appended unchanged.
				if(node.mName.indexOf("SD/") < 0){
					url = new URL("http://" + CameraCommand.getCameraIp() + "/thumb" + node.mName);
				}else{
					temp = node.mName.substring(node.mName.indexOf("SD/") + 2);
					url = new URL("http://" + CameraCommand.getCameraIp() + "/thumb" + temp);
				}
				conn = (HttpURLConnection)url.openConnection();
                conn.setUseCaches(false);
                conn.setDoInput(true);
                // Connect and read each time out after 6000 ms, which ends in the catch below with
                // a null result.
                conn.setConnectTimeout(6000);
                conn.setReadTimeout(6000);
                conn.connect();
                input = new BufferedInputStream(conn.getInputStream(), 10240);
                int len = 0;
                int count = 0;
                byte[] temp1 = new byte[1024];
                // The buffer starts at 80 KiB and doubles whenever the next read of at most 1024
                // bytes would overflow it. For example, count 81500 plus 1024 exceeds 81920, so
                // frame grows to 163840.
                byte[] frame = new byte[80 * 1024];
                while ((len = input.read(temp1)) != -1) {
                    if (count + len > frame.length)
                        frame = Arrays.copyOf(frame, frame.length * 2);
                    System.arraycopy(temp1, 0, frame, count, len);
                    count += len;
                }
                input.close();
                conn.disconnect();
                // Only the first count bytes are decoded. Data BitmapFactory cannot read yields
                // null, which onPostExecute handles like a failed download.
                return BitmapFactory.decodeByteArray(frame, 0, count);
			}catch(Exception e){
    			Log.d("Error: ", "get thumbnail exception!!!!!!!");
				try {
					if(input != null)
						input.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if(conn != null)
					conn.disconnect();
				return null;
    		}
        }
 
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if(bitmap != null){
				// The node keeps a mutable copy, so later getView calls for it show the cached
				// bitmap instead of downloading again.
				thumbview.mFileNode.mTmb = bitmap.copy(bitmap.getConfig(), true); 
				thumbview.mThumbnail.setImageBitmap(thumbview.mFileNode.mTmb);
			}else{
				Log.d("getThumbnail", "getThumbnail = NULL");
				thumbview.mFileNode.mTmb = null;
			}
			
			thumbnailTaskList.remove(this);
			thumbview.mThumbnailTask = null;
		}

		@Override
		protected void onCancelled(Bitmap bitmap) {
    		Log.d("getThumbnail", "ONCANCEL");
    		try{
    			if(input != null)
    				input.close();
    		}catch(IOException e){
    			e.printStackTrace();
    		}
    		
    		if(conn != null)
				conn.disconnect();
    		
    		onCancelled();
		}
		
    }

}
