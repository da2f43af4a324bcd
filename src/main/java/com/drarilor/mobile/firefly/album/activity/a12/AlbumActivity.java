/*
 * Lists the media files stored on a connected camera, shows them in a photo or video grid with
 * thumbnails fetched on demand, and lets the user select files to delete on the camera or download
 * to the phone. Loading is a relay of requests and replies. initSetup asks for the root listing,
 * onReceiveMessage parses each reply on the helper's side, and the handler's 1282 message asks for
 * the next folder until all are read and split into listPhoto and listVideo. Thumbnails, deletions
 * and folder listings each move one request per reply, with onReceiveMessage posting a handler
 * message that sends the next one. The shared isCancle flag halts the thumbnail relay whenever the
 * user scrolls, switches tabs, selects or leaves. Downloads run separately in the
 * DownloadFileFromURL task over plain URL connections.
 */
package com.drarilor.mobile.firefly.album.activity.a12;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.a12.connect.lib.AmbaCommand;
import com.drarilor.mobile.firefly.a12.connect.lib.AmbaCommandHelper;
import com.drarilor.mobile.firefly.a12.connect.lib.CameraMessage;
import com.drarilor.mobile.firefly.a12.connect.lib.CameraMessageCallback;
import com.drarilor.mobile.firefly.a12.connect.lib.util.FileUtil;
import com.drarilor.mobile.firefly.album.activity.ntk.ImageDownloadTask;
import com.drarilor.mobile.firefly.album.adapter.MovieListAdapter;
import com.drarilor.mobile.firefly.entity.FileEntity;
import com.drarilor.mobile.firefly.newprogram.NewPreviewAmbaActivity;
import com.drarilor.mobile.firefly.preview.activity.a12.PreviewAmbaActivity;
import com.drarilor.mobile.firefly.start.MyApplication;
import com.drarilor.mobile.firefly.ui.BaseActivity;
import com.drarilor.mobile.firefly.util.AppConstant;
import com.drarilor.mobile.firefly.util.MyHandler;
import com.drarilor.mobile.firefly.util.MyHint;
import com.drarilor.mobile.firefly.util.MyResources;
import com.drarilor.mobile.firefly.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Camera replies arrive through CameraMessageCallback. The scroll listener decides when thumbnails
 * are requested, and the click listener serves the footer buttons for cancel, delete, download and
 * share.
 */
