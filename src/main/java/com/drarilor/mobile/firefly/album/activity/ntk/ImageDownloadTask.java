package com.drarilor.mobile.firefly.album.activity.ntk;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;

import com.drarilor.mobile.firefly.entity.FileEntity;
import com.drarilor.mobile.firefly.start.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Video thumbnails for the grid: starts at once, takes a frame of each listed video that has no
 * file under MyApplication.thumbnail_path, saves it there under the video's name and refreshes
 * the adapter after each one. cancle() stops it before the next video.
 */
public class ImageDownloadTask extends AsyncTask<Void, Void, Void> {

    private List<FileEntity> list;
    private BaseAdapter adapter;

    public ImageDownloadTask(Context context, List<FileEntity> list, BaseAdapter adapter) {
        this.list = list;
        this.adapter = adapter;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancle() {
        cancel(true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The list belongs to the activity and may change meanwhile, so it is read by index and
        // any failure ends the task.
        try {
            for (int i = 0; i < list.size() && !isCancelled(); i++) {
                FileEntity entity = list.get(i);
                String name = entity.getName();
                // Only a bare file name is joined to thumbnail_path.
                if (name == null || !new File(name).getName().equals(name)) {
                    continue;
                }
                File f = new File(MyApplication.thumbnail_path, name);
                if (f.exists()) {
                    continue;
                }
                Bitmap bitmap = createVideoThumbnail(entity.getUrl(), 100, 100);
                if (bitmap == null || isCancelled()) {
                    continue;
                }
                FileOutputStream out = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                out.close();
                publishProgress();
            }
        } catch (Exception e) {
            Log.e("ImageDownloadTask", "" + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        adapter.notifyDataSetChanged();
    }

    private Bitmap createVideoThumbnail(String url, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<String, String>());
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            // Assume this is a corrupt video file
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
