package com.drarilor.mobile.firefly.album.activity.ntk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.drarilor.mobile.firefly.start.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches a Novatek thumbnail: execute(url, name, cmd) reads the JPEG from
 * url?custom=1&cmd=cmd, saves it as MyApplication.thumbnail_path/name and shows it.
 */
public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {

    private ImageView imageView;

    public ImageDownloaderTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            InputStream in = new URL(params[0] + "?custom=1&cmd=" + params[2]).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // The name comes from the camera's list, so only a bare file name is saved.
            if (bitmap != null && new File(params[1]).getName().equals(params[1])) {
                FileOutputStream out = new FileOutputStream(new File(MyApplication.thumbnail_path, params[1]));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            }
            return bitmap;
        } catch (Exception e) {
            Log.e("ImageDownloaderTask", "" + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
