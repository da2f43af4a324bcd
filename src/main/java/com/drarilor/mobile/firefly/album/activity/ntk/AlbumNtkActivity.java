/*
 * Lists the files stored on a camera reachable over HTTP in a grid, split into a photo tab and a
 * video tab, and lets the user delete selected files on the camera or download them to local
 * storage. LoadObjectListTask asks the camera for its file list and sorts the entries into
 * listPhoto and listVideo. It then fills listAll, the list the grid adapter reads, from whichever
 * tab is checked. A static pbMode switches taps between opening a file and marking it into
 * listSelect. Deletion runs on a plain thread and reports back to the handler with message 102.
 * Downloading runs in the DownloadFileFromURL task, and the cancel button removes partly written
 * files before posting 100.
 */
package com.drarilor.mobile.firefly.album.activity.ntk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.album.adapter.MovieListAdapter;
import com.drarilor.mobile.firefly.entity.FileEntity;
import com.drarilor.mobile.firefly.entity.ParseResult;
import com.drarilor.mobile.firefly.entity.SendCmdParseEntity;
import com.drarilor.mobile.firefly.start.MyApplication;
import com.drarilor.mobile.firefly.ui.BaseActivity;
import com.drarilor.mobile.firefly.util.AppConstant;
import com.drarilor.mobile.firefly.util.MyHandler;
import com.drarilor.mobile.firefly.util.MyHint;
import com.drarilor.mobile.firefly.util.MyResources;
import com.drarilor.mobile.firefly.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class AlbumNtkActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "AlbumNtkActivity";
    private AlbumNtkActivity mContext;
    private Resources res;
    /**
     * pbMode is static, so every instance of this screen shares one mode. MODE_OPERATION makes
     * grid taps toggle selection instead of opening the file.
     */
    public static final int MODE_PLAYBACK = 1;
    public static final int MODE_OPERATION = 2;
    public static int pbMode = MODE_PLAYBACK;
    /**
     * Static flag that onResume sets to true; nothing shown here reads it or clears it.
     */
    public static boolean isFileList = false;
    private GridView photoWall;
    private RadioGroup file_tab;
    private TextView totalNumText;
    private TextView select;
    /**
     * Decides what the next press of the select button does while in operation mode: 0 selects
     * every entry in listAll, 1 clears the selection. Each press flips it.
     */
    int selectAllChoose = 0;
    private TextView tvDownloadTime;
    private TextView tvDownloadSpeed;
    private String currentDirectory;
    private MovieListAdapter adapter;
    /**
     * listAll is the exact list object handed to MovieListAdapter in initSetup, so it is only ever
     * cleared and refilled, never reassigned. listPhoto and listVideo hold the full parsed listing
     * per tab. listSelect holds the marked entries, compared with equals.
     */
    private List<FileEntity> listAll;
    private List<FileEntity> listPhoto;
    private List<FileEntity> listVideo;
    private List<FileEntity> listSelect;
    public List<String> directortyList = new ArrayList<>();
    private RelativeLayout pbMainExFoot;
    private TextView delete;
    private TextView translate;
    private TextView share;
    private ProgressBar progressBar;
    private TextView cancle;
    int len = 0;
    private boolean isAlive;
    private RelativeLayout downloadManager;
    private ImageView draw_back;
    private ImageView back;
    /**
     * allTotal is the byte sum of the selection, written by getTotalSize. downingTotal counts the
     * bytes received in the current download run. speedTotal counts the bytes since the last speed
     * update. The remaining-time estimate in onProgressUpdate uses all three.
     */
    private long allTotal;
    private long downingTotal;
    private long speedTotal;

    private int currentIndex = 0;
    private LoadObjectListTask sampleTask = null;
    /**
     * Set in onStop when a list load was cancelled before it finished, so that onResume starts it
     * again.
     */
    private boolean loadCut;

    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        initialize();
    }

    /**
     * The lists must exist before initView and initData run, because the load task's onPreExecute
     * clears them synchronously inside executeOnExecutor. The adapter is created afterwards in the
     * same main-thread call, before onPostExecute can run and notify it.
     */
    private void initialize() {
        mContext = this;
        res = getResources();
        MyApplication.addCameraActivity(mContext);

        listAll = new ArrayList<FileEntity>();
        listPhoto = new ArrayList<FileEntity>();
        listVideo = new ArrayList<FileEntity>();
        listSelect = new ArrayList<FileEntity>();
        initView();
        initData();
        initSetup();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumNtkActivity.this.finish();
            }
        });
        file_tab = (RadioGroup) findViewById(R.id.file_tab);
        // The starting tab is checked here, before initSetup attaches the tab listener, so this
        // check does not start the tab-switch refill. LoadObjectListTask reads the checked tab
        // through selectFileTab instead.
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
        downloadManager = (RelativeLayout) findViewById(R.id.downloadManager);
        download_msg = (TextView) findViewById(R.id.download_msg);
        draw_back = (ImageView) findViewById(R.id.draw_back);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvDownloadSpeed = (TextView) findViewById(R.id.tv_down_speed);
        tvDownloadTime = (TextView) findViewById(R.id.tv_down_time);
        cancle.setOnClickListener(this);
        delete.setOnClickListener(this);
        translate.setOnClickListener(this);
        share.setOnClickListener(this);
        // Cancels a running download. The partial-file cleanup runs on its own thread because it
        // sleeps and touches the file system. It waits 500 ms first, then 100 ms per remaining
        // entry, and finally posts message 100, which hides the loading overlay.
        draw_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (downloadFileFromURL != null) {
                    downloadFileFromURL.cancel(true);
                    downloadFileFromURL = null;
                }
                downloadManager.setVisibility(View.GONE);
                showLoadingUtil("取消中");
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            sleep(500);
                            // Deletes the local copies from downIndex onward that are shorter than
                            // the card's file, that is the part being fetched when the cancel came.
                            // Files finished earlier, and complete ones already on the phone, are kept.
                            for (int i = downIndex; i < listSelect.size(); i++) {
                                FileEntity entity = listSelect.get(i);
                                File file = new File(Util.local_photo_path + "/" + entity.getName());
                                // isPlainFileName accepts only names equal to their own last path
                                // component, so "a/b.jpg" or ".." is never resolved under
                                // Util.local_photo_path.
                                if (isPlainFileName(entity.getName()) && file.length() < entity.getBytes()) {
                                    file.delete();
                                }
                                sleep(100);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        MyHandler.sendMessage(100, null, handler);
                    }
                }.start();
            }
        });
        photoWall = (GridView) findViewById(R.id.photo_wall);
        photoWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In operation mode a tap only toggles the tapped entry's mark. Otherwise the
                // entry opens in a viewer.
                if (pbMode == MODE_OPERATION) {
                    markView(view, position);
                } else {
                    // Kept in a static field so that onResume can remove this same entry from
                    // listVideo after PLVideoViewActivity reports that it was deleted.
                    file = listAll.get(position);
                    // Entries the listing put on the video tab open the video player. Every other
                    // entry goes to the image review screen.
                    if (listVideo.contains(file)) {
                        Intent intent = new Intent(mContext, PLVideoViewActivity.class);
                        intent.putExtra("videoUrl", file.getUrl());
                        intent.putExtra("liveStreaming", 0);
                        intent.putExtra("videoName", file.getName());
                        intent.putExtra("videoPath", file.getPath());
                        intent.putExtra("mediaCodec", 2);
                        startActivity(intent);
                    } else {
                        // The review screen receives the whole listPhoto and the grid position. On
                        // the photo tab listAll holds listPhoto's entries in the same order, so
                        // the position points to the same file in both lists.
                        Bundle extras = new Bundle();
                        extras.putInt("imageposition", position);
                        extras.putSerializable("imagereview", (Serializable) listPhoto);
                        startActivity(ReviewsImageActivity.class, extras);
                    }
                }
            }
        });
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first press enters operation mode with nothing marked and shows the
                // select-all label. Later presses fall to the else branch and alternate between
                // selecting all and clearing.
                if (pbMode == MODE_PLAYBACK) {
                    select.setText(MyResources.getString(mContext, R.string.select_all));
                    pbMode = MODE_OPERATION;
                    pbMainExFoot.setVisibility(View.VISIBLE);
                    totalNumText.setVisibility(View.VISIBLE);
                    file_tab.setVisibility(View.GONE);
                    back.setVisibility(View.GONE);
                    cancle.setVisibility(View.VISIBLE);
                    select.setBackgroundResource(R.drawable.bg_tv);

                    // Only the item views that the grid currently returns from getTouchables are
                    // restyled here. Each one shows the unselected icon and hides its selection
                    // overlay.
                    ArrayList<View> touchables = photoWall.getTouchables();
                    for (int i = 0; i < touchables.size(); i++) {
                        touchables.get(i).findViewById(R.id.edit_icon).setBackgroundResource(R.mipmap.icon_unselect);
                        touchables.get(i).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
                        touchables.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
                    }
                    selectAllChoose = 0;
                    // Fills the count template: $1$ becomes the number of selected files and $2$
                    // becomes their total size from getTotalSize. For example, three files of
                    // 1,048,576 bytes each give "3" and "3.00" followed by AppConstant.MB. As a
                    // side effect, getTotalSize also sets allTotal.
                    String replace = res.getString(R.string.gallery_selection_count).replace("$1$", String.valueOf(listSelect.size())).replace("$2$", getTotalSize());
                    totalNumText.setVisibility(View.VISIBLE);
                    totalNumText.setText(replace);
                } else {
                    pbMode = MODE_OPERATION;
                    ArrayList<View> touchables = photoWall.getTouchables();
                    // The selection is cleared before the switch. Case 0 then rebuilds it from
                    // every entry in listAll, and case 1 leaves it empty, so the count shown there
                    // is 0.
                    listSelect.clear();
                    switch (selectAllChoose) {
                        case 0:
                            select.setText("全不选");

                            for (int i = 0; i < touchables.size(); i++) {
                                touchables.get(i).findViewById(R.id.edit_icon).setBackgroundResource(R.mipmap.icon_select);
                                touchables.get(i).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
                                touchables.get(i).findViewById(R.id.photo_bg).setVisibility(View.VISIBLE);
                            }
                            listSelect.addAll(listAll);
                            selectAllChoose = 1;
                            String countText = res.getString(R.string.gallery_selection_count).replace("$1$", String.valueOf(listSelect.size())).replace("$2$", getTotalSize());
                            totalNumText.setVisibility(View.VISIBLE);
                            totalNumText.setText(countText);
                            break;

                        case 1:
                            select.setText("全选");
                            for (int i = 0; i < touchables.size(); i++) {
                                touchables.get(i).findViewById(R.id.edit_icon).setBackgroundResource(R.mipmap.icon_unselect);
                                touchables.get(i).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
                                touchables.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
                            }
                            selectAllChoose = 0;
                            String replace = res.getString(R.string.gallery_selection_count).replace("$1$", String.valueOf(listSelect.size())).replace("$2$", getTotalSize());
                            totalNumText.setVisibility(View.VISIBLE);
                            totalNumText.setText(replace);
                            break;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Leaves operation mode. It restores the back button and tabs that entering selection
            // mode hid, drops the whole selection and resets the select-all toggle.
            case R.id.cancle:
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
                }
                break;

            case R.id.delete:
                // In playback mode this branch only shows toasts and never opens the delete
                // dialog. In operation mode an empty selection shows a toast, and otherwise the
                // user must confirm the deletion.
                if (pbMode == MODE_PLAYBACK) {
                    if (listAll.size() <= 0) {
                        Toast.makeText(mContext, R.string.gallery_no_image, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (listSelect.isEmpty()) {
                        Toast.makeText(mContext, R.string.gallery_no_file_selected, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (listSelect == null || listSelect.isEmpty()) {
                        Toast.makeText(mContext, R.string.gallery_no_file_selected, Toast.LENGTH_SHORT).show();
                    } else {
                        showDearDialog(R.string.delete, R.string.delete_select);
                    }
                }
                break;

            case R.id.translate:
                // The download button needs at least one marked entry, then asks for confirmation
                // before DownloadFileFromURL starts.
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
     * The title id decides the action on "yes": R.string.download starts a download, and any other
     * id deletes the selection on the camera. "No" does nothing and keeps the selection.
     */
    private void showDearDialog(final int hintId, final int messageId) {
        new AlertDialog.Builder(mContext).setTitle(hintId).setMessage(messageId)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (hintId == R.string.download) {
                            // downIndex is reset so that the progress bar and the cancel cleanup
                            // start counting from the first selected entry. Any older download
                            // task is cancelled before the new one starts.
                            downIndex = 0;
                            if (downloadFileFromURL != null) {
                                downloadFileFromURL.cancel(true);
                                downloadFileFromURL = null;
                            }
                            downloadFileFromURL = new DownloadFileFromURL();
                            downloadFileFromURL.execute();
                            downloadManager.setVisibility(View.VISIBLE);
                        } else {
                            showLoadingUtil();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String encode = null;
                                    // Entries the camera refuses to delete stay on the card and in the grid.
                                    final List<FileEntity> refused = new ArrayList<FileEntity>();
                                    for (int i = 0; i < listSelect.size(); i++) {
                                        FileEntity fileEntity = listSelect.get(i);
                                        try {
                                            // The camera path is URL-encoded as ISO-8859-1 before
                                            // it is added to the query string as the str
                                            // parameter.
                                            encode = URLEncoder.encode(fileEntity.getPath(), "ISO-8859-1");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        // Sends one 4003 command per selected path, 20 ms apart,
                                        // then posts 102 so the UI drops the deleted entries. Only the
                                        // status "0" counts as deleted.
                                        ParseResult parseResult = SendCmdParseEntity.qryResult(SendCmdParseEntity.sendCommand
                                                ("http://" + Util.getDeciceIP() + "/test.htm?custom=1&cmd=4003&str=" + encode, 4003));
                                        // A missing or unparsable reply counts as a refusal just
                                        // like a non-"0" status, so that entry stays in the grid.
                                        if (parseResult == null || !"0".equals(parseResult.getStatus())) {
                                            refused.add(fileEntity);
                                        }
                                        try {
                                            Thread.sleep(20);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    // The refused entries go to the handler, which runs on the
                                    // main thread and updates the lists and views there.
                                    MyHandler.sendMessage(102, refused, handler);
                                }
                            }).start();
                        }
                    }

                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        })
                .create().show();
    }

    /**
     * Any earlier load is cancelled first. A fresh cached thread pool is used so that this load
     * does not queue behind other AsyncTasks on the default serial executor.
     */
    private void initData() {
        if (sampleTask != null) {
            sampleTask.cancel(true);
            sampleTask = null;
        }
        sampleTask = new LoadObjectListTask();
        sampleTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void initSetup() {
        // The adapter keeps the listAll reference. Every change to the grid is made by changing
        // listAll and then calling notifyDataSetChanged.
        adapter = new MovieListAdapter(mContext, listAll);
        photoWall.setAdapter(adapter);


        file_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, final int checkedId) {
                // A tab change drops the selection and empties the grid at once. It disables the
                // tab buttons until the refill, so a second switch cannot start another refill
                // meanwhile.
                listSelect.clear();
                listAll.clear();
                clearSelect();
                adapter.notifyDataSetChanged();
                showLoadingUtil();
                disableRadioGroup(file_tab);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Fills listAll from the already parsed lists without asking the camera
                        // again. A checked id other than the two tabs leaves the grid empty.
                        switch (checkedId) {
                            case R.id.radio_one:
                                Log.e("", "listAll3 " + listAll.size());
                                listAll.addAll(listPhoto);
                                break;

                            case R.id.radio_three:
                                Log.e("", "listAll4 " + listAll.size());
                                listAll.addAll(listVideo);
                                break;
                        }
                        // The view work is posted back to the main thread: it hides the overlay,
                        // redraws the grid, resets selection mode and re-enables the tabs.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingUtil();
                                adapter.notifyDataSetChanged();
                                clearSelect();
                                enableRadioGroup(file_tab);
                            }
                        });
                    }
                }.start();

            }
        });
    }

    /**
     * Sets enabled to false on each direct child of the group, which blocks tab presses while
     * keeping the checked state.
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
     * Toggles one entry by equals membership in listSelect and restyles the tapped view to match.
     * It then refreshes the count text and hides it when the selection becomes empty.
     */
    private void markView(View convertView, int pos) {
        FileEntity fileEntity = listAll.get(pos);
        if (listSelect.contains(fileEntity)) {
            convertView.findViewById(R.id.edit_icon).setBackgroundResource(R.mipmap.icon_unselect);
            convertView.findViewById(R.id.photo_bg).setVisibility(View.GONE);
            listSelect.remove(listAll.get(pos));
        } else {
            convertView.findViewById(R.id.edit_icon).setBackgroundResource(R.mipmap.icon_select);
            convertView.findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.photo_bg).setVisibility(View.VISIBLE);
            listSelect.add(listAll.get(pos));
        }
        String replace = res.getString(R.string.gallery_selection_count).replace("$1$", String.valueOf(listSelect.size())).replace("$2$", getTotalSize());
        totalNumText.setText(replace);
        totalNumText.setVisibility(View.VISIBLE);
        if (listSelect.size() == 0) {
            totalNumText.setVisibility(View.GONE);
        }
    }

    /**
     * Formats a byte count using 1024-based steps. A unit is used only when the value is strictly
     * greater than 1024 of the smaller unit. For example, 512,000 bytes gives 500 KB (truncated to
     * an int), 1,048,576 bytes gives exactly 1024 KB and stays "1024" KB, and 5,242,880 bytes
     * gives "5.00" MB.
     */
    private String getMB(long bytes) {
        String result = "";
        double kb = Double.valueOf(bytes) / 1024.0;

        if (kb > 1024) {
            double mb = kb / 1024;
            if (mb > 1024) {
                double gb = mb / 1024;
                result = String.format("%.2f", gb) + AppConstant.GB;
            } else {
                result = String.format("%.2f", mb) + AppConstant.MB;
            }
        } else {
            result = (int) kb + AppConstant.KB;
        }
        return result;
    }

    /**
     * Sums getBytes over the selection, stores the sum in allTotal for the download's
     * remaining-time estimate, and returns it formatted by getMB. An empty selection gives 0,
     * which formats as "0" KB.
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
     * Looks up each selected entry's grid view by the integer tag equal to its position in
     * listAll, then hides that view's markers. Entries whose view is not found are skipped.
     */
    private void cancelMarkView() {
        for (int i = 0; i < listSelect.size(); i++) {
            int pos = listAll.indexOf(listSelect.get(i));
            Log.e("", "cancelMarkView pos = " + pos);
            ImageView view = (ImageView) photoWall.findViewWithTag(pos);
            if (view != null) {
                View parent = (View) view.getParent();
                if (parent != null) {
                    parent.findViewById(R.id.edit_icon).setVisibility(View.GONE);
                    parent.findViewById(R.id.photo_bg).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hides the selection icon on each item view that getTouchables currently returns, without
     * changing listSelect.
     */
    private void refreshView() {
        ArrayList<View> touchables = photoWall.getTouchables();
        for (int i = 0; i < touchables.size(); i++) {
            touchables.get(i).findViewById(R.id.edit_icon).setVisibility(View.GONE);
        }
    }

    /**
     * Returns to playback mode and hides the selection UI. It does not restore the back button,
     * cancel button or tab visibility; the delete and download result paths set those themselves.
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

    @Override
    protected void onResume() {
        super.onResume();
        // MyApplication.isA12 is cleared each time this screen becomes visible.
        MyApplication.isA12 = false;
        isAlive = true;
        isFileList = true;
        // Restarts the list load that onStop cancelled before it finished.
        if (loadCut) {
            loadCut = false;
            initData();
        }
        // When the image viewer reports a deletion, listPhoto is replaced by the viewer's entities
        // list, and the grid is refilled with those photos.
        if (ImagePagerTextFragment.isDelete) {
            ImagePagerTextFragment.isDelete = false;
            listPhoto.clear();
            listPhoto = ImagePagerTextFragment.entities;
            listAll.clear();
            Log.e("", "listAll4 " + listAll.size());
            listAll.addAll(listPhoto);
            adapter.notifyDataSetChanged();
        } else if (PLVideoViewActivity.isDelete) {
            PLVideoViewActivity.isDelete = false;
            listVideo.remove(file);
            listAll.clear();
            Log.e("", "listAll4 " + listAll.size());
            listAll.addAll(listVideo);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isAlive = false;
        // pbMode is static, so leaving the screen always exits selection mode for the next
        // instance.
        pbMode = MODE_PLAYBACK;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping cancels a pending list load, and onCancelled then hides the loading overlay.
        // A load cut short here starts again in onResume.
        if (sampleTask != null) {
            loadCut = sampleTask.getStatus() != AsyncTask.Status.FINISHED;
            sampleTask.cancel(true);
            sampleTask = null;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the loading overlay in case a load or deletion was still showing it when the
        // screen was destroyed.
        hideLoadingUtil();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1010 is handled. Its "list_video" extra replaces the video list through
        // setListVideo.
        if (resultCode == 1010) {
            List<FileEntity> list = (List<FileEntity>) data.getSerializableExtra("list_video");
            setListVideo(list);
        }
    }

    /**
     * The entry last opened from the grid, written on a tap in playback mode and read in onResume.
     */
    private static FileEntity file;


    /**
     * Removes the old video entries from listAll by equals, then copies the new ones into the
     * existing listVideo object so that other references to it stay valid. It then appends those
     * entries to listAll and redraws the grid.
     */
    public void setListVideo(List<FileEntity> listVideo) {
        listAll.removeAll(this.listVideo);
        this.listVideo.clear();
        for (int i = 0; i < listVideo.size(); i++) {
            this.listVideo.add(listVideo.get(i));
        }
        Log.e("", "listAll6 " + listAll.size());
        listAll.addAll(this.listVideo);
        adapter.notifyDataSetChanged();
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread here. This lets the background threads post their results with MyHandler.sendMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 102:
                    List<FileEntity> refused = (List<FileEntity>) msg.obj;
                    // The success toast appears only when no entry was refused. Otherwise the
                    // failure toast is shown, even if some entries were deleted.
                    MyHint.showToast(mContext, MyResources.getString(mContext, refused.isEmpty() ? R.string.delete_finish_msg : R.string.delete_fail));
                    hideLoadingUtil();
                    // Entries deleted leave the grid only after all commands were sent.
                    listSelect.removeAll(refused);
                    // After the refused entries are removed, listSelect holds only the deleted
                    // ones, and those are dropped from all three lists. For example, with three
                    // selected and one refused, two leave the grid and one stays.
                    listAll.removeAll(listSelect);
                    listPhoto.removeAll(listSelect);
                    listVideo.removeAll(listSelect);
                    listSelect.clear();
                    selectAllChoose = 0;
                    back.setVisibility(View.VISIBLE);
                    cancle.setVisibility(View.GONE);
                    file_tab.setVisibility(View.VISIBLE);
                    select.setBackground(null);
                    clearSelect();
                    adapter.notifyDataSetChanged();
                    break;

                // Sent by the cancel cleanup thread once the partial files are removed.
                case 100:
                    hideLoadingUtil();
                    break;

                // Asks the adapter to redraw the grid; this class itself never sends this code.
                case 55555:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    DownloadFileFromURL downloadFileFromURL;
    /**
     * downIndex is the index in listSelect of the file the download task is working on. The
     * background thread writes it, and both onProgressUpdate and the cancel cleanup read it.
     */
    private int downIndex;
    private long preTime;

    /**
     * Downloads each selected entry to Util.local_photo_path under its own file name. It skips
     * invalid names, treats files already on the phone as done, and publishes per-file progress
     * from 0 to 100.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Reset the progress bar and speed counters
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each file gets 100 steps of the bar. With three files the maximum is 300, and the
            // second file at 40% shows 1 * 100 + 40 = 140.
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
            int count;
            String result = null;
            // One failed file makes the whole run report failure.
            boolean failed = false;
            // arr holds the local path of each file actually written, indexed like listSelect.
            // Other slots stay null.
            String[] arr = new String[listSelect.size()];
            // A cancel is checked before each file starts, and also inside the read loop.
            for (int i = 0; i < listSelect.size() && !isCancelled(); i++) {
                FileEntity fileEntity = listSelect.get(i);
                downIndex = i;
                if (!isPlainFileName(fileEntity.getName())) {
                    Log.e("Error: ", "invalid file name " + fileEntity.getName());
                    continue;
                }
                File file = new File(Util.local_photo_path + "/" + fileEntity.getName());
                // The existing file's size is not compared with the camera's. Any file with that
                // name already on the phone is reported at 100% and skipped.
                if (file.exists()) {
                    publishProgress("" + 100);
                    // An already existing file counts as downloaded.
                    result = "success";
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // The first connection is used only to read the content length, and its
                        // stream is then closed. url.openStream opens a second request that
                        // carries the data.
                        URL url = new URL(fileEntity.getUrl());
                        URLConnection connection = url.openConnection();
                        connection.connect();
                        // getting file length
                        int lengthOfFile = connection.getContentLength();

                        // input stream to read file - with 8k buffer
                        connection.getInputStream().close();
                        InputStream input = new BufferedInputStream(url.openStream(), 8192);

                        // Output stream to write file
                        OutputStream output = new FileOutputStream(Util.local_photo_path + "/" + fileEntity.getName());
                        // Only entries that were actually written get a path here. Only this
                        // file's path is passed to the media scanner, which takes no null path.
                        arr[i] = Util.local_photo_path + "/" + fileEntity.getName();
                        byte data[] = new byte[1024];

                        long total = 0;
                        // Reset per file, so the next speed update after a file boundary counts
                        // only bytes of the new file.
                        speedTotal = 0;
                        while ((count = input.read(data)) != -1) {
                            // A cancel stops the read, and the catch below deletes the part.
                            if (isCancelled()) {
                                throw new InterruptedIOException("download cancelled");
                            }
                            downingTotal += count;
                            speedTotal += count;
                            total += count;
                            // publishing the progress....
                            // After this onProgressUpdate will be called
                            publishProgress("" + (int) ((total * 100) / lengthOfFile));
                            // writing data to file
                            output.write(data, 0, count);
                        }
                        // flushing output
                        output.flush();
                        // closing streams
                        output.close();
                        input.close();
                        // Only the path just written is handed to the media scanner, and only
                        // after the output stream is closed.
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{arr[i]}, null, null);
                        result = "success";
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        // Any error, including the InterruptedIOException thrown on cancel, marks
                        // the run as failed but lets the loop continue with the next entry.
                        Log.e("Error: ", e.getMessage());
                        // A file cut short is not kept, so a retry fetches it again.
                        file.delete();
                        failed = true;
                    }
                }

            }
            // The result is null if any file failed, and also if every entry was skipped for its
            // name, since result then stays null. Otherwise it is "success".
            return failed ? null : result;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            long currentTime = System.currentTimeMillis();
            long time = currentTime - preTime;

            // Speed is updated at most once per second. It is bytes since the last update divided
            // by whole elapsed seconds and by 1024, which gives KB/s. For example, 3,145,728 bytes
            // over 1,500 ms gives 3,145,728 / 1 / 1024 = 3072, shown as 3.1 with the "Mb" label.
            if (time >= 1000) {
                long speed = speedTotal / (time / 1000) / 1024;
                if (speed > 1000) {
                    double m = (double) speed / (double) 1000;
                    BigDecimal bd = new BigDecimal(m);
                    bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
                    tvDownloadSpeed.setText(bd.doubleValue() + "/" + "Mb");
                } else {
                    tvDownloadSpeed.setText((speed) + "/" + "Kb");
                }
                // the remaining time can only be estimated while data is arriving
                if (speed > 0) {
                    // Remaining seconds are the unfetched bytes of the whole selection, in KB,
                    // divided by the current speed. For example, (104,857,600 - 10,485,760) / 1024
                    // / 3072 = 30, shown as "30s", while 125 shows as "2min5s".
                    long remainTime = (allTotal - downingTotal) / 1024 / speed;
                    if (remainTime > 30 * 60) {
                        tvDownloadTime.setText(getString(R.string.time) + ": " + ">30min");
                    } else if (remainTime > 60) {
                        tvDownloadTime.setText(getString(R.string.time) + ": " + remainTime / 60 + "min" + remainTime % 60 + "s");
                    } else {
                        tvDownloadTime.setText(getString(R.string.time) + ": " + remainTime + "s");
                    }
                }
                preTime = currentTime;
                speedTotal = 0;
            }
            // Overall position is the finished files times 100 plus the current file's percentage.
            // Skipped files still count through downIndex.
            progressBar.setProgress(downIndex * 100 + Integer.parseInt(progress[0]));
            // The message shows the 1-based number of the current file and the total count, for
            // example "2" of "3".
            String replace = MyResources.getString(mContext, R.string.download_progress).replace("$1$", (downIndex + 1) + "").replace("$2$", listSelect.size() + "");
            download_msg.setText(replace);
        }

        /**
         * After completing background task
         * Show the result and leave selection mode
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // A null result shows the failure string. If write access to external storage is not
            // granted, downloadfail2 is shown instead.
            int stringId = R.string.downloadfail;
            int resultImgId = R.mipmap.icon_fail;
            if (file_url != null) {
                if (file_url.equals("success")) {
                    resultImgId = R.mipmap.icon_succes;
                    stringId = R.string.downloadover;
                }
            } else {
                if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    stringId = R.string.downloadfail2;
                }
            }
            showResultDialog(resultImgId, stringId);
            // After the result toast, the download panel closes and the screen goes back to
            // playback mode with the tabs and back button visible.
            downloadManager.setVisibility(View.GONE);
            clearSelect();
            back.setVisibility(View.VISIBLE);
            cancle.setVisibility(View.GONE);
            file_tab.setVisibility(View.VISIBLE);
            select.setBackground(null);
            selectAllChoose = 0;
            totalNumText.setVisibility(View.GONE);

        }

    }

    private TextView download_msg;

    /**
     * Accepts a name only when it is not null, not empty, not "." or "..", and equal to the last
     * component that File parses from it. So "IMG.JPG" passes, while "a/b.jpg" and "../x" fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.equals(new File(name).getName());
    }

    /**
     * Shows the outcome as a centered custom toast. The local folder path is filled in only for a
     * successful download.
     */
    private void showResultDialog(int iconId, int stringId) {
        Toast toast = new Toast(mContext);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_result, null);
        ImageView result = (ImageView) inflate.findViewById(R.id.iv_dear);
        TextView message = (TextView) inflate.findViewById(R.id.tv_dear);
        if (stringId == R.string.downloadover) {
            TextView path = (TextView) inflate.findViewById(R.id.tv_dear_path);
            path.setText(Util.local_photo_path);
        }
        result.setImageResource(iconId);
        message.setText(stringId);
        toast.setView(inflate);
        toast.show();
    }

    private class LoadObjectListTask extends AsyncTask<Void, String, List<FileEntity>> {
        public LoadObjectListTask() {
        }

        @Override
        protected void onPreExecute() {
            // The select button stays hidden while the listing loads. onPostExecute shows it
            // again; a cancelled load goes to onCancelled instead, which does not.
            select.setVisibility(View.GONE);
            showLoadingUtil();
            listAll.clear();
            listVideo.clear();
            listPhoto.clear();
            listSelect.clear();
        }

        @Override
        protected List<FileEntity> doInBackground(Void... params) {
            try {
                String resBody;
                // Sends command 3001 with MyApplication.MODE_PLAYBACK, then command 3015. Only the
                // 3015 reply is parsed for the file list.
                resBody = SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3001&par=" + MyApplication.MODE_PLAYBACK, 3001);
                resBody = SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3015", 3015);
                ParseResult parseResult = SendCmdParseEntity.qryFileListResult(resBody);
                // A load cancelled by onStop leaves the lists to the load that onResume starts.
                if (parseResult != null && parseResult.getFileItemList() != null && !isCancelled()) {
                    for (int i = 0; i < parseResult.getFileItemList().size(); i++) {
                        FileEntity fileEntity = new FileEntity();
                        fileEntity.setUrl(parseResult.getFileItemList().get(i).FPATH.replace("A:", "http://" + Util.getDeciceIP()).replace("\\", "/"));
                        fileEntity.setPath(parseResult.getFileItemList().get(i).FPATH);
                        fileEntity.setName(parseResult.getFileItemList().get(i).NAME);
                        fileEntity.setTime(parseResult.getFileItemList().get(i).TIME);
                        // A SIZE value that Long.valueOf cannot parse throws. The Throwable catch
                        // then makes the task return null, and the entries added so far stay in
                        // the lists.
                        fileEntity.setBytes(Long.valueOf(parseResult.getFileItemList().get(i).SIZE));
                        fileEntity.setMbkb(getMB(fileEntity.getBytes()));
                        // Entries whose names Util.isContainExactWord matches against any of the
                        // four spellings of mp4 or mov go to the video list. All others go to the
                        // photo list.
                        if (Util.isContainExactWord(fileEntity.getName(), "mp4") || Util.isContainExactWord(fileEntity.getName(), "MP4")
                                || Util.isContainExactWord(fileEntity.getName(), "MOV") || Util.isContainExactWord(fileEntity.getName(), "mov")) {
                            listVideo.add(fileEntity);
                        } else {
                            listPhoto.add(fileEntity);
                        }
                    }
                    selectFileTab();
                }

                // listAll is returned even when the listing could not be parsed, so only a thrown
                // error reaches onPostExecute as null.
                return listAll;
            } catch (Throwable e) {
                MyHint.showLog(TAG, Log.getStackTraceString(e));
                return null;
            }
        }

        /**
         * Writes each published string to the log through MyHint.
         */
        protected void onProgressUpdate(String... progress) {
            for (String string : progress) {
                MyHint.showLog(TAG, string);
            }
        }

        @Override
        protected void onPostExecute(List<FileEntity> result) {
            if (result != null) {
                adapter.notifyDataSetChanged();
            } else {
                MyHint.showLog(TAG, "failed to get image list");
            }
            select.setVisibility(View.VISIBLE);
            hideLoadingUtil();
        }

        /**
         * Runs instead of onPostExecute after cancel, so only the overlay is hidden here.
         */
        @Override
        protected void onCancelled() {
            hideLoadingUtil();
        }
    }

    /**
     * Appends to listAll without clearing it first; callers empty it beforehand. A checked id
     * other than the two tabs adds nothing.
     */
    private void selectFileTab() {
        switch (file_tab.getCheckedRadioButtonId()) {
            case R.id.radio_one:
                Log.e("", "listAll1 " + listAll.size());
                listAll.addAll(listPhoto);
                break;

            case R.id.radio_three:
                Log.e("", "listAll2 " + listAll.size());
                listAll.addAll(listVideo);
                break;
        }
    }

    /**
     * Sends command 3001 with the given mode and only logs a failure when no status can be parsed
     * from the reply; the result is not returned.
     */
    private void changeMode(int mode) {
        String cmd = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3001&par=" + mode;
        String mode_change = SendCmdParseEntity.sendCommand(cmd, 3001);
        ParseResult parse = SendCmdParseEntity.qryResult(mode_change);
        String status = null;
        if (parse != null) {
            status = parse.getStatus();
        }
        if (status == null) {
            Log.e("", "mode_change fail");

        }
    }
}