public class AlbumActivity extends BaseActivity implements CameraMessageCallback,
        OnScrollListener, OnClickListener {
    /**
     * A grid tap opens the file in MODE_PLAYBACK and toggles its selection in MODE_OPERATION.
     * pbMode is static, so it outlives this instance, and onPause, the back key and the exit
     * notification all reset it to MODE_PLAYBACK.
     */
    public static final int MODE_PLAYBACK = 1;
    public static final int MODE_OPERATION = 2;
    public static int pbMode = MODE_PLAYBACK;
    /**
     * Holds the entry last opened in the video player. When that player reports a delete, onResume
     * removes this entry from listVideo.
     */
    private static FileEntity file;

    private AlbumActivity mContext;


    private Resources res;
    private ImageView back;
    private GridView photoWall;
    private ProgressBar progressBar;
    private MovieListAdapter adapter;

    private TextView select, cancle, translate, delete, share, totalNumText;
    int Index;
    /**
     * Index into listSelect of the file whose delete command is waiting for the camera's reply.
     * Each AMBA_DEL_FILE reply advances it by one.
     */
    int deleteIndex;
    private RelativeLayout pbMainExFoot;
    /**
     * Decides what the next press of the select button does once the grid is in operation mode: 0
     * selects every entry of listAll, 1 clears the selection. Each press flips it.
     */
    int selectAllChoose = 0;
    private AmbaCommandHelper mCommandHelper;
    /**
     * The one running download. It is cancelled and replaced before a new download starts, and
     * cancelled when the user aborts from the download panel.
     */
    DownloadFileFromURL downloadFileFromURL;
    private RadioGroup file_tab;
    /**
     * Names of the top-level folders read from the first listing reply. The handler lists them one
     * at a time, in this order, through currentIndex.
     */
    public List<String> directortyList = new ArrayList<String>();
    private RelativeLayout downloadManager;
    URLConnection conn;
    /**
     * Byte count announced by the last AMBA_GET_THUMB reply, which is then read from the helper
     * with recv.
     */
    int len = 0;
    /**
     * Position in directortyList of the folder whose listing is awaited. While it is 0, a listing
     * reply first clears listAll, so later folders append to the first folder's entries.
     */
    private int currentIndex = 0;
    private String currentDirectory;
    /**
     * True until the root listing has been handled. It decides whether an AMBA_LS reply holds
     * folder names or the files of one folder.
     */
    private boolean isFirst = true;
    private boolean isAlive;
    /**
     * Stop flag for the thumbnail relay. It is checked before the request in getThumbCache, around
     * the blocking receive, and before thumbIndex advances, so setting it drops any reply still in
     * flight without moving on.
     */
    private boolean isCancle;
    private TextView download_msg;
    private ImageView draw_back;
    /**
     * allTotal is the byte size of the current selection, written by getTotalSize. downingTotal
     * counts the bytes downloaded in this run, and speedTotal the bytes since the last speed
     * update.
     */
    private long allTotal, downingTotal, speedTotal;

    /**
     * 视频，照片，当前显示，已选列表
     */
    private List<FileEntity> listVideo, listPhoto, listAll, listSelect;
    /**
     * Loads video thumbnails for the video tab. Each place that builds a new one cancels the old
     * one first, so two never run at once.
     */
    private ImageDownloadTask videoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        Log.e("Activity", "AlbumActivity onCreate");
        initialize();
    }

    /**
     * The four lists are created before initView and initSetup because the click handlers and the
     * adapter built in initSetup work on them.
     */
    private void initialize() {
        this.mContext = this;
        MyApplication.addCameraActivity(mContext);
        this.res = getResources();
        listAll = new ArrayList<>();
        listPhoto = new ArrayList<>();
        listVideo = new ArrayList<>();
        listSelect = new ArrayList<>();
        initView();
        initSetup();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumActivity.this.finish();
            }
        });

        file_tab = (RadioGroup) findViewById(R.id.file_tab);
        // The tab is checked before initSetup attaches the change listener, so this first check
        // does not trigger the clear-and-refill path.
        if (getIntent().getBooleanExtra("isModeMovie", false)) {
            file_tab.check(R.id.radio_three);
        } else {
            file_tab.check(R.id.radio_one);
        }

        totalNumText = (TextView) findViewById(R.id.totalNumText);
        select = (TextView) findViewById(R.id.select);

        cancle = (TextView) findViewById(R.id.cancle);
        translate = (TextView) findViewById(R.id.translate);
        delete = (TextView) findViewById(R.id.delete);
        share = (TextView) findViewById(R.id.share);
        pbMainExFoot = (RelativeLayout) findViewById(R.id.pbMainExFoot);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        cancle.setOnClickListener(this);
        delete.setOnClickListener(this);
        translate.setOnClickListener(this);
        share.setOnClickListener(this);
        downloadManager = (RelativeLayout) findViewById(R.id.downloadManager);
        download_msg = (TextView) findViewById(R.id.download_msg);
        draw_back = (ImageView) findViewById(R.id.draw_back);
        tvDownloadSpeed = (TextView) findViewById(R.id.tv_down_speed);
        tvDownloadTime = (TextView) findViewById(R.id.tv_down_time);
        photoWall = (GridView) findViewById(R.id.photo_wall);
        // Scrolling drives thumbnail loading. onScroll records the visible window, and
        // onScrollStateChanged pauses or resumes the relay.
        photoWall.setOnScrollListener(this);

        draw_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog titled R.string.cancle runs the branch that cancels the download and
                // removes partial files.
                showDearDialog(R.string.cancle, R.string.down_cancle);
            }
        });
        photoWall.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
                                    long arg3) {
                // Taps are ignored while the loading indicator shows or while the download panel
                // is visible.
                if (isLoading()) {
                    Toast.makeText(mContext, R.string.please_wait, Toast.LENGTH_SHORT).show();
                    return;
                }
                // 如果在下载则直接返回
                if (downloadManager.getVisibility() == View.VISIBLE) {
                    return;
                }

                // In operation mode a tap only toggles the cell's selection. In playback mode it
                // opens the file after a short pause.
                if (pbMode == MODE_OPERATION) {
                    markView(arg1, position);
                } else {
                    // Setting isCancle halts the thumbnail relay before another screen opens.
                    // onResume clears it and restarts loading.
                    isCancle = true;
                    showLoadingUtil(MyResources.getString(mContext, R.string.please_wait));
                    // The one-second wait runs on a worker thread. The entry is read from listAll
                    // only on the UI thread, after the wait.
                    new Thread() {
                        public void run() {
                            super.run();
                            try {
                                sleep(1000);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        file = listAll.get(position);
                                        hideLoadingUtil();
                                        // Only names ending in upper-case "MP4" go to the video
                                        // player, with the camera URL. On the photo tab listAll is
                                        // filled from listPhoto in the same order, so the grid
                                        // position is also the right index into listPhoto for the
                                        // image viewer.
                                        if (file.getPath().endsWith("MP4")) {
                                            Intent intent = new Intent(mContext, PLVideoViewAmbaActivity.class);
                                            intent.putExtra("videoUrl", file.getUrl());
                                            intent.putExtra("liveStreaming", 0);
                                            intent.putExtra("videoName", file.getName());
                                            intent.putExtra("videoPath", file.getPath());
                                            intent.putExtra("mediaCodec", 2);
                                            startActivity(intent);
                                        } else {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("imageposition", position);
                                            bundle.putSerializable("imagereview", (Serializable) listPhoto);
                                            startActivity(ReviewsImageActivity.class, bundle);
                                        }
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        ;
                    }.start();

                }
            }
        });

        // The first press switches to operation mode. Later presses toggle between selecting all
        // and none, following selectAllChoose.
        select.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoading()) {
                    Toast.makeText(mContext, R.string.please_wait, Toast.LENGTH_SHORT).show();
                    return;
                }
                hideLoadingUtil();
                // Only cells that are on screen, as returned by getTouchables, are marked here.
                // The adapter is refreshed in the select-all branch below.
                if (pbMode == MODE_PLAYBACK) {
                    isCancle = true;
                    select.setText(MyResources.getString(mContext, R.string.select_all));
                    pbMode = MODE_OPERATION;
                    pbMainExFoot.setVisibility(View.VISIBLE);
                    totalNumText.setVisibility(View.VISIBLE);
                    file_tab.setVisibility(View.GONE);
                    back.setVisibility(View.GONE);
                    cancle.setVisibility(View.VISIBLE);
                    select.setBackgroundResource(R.drawable.bg_tv);
                    ArrayList<View> touchables = photoWall.getTouchables();
                    for (int i = 0; i < touchables.size(); i++) {
                        touchables.get(i).findViewById(R.id.edit_icon).setBackgroundResource(R.mipmap.icon_unselect);
                        touchables.get(i).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
                        touchables.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
                    }
                    selectAllChoose = 0;
                    // The count template gets the number of selected files for $1$ and their
                    // formatted total for $2$. For example, 3 files totalling 5,242,880 bytes give
                    // "3" and "5.00" followed by the MB unit.
                    String sss = res.getString(R.string.gallery_selection_count);
                    sss = sss.replace("$1$", String.valueOf(listSelect.size()));
                    sss = sss.replace("$2$", getTotalSize());
                    totalNumText.setVisibility(View.VISIBLE);
                    totalNumText.setText(sss);

                } else {
                    pbMode = MODE_OPERATION;
                    ArrayList<View> touchables = photoWall.getTouchables();

                    // The selection is cleared before the switch, so case 1 leaves nothing
                    // selected and case 0 refills it with exactly the entries of the current tab.
                    listSelect.clear();
                    switch (selectAllChoose) {
                        case 0:
                            select.setText("全不选");
                            for (int i = 0; i < touchables.size(); i++) {
                                touchables.get(i).findViewById(R.id.edit_icon)
                                        .setBackgroundResource(R.mipmap.icon_select);
                                touchables.get(i).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
                                touchables.get(i).findViewById(R.id.photo_bg).setVisibility(View.VISIBLE);
                            }
                            listSelect.addAll(listAll);
                            selectAllChoose = 1;
                            String sss = res.getString(R.string.gallery_selection_count);
                            sss = sss.replace("$1$", String.valueOf(listSelect.size()));
                            sss = sss.replace("$2$", getTotalSize());
                            totalNumText.setVisibility(View.VISIBLE);
                            totalNumText.setText(sss);
                            break;
                        case 1:
                            select.setText("全选");
                            for (int i = 0; i < touchables.size(); i++) {
                                touchables.get(i).findViewById(R.id.edit_icon)
                                        .setBackgroundResource(R.mipmap.icon_unselect);
                                touchables.get(i).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
                                touchables.get(i).findViewById(R.id.photo_bg)
                                        .setVisibility(View.GONE);
                            }
                            selectAllChoose = 0;
                            String sss2 = res.getString(R.string.gallery_selection_count);
                            sss2 = sss2.replace("$1$", String.valueOf(listSelect.size()));
                            sss2 = sss2.replace("$2$", getTotalSize());
                            totalNumText.setVisibility(View.VISIBLE);
                            totalNumText.setText(sss2);
                            break;
                    }
                    adapter.notifyDataSetChanged();
                }

                Log.e("", "msg h isCancle:" + isCancle + "/" + listSelect.size());
            }
        });

    }

    /**
     * Every footer action is refused while the loading indicator shows, so a delete or download
     * cannot start over a running listing or tab switch.
     */
    public void onClick(View v) {
        if (isLoading()) {
            Toast.makeText(mContext, R.string.please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.cancle:
                // Leaving operation mode restores the header, hides the marks on visible cells and
                // empties the selection. Clearing isCancle lets the thumbnail relay run again the
                // next time it is started.
                if (pbMode == MODE_OPERATION) {
                    select.setText(R.string.select);
                    pbMode = MODE_PLAYBACK;
                    pbMainExFoot.setVisibility(View.GONE);
                    back.setVisibility(View.VISIBLE);
                    cancle.setVisibility(View.GONE);
                    file_tab.setVisibility(View.VISIBLE);
                    select.setBackground(null);
                    ArrayList<View> touchables = photoWall.getTouchables();
                    for (int i = 0; i < touchables.size(); i++) {
                        touchables.get(i).findViewById(R.id.edit_icon).setVisibility(View.GONE);
                        touchables.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
                    }
                    listSelect.clear();
                    selectAllChoose = 0;
                    totalNumText.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    isCancle = false;
                }
                Log.e("", "msg isCancle:" + isCancle + "/" + listSelect.size());
                break;
            case R.id.delete:
                // In playback mode delete never removes anything; it only explains why. In
                // operation mode it asks for confirmation first.
                if (pbMode == MODE_PLAYBACK) {
                    if (listAll.size() <= 0) {
                        Toast.makeText(mContext, R.string.gallery_no_image, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (listSelect.isEmpty()) {
                        Toast.makeText(mContext, R.string.gallery_no_file_selected, Toast.LENGTH_SHORT).show();
                    }
                    return;
                } else {
                    if (listSelect == null || listSelect.isEmpty()) {
                        Toast.makeText(mContext, R.string.gallery_no_file_selected, Toast.LENGTH_SHORT).show();
                    } else {
                        showDearDialog(R.string.delete, R.string.delete_select);
                    }
                }

                break;
            case R.id.translate:
                // A download needs a non-empty selection and is confirmed through the dialog
                // before it starts.
                if (listSelect.isEmpty()) {
                    Toast.makeText(mContext, R.string.gallery_no_file_selected, Toast.LENGTH_SHORT).show();
                } else {
                    showDearDialog(R.string.download, R.string.download_select);
                }
                break;
            case R.id.share:


                break;
        }
    }

    /**
     * One confirmation dialog with three actions chosen by hintId. R.string.download starts a
     * fresh download, R.string.cancle aborts it and removes partial files, and any other title
     * starts deleting the selection on the camera.
     */
    private void showDearDialog(final int hintId, int messageId) {
        Log.e("", "msg getThumbCache isCancle:" + isCancle + "/" + listSelect.size());
        Dialog alertDialog = new AlertDialog.Builder(mContext).setTitle(hintId)
                .setMessage(messageId).setPositiveButton(
                        R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                if (hintId == R.string.download) {
                                    // downIndex is reset before the task starts, so the progress
                                    // bar and the file counter begin at the first file.
                                    downIndex = 0;
                                    if (downloadFileFromURL != null) {
                                        // cancel(true) interrupts the task. Its loop checks
                                        // isCancelled only between files, and the cancel branch
                                        // below cleans up from downIndex onward.
                                        downloadFileFromURL.cancel(true);
                                        downloadFileFromURL = null;
                                    }
                                    downloadFileFromURL = new DownloadFileFromURL();
                                    downloadFileFromURL.execute();
                                    downloadManager.setVisibility(View.VISIBLE);
                                } else if (hintId == R.string.cancle) {

                                    if (downloadFileFromURL != null) {
                                        downloadFileFromURL.cancel(true);
                                        downloadFileFromURL = null;
                                    }
                                    downloadManager.setVisibility(View.GONE);
                                    showLoadingUtil("取消中");
                                    new Thread() {
                                        public void run() {
                                            super.run();
                                            try {
                                                sleep(500);
                                                // Walks the entries from the one in progress
                                                // (downIndex) to the end and deletes their partial
                                                // copies on the phone; a whole copy that was there
                                                // before stays. Message 102 then hides the loading
                                                // indicator, whether the loop completed or was
                                                // interrupted.
                                                for (int i = downIndex; i < listSelect.size(); i++) {
                                                    FileEntity entity = listSelect.get(i);
                                                    File root = new File(Util.local_photo_path + "/" + entity.getName());
                                                    // The path is built only from a bare file name, and
                                                    // a file is removed only if it is smaller than the
                                                    // size the camera reported.
                                                    if (isPlainFileName(entity.getName()) && root.length() < entity.getBytes()) {
                                                        root.delete();
                                                    }
                                                    sleep(100);
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            MyHandler.sendMessage(102, null, handler);

                                        }

                                        ;
                                    }.start();
                                } else {
                                    // Video thumbnail loading stops and isCancle is set, so no
                                    // thumbnail request competes with the delete commands on the
                                    // camera connection.
                                    if (videoTask != null) {
                                        videoTask.cancle();
                                        videoTask = null;
                                    }
                                    isCancle = true;
                                    showLoadingUtil();
                                    new Thread() {
                                        public void run() {
                                            super.run();
                                            try {
                                                sleep(1000);

                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Only the first delete is sent here. Each
                                                    // AMBA_DEL_FILE reply sends the next one, so with 3
                                                    // selected files the commands go out for indexes 0,
                                                    // 1 and 2, and the third reply brings deleteIndex to
                                                    // 3 and posts 1281.
                                                    deleteIndex = 0;
                                                    if (deleteIndex < listSelect.size()) {
                                                        FileEntity entity = listSelect.get(deleteIndex);
                                                        mCommandHelper.sendDeleteFile(entity.getPath());
                                                    }
                                                }
                                            });
                                        }

                                        ;
                                    }.start();

                                }
                            }
                        }).setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        }).create();
        alertDialog.show();
    }

    /**
     * The result is shown as a centred custom toast, not a dialog. A finished download also shows
     * the folder path on the phone where the files went.
     */
    private void showResultDialog(int img, int msg) {
        Toast toast = new Toast(mContext);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View layout = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_result, null);
        ImageView iv_dear = (ImageView) layout.findViewById(R.id.iv_dear);
        TextView tv_dear = (TextView) layout.findViewById(R.id.tv_dear);
        if (msg == R.string.downloadover) {
            TextView tv_dear_path = (TextView) layout.findViewById(R.id.tv_dear_path);
            tv_dear_path.setText(Util.local_photo_path);
        }
        iv_dear.setImageResource(img);
        tv_dear.setText(msg);
        toast.setView(layout);
        toast.show();

    }

    /**
     * Everything runs only when both preview screens report isOk. Otherwise just a hint is shown,
     * and mCommandHelper and adapter stay null.
     */
    private void initSetup() {

        select.setVisibility(View.GONE);
        if (PreviewAmbaActivity.isOk && NewPreviewAmbaActivity.isOk) {


            showLoadingUtil();
            mCommandHelper = new AmbaCommandHelper(this);
            // After switching the camera to playback, the root folder is listed. That reply comes
            // back as AMBA_LS with isFirst still true, so it supplies folder names.
            mCommandHelper.goToPlayBcak();
            mCommandHelper.sendListingWithOptions(AppConstant.FileHeadA12);

            // The phone's Wi-Fi address is kept for getThumbTask, which passes it to the camera
            // with the TCP thumbnail request.
            MyApplication.WiFiIP = getLocalIpAddress();
            // The adapter is built on listAll itself, so each change to listAll below is followed
            // by notifyDataSetChanged.
            adapter = new MovieListAdapter(mContext, listAll);
            adapter.setSelectList(listSelect);
            photoWall.setAdapter(adapter);

            file_tab.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, final int checkedId) {
                    // A tab change stops thumbnails, empties the grid and the selection, and
                    // disables the tabs. After 500 ms the grid is refilled from the kept photo or
                    // video list, the scroll state is reset, and thumbnail loading starts for that
                    // tab.
                    isCancle = true;
                    listSelect.clear();
                    listAll.clear();
                    clearSelect();
                    adapter.notifyDataSetChanged();
                    showLoadingUtil();
                    disableRadioGroup(file_tab);
                    new Thread() {
                        public void run() {
                            try {
                                sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    switch (checkedId) {
                                        case R.id.radio_one:
                                            listAll.addAll(listPhoto);
                                            break;

                                        case R.id.radio_three:
                                            listAll.addAll(listVideo);
                                            break;
                                    }
                                    hideLoadingUtil();
                                    adapter.notifyDataSetChanged();
                                    clearSelect();
                                    enableRadioGroup(file_tab);
                                    isCancle = false;
                                    // With isFirstRun true again, the next onScroll that sees
                                    // entries starts loading too, and thumbIndex restarts at the
                                    // first visible cell.
                                    isFirstRun = true;
                                    thumbIndex = firstVisible;
                                    if (videoTask != null) {
                                        videoTask.cancle();
                                        videoTask = null;
                                    }
                                    switch (checkedId) {
                                        case R.id.radio_one:

                                            getThumbCache();
                                            break;
                                        case R.id.radio_three:
                                            videoTask = new ImageDownloadTask(mContext,
                                                    listAll, adapter);
                                            break;
                                    }
                                }
                            });
                        }
                        ;
                    }.start();

                }
            });

        } else {
            MyHint.showToast(mContext, MyResources.getString(mContext, R.string.no_sdcard));
        }
    }

    /**
     * Disables every tab button so the tab cannot change while a refill is pending.
     * enableRadioGroup re-enables them once the refill finishes.
     */
    public void disableRadioGroup(RadioGroup radioGroup) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(false);
        }
    }

    public void enableRadioGroup(RadioGroup radioGroup) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(true);
        }
    }

    /**
     * Reads the IP address the phone holds on its current Wi-Fi connection, switching Wi-Fi on
     * first if it is off, and formats it with intToIp.
     */
    public String getLocalIpAddress() {
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return intToIp(ipAddress);
    }

    /**
     * Takes the lowest byte as the first number of the dotted form. An int whose bytes from low to
     * high are 1, 2, 3 and 4 gives the parts 1, 2, 3 and 4 in that order.
     */
    public static String intToIp(int ipInt) {
        return (ipInt & 0xFF) + "." + ((ipInt >> 8) & 0xFF) + "."
                + ((ipInt >> 16) & 0xFF) + "." + (ipInt >> 24 & 0xFF);
    }

    /**
     * 标记view
     *
     * @param view
     * @param position
     */
    private void markView(View view, int position) {

        FileEntity entity = listAll.get(position);
        if (listSelect.contains(entity)) {
            view.findViewById(R.id.edit_icon).setBackgroundResource(R.mipmap.icon_unselect);
            view.findViewById(R.id.photo_bg).setVisibility(View.GONE);
            listSelect.remove(listAll.get(position));
        } else {
            view.findViewById(R.id.edit_icon).setBackgroundResource(R.mipmap.icon_select);
            view.findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
            view.findViewById(R.id.photo_bg).setVisibility(View.VISIBLE);
            listSelect.add(listAll.get(position));
        }
        String sss = res.getString(R.string.gallery_selection_count);
        sss = sss.replace("$1$", String.valueOf(listSelect.size()));
        sss = sss.replace("$2$", getTotalSize());
        totalNumText.setText(sss);
        totalNumText.setVisibility(View.VISIBLE);
        if (listSelect.size() == 0) {
            totalNumText.setVisibility(View.GONE);
        }
    }

    /**
     * 取消标记view
     */
    @SuppressWarnings("unused")
    private void cancelMarkView() {
        int index = 0;
        for (int i = 0; i < listSelect.size(); i++) {
            index = listAll.indexOf(listSelect.get(i));
            Log.e("", "cancelMarkView pos = " + index);
            ImageView editIcon = (ImageView) photoWall.findViewWithTag(index);

            if (editIcon != null) {
                View view = (View) editIcon.getParent();
                if (view != null) {
                    view.findViewById(R.id.edit_icon).setVisibility(View.GONE);
                    view.findViewById(R.id.photo_bg).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The callback entry point. It branches on the command of each camera reply and hands
     * follow-up steps to the handler by message code.
     */
    public void onReceiveMessage(CameraMessage msg, JSONObject data) {
        Log.e("", "msg onReceiveMessage msg:" + msg.toString() + ",obj:" + data.toString());
        if (data != null) {
            if (msg.getCommand() == AmbaCommand.AMBA_LS) {
                // In the root listing, each array element is an object whose first key is a folder
                // name. Message 1282 then starts listing those folders one by one.
                if (isFirst) {
                    try {
                        JSONArray list = data.optJSONArray("listing");
                        if (list != null) {
                            directortyList.clear();
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.optJSONObject(i);
                                String str = object.keys().next().toString();
                                directortyList.add(str);
                            }
                            MyHandler.sendMessage(1282, directortyList, handler);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Log.e("", "NumberFormatException:" + e.getMessage());
                    }

                } else {

                    try {
                        JSONArray list = data.optJSONArray("listing");
                        if (list != null) {
                            // Only the first folder's reply clears listAll, so the folders'
                            // entries collect into one list.
                            if (currentIndex == 0) {
                                listAll.clear();
                            }
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.optJSONObject(i);
                                String str = object.keys().next().toString();
                                // The value holds a byte count, the word "bytes", one separator
                                // character, and then the time text. For example, 3,145,728 bytes
                                // is 3,072 KB, which is above 1,024, so it shows as "3.00"
                                // followed by the MB unit. 2,048 bytes shows as 2 KB.
                                String value = object.optString(object.keys().next().toString());
                                FileEntity entity = new FileEntity();
                                entity.setName(str);
                                entity.setDirectory(currentDirectory);
                                String path = currentDirectory + str;
                                entity.setPath(path);
                                // The download URL is the camera path with its file-system prefix
                                // FileHeadA12 replaced by the URL prefix UrlHeadA12.
                                String url = path.replace(AppConstant.FileHeadA12, AppConstant.UrlHeadA12);
                                entity.setUrl(url);
                                Log.e("ImageDownloader", "downloadBitmap: " + url);
                                int pos = value.indexOf("bytes");
                                String size = value.substring(0, pos);
                                entity.setBytes(Long.valueOf(size.trim()));
                                double fileSize = Double.valueOf(size) / 1024;
                                String mbkb = "";
                                if (fileSize > 1024) {
                                    fileSize = fileSize / 1024;
                                    mbkb = String.format("%.2f", fileSize) + AppConstant.MB;
                                } else {
                                    mbkb = (int) fileSize + AppConstant.KB;
                                }
                                entity.setMbkb(mbkb);
                                String sss = value.substring(pos + 6);
                                entity.setTime(sss);
                                // Keeps listAll newest first. The entry goes in front of the first
                                // older one, and equal times go after the entries already there.
                                // With times 5 and 3 listed, a new 4 lands between them.
                                boolean isAdded = false;
                                for (int j = 0; j < listAll.size(); j++) {
                                    FileEntity e1 = listAll.get(j);
                                    long time1 = MyResources.getMillionSeconds(sss);
                                    long time2 = MyResources.getMillionSeconds(e1.getTime());
                                    if (time1 > time2) {
                                        listAll.add(j, entity);
                                        isAdded = true;
                                        break;
                                    }
                                }
                                if (!isAdded) {
                                    listAll.add(entity);
                                }
                            }
                            // Each folder's reply posts 1282, which asks for the next folder or,
                            // after the last one, splits the results.
                            MyHandler.sendMessage(1282, listAll, handler);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else if (msg.getCommand() == AmbaCommand.AMBA_GET_THUMB) {
                // Replies are matched to requests only by order, so the entry at thumbIndex is
                // taken to be the one getThumbCache asked for.
                if (isCancle) {
                    return;
                }
                len = data.optInt("size");
                Log.e("", "msg recv 接收字节 len = " + len + ",thumbIndex:" + thumbIndex + "/" + listAll.size());
                try {
                    byte[] bt = mCommandHelper.recv(len);
                    if (bt != null) {
                        Log.e("", "msg recv 接收字节 bt = " + bt.length);
                    }
                    if (isCancle) {
                        return;
                    }
                    String url = listAll.get(thumbIndex).getUrl();
                    if (url.endsWith("jpg") || url.endsWith("JPG")) {
                        // When no bytes arrive, the full image is fetched over HTTP and decoded at
                        // reduced size. Received bytes are decoded only when their MD5 equals the
                        // reply's md5sum.
                        if (bt == null || bt.length == 0) {
                            bmp = getBitMBitmap(url);
                        } else if (data.optString("md5sum").equals(
                                FileUtil.md5(bt))) {
                            bmp = BitmapFactory.decodeByteArray(
                                    bt, 0, bt.length);
                        }
                        if (isCancle) {
                            return;
                        }
                        if (bmp != null) {
                            saveBitmap(bmp, listAll.get(thumbIndex).getName());
                        }
                    } else if (url.endsWith("MP4") || url.endsWith("MOV") || url.endsWith("mp4")) {
                        bmp = createVideoThumbnail(url, 100, 100);
                        if (isCancle) {
                            return;
                        }
                        if (bmp != null) {
                            saveBitmap(bmp, listAll.get(thumbIndex).getName());
                        }
                    }
                    if (isCancle) {
                        return;
                    }
                    // thumbIndex moves on only when no cancel came during the step. Message 1025
                    // then refreshes the grid and asks for the next missing thumbnail.
                    thumbIndex++;
                    MyHandler.sendMessage(1025, null, handler);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (msg.getCommand() == 261) {
                getThumbCache();
            } else if (msg.getCommand() == AmbaCommand.AMBA_DEL_FILE) {
                if (listSelect.get(deleteIndex).getName().endsWith("MP4")) {
                    listVideo.remove(listSelect.get(deleteIndex));
                } else {
                    listPhoto.remove(listSelect.get(deleteIndex));
                }
                deleteIndex++;
                if (deleteIndex < listSelect.size()) {
                    FileEntity entity = listSelect.get(deleteIndex);
                    mCommandHelper.sendDeleteFile(entity.getPath());
                }
                if (deleteIndex == listSelect.size()) {
                    MyHandler.sendMessage(1281, null, handler);
                }
            }
        }
    }

    /**
     * Runs the follow-up steps on the main thread. 102 hides the loading indicator, 1025 continues
     * thumbnails, 1281 finishes a delete run, 1282 steps through folder listings, and 55555 only
     * refreshes the grid.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 102:
                    hideLoadingUtil();
                    break;
                case 1025:
                    Log.e("", "msg getThumbTask1025 isCancle:" + isCancle + thumbIndex + "/" + lastPosition);
                    if (isCancle) {
                        break;
                    }
                    adapter.notifyDataSetChanged();
                    getThumbCache();
                    break;
                case 1281:
                    hideLoadingUtil();
                    MyHint.showToast(mContext, MyResources.getString(mContext, R.string.deleted));
                    // All confirmed entries leave the grid at once here. Then the screen returns
                    // to playback mode and thumbnail loading restarts for the checked tab.
                    listAll.removeAll(listSelect);
                    listSelect.clear();
                    selectAllChoose = 1;
                    back.setVisibility(View.VISIBLE);
                    cancle.setVisibility(View.GONE);
                    file_tab.setVisibility(View.VISIBLE);
                    select.setBackground(null);
                    clearSelect();
                    adapter.notifyDataSetChanged();
                    isCancle = false;
                    switch (file_tab.getCheckedRadioButtonId()) {
                        case R.id.radio_one:
                            getThumbCache();
                            break;
                        case R.id.radio_three:
                            if (videoTask != null) {
                                videoTask.cancle();
                                videoTask = null;
                            }
                            videoTask = new ImageDownloadTask(mContext,
                                    listVideo, adapter);
                            break;
                    }
                    break;
                case 1282:
                    // With folders A and B, the root reply asks for A, A's reply raises
                    // currentIndex to 1 and asks for B, and B's reply raises it to 2, which ends
                    // the walk and splits the entries.
                    if (isFirst) {
                        isFirst = false;
                        if (directortyList.size() == 0) {
                            MyHint.showToast(mContext, MyResources.getString(mContext, R.string.no_files));
                        }
                        if (directortyList.size() > 0) {
                            currentDirectory = AppConstant.FileDirectoryA12 + directortyList.get(currentIndex);
                            mCommandHelper.sendListingWithOptions(currentDirectory);
                        } else {
                            hideLoadingUtil();
                        }
                    } else {
                        currentIndex++;
                        if (currentIndex < directortyList.size()) {
                            currentDirectory = AppConstant.FileDirectoryA12 + directortyList.get(currentIndex);
                            mCommandHelper.sendListingWithOptions(currentDirectory);
                        } else {
                            // After the last folder, every entry ending in upper-case "MP4" goes
                            // to listVideo and every other entry to listPhoto. listAll is then
                            // rebuilt for the checked tab only.
                            listPhoto.clear();
                            listVideo.clear();
                            for (int i = 0; i < listAll.size(); i++) {
                                FileEntity entity = listAll.get(i);
                                if (entity.getPath().endsWith("MP4")) {
                                    listVideo.add(entity);
                                } else {
                                    listPhoto.add(entity);
                                }
                            }
                            listAll.clear();
                            selectFileTab();
                            adapter.notifyDataSetChanged();
                            select.setVisibility(View.VISIBLE);
                            hideLoadingUtil();
                        }
                    }
                    break;
                case 55555:
                    adapter.notifyDataSetChanged();

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Refills listAll from the kept list that belongs to the checked tab. Any other id leaves
     * listAll as the caller left it.
     */
    private void selectFileTab() {
        int checkedId = file_tab.getCheckedRadioButtonId();
        switch (checkedId) {
            case R.id.radio_one:
                listAll.addAll(listPhoto);
                break;

            case R.id.radio_three:
                listAll.addAll(listVideo);
                break;
            default:
                break;
        }

    }

    /**
     * Returns null for a null bitmap. PNG is lossless, so the quality argument 30 has no effect on
     * the output.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        if (bm == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 30, baos);
        return baos.toByteArray();
    }

    /**
     * An exit_transfer notification sets the same stop flags as onPause and closes the screen.
     */
    public void onReceiveNotification(JSONObject notification) {
        Log.e("", "msg onReceiveNotification = " + notification.toString());
        if (notification.optString("type").equals("exit_transfer")) {
            isAlive = false;
            pbMode = MODE_PLAYBACK;
            isCancle = true;
            finish();
        }
    }

    public void onReceiveErrorMessage(CameraMessage msg, JSONObject data) {
    }

    /**
     * Divides by 1024 until the value fits. Below 1,024 KB it shows whole KB, truncated, so 1,000
     * bytes shows as 0 KB. Otherwise it shows two decimals in MB or GB, so 1,610,612,736 bytes is
     * 1,536 MB and shows as "1.50" followed by the GB unit.
     */
    private String getMB(long bytes) {
        double fileSize = Double.valueOf(bytes) / 1024;
        String mbkb = "";
        if (fileSize > 1024) {
            fileSize /= 1024;
            if (fileSize > 1024) {
                fileSize /= 1024;
                mbkb = String.format("%.2f", fileSize) + AppConstant.GB;
            } else {
                mbkb = String.format("%.2f", fileSize) + AppConstant.MB;
            }
        } else {
            mbkb = (int) fileSize + AppConstant.KB;
        }
        return mbkb;
    }

    ;

    /**
     * 获取总大小
     */
    private String getTotalSize() {
        long total = 0;
        for (int i = 0; i < listSelect.size(); i++) {
            total += listSelect.get(i).getBytes();
        }
        allTotal = total;
        return getMB(total);
    }

    /**
     * Returns to playback mode and removes all selection marks. The back button, the cancel button
     * and the tabs are not touched, so callers restore those themselves.
     */
    private void clearSelect() {
        listSelect.clear();
        pbMode = MODE_PLAYBACK;
        select.setText(R.string.select);
        pbMainExFoot.setVisibility(View.GONE);
        ArrayList<View> touchables = photoWall.getTouchables();
        for (int i = 0; i < touchables.size(); i++) {
            touchables.get(i).findViewById(R.id.edit_icon).setVisibility(View.GONE);
            touchables.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
        }

        selectAllChoose = 0;
        totalNumText.setVisibility(View.GONE);
    }

    /**
     * Registers for notifications, reconciles the lists with deletions made in the viewers, then
     * restarts thumbnail loading for the checked tab.
     */
    protected void onResume() {
        super.onResume();
        Log.e("Activity", "AlbumActivity onResume");
        MyApplication.isA12 = true;
        isAlive = true;
        // exit_transfer reaches the shown album also while the request in flight is a heartbeat
        // answer. There is no helper when the album opened without a card.
        if (mCommandHelper != null) {
            mCommandHelper.registerNotificationHandler(this);
        }
        if (ImagePagerTextFragment.isDelete) {
            ImagePagerTextFragment.isDelete = false;
            listPhoto.clear();
            // listPhoto is replaced by the viewer fragment's own list, and the grid is refilled
            // from it.
            listPhoto = ImagePagerTextFragment.entities;
            listAll.clear();
            listAll.addAll(listPhoto);
            adapter.notifyDataSetChanged();
        } else if (PLVideoViewAmbaActivity.isDelete) {
            PLVideoViewAmbaActivity.isDelete = false;
            listVideo.remove(file);
            listAll.clear();
            listAll.addAll(listVideo);
            adapter.notifyDataSetChanged();
        }
        isCancle = false;
        switch (file_tab.getCheckedRadioButtonId()) {
            case R.id.radio_one:

                getThumbCache();
                break;
            case R.id.radio_three:
                if (videoTask != null) {
                    videoTask.cancle();
                    videoTask = null;
                }
                videoTask = new ImageDownloadTask(mContext,
                        listVideo, adapter);
                break;
        }

    }

    /**
     * The back key stops thumbnail loading and closes the screen after half a second, behind the
     * loading indicator. Every key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isAlive = false;
            pbMode = MODE_PLAYBACK;
            isCancle = true;
            showLoadingUtil();
            new Thread() {
                public void run() {
                    super.run();
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingUtil();
                            finish();
                        }
                    });
                }

                ;
            }.start();
        }
        return false;
    }

    /**
     * Stops everything that could touch this screen while it is hidden: the thumbnail relay, the
     * camera notifications and the video thumbnail task.
     */
    protected void onPause() {
        super.onPause();
        isAlive = false;
        pbMode = MODE_PLAYBACK;
        isCancle = true;
        Log.e("Activity", "msg AlbumActivity onPause");
        if (mCommandHelper != null) {
            mCommandHelper.unRegisterNotificationHandler(this);
        }
        if (videoTask != null) {
            videoTask.cancle();
            videoTask = null;
        }
    }

    protected void onDestroy() {
        super.onDestroy();

        Log.e("Activity", "AlbumActivity onDestroy");
        hideLoadingUtil();
    }

    /**
     * Result code 1010 carries the updated video list in the list_video extra.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 1010) {
            setListVideo((List<FileEntity>) data.getSerializableExtra("list_video"));
        }
    }

    /**
     * Replaces the kept video list with a copy of the given entries and swaps them into listAll in
     * place of the old videos.
     */
    public void setListVideo(List<FileEntity> listvideo) {
        listAll.removeAll(listVideo);
        listVideo.clear();
        for (int i = 0; i < listvideo.size(); i++) {
            listVideo.add(listvideo.get(i));
        }
        listAll.addAll(listVideo);
        adapter.notifyDataSetChanged();
    }

    private int firstVisible = 0;
    private int visibleCount = 0;
    private boolean isFirstRun = true;

    /**
     * Records the visible window and sets lastPosition as the exclusive end. With first 6 and
     * count 9, the cells 6 to 14 are visible and lastPosition is 15. The first call that sees
     * entries starts loading once per isFirstRun.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        Log.e("", "onScroll firstVisibleItem:" + firstVisibleItem + "/" + visibleItemCount + "/" + totalItemCount);
        this.firstVisible = firstVisibleItem;
        this.visibleCount = visibleItemCount;
        lastPosition = visibleCount + firstVisible;
        if (listAll.size() > 0) {
            if (isFirstRun) {
                isFirstRun = false;
                switch (file_tab.getCheckedRadioButtonId()) {
                    case R.id.radio_one:

                        getThumbTask();
                        break;
                    case R.id.radio_three:
                        if (videoTask != null) {
                            videoTask.cancle();
                            videoTask = null;
                        }
                        videoTask = new ImageDownloadTask(mContext,
                                listVideo, adapter);
                        break;
                }
            }
        }
    }

    /**
     * Index into listAll of the next thumbnail to ask for. It is advanced by getThumbCache over
     * cached files and by each stored reply.
     */
    int thumbIndex;
    private int lastPosition = 0;
    private TextView tvDownloadSpeed;
    private TextView tvDownloadTime;
    private long preTime;

    /**
     * Touch scrolling and flinging pause the relay. Going idle resumes it from thumbIndex, which
     * is not moved to the new first visible cell here.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.e("", "onScrollStateChanged scrollState:" + scrollState);
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                if (visibleCount > 0) {
                    isCancle = false;
                    getThumbCache();
                }
                break;

            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                isCancle = true;
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                isCancle = true;
                break;
        }
    }

    /**
     * 从第一个可见项开始缓存
     */
    private void getThumbTask() {
        // Points thumbIndex at the first visible cell and sends the TCP thumbnail request with the
        // phone's Wi-Fi address.
        Log.e("", "msg getThumbTask isCancle:" + isCancle + thumbIndex + "/" + lastPosition);

        thumbIndex = firstVisible;

        mCommandHelper.sendGetThumbTcp("TCP", MyApplication.WiFiIP);
    }

    private void getThumbCache() {
        Log.e("", "msg getThumbCache isCancle:" + isCancle + thumbIndex + "/" + lastPosition);
        // Asks for the first thumbnail from thumbIndex that is not saved yet. Its 1025 reply
        // advances thumbIndex and comes back here, up to the last visible cell.
        while (!isCancle && thumbIndex < lastPosition && thumbIndex < listAll.size()) {
            FileEntity entity = listAll.get(thumbIndex);
            if (!new File(MyApplication.thumbnail_path, entity.getName()).exists()) {
                mCommandHelper.sendGetThumb("thumb", entity.getPath());
                return;
            }
            thumbIndex++;
        }
    }

    InputStream in;
    Bitmap bmp = null;

    /**
     * Downloads the full image and decodes it with inSampleSize 16, so each side shrinks to a
     * sixteenth and a 4,000-pixel-wide image decodes 250 pixels wide. It returns null on cancel or
     * on an I/O error.
     */
    public Bitmap getBitMBitmap(String urlString) {
        if (isCancle) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            URL url = new URL(urlString);
            conn = url.openConnection();
            conn.connect();

            in = conn.getInputStream();

            Options options = new Options();
            options.inSampleSize = 16;
            bitmap = BitmapFactory.decodeStream(in, null, options);

        } catch (IOException e) {
            if (in != null) {
                try {
                    in.close();
                    in = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                    in = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Takes a frame from the video at the given path and cuts it to width by height with
     * extractThumbnail, recycling the full frame. It returns null on cancel or when no frame can
     * be read.
     */
    private Bitmap createVideoThumbnail(String filePath, int width, int height) {
        if (isCancle) {
            return null;
        }
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // The overload that takes a header map exists only from API 14. Older versions use
                // the plain path form.
                retriever.setDataSource(filePath, new HashMap<String, String>());
            } else {
                retriever.setDataSource(filePath);
            }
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
            return bitmap;
        }
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    FileOutputStream out;

    /**
     * 保存图片到本地
     *
     * @param bm
     * @param name
     */
    public void saveBitmap(Bitmap bm, String name) {
        Log.e("", "msg 保存图片");
        if (isCancle) {
            return;
        }
        if (!isPlainFileName(name)) {
            Log.e("", "msg invalid file name: " + name);
            return;
        }
        File f = new File(MyApplication.thumbnail_path, name);
        if (f.exists()) {
            f.delete();
        }
        try {
            out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();
            out = null;
            Log.i("", "msg 已经保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                    out = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Index of the file in progress. It is written by the download thread and read by the progress
     * updates and by the cancel cleanup.
     */
    private int downIndex;

    /**
     * Accepts only a bare name with no folder part. For "a.jpg" File.getName returns "a.jpg" and
     * it passes, but for "x/a.jpg" it returns "a.jpg" and it fails. "." and ".." are refused
     * outright.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty()
                && !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }

    /**
     * Downloads the selection in the background. The progress bar gives 100 units to each file, so
     * overall progress is downIndex times 100 plus the current file's percent.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread reset the progress bar
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With 4 files the maximum is 400. The third file at 50 % shows 2 × 100 + 50 = 250.
            progressBar.setMax(listSelect.size() * 100);
            progressBar.setProgress(0);
            preTime = System.currentTimeMillis();
            downingTotal = 0;
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            // Downloads the selected files one by one into Util.local_photo_path. A file already
            // present there is not fetched again but still reports 100 %. The first exception
            // deletes the file it cut short, returns "error" and leaves the remaining files
            // untouched. A cancel ends the loop after the file in progress.
            int count;
            String out_str = null;
            String[] fileName = new String[listSelect.size()];
            for (int k = 0; k < listSelect.size() && !isCancelled(); k++) {
                FileEntity entity = listSelect.get(k);
                downIndex = k;
                try {
                    if (!isPlainFileName(entity.getName())) {
                        throw new IOException("Invalid file name: " + entity.getName());
                    }
                    File root = new File(Util.local_photo_path + "/"
                            + entity.getName());
                    if (!root.exists()) {
                        URL url = new URL(entity.getUrl());
                        URLConnection conexion = url.openConnection();
                        conexion.connect();
                        // The first connection is opened only to read the content length, which
                        // the percent is based on. The bytes then come through a second stream on
                        // the same URL.
                        int lenghtOfFile = conexion.getContentLength();
                        conexion.getInputStream().close();
                        InputStream input = new BufferedInputStream(
                                url.openStream(), 8192);
                        OutputStream output = new FileOutputStream(
                                root.toString());
                        fileName[k] = root.toString();
                        byte data[] = new byte[1024];
                        long total = 0;
                        speedTotal = 0;
                        while ((count = input.read(data)) != -1) {
                            downingTotal += count;
                            speedTotal += count;
                            total += count;
                            // The percent of this file. At 512 KB of a 2,048 KB file it is 25.
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                            output.write(data, 0, count);
                        }
                        output.flush();
                        output.close();
                        input.close();
                        // The media scanner is told about the new file so it appears in the
                        // phone's gallery.
                        MediaScannerConnection.scanFile(
                                AlbumActivity.this.getApplicationContext(),
                                new String[]{fileName[k]}, null, null);
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        out_str = "success";
                    } else {
                        publishProgress("100");
                        out_str = "success";
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error: ", "" + e.getMessage());
                    // A file this round began writing is partial: it goes, so a later download
                    // fetches it again.
                    if (fileName[k] != null) {
                        new File(fileName[k]).delete();
                    }
                    return "error";
                }
            }
            // Stays null when the loop never ran, because the selection was empty or the task was
            // cancelled first, and onPostExecute then shows the failure result.
            return out_str;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // Speed and remaining time are recomputed at most once a second. For example,
            // 3,072,000 bytes in 2,000 ms is 1,500 KB/s, shown as "1.5/Mb". With 184,320,000 bytes
            // left, that is 180,000 KB / 1,500 = 120 s, shown as "2min0s".
            long current = System.currentTimeMillis();
            long t = current - preTime;
            if (t >= 1000) {
                long speed = speedTotal / (t / 1000) / 1024;
                if (speed > 1000) {
                    double sp = (double) speed;
                    BigDecimal bg = new BigDecimal(sp / 1000);
                    double f1 = bg.setScale(1, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                    tvDownloadSpeed.setText(f1 + "/Mb");
                } else {
                    tvDownloadSpeed.setText(speed + "/Kb");
                }
                // 速度为0时视为剩余时间很长
                long time = speed > 0 ? (allTotal - downingTotal) / 1024 / speed : Long.MAX_VALUE;
                if (time > 30 * 60) {
                    tvDownloadTime.setText(getString(R.string.time) + ": >30min");
                } else if (time > 60) {
                    tvDownloadTime.setText(getString(R.string.time) + ": " + time / 60 + "min" + time % 60
                            + "s");
                } else {
                    tvDownloadTime.setText(getString(R.string.time) + ": " + time + "s");
                }
                preTime = current;
                speedTotal = 0;
            }
            // Progress comes from downIndex and the file percent, while the label shows downIndex
            // + 1 of the selection size.
            progressBar.setProgress(downIndex * 100
                    + Integer.parseInt(progress[0]));
            download_msg.setText(MyResources.getString(mContext, R.string.download_progress)
                    .replace("$1$", "" + (downIndex + 1))
                    .replace("$2$", "" + listSelect.size()));
        }

        /**
         * After completing background task show the result and hide the download panel
         */
        @Override
        protected void onPostExecute(String out_str) {
            int img = R.mipmap.icon_fail;
            int msg = R.string.downloadfail;
            if (out_str != null) {
                if (out_str.equals("success")) {
                    msg = R.string.downloadover;
                    img = R.mipmap.icon_succes;
                } else {
                    if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        msg = R.string.downloadfail2;
                    }
                }
            }
            showResultDialog(img, msg);
            downloadManager.setVisibility(View.GONE);
            clearSelect();
            back.setVisibility(View.VISIBLE);
            cancle.setVisibility(View.GONE);
            file_tab.setVisibility(View.VISIBLE);
            select.setBackground(null);
            selectAllChoose = 0;
            totalNumText.setVisibility(View.GONE);
            isCancle = false;
            switch (file_tab.getCheckedRadioButtonId()) {
                case R.id.radio_one:

                    getThumbCache();
                    break;
                case R.id.radio_three:
                    if (videoTask != null) {
                        videoTask.cancle();
                        videoTask = null;
                    }
                    videoTask = new ImageDownloadTask(mContext,
                            listVideo, adapter);
                    break;
            }
        }
    }
}
