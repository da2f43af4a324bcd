/*
 * Binds FileNode entries from the camera to grid cells showing a thumbnail, a size and an MP4
 * marker. getView reuses cells through a FileViewTag held in the view tag, showing the bitmap
 * cached in the node's mTmb or starting a DownloadthumbnailTask that fetches it over HTTP from the
 * camera IP. Each task sits in thumbnailTaskList from onPreExecute until it finishes. Recycling a
 * cell cancels its task, and notifyDataSetChanged cancels all of them, so a result that arrives
 * late goes to onCancelled and is not applied.
 */
package com.drarilor.mobile.firefly.album.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.preview.activity.mstar.CameraCommand;
import com.drarilor.mobile.firefly.preview.activity.mstar.FileBrowser.FileViewTag;
import com.drarilor.mobile.firefly.preview.activity.mstar.FileBrowser.Model.FileNode;
import com.drarilor.mobile.firefly.util.ScreenUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MovieListMstarAdapter extends BaseAdapter {


    private Context context;
    private List<FileNode> listAll;
    private int imgWidth;
    /**
     * Lets notifyDataSetChanged reach every fetch still running.
     */
    private List<DownloadthumbnailTask> thumbnailTaskList = new LinkedList<DownloadthumbnailTask>();


    public MovieListMstarAdapter(Context context, List<FileNode> listAll) {
        this.context = context;
        this.listAll = listAll;
        imgWidth = ScreenUtils.getScreenWidth(context);
    }


    @Override
    public int getCount() {
        return listAll == null ? 0 : listAll.size();
    }

    @Override
    public Object getItem(int position) {
        return listAll.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileViewTag tag;
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid, null);
            tag = new FileViewTag(
                    (ImageView) convertView.findViewById(R.id.photo_pb),
                    (TextView) convertView.findViewById(R.id.file_size),
                    (ImageView) convertView.findViewById(R.id.photo_bg),
                    (ImageView) convertView.findViewById(R.id.video_icon),
                    (ImageView) convertView.findViewById(R.id.edit_icon),
                    listAll.get(position));
            convertView.setTag(tag);

            ViewGroup.LayoutParams params = tag.mThumbnail.getLayoutParams();
            // With a 1080-pixel screen each thumbnail is (1080 - 12) / 4 = 267 pixels square and
            // its backing image 272.
            params.width = (imgWidth - 12) / 4;
            params.height = (imgWidth - 12) / 4;
            tag.mThumbnail.setLayoutParams(params);

            ViewGroup.LayoutParams params1 = tag.mthumbg.getLayoutParams();
            params1.width = (imgWidth - 12) / 4 + 5;
            params1.height = (imgWidth - 12) / 4 + 5;
            tag.mthumbg.setLayoutParams(params1);
            convertView.setTag(tag);
        } else {
            tag = (FileViewTag) convertView.getTag();
            // A recycled cell falls back to the placeholder first, so the previous file's bitmap
            // is not shown while the new one loads.
            tag.mThumbnail.setImageResource(R.mipmap.empty_photo);

            // Once cancelled, the old fetch delivers to onCancelled rather than onPostExecute, so
            // it cannot overwrite this cell or store into the wrong node.
            if (tag.mThumbnailTask != null) {
                tag.mThumbnailTask.cancel(false);
                tag.mThumbnailTask = null;
            }
        }

        // The tag is rebound to this position's node on every call, replacing the node passed to
        // the constructor above.
        tag.mFileNode = listAll.get(position);
        String fileName = tag.mFileNode.mName.substring(tag.mFileNode.mName.lastIndexOf("/") + 1);
        tag.setSize(tag.mFileNode.mSize);

        if (tag.mFileNode.mName.endsWith("MP4")) {
            tag.video_icon.setVisibility(View.VISIBLE);
        } else {
            tag.video_icon.setVisibility(View.GONE);
        }

        // mTmb caches the decoded thumbnail on the node, so a file is downloaded once unless the
        // fetch failed and left it null.
        if (tag.mFileNode.mTmb == null) {
            tag.mThumbnailTask = new DownloadthumbnailTask();
            tag.mThumbnailTask.execute(tag);
        } else {
            tag.mThumbnail.setImageBitmap(tag.mFileNode.mTmb);
        }
        return convertView;
    }


    public class DownloadthumbnailTask extends AsyncTask<FileViewTag, Integer, Bitmap> {

        /**
         * Kept as fields so onCancelled can release the stream and connection that doInBackground
         * opened.
         */
        FileViewTag thumbview;
        HttpURLConnection conn = null;
        InputStream input = null;

        @Override
        protected void onPreExecute() {
            thumbnailTaskList.add(this);
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(FileViewTag... params) {
            Bitmap bitmap = null;
            thumbview = params[0];

            try {
                URL url;
                //ip:80/DCIM/xxx.jpg             ip/thumb/DCIM/xxx.jpg
                if (params[0].mFileNode.mName.indexOf("SD/") < 0)       //未插SD,不带SD前缀，直接写路径
                {
                    url = new URL("http://" + CameraCommand.getCameraIp() + "/thumb" + params[0].mFileNode.mName);
                } else                                                                //插入SD卡，具体路径为：ip:80/SD/DCIM/xxx.jpg    ip:80/thumb/DCIM/xxx.jpg
                {
                    // Example: mName /SD/DCIM/a.jpg gives indexOf("SD/") = 1, so substring(3) is
                    // /DCIM/a.jpg and the URL ends in /thumb/DCIM/a.jpg, the same as a name
                    // without the SD prefix.
                    String s = params[0].mFileNode.mName.substring(params[0].mFileNode.mName.indexOf("SD/") + 2);
                    url = new URL("http://" + CameraCommand.getCameraIp() + "/thumb" + s);
                }
                conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(false);
                conn.setDoInput(true);
                // Connecting and reading each wait at most 6000 ms; a timeout throws into the
                // catch below and yields a null bitmap.
                conn.setConnectTimeout(6000);
                conn.setReadTimeout(6000);
                conn.connect();
                int contentLength = 0;
                // The response is collected into a buffer of 80 * 1024 = 81920 bytes, doubled
                // whenever a larger thumbnail fills it.
                contentLength = 80 * 1024;

                int size = 0;
                int len = 0;
                byte[] buf = new byte[1024];
                byte[] outbuf = new byte[contentLength];
                input = new BufferedInputStream(conn.getInputStream(), 10240);
                while ((size = input.read(buf)) != -1) {
                    // Each read adds at most 1024 bytes, so one doubling always makes room:
                    // holding 81500 bytes in 81920, the next 1024-byte chunk grows the buffer to
                    // 163840.
                    if (len + size > outbuf.length)
                        outbuf = Arrays.copyOf(outbuf, outbuf.length * 2);
                    System.arraycopy(buf, 0, outbuf, len, size);
                    len += size;
                }
                input.close();
                conn.disconnect();
                // Only the first len bytes hold data; decodeByteArray returns null if they do not
                // form a decodable image.
                bitmap = BitmapFactory.decodeByteArray(outbuf, 0, len);
            } catch (Exception e) {
                // Any failure, from building the URL to reading, gives a null bitmap after closing
                // whatever was opened.
                Log.d("Error: ", "get thumbnail exception!!!!!!!");
                bitmap = null;
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                FileNode fileitem = thumbview.mFileNode;
                // The mutable copy stored on the node is what later getView calls reuse without a
                // new request.
                fileitem.mTmb = result.copy(result.getConfig(), true);

                thumbview.mThumbnail.setImageBitmap(thumbview.mFileNode.mTmb);
            } else {
                Log.d("getThumbnail", "getThumbnail = NULL");
                // Leaving mTmb null makes the next getView for this node try again.
                thumbview.mFileNode.mTmb = null;
            }
            thumbnailTaskList.remove(this);
            thumbview.mThumbnailTask = null;
        }

        @Override
        protected void onCancelled(Bitmap result) {
            Log.d("getThumbnail", "ONCANCEL");
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
            super.onCancelled();
        }

    }

    @Override
    public void notifyDataSetChanged() {

        Log.d("notifyDataSetChanged", "notifyDataSetChanged");
        // cancel(false) does not interrupt a read in progress but routes its result to
        // onCancelled, so no pending thumbnail is applied after the data changes; getView then
        // starts fresh tasks for nodes without mTmb.
        for (DownloadthumbnailTask task : thumbnailTaskList) {
            task.cancel(false);
        }
        thumbnailTaskList.clear();
        super.notifyDataSetChanged();
    }

}
