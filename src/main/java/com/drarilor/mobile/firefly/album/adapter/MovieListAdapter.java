/*
 * Binds a list of FileEntity items to grid cells, each showing a thumbnail, a size label, a video
 * marker and, when a selection list is set, a select icon. getView reuses cells through a
 * ViewHolder kept in the view tag and sizes the thumbnail from the screen width. The static
 * MyApplication.isA12 flag picks the thumbnail source: with it set, only an existing file under
 * thumbnail_path is used; without it, that file is used or a background ImageDownloaderTask
 * fetches the entity URL.
 */
package com.drarilor.mobile.firefly.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.album.activity.a12.AlbumActivity;
import com.drarilor.mobile.firefly.album.activity.ntk.ImageDownloaderTask;
import com.drarilor.mobile.firefly.entity.FileEntity;
import com.drarilor.mobile.firefly.start.MyApplication;
import com.drarilor.mobile.firefly.util.ScreenUtils;

import java.io.File;
import java.util.List;

public class MovieListAdapter extends BaseAdapter {


    /**
     * listAll may be null, which getCount reports as zero items; listSelect stays null until
     * setSelectList, and while it is null getView leaves the edit icon untouched.
     */
    private List<FileEntity> listAll;
    private List<FileEntity> listSelect;
    private Context context;
    /**
     * Full screen width in pixels, read once at construction, so a later rotation does not change
     * cell sizes.
     */
    private int imgWidth;


    public MovieListAdapter(Context context, List<FileEntity> listAll) {
        this.context = context;
        this.listAll = listAll;
        imgWidth = ScreenUtils.getScreenWidth(context);
    }


    public class ViewHolder {
        public ImageView bg;
        public ImageView edit_icon;
        public ImageView photo_bg;
        public ImageView video_icon;
        private TextView file_size;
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
        View view;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid, null);

            holder.bg = (ImageView) convertView.findViewById(R.id.photo_pb);
            ViewGroup.LayoutParams params = holder.bg.getLayoutParams();
            // Four cells share the width minus 12 pixels: with imgWidth 1080, (1080 - 12) / 4 =
            // 267 pixels square, and integer division drops any remainder.
            params.width = (imgWidth - 12) / 4;
            params.height = (imgWidth - 12) / 4;
            holder.bg.setLayoutParams(params);
            holder.photo_bg = (ImageView) convertView.findViewById(R.id.photo_bg);
            ViewGroup.LayoutParams params1 = holder.photo_bg.getLayoutParams();
            // The backing image is 5 pixels larger each way, 272 in the same 1080 example, so it
            // extends past the thumbnail.
            params1.width = (imgWidth - 12) / 4 + 5;
            params1.height = (imgWidth - 12) / 4 + 5;
            holder.photo_bg.setLayoutParams(params1);
            holder.edit_icon = (ImageView) convertView.findViewById(R.id.edit_icon);
            holder.video_icon = (ImageView) convertView.findViewById(R.id.video_icon);
            holder.file_size = (TextView) convertView.findViewById(R.id.file_size);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        view = convertView;

        FileEntity entity = listAll.get(position);
        holder.file_size.setText(entity.getMbkb());
        String thumbnailPath = MyApplication.thumbnail_path + "/" + entity.getName();
        File thumbnailFile = new File(thumbnailPath);
        // With isA12 set, a thumbnail is only loaded if it already exists under thumbnail_path.
        // Nothing is fetched; a cell without one shows the empty photo.
        if (MyApplication.isA12) {
            if (thumbnailFile.exists()) {
                Glide.with(context).load(thumbnailFile.getAbsolutePath())
                        .thumbnail(0.1f).placeholder(R.mipmap.empty_photo).error(R.mipmap.empty_photo).crossFade().into(holder.bg);
            } else {
                // Clearing cancels any Glide load still bound to this recycled ImageView, so an
                // earlier position's image cannot arrive after the placeholder is set.
                Glide.clear(holder.bg);
                holder.bg.setImageResource(R.mipmap.empty_photo);
            }

            if (null != listSelect) {
                if (listSelect.contains(entity)) {
                    holder.edit_icon.setBackgroundResource(R.mipmap.icon_select);
                    holder.edit_icon.setVisibility(View.VISIBLE);
                } else {
                    // An unselected item shows the unselect icon only in MODE_OPERATION; in
                    // MODE_PLAYBACK the icon is hidden, and in any other mode it keeps its
                    // previous state.
                    if (AlbumActivity.pbMode == AlbumActivity.MODE_OPERATION) {
                        holder.edit_icon.setBackgroundResource(R.mipmap.icon_unselect);
                        holder.edit_icon.setVisibility(View.VISIBLE);
                    } else if (AlbumActivity.pbMode == AlbumActivity.MODE_PLAYBACK) {
                        holder.edit_icon.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // A missing thumbnail is fetched only when the entity has a non-empty URL; with no URL
            // the ImageView keeps whatever it showed before.
            if (!thumbnailFile.exists()) {
                if (null != entity.getUrl() && !entity.getUrl().equals(""))
                    new ImageDownloaderTask(holder.bg).execute(entity.getUrl(), entity.getName(), "4001");
            } else {
                Glide.with(context).load(thumbnailFile.getAbsolutePath())
                        .thumbnail(0.1f).placeholder(R.mipmap.empty_photo).error(R.mipmap.empty_photo).crossFade().into(holder.bg);
            }

        }

        // endsWith is case-sensitive, so names ending in lowercase mp4 or mov show no video
        // marker.
        if (entity.getName().endsWith("MP4") || entity.getName().endsWith("MOV")) {
            holder.video_icon.setVisibility(View.VISIBLE);
        } else {
            holder.video_icon.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Only stores the reference; icons change on the next getView, so callers refresh the list
     * afterwards.
     */
    public void setSelectList(List<FileEntity> listSelect) {
        this.listSelect = listSelect;
    }

}
