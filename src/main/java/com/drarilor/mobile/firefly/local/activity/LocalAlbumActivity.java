/*
 * Shows the files in the local download folder in a grid, reloading them from disk on every
 * onResume and every tab change. loadFiles lists the folder, sorts it newest first, keeps only the
 * checked tab's file types, refills listAll (the same list the adapter was built on) and then
 * notifies the adapter. A click takes the entity at the tapped position in listAll. Depending on
 * the checked tab, it then starts PLVideoViewActivity with the file's path or hands a file Uri to
 * an image viewer.
 */
package com.drarilor.mobile.firefly.local.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.album.activity.ntk.PLVideoViewActivity;
import com.drarilor.mobile.firefly.album.adapter.MovieListAdapter;
import com.drarilor.mobile.firefly.entity.FileEntity;
import com.drarilor.mobile.firefly.ui.BaseActivity;
import com.drarilor.mobile.firefly.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The photos and videos downloaded to Util.local_photo_path, in the camera album's grid: photos
 * open in the phone's image viewer, videos in the app's player.
 */
public class LocalAlbumActivity extends BaseActivity {

    /**
     * loadFiles clears and refills this instance instead of replacing it, because it is the list
     * handed to the adapter at creation.
     */
    private List<FileEntity> listAll = new ArrayList<FileEntity>();
    private MovieListAdapter adapter;
    /**
     * Assigned only after the click listener is set; that listener and loadFiles read it later,
     * once onCreate has finished.
     */
    private RadioGroup file_tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // The camera albums' selection (download, delete) has nothing to do here.
        findViewById(R.id.select).setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        adapter = new MovieListAdapter(this, listAll);
        GridView photoWall = (GridView) findViewById(R.id.photo_wall);
        photoWall.setAdapter(adapter);
        photoWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileEntity file = listAll.get(position);
                // Only radio_three counts as the video tab; any other checked id is handled as a
                // photo.
                if (file_tab.getCheckedRadioButtonId() == R.id.radio_three) {
                    Intent intent = new Intent(LocalAlbumActivity.this, PLVideoViewActivity.class);
                    // The local absolute path goes in as both videoUrl and videoPath, since no
                    // stream URL exists for a downloaded file.
                    intent.putExtra("videoUrl", file.getPath());
                    intent.putExtra("liveStreaming", 0);
                    intent.putExtra("videoName", file.getName());
                    intent.putExtra("videoPath", file.getPath());
                    intent.putExtra("mediaCodec", 2);
                    startActivity(intent);
                } else {
                    // A file:// Uri may leave the app only without the default VM policy's check.
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(file.getPath())), "image/*");
                    startActivity(intent);
                }
            }
        });
        file_tab = (RadioGroup) findViewById(R.id.file_tab);
        // Checking before the listener is attached means this call triggers no loadFiles; the
        // first load comes from onResume.
        file_tab.check(R.id.radio_one);
        file_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                loadFiles();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFiles();
    }

    /**
     * Fills the grid with the checked tab's files (photos: jpg; videos: mp4, mov), newest first.
     */
    private void loadFiles() {
        listAll.clear();
        boolean videoTab = file_tab.getCheckedRadioButtonId() == R.id.radio_three;
        // listFiles returns null when the folder is missing or unreadable; the list was already
        // cleared, so the grid then shows empty.
        File[] files = new File(Util.local_photo_path).listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Arguments reversed for descending order: with a modified at 1000 and b at
                    // 2000 the result is positive, so b comes first.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File f : files) {
                // Lowercased so that names such as CLIP.MOV or IMG.JPG still match the lowercase
                // suffixes below.
                String name = f.getName().toLowerCase();
                boolean video = name.endsWith(".mp4") || name.endsWith(".mov");
                // isFile skips folders whose names happen to end in a matching suffix; files of
                // any other type appear on neither tab.
                if (f.isFile() && (videoTab ? video : name.endsWith(".jpg"))) {
                    FileEntity entity = new FileEntity();
                    entity.setName(f.getName());
                    entity.setPath(f.getAbsolutePath());
                    entity.setBytes(f.length());
                    entity.setMbkb(Formatter.formatFileSize(this, f.length()));
                    listAll.add(entity);
                }
            }
        }
        // Runs even when listFiles returned null, so the grid drops entries from the previous
        // load.
        adapter.notifyDataSetChanged();
    }
}
