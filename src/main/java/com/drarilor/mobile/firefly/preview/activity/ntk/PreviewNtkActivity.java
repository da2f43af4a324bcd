/*
 * Runs the live preview screen for a Wi-Fi camera. It sends HTTP command URLs built on
 * Util.getDeciceIP() to set the camera mode and settings, plays the camera's RTSP or HTTP stream
 * with LibVLC on a SurfaceView, and starts recordings and photos. At startup, onResumeTask selects
 * the camera mode, starts the stream and calls checkDeviceStatus, which uses getAllSetting to read
 * every setting into shared static fields and then refreshes the labels. Menu taps, the mode wheel
 * and popups each send one command on a worker thread and then rerun onResumeTask. Worker threads
 * post view changes through runOnUiThread or the two Handlers. A socket on port 3333 reports
 * disconnects until onPause clears isAlive.
 */
package com.drarilor.mobile.firefly.preview.activity.ntk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.album.activity.ntk.AlbumNtkActivity;
import com.drarilor.mobile.firefly.entity.FileEntity;
import com.drarilor.mobile.firefly.entity.FileItem;
import com.drarilor.mobile.firefly.entity.ParseResult;
import com.drarilor.mobile.firefly.entity.SendCmdParseEntity;
import com.drarilor.mobile.firefly.preview.activity.a12.MyRecyclerAdapter;
import com.drarilor.mobile.firefly.setting.activity.ntk.SettingNtkActivity;
import com.drarilor.mobile.firefly.start.ConnectActivity;
import com.drarilor.mobile.firefly.start.MyApplication;
import com.drarilor.mobile.firefly.start.UploadActivity;
import com.drarilor.mobile.firefly.ui.BaseFragmentActivity;
import com.drarilor.mobile.firefly.util.ClientScanResult;
import com.drarilor.mobile.firefly.util.FinishScanListener;
import com.drarilor.mobile.firefly.util.MyHandler;
import com.drarilor.mobile.firefly.util.MyHint;
import com.drarilor.mobile.firefly.util.MyResources;
import com.drarilor.mobile.firefly.util.ProfileItem;
import com.drarilor.mobile.firefly.util.ScreenUtils;
import com.drarilor.mobile.firefly.util.StringNtkUtil;
import com.drarilor.mobile.firefly.util.UploadOperationCollect;
import com.drarilor.mobile.firefly.util.Util;
import com.drarilor.mobile.firefly.util.WifiAPUtil;
import com.lib.Wheel.AbstractWheel;
import com.lib.Wheel.ArrayWheelAdapter;
import com.lib.Wheel.OnWheelScrollListener;
import com.ntk.nvtkit.NVTKitModel;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Implements IVLCVout.Callback so vlcSetSurface can register this activity on the video output,
 * OnWheelScrollListener for the mode wheel, and View.OnClickListener for the buttons and labels
 * wired in initUI. One onClick handles all of them and picks the action by view id.
 */
public class PreviewNtkActivity extends BaseFragmentActivity implements
        IVLCVout.Callback, OnWheelScrollListener, View.OnClickListener {
    /**
     * Holds this activity once onCreate runs. Inner classes and worker threads use it as the
     * Context for toasts, dialogs, resources and string lookups.
     */
    private PreviewNtkActivity mContext;
    /**
     * Maps each command id string from the 3014 status list to its reported status string.
     * getAllSetting only adds or overwrites entries, so an id missing from a newer reply keeps its
     * older value.
     */
    private Map deviceStatusMap = new HashMap();
    /**
     * Set to true once command 3016 returns a status. Nothing in this class sets it back to false,
     * so later checkDeviceStatus calls still read the settings even after a heartbeat that got no
     * answer.
     */
    private boolean isHeartbeat = false;
    // 0 = capture, 1 = record, 2 = playback
    private int mode = 1;
    private RelativeLayout video_root;
    private SurfaceView mSurfaceView;
    private boolean isRecording = false;
    /**
     * Running clock shown during a recording. showRecordTime writes it once a second, and
     * setRecordUI shows or hides it.
     */
    private TextView record_time;

    private ProgressDialog psDialog;
    /**
     * Top-bar label that shows the capture size in mode 0 or the movie resolution in mode 1.
     * Tapping it opens the matching popup, and collectOprationCollect reads its text.
     */
    private TextView resTextView;
    /**
     * Top-bar label that shows the free photo count in mode 0 or the remaining record time as
     * HH:MM:SS in mode 1. It holds the Recording text while a recording runs.
     */
    private TextView recordTimeTextView;
    private ImageView title_back;
    private ImageView button_album;
    /**
     * Despite its id, this button flips the screen orientation in onClick. It does not change the
     * camera mode.
     */
    private ImageView button_changeMode;
    private ImageView button_record;
    private ImageView button_menu;
    /**
     * EV row shown under the menu. initMenus finds it and option navigation hides it again.
     */
    private RelativeLayout ev_rl;
    private SeekBar seekBar_MovieEV;
    private TextView ev_seekbar;
    /**
     * Loaded once per instance in onResume. selectMode and the record button play music on it as a
     * click sound.
     */
    private SoundPool soundPool;
    private int music;
    /**
     * Row under the wheel that holds delay_text, the option of the current sub-mode. It is hidden
     * for plain video (modeType 1).
     */
    private RelativeLayout delay_status;
    private TextView delay_text;
    /**
     * Shows the wheel label of the current sub-mode. It is saved in onSaveInstanceState and
     * restored in onCreate.
     */
    private TextView current_modle;

    /**
     * Holds both the top-level settings menu and the options of one menu, depending on what adater
     * is given. It is hidden in photo mode.
     */
    private RecyclerView recyclerView;
    /**
     * Header shown while a menu's options are listed. Tapping it returns the list to the top-level
     * menus.
     */
    private LinearLayout item_ll;
    private ImageView item_img;
    private TextView item_text;
    /**
     * Adapter shared by both menu levels. setTitles and setIcon swap its contents and
     * notifyDataSetChanged redraws them.
     */
    private MyRecyclerAdapter adater;

    /**
     * Position of the top-level menu whose options are open. In record mode it is raised by one
     * while a setting is sent, so it matches the switch cases that count the effect entry. It is
     * lowered again on success, or by eventHandler on failure.
     */
    int tabIndex;

    /**
     * Created in createPlayer before onResume runs. Many callers use it without a null check, so
     * createPlayer must have run first.
     */
    private MediaPlayer mMediaPlayer = null;

    /**
     * Tells setParams what a popup pick means: 1 for the resolution label, 2 for the option of the
     * current sub-mode shown in delay_text.
     */
    private int setType;

    /**
     * Command id and parameter of the menu setting being sent. The option click writes them on the
     * UI thread, and its worker thread reads them to build the URL.
     */
    String cmd = "";
    String ind = "0";

    /**
     * True between onResume and onPause. The reverseMonitor loop runs while it holds, and
     * videoHandler clears it on a disconnect status.
     */
    private boolean isAlive;
    /**
     * Reports the phone's own hotspot state. onResumeTask picks its connection path from that
     * state, and checkDeviceStatus uses the util to get the camera MAC.
     */
    private WifiAPUtil mWifiAPUtil;
    /**
     * modeType is the wheel's sub-mode, separate from mode, which is the camera mode. selectMode
     * sets 1 for video, 3 for photo, 4 for long exposure, 5 for auto photo, 6 for continuous shot,
     * 7 for time-lapse and 8 for slow motion, as getModeTypes gives them for the wheel's items.
     */
    private int modeType = 1;
    private String loopDuration = "OFF";

    /**
     * Last exposure value read from setting 2005. It is applied to the EV SeekBar as its progress.
     */
    private int ev;

    /**
     * Text reply of command 2009, treated as seconds. A value of "0" blocks recording with the
     * no-card toast; any other value is shown by checkDeviceStatus as HH:MM:SS.
     */
    private String max_rec_time;
    /**
     * Text reply of command 1003, shown as it is in photo mode. A value of "0" blocks a capture
     * with the no-card toast.
     */
    private String free_capture_num;

    /**
     * Set when the settings screen is opened from a mode other than 1, after the camera was
     * switched to mode 1 for it. The next onResume clears the flag and sends mode 0 back before
     * restarting the stream.
     */
    public static boolean isForceMovie;

    /**
     * Parallel lists: entry i of movie_res_indexList is the camera value for resolution i, and
     * entry i of movie_res_infoList is its label. checkDeviceStatus fills them with four defaults
     * on the first connection, and getAllSetting and setParams read them.
     */
    public static ArrayList<String> movie_res_indexList = new ArrayList<String>();
    public static ArrayList<String> movie_res_infoList = new ArrayList<String>();

    /**
     * These static strings hold positions in the matching ProfileItem lists, not camera values.
     * getAllSetting stores indexOf of the reported value, and a successful menu pick stores the
     * picked position. A reported value that is not in the index list becomes "-1". The strings
     * are empty until they are first read.
     */
    public static String gyr = "";
    public static String iso = "";
    public static String videoTimelapse = "";
    public static String fov = "";
    public static String awb = "";
    public static String selftime = "";

    public static String burst = "";
    public static String autoBurst = "";

    public static String longExposure = "";
    public static String effect = "";
    public static String sharpness = "";
    public static String flip = "";

    public static String slow_motion = "";

    /**
     * Formats the EV value with one decimal, for example 1.0 or -0.5.
     */
    DecimalFormat df;
    private static float scaleX = 1.037037f;
    private static float scaleY = 1.075f;

    /**
     * Created in createPlayer and set back to null in releasePlayer. releasePlayer uses the null
     * check to tell whether there is anything to release.
     */
    private LibVLC libvlc;
    public static final String TAG = "VideoActivity";

    /**
     * Horizontal mode wheel. Its item index is a position in both getModeArr and getModeTypes.
     */
    private AbstractWheel abstractWheel;
    String ack_battery;

    /**
     * Filled by setRecordUI after a time-lapse or slow-motion recording. A new entry is made
     * whenever the file list is read, and its URL and name are set only when the newest file is a
     * video.
     */
    FileEntity newsData;
    /**
     * Event listener attached to every MediaPlayer that createPlayer builds.
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(mContext);

    /**
     * Order matters here. mContext is needed by initUI, initUI finds the views that the restore
     * below writes to, and setupView creates the player that onResume attaches a surface to. A
     * restored state brings back the labels, sub-mode, camera mode and record timer without
     * talking to the camera. A fresh start sends the phone's clock to the camera and runs
     * onResumeTask.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_ntk);
        // Must be set before initUI, because the wheel adapter in initIndicator and the delayed
        // menus use mContext.
        mContext = this;
        df = new DecimalFormat("#0.0");
        MyApplication.addCameraActivity(this);
        psDialog = new ProgressDialog(mContext);
        mWifiAPUtil = new WifiAPUtil(this);

        // The network receiver is registered after the views exist, so its first direct call can
        // already show a dialog.
        initUI();
        initSetup();
        setupView();

        if(savedInstanceState != null) {
            current_modle.setText(savedInstanceState.getString("cur_mode_tv"));
            resTextView.setText(savedInstanceState.getString("video_resolution_text"));
            delay_text.setText(savedInstanceState.getString("delay_text"));

            modeType = savedInstanceState.getInt("modeType");
            setType = savedInstanceState.getInt("setType");
            isRecording = savedInstanceState.getBoolean("isRecording");
            recordingTime = savedInstanceState.getLong("recordingTime");
            mode = savedInstanceState.getInt("mode");
            // Photo mode hides the settings menu, as selectMode does when the photo sub-mode is
            // picked.
            if(mode == 0) {
                recyclerView.setVisibility(View.INVISIBLE);
            }
            if(isRecording) {
                button_record.setImageResource(R.drawable.btn_video);
            }
            // Same one-second timer as in startRecording, but it continues from the saved
            // recordingTime instead of zero. It stops when isRecording becomes false.
            new Thread() {
                public void run() {
                    while (isRecording) {
                        Message msg = eventHandler.obtainMessage();
                        msg.what = SHOW_RECORD_TIME;
                        eventHandler.sendMessage(msg);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        recordingTime += 1;
                    }
                }
            }.start();
            refreshPreview();
        } else {
            // Fresh start: the camera clock is set from the phone, the local folders are checked
            // and a ProfileItem is constructed. Then onResumeTask runs, and its later steps read
            // the ProfileItem lists.
            initMovieDate();
            Util.checkLocalFolder();
            new ProfileItem();
            try {
                onResumeTask();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("","======1"+ e.getMessage());
            }
        }

    }

    /**
     * Hides the msg_rl panel while recording and shows it otherwise, as setRecordUI does when a
     * recording starts or stops.
     */
    private void refreshPreview() {
        if(isRecording) {
            msg_rl.setVisibility(View.GONE);
        } else {
            msg_rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The keys written here must match the ones onCreate reads back. The three labels are saved as
     * displayed, so a restored screen can show them without asking the camera.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 保存数据
        super.onSaveInstanceState(outState);
        outState.putString("cur_mode_tv", current_modle.getText().toString());
        outState.putString("video_resolution_text", resTextView.getText().toString());
        outState.putString("delay_text", delay_text.getText().toString());

        outState.putInt("modeType", modeType);
        outState.putInt("setType", setType);
        outState.putBoolean("isRecording", isRecording);
        outState.putLong("recordingTime", recordingTime);
        outState.putInt("mode", mode);
    }

    /**
     * Sends the phone's local date with command 3005 as year-month-day, and the time with 3006 as
     * hour:minute:second, on a worker thread because sendCommand blocks. The fields are plain
     * numbers without zero padding. One is added to the month because Calendar.MONTH counts from
     * zero.
     */
    private void initMovieDate() {
        Calendar mCalendar = Calendar.getInstance();
        final String year = mCalendar.get(Calendar.YEAR) + "";
        final String month = (1 + mCalendar.get(Calendar.MONTH)) + "";
        final String day = mCalendar.get(Calendar.DATE) + "";
        final String hour = mCalendar.get(Calendar.HOUR_OF_DAY) + "";
        final String minute = mCalendar.get(Calendar.MINUTE) + "";
        final String second = mCalendar.get(Calendar.SECOND) + "";
        Log.e("", "Calendar = " + year + "-" + month + "-" + day + " " + hour
                + ":" + minute + ":" + second);
        new Thread(new Runnable() {

            @Override
            public void run() {
                SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3005&str="
                        + year + "-" +month + "-" + day,
                        3005);
                SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3006&str="
                        + hour + ":" + minute + ":" + second,
                        3006);
            }
        }).start();
    }

    /**
     * Switches the camera to the current mode, starts the preview stream and then runs
     * checkDeviceStatus. The path depends on the phone's hotspot. With the hotspot off, the phone
     * reaches the camera at the stored IP. With it on, the camera's IP is looked up by the MAC
     * saved in "device_info". The method returns at once, because the camera requests run on
     * threads it starts. It clears the loading overlay it shows only after playback starts.
     */
    private void onResumeTask() throws Exception{
        Log.e(TAG, "onResumeTask mode = " + mode);
        setLoading(true);
        // WIFI_AP_STATE_DISABLED means the phone is not acting as a hotspot itself. In that case
        // the camera IP already stored in Util is used as it is.
        if(mWifiAPUtil.getWifiApState().equals(WifiAPUtil.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                        String status = null;
                        try {
                            // Command 3001 with par set to mode asks the camera to change mode. If
                            // this request or its parsing throws, the catch waits 500 ms and sends
                            // it once more. status stays null when the second reply does not
                            // parse.
                            String result = SendCmdParseEntity.sendCommand(
                                    "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3001&par=" + mode, 3001);
                            status = SendCmdParseEntity.qryResult(result).getStatus();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Thread.sleep(500);
                            String result = SendCmdParseEntity.sendCommand(
                                    "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3001&par=" + mode, 3001);
                            ParseResult pResult = SendCmdParseEntity.qryResult(result);
                            if (pResult != null) {
                                status = pResult.getStatus();
                            }

                        }
                        // A missing status or "fail" only shows a toast. The stream is not
                        // started, and this path does not clear the loading overlay.
                        if(status == null || status.equals("fail")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PreviewNtkActivity.this.mContext, "mode_change fail", Toast.LENGTH_SHORT).show();
                                }
                            });
                            Log.e(TAG, "mode_change fail");
                        } else {
                            Thread.sleep(300);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Log.e("", "===videoPlayForLiveView===");
                                        // Mode 1 streams over RTSP. Every other mode uses the HTTP
                                        // stream on port 8192. Any playback still running is
                                        // stopped before the new one starts.
                                        if (mode == 1) {
                                            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                                                mMediaPlayer.stop();
                                            }
                                            startPlay("rtsp://" + Util.getDeciceIP() + "/xxx.mov");
                                        } else {
                                            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                                                mMediaPlayer.stop();
                                            }
                                            startPlay("http://" + Util.getDeciceIP() + ":8192");
                                        }
                                        setLoading(false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e("", "===exception2===" + e.getMessage());
                                    }
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Runs whether or not the mode change worked, so the heartbeat and settings
                    // are refreshed in both cases.
                    checkDeviceStatus();
                }
            }).start();
        } else if(mWifiAPUtil.getWifiApState().equals(WifiAPUtil.WIFI_AP_STATE.WIFI_AP_STATE_ENABLED)) {
            // 判断是否已经保存过连接的camera的mac
            String macs = getSharedPreferences("device_info", MODE_PRIVATE)
                    .getString("device_mac", null);
            // No camera MAC has been saved yet, so there is nothing to search for. A
            // non-cancelable dialog offers only Close, which finishes the screen.
            if(macs == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        psDialog = new ProgressDialog(mContext);
                        psDialog.setMessage(Util.getString(mContext,
                                R.string.disconnect_msg));
                        psDialog.setCancelable(false);
                        psDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                Util.getString(mContext, R.string.close),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        psDialog.show();
                    }
                });
            } else {
                // Searches for the camera by its saved MAC. onDeviceConnect gets the IP to use,
                // which is stored before the null check. A null IP leads to the power-off dialog,
                // and any other IP leads to the mode request below.
                mWifiAPUtil.checkDeviceConnect(macs, true,
                        new FinishScanListener() {
                            @Override
                            public void onFinishScan(
                                    ArrayList<ClientScanResult> clients) {

                            }

                            @Override
                            public void onDeviceConnect(String ip) {
                                Util.setDeciceIP(ip);
                                if (ip == null) {
                                    Log.e(TAG, "device_ip == null");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            psDialog = new ProgressDialog(
                                                    mContext);
                                            psDialog.setMessage(Util.getString(
                                                    mContext,
                                                    R.string.camera_poweroff));
                                            psDialog.setCancelable(false);
                                            psDialog.setButton(
                                                    DialogInterface.BUTTON_NEGATIVE,
                                                    Util.getString(mContext,
                                                            R.string.close),
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            dialog.dismiss();
                                                            finish();
                                                        }
                                                    });
                                            psDialog.show();
                                        }
                                    });
                                } else {
                                    Util.setDeciceIP(ip);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            // Same mode request as in the other branch, but with
                                            // no retry. Any parsed status counts as success here,
                                            // and only a missing status skips the stream start.
                                            String result = SendCmdParseEntity.sendCommand(
                                                    "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3001&par="
                                                    + mode, 3001);
                                            String status = null;
                                            ParseResult pResult = SendCmdParseEntity.qryResult(result);
                                            if (pResult != null) {
                                                status = pResult.getStatus();
                                            }
                                            if (status == null) {
                                                Log.e(TAG, "mode_change fail");
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            Log.e("", "===videoPlayForLiveView 3===");
                                                            if (mode == 1) {
                                                                // Unlike the other branch, an RTSP stream that is
                                                                // already playing in mode 1 is left running instead
                                                                // of being restarted.
                                                                if (!mMediaPlayer
                                                                        .isPlaying()) {
                                                                    startPlay("rtsp://" + Util.getDeciceIP() + "/xxx.mov");
                                                                }
                                                            } else {
                                                                if (mMediaPlayer != null)
                                                                    startPlay("http://" + Util.getDeciceIP() + ":8192");
                                                            }
                                                            setLoading(false);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            Log.e("", "===exception3===" + e.getMessage());
                                                        }
                                                    }
                                                });
                                            }
                                            checkDeviceStatus();
                                        }
                                    }).start();
                                }
                            }
                        });
            }
        }

    }

    /**
     * Runs on every return to the screen. It keeps the screen on, reattaches the video surface,
     * loads the click sound once and opens a new monitor socket. After the first connection
     * (MyApplication.isFirst false), it either restarts the stream directly or reruns
     * onResumeTask. onResumeTask is used when returning from the album file list or from playback
     * mode 2.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isAlive = true;
        // Cleared again in onPause, so the screen stays awake only while the preview is in front.
        mSurfaceView.setKeepScreenOn(true);
        vlcSetSurface(mSurfaceView);

        // The sound pool is created once per instance and kept across pauses. selectMode and the
        // record button play music through it.
        if(soundPool == null) {
            soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            music = soundPool.load(this, R.raw.recording, 1);
        }
        // A new monitor thread and socket start on each resume. The thread from the last resume
        // ends only once its blocked read returns and sees isAlive false.
        reverseMonitor();
        if (!MyApplication.isFirst) {
            // 这里应该重新播放直播流
            if (!AlbumNtkActivity.isFileList &&(mode != 2)) {
                // Returning from settings opened in photo mode. The camera was switched to mode 1
                // for the settings screen, so mode 0 is sent back before the photo stream on port
                // 8192 is restarted.
                if (isForceMovie) {
                    isForceMovie = false;
                    new Thread() {
                        public void run() {
                            super.run();
                            SendCmdParseEntity
                                    .sendCommand(
                                            "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3001&par=0",
                                            3001);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (mode == 1) {
                                        if (!mMediaPlayer.isPlaying()) {
                                            startPlay("rtsp://" + Util.getDeciceIP() + "/xxx.mov");
                                        }
                                    } else {
                                        if (mMediaPlayer != null) {
                                            startPlay("http://" + Util.getDeciceIP() + ":8192");
                                        }
                                    }
                                    // When SettingNtkActivity.isSet is true, it is cleared and
                                    // checkDeviceStatus rereads the camera state. The labels then
                                    // follow whatever changed on that screen.
                                    if (SettingNtkActivity.isSet) {
                                        SettingNtkActivity.isSet = false;
                                        checkDeviceStatus();
                                    }
                                }
                            });
                        }
                    }.start();
                } else {
                    // No forced switch: the stream for the current mode is restarted. The RTSP
                    // stream is started only when nothing is already playing.
                    if (mode == 1) {
                        if (!mMediaPlayer.isPlaying()) {
                            startPlay("rtsp://" + Util.getDeciceIP() + "/xxx.mov");
                        }
                    } else {
                        if (mMediaPlayer != null) {
                            startPlay("http://" + Util.getDeciceIP() + ":8192");
                        }
                    }
                    if (SettingNtkActivity.isSet) {
                        SettingNtkActivity.isSet = false;
                        checkDeviceStatus();
                    }
                }
            } else {
                // Mode 2 is left over from setRecordUI after a time-lapse or slow-motion
                // recording. The screen goes back to mode 1 before onResumeTask asks the camera
                // for that mode, and the album flag is reset so the next resume takes the direct
                // path.
                if (mode == 2) {
                    mode = 1;
                }
                AlbumNtkActivity.isFileList = false;
                try {
                    onResumeTask();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("","======1"+ e.getMessage());
                }
            }
        }

    }

    /**
     * Opens a TCP connection to port 3333 on the camera and forwards each parsed status to
     * videoHandler. Each read takes up to 1024 bytes and is parsed on its own. After a parsed
     * status the thread pauses for one second. A connection or read error ends the thread, and the
     * stack trace is printed.
     */
    private void reverseMonitor() {
        final Handler videoHandler = this.videoHandler;
        new Thread(){
            public void run() {
                try {
                    byte[] b = new byte[1024];

                    // The socket is opened on the worker thread, because connecting blocks and is
                    // not allowed on the UI thread.
                    Socket socket = new Socket(Util.getDeciceIP(), 3333);
                    InputStream is = socket.getInputStream();
                    // isAlive is checked only between reads. A blocked read keeps the thread until
                    // data arrives, the camera closes the link or the socket fails, even after
                    // onPause.
                    while (isAlive) {
                        int len = is.read(b);
                        // A return of -1 means the camera closed the connection, which ends the
                        // loop.
                        if(len == -1) break;
                        String result = new String(b, 0, len);
                        ParseResult pResult = SendCmdParseEntity.qryResult(result);
                        if (pResult != null) {
                            Message msg = videoHandler.obtainMessage(1, pResult.getStatus());
                            videoHandler.sendMessage(msg);
                            // A chunk that does not parse is skipped without a pause, so the next
                            // read follows at once.
                            Thread.sleep(1000);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    /**
     * Created during construction on the main thread, so its messages run on the UI thread and
     * missConnect can show a dialog. Statuses other than 3 and 6 are only logged.
     */
    private Handler videoHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Log.e("", "===handleMessage videoHandler===" + msg.obj.toString());

            String result = msg.obj.toString();

            // 3 = wifi disconnected, 6 = camera powered off
            if(result.equals(String.valueOf(3))) {
                // isAlive is cleared first, so the monitor loop stops after its current read.
                isAlive = false;
                missConnect(R.string.msg_wifi_disconnect);
            } else if (result.equals(String.valueOf(6))) {
                isAlive = false;
                missConnect(R.string.msg_power_off);
            }
        }
    };

    /**
     * Shows the disconnect message unless the screen is already finishing. OK closes every camera
     * activity through MyApplication.exitCameraActivity and then finishes this one.
     */
    private void missConnect(int resId) {
        if (!mContext.isFinishing()) {
            MyApplication
                    .setDialogTextColor(new AlertDialog.Builder(mContext)
                            .setMessage(Util.getString(mContext, resId))
                            .setPositiveButton(Util.getString(mContext, R.string.ok) , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MyApplication.exitCameraActivity();
                                    finish();
                                }
                            }).show());
        }
    }

    /**
     * Clearing isAlive ends the monitor loop after its next read. The stream stopped here is
     * started again by onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isAlive = false;
        mSurfaceView.setKeepScreenOn(false);
        if(mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }


    /**
     * Checks that the camera answers and refreshes the settings, all on one worker thread. Command
     * 3016 checks for a reply, getAllSetting reads every setting, and commands 2009 and 1003 give
     * the record-time and photo-count values for the top bar. When the heartbeat gets no answer,
     * setProcessing shows the blocking connection-fail dialog.
     */
    private void checkDeviceStatus() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String status = null;
                    String result = SendCmdParseEntity.sendCommand(
                            "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3016", 3016);
                    ParseResult pResult = SendCmdParseEntity.qryResult(result);
                    if (pResult != null) {
                        status = pResult.getStatus();
                    }
                    // No status from 3016 opens the dialog, but the settings below are still read
                    // if an earlier heartbeat had set isHeartbeat.
                    if (status == null) {
                        Log.e(TAG, "heartbeat no response");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                setProcessing(true);
                            }
                        });
                    } else {
                        // The camera's MAC is saved only while the phone's hotspot is off. The
                        // hotspot branch of onResumeTask reads it from the same preferences to
                        // search for the camera later.
                        isHeartbeat = true;
                        if (mWifiAPUtil.getWifiApState().equals(
                                WifiAPUtil.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED)) {
                            SharedPreferences settings = getSharedPreferences(
                                    "device_info", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("device_mac", mWifiAPUtil.getDeviceMac());
                            editor.commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Everything below needs a camera that has answered at least once. Before that, a
                // failed heartbeat only shows the dialog.
                if (isHeartbeat) {
                    // On the first connection, the resolution lists get four fixed entries with
                    // values "0" to "3". getAllSetting then matches the reported 2002 value
                    // against them.
                    if (MyApplication.isFirst) {
                        movie_res_indexList.clear();
                        movie_res_infoList.clear();
                        movie_res_indexList.add("0");
                        movie_res_infoList.add("1080P 60fps");
                        movie_res_indexList.add("1");
                        movie_res_infoList.add("720P 60fps");
                        movie_res_indexList.add("2");
                        movie_res_infoList.add("WVGA 30fps");
                        movie_res_indexList.add("3");
                        movie_res_infoList.add("VGA 30fps");
                    }
                    try {
                        getAllSetting();
                        // First connection only: the sub-mode is reset to plain video, and
                        // time-lapse and slow motion are switched off by sending the first entry
                        // of their index lists. The settings are then read again so the statics
                        // match.
                        if (MyApplication.isFirst) {
                            MyApplication.isFirst = false;
                            modeType = 1;
                            try {
                                // Compared with "0", the first list position, because
                                // getAllSetting stores positions rather than camera values.
                                if(!videoTimelapse.equals("0")) {
                                    SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8017&par=" +
                                            ProfileItem.list_Timelapse_video_index.get(0),8017);
                                    Thread.sleep(50);
                                }
                                if(!slow_motion.equals("0")) {
                                    SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8005&par=" +
                                            ProfileItem.list_SLOW_MOTION_index.get(0),8005);
                                    Thread.sleep(50);
                                }
                                getAllSetting();

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Label updates must run on the UI thread. Everything here reads the
                        // statics that getAllSetting just filled.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String mode_string = "";
                                // The wheel stays on the chosen sub-mode, and its option row shows
                                // that sub-mode's option as its list names it.
                                abstractWheel.setCurrentItem(getModeTypes().indexOf(modeType));
                                current_modle.setText(getModeArr()[abstractWheel.getCurrentItem()]);
                                // The option row is hidden only for plain video (modeType 1).
                                // Every other sub-mode shows its current option in delay_text.
                                delay_status.setVisibility(modeType == 1 ? View.GONE : View.VISIBLE);
                                switch (modeType) {
                                    case 3:
                                        if (!nullJudge(selftime))
                                            mode_string = ProfileItem.list_Time_photo.get(Integer.valueOf(selftime));
                                        break;
                                    case 4:
                                        if (!nullJudge(longExposure))
                                            mode_string = ProfileItem.list_LONG_EXPOSURE.get(Integer.valueOf(longExposure));
                                        break;
                                    case 5:
                                        if (!nullJudge(autoBurst))
                                            mode_string = ProfileItem.list_auto_photo.get(Integer.valueOf(autoBurst));
                                        break;
                                    case 6:
                                        if (!nullJudge(burst))
                                            mode_string = ProfileItem.list_continue_shot.get(Integer.valueOf(burst));
                                        break;
                                    case 7:
                                        if (!nullJudge(videoTimelapse))
                                            mode_string = ProfileItem.list_Timelapse_video.get(Integer.valueOf(videoTimelapse));
                                        break;
                                    case 8:
                                        if (!nullJudge(slow_motion))
                                            mode_string = ProfileItem.list_SLOW_MOTION.get(Integer.valueOf(slow_motion));
                                        break;
                                }
                                String tmessage = StringNtkUtil.getRString
                                        (mContext, mode_string);
                                if (tmessage.equals("")) {
                                    //获取不到
                                    delay_text.setText(mode_string);
                                } else {
                                    delay_text.setText(tmessage);
                                }
                            }
                        });
                        // 2009 and 1003 are read with qryResultValue, which gives a value instead
                        // of a status. A reply that does not parse leaves the previous text in the
                        // field.
                        String result = SendCmdParseEntity.sendCommand(
                                "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2009",
                                2009);
                        ParseResult pResult = SendCmdParseEntity.qryResultValue(result);
                        if(pResult != null) {
                            max_rec_time = pResult.getValue();
                        }
                        result = SendCmdParseEntity.sendCommand(
                                "http://" + Util.getDeciceIP() + "/?custom=1&cmd=1003",
                                1003);
                        pResult = SendCmdParseEntity.qryResultValue(result);
                        if(pResult != null) {
                            free_capture_num = pResult.getValue();
                        }
                        runOnUiThread(new Runnable() {
                            public void run()  {

                                // Restores the record button and timer for the current recording
                                // state. This matters after a recreated screen or a refresh during
                                // a recording.
                                if (!isRecording) {
                                    record_time.setVisibility(View.INVISIBLE);
                                    button_record.setImageResource(R.drawable.btn_photo);
                                } else {
                                    record_time.setVisibility(View.VISIBLE);
                                    record_time.setText("00:00:00");
                                    button_record.setImageResource(R.drawable.btn_video);
                                    recordTimeTextView.setVisibility(View.INVISIBLE);
                                    recordTimeTextView
                                            .setText(Util.getString(mContext,
                                                    R.string.Recording));
                                }
                                // The time label is made visible again here in both states, so in
                                // mode 1 the remaining time replaces the Recording text.
                                recordTimeTextView.setVisibility(View.VISIBLE);
                                if (mode == 0) {
                                    recordTimeTextView.setText(free_capture_num);
                                } else if (mode == 1) {
                                    if (!nullJudge(max_rec_time)) {
                                        // Seconds become HH:MM:SS. For 3725: h = 1, m = 3725 / 60
                                        // % 60 = 2 and s = 5, shown as 01:02:05.
                                        int time = Integer.valueOf(max_rec_time).intValue();
                                        int h = time / 3600;
                                        int m = time / 60 % 60;
                                        int s = time % 60;
                                        recordTimeTextView.setText(String.format("%02d", h) + ":" +
                                                String.format("%02d", m) + ":" + String.format("%02d", s));
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Reads the whole status list with command 3014 into deviceStatusMap, then walks the map and
     * turns each known command id into its static field or label. The resolution (2002) is used
     * only in mode 1 and the capture size (1002) only in mode 0, while the ids in the switch apply
     * in every mode. It runs on a worker thread, so label changes go through runOnUiThread.
     */
    private void getAllSetting() throws InterruptedException {
        List<ParseResult> statusList = SendCmdParseEntity.qryDeviceStatusListResult(
                SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3014",
                        3014));

        // Assumes qryDeviceStatusListResult returns a list. An empty list leaves the map as it was
        // before the call.
        int size = statusList.size();
        for(int i = 0; i < size; i++) {
            ParseResult pResult = statusList.get(i);
            deviceStatusMap.put(pResult.getCmd(), pResult.getStatus());
        }
        Thread.sleep(200);
        // Walks the entire map, including entries kept from earlier calls, not only the ids in
        // this reply.
        for(Map.Entry entry : ((Set<Map.Entry>)deviceStatusMap.entrySet())) {
            final String cmd = (String) entry.getKey();
            final String value = (String) entry.getValue();
            if(cmd.equals("2002") && (mode == 1)) {
                // When the first index entry contains "@" and the camera reports 0, 5 or 6, the
                // third resolution is set through NVTKitModel. Its label is shown on success, and
                // onResumeTask restarts the stream.
                if(movie_res_indexList.get(0).contains("@") &&
                        (value.equals("0") || value.equals("5") || value.equals("6"))) {
                    String res = NVTKitModel.setMovieRecordSize(PreviewNtkActivity.movie_res_indexList.get(2));
                    if (res.equals("success")) {
                        runOnUiThread(new Runnable() {
                            public void run()  {
                                resTextView.setText(PreviewNtkActivity.movie_res_infoList.get(2));
                            }
                        });
                    }
                    try {
                        onResumeTask();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (movie_res_indexList != null) {
                    int max = movie_res_indexList.size();
                    for(int i = 0; i < max; i++) {
                        if(value.equals(movie_res_indexList.get(i))) {
                            final int index = i;
                            runOnUiThread(new Runnable() {
                                public void run()  {
                                    resTextView.setText(PreviewNtkActivity.movie_res_infoList.get(index));
                                }
                            });
                            break;
                        }
                    }
                }
            }

            // Capture size matters only in photo mode. The reported value is used directly as a
            // position in list_capturesize.
            if(cmd.equals("1002") && (mode == 0)) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!nullJudge(value)) {
                            // Guards the list lookup: a value at or past the end of
                            // list_capturesize leaves the label as it was.
                            if ((Integer.valueOf(value)).intValue() < ProfileItem.list_capturesize.size()) {
                                resTextView.setText(ProfileItem.list_capturesize.get(Integer.valueOf(value)));
                            }
                        }
                    }
                });
            }
            switch (cmd) {
                case "8002":
                    // Each case stores the position of the reported value in its index list. For
                    // example, a value found at position 2 of list_ISO_index makes iso "2", and
                    // selectItem then marks the third ISO icon.
                    gyr = "" + ProfileItem.list_gyr_index.indexOf(value);
                    break;
                case "2005":
                    if (!nullJudge(value)) {
                        // EV is the one setting kept as the camera's own number, because it is
                        // applied directly as SeekBar progress.
                        PreviewNtkActivity.this.ev = Integer.valueOf(value);
                        PreviewNtkActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                seekBar_MovieEV.setProgress(ev);
                                // Same EV label math as the SeekBar listener. With getMax() of 4
                                // and progress 3, prog = 75 and d = 75 * 4 / 100 - 2 = 1.0, shown
                                // as "+1.0". prog 50 shows "0.0", and lower values carry their own
                                // minus sign.
                                int prog = seekBar_MovieEV.getProgress() * 100 / seekBar_MovieEV.getMax();
                                double d = prog*4d/100d-2;

                                if(prog > 50) {
                                    ev_seekbar.setText("+" + df.format(d));
                                } else {
                                    ev_seekbar.setText("" + df.format(d));
                                }
                            }
                        });
                    }
                    break;
                case "8012":
                    iso = "" + ProfileItem.list_ISO_index.indexOf(value);
                    break;
                case "8013":
                    awb = "" + ProfileItem.list_AWB_index.indexOf(value);
                    break;
                case "8014":
                    effect = "" + ProfileItem.list_SPECIAL_Effect_index.indexOf(value);
                    break;
                case "8015":
                    sharpness = "" + ProfileItem.list_Sharpness_index.indexOf(value);
                    break;
                case "8016":
                    flip = "" + ProfileItem.list_Flip_index.indexOf(value);
                    break;
                case "8003":
                    fov = "" + ProfileItem.list_FOV_index.indexOf(value);
                    break;
                case "8020":
                    selftime = "" + ProfileItem.list_Time_photo_index.indexOf(value);
                    break;
                case "8021":
                    burst = "" + ProfileItem.list_continue_shot_index.indexOf(value);
                    break;
                case "8022":
                    autoBurst = "" + ProfileItem.list_auto_photo_index.indexOf(value);
                    break;
                case "8004":
                    longExposure = "" + ProfileItem.list_LONG_EXPOSURE_index.indexOf(value);
                    break;
                case "8005":
                    slow_motion = "" + ProfileItem.list_SLOW_MOTION_index.indexOf(value);
                    break;
                case "8017":
                    videoTimelapse = "" + ProfileItem.list_Timelapse_video_index.indexOf(value);
                    break;
            }
        }
    }

    /**
     * Finds and wires the views. The settings menu is built by initMenus half a second later on
     * the UI thread. Until then, item_ll, ev_rl and adater are null and the menu lists are empty.
     * Code that reads them, such as selectMode, depends on that delay having passed.
     */
    private void initUI() {

        recyclerView = (RecyclerView)
                findViewById(R.id.horizon_listview_menus);
        // The wait runs on a plain thread, and initMenus is then posted back to the UI thread,
        // because it touches views.
        new Thread() {
            public void run() {
                super.run();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        initMenus();
                    }
                });
            }

        }.start();

        // initIndicator only touches the wheel, so it can run before the other views are found.
        initIndicator();

        title_back = (ImageView) this.findViewById(R.id.title_back);
        msg_rl = (RelativeLayout) this.findViewById(R.id.msg_rl);
        button_changeMode = (ImageView) this.findViewById(R.id.button_mode_switch);
        seekBar_MovieEV = (SeekBar) this.findViewById(R.id.seekBar_MovieEV);
        ev_seekbar = (TextView) this.findViewById(R.id.ev_seekbar);
        button_menu = (ImageView) this.findViewById(R.id.button_menu);
        resTextView = (TextView) this.findViewById(R.id.textView_top_resolution);
        recordTimeTextView = (TextView) this.findViewById(R.id.textView_top_max_record_time);
        button_record = (ImageView) this.findViewById(R.id.button_record);
        button_album = (ImageView) this.findViewById(R.id.button_album);
        record_time = (TextView) this.findViewById(R.id.record_time);
        delay_status = (RelativeLayout) findViewById(R.id.delay_status);
        delay_text = (TextView) findViewById(R.id.delay_text);
        current_modle = (TextView) findViewById(R.id.current_modle);

        title_back.setOnClickListener(this);
        button_changeMode.setOnClickListener(this);
        button_menu.setOnClickListener(this);
        button_album.setOnClickListener(this);
        button_record.setOnClickListener(this);
        delay_text.setOnClickListener(this);
        resTextView.setOnClickListener(this);
        // Only the release of the SeekBar triggers a change. The progress is sent as the 2005
        // parameter, and the label is updated after the camera answers. While recording, nothing
        // is sent and a toast is shown instead.
        seekBar_MovieEV.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(!isRecording) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String result = SendCmdParseEntity.sendCommand(
                                    "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2005&par="
                                    + seekBar_MovieEV.getProgress(), 2005);
                            Log.e(TAG, "ack = " + result +
                                    ",seekBar_MovieEV = " + seekBar_MovieEV.getProgress());
                            // A null reply means the request failed outright. Any reply at all
                            // counts as success, and its content is not parsed.
                            if (result == null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, "MovieEV fail",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int prog = seekBar_MovieEV.getProgress() * 100 / seekBar_MovieEV.getMax();
                                        double d = prog * 4d / 100d - 2;

                                        if(prog > 50) {
                                            ev_seekbar.setText("+" + df.format(d));
                                        } else {
                                            ev_seekbar.setText("" + df.format(d));
                                        }
                                    }
                                });
                            }
                        }
                    }).start();

                } else {
                    Toast.makeText(mContext, Util.getString(
                            mContext, R.string.recording_msg1),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });
    }

    /**
     * Registered in initSetup and unregistered in onDestroy.
     */
    private NetState receiver;

    /**
     * onReceive is also called once directly, with a null Intent that it never reads. This way a
     * phone that already has no network is warned at start, not only on the next network change.
     */
    private void initSetup() {
        receiver = new NetState();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
        receiver.onReceive(this, null);
    }

    /**
     * Builds four parallel lists indexed by top-level menu: menus (titles), menusIds (icons),
     * menuItems (option labels from ProfileItem) and menuIdItems (one icon per option). The effect
     * menu appears only in mode 0, at index 3. That is why other code shifts positions above 2 by
     * one in mode 1. The lists are only appended to, so this must run once.
     */
    private void initParams() {
        menus.add(MyResources.getString(mContext, R.string.eis));
        menus.add(MyResources.getString(mContext, R.string.video_iso));
        menus.add(MyResources.getString(mContext, R.string.video_wb));
        // Whether effect is included depends on mode at the moment initMenus runs, half a second
        // after initUI.
        if(mode == 0) {
            menus.add(MyResources.getString(mContext, R.string.video_effect));
        }

        menus.add(MyResources.getString(mContext, R.string.video_sharpness));
        menus.add(MyResources.getString(mContext, R.string.video_flip));
        menus.add(MyResources.getString(mContext, R.string.video_fov));

        menusIds.add(R.drawable.icon_tuoluoyi);
        menusIds.add(R.drawable.icon_iso);
        menusIds.add(R.drawable.icon_awb);
        if(mode == 0) {
            menusIds.add(R.drawable.icon_texiao);
        }
        menusIds.add(R.drawable.icon_ruidu);
        menusIds.add(R.drawable.icon_fan);
        menusIds.add(R.drawable.icon_fov);

        // Each option list gets one normal icon per ProfileItem entry. selectItem later swaps in
        // the selected icon at the stored position.
        for (int i = 0; i < ProfileItem.list_gyr.size(); i++) {
            gyrIds.add(R.drawable.icon_gyro_normal);
        }
        for (int i = 0; i < ProfileItem.list_ISO.size(); i++) {
            isoIds.add(R.drawable.icon_iso_normal);
        }

        // White balance has six fixed icons, one per option. selectItem's case 2 sets exactly
        // indexes 0 to 5 of this list.
        awbsIds.add(R.drawable.icon_light_normal);
        awbsIds.add(R.drawable.icon_cloud_normal);
        awbsIds.add(R.drawable.icon_sun_normal);
        awbsIds.add(R.drawable.icon_zidong_normal);
        awbsIds.add(R.drawable.icon_shuixia_normal);
        awbsIds.add(R.drawable.icon_jiao_normal);

        for (int i = 0; i < ProfileItem.list_SPECIAL_Effect.size(); i++) {
            effectsIds.add(R.drawable.icon_effect_normal);
        }
        for (int i = 0; i < ProfileItem.list_Sharpness.size(); i++) {
            SharpnessIds.add(R.drawable.icon_sharpness_normal);
        }
        for (int i = 0; i < ProfileItem.list_Flip.size(); i++) {
            flipsIds.add(R.drawable.icon_chuizhi_normal);
        }
        for (int i = 0; i < ProfileItem.list_FOV.size(); i++) {
            fovsIds.add(R.drawable.icon_yuanjiao_selected);
        }

        // menuItems and menuIdItems are created here rather than at their declaration, so they
        // exist only after initMenus has run.
        menuItems = new ArrayList<List<String>>();
        menuIdItems = new ArrayList<List<Integer>>();

        menuIdItems.add(gyrIds);
        menuIdItems.add(isoIds);
        menuIdItems.add(awbsIds);
        if(mode == 0) {
            menuIdItems.add(effectsIds);
        }
        menuIdItems.add(SharpnessIds);
        menuIdItems.add(flipsIds);
        menuIdItems.add(fovsIds);

        menuItems.add(ProfileItem.list_gyr);
        menuItems.add(ProfileItem.list_ISO);
        menuItems.add(ProfileItem.list_AWB);
        if(mode == 0) {
            menuItems.add(ProfileItem.list_SPECIAL_Effect);
        }
        menuItems.add(ProfileItem.list_Sharpness);
        menuItems.add(ProfileItem.list_Flip);
        menuItems.add(ProfileItem.list_FOV);
    }


    View olderSelectView = null;
    /**
     * Top-level menu titles. initParams explains how the four lists line up.
     */
    List<String> menus = new ArrayList<String>();
    List<Integer> menusIds = new ArrayList<Integer>();
    List<Integer> gyrIds = new ArrayList<Integer>();
    List<Integer> isoIds = new ArrayList<Integer>();
    List<Integer> awbsIds = new ArrayList<Integer>();
    List<Integer> effectsIds = new ArrayList<Integer>();
    List<Integer> SharpnessIds = new ArrayList<Integer>();
    List<Integer> flipsIds = new ArrayList<Integer>();
    List<Integer> fovsIds = new ArrayList<Integer>();
    private List<List<String>> menuItems;
    private List<List<Integer>> menuIdItems;

    /**
     * Two levels share one RecyclerView. Tapping a top-level entry swaps the adapter to that
     * menu's options and shows the item_ll header. Tapping an option sends it to the camera, and
     * tapping the header returns to the top level. The list runs vertically in landscape and
     * horizontally in portrait.
     */
    private void initMenus() {
        initParams();
        item_ll = (LinearLayout) this.findViewById(R.id.item_ll);
        item_img = (ImageView) this.findViewById(R.id.item_img);
        item_text = (TextView) this.findViewById(R.id.item_text);
        ev_rl = (RelativeLayout) this.findViewById(R.id.ev_rl);
        item_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                item_ll.setVisibility(View.GONE);
                ev_rl.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // Back to the top level: the adapter gets the menu titles and icons again.
                adater.setTitles(menus);
                adater.setIcon(menusIds);
                adater.notifyDataSetChanged();

            }
        });

        // The adapter starts with the top-level lists. Both levels later reuse this same instance.
        adater = new MyRecyclerAdapter(mContext, menus, menusIds);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // Orientation is read once here. A rotated screen builds the list again only when the
        // activity is recreated.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            manager.setOrientation(OrientationHelper.VERTICAL);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            manager.setOrientation(OrientationHelper.HORIZONTAL);
        }
        recyclerView.setAdapter(adater);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adater.setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(final int position) {
                // Settings are locked while recording. A tap only shows the please-wait toast.
                if (isRecording) {
                    MyHint.showToast(mContext, MyResources.getString(mContext, R.string.please_wait));
                } else {
                    // A hidden item_ll means the top level is shown, so position names a menu.
                    // Otherwise it is an option of menu tabIndex.
                    if (item_ll.getVisibility() == View.GONE) {
                        tabIndex = position;
                        item_ll.setVisibility(View.VISIBLE);
                        item_img.setImageDrawable(mContext.getResources().getDrawable(menusIds.get(position)));
                        item_text.setText(menus.get(position));
                        ev_rl.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // The menu's own icon list is passed to selectItem, which marks the
                        // current option in it and hands it to the adapter.
                        List<Integer> currentIds = menuIdItems.get(position);
                        selectItem(position, currentIds);
                    } else {
                        // record mode has no effect entry, so later tabs shift by one
                        if(mode == 1 && tabIndex > 2) {
                            tabIndex += 1;
                        }
                        // Copied to a final local so the callbacks below can store the picked
                        // position.
                        final int fposition = position;
                        // Example in record mode: the top-level list is gyr, ISO, AWB, sharpness,
                        // flip, FOV, so sharpness sits at position 3. tabIndex becomes 4, and
                        // command 8015 is sent with list_Sharpness_index at the picked option.
                        switch (tabIndex) {
                            case 0:
                                cmd = "8002";
                                ind = ProfileItem.list_gyr_index.get(position);
                                break;
                            case 1:
                                cmd = "8012";
                                ind = ProfileItem.list_ISO_index.get(position);
                                break;
                            case 2:
                                cmd = "8013";
                                ind = ProfileItem.list_AWB_index.get(position);
                                break;
                            case 3:
                                cmd = "8014";
                                ind = ProfileItem.list_SPECIAL_Effect_index.get(position);
                                break;
                            case 4:
                                cmd = "8015";
                                ind = ProfileItem.list_Sharpness_index.get(position);
                                break;
                            case 5:
                                cmd = "8016";
                                ind = ProfileItem.list_Flip_index.get(position);
                                break;
                            case 6:
                                cmd = "8003";
                                ind = ProfileItem.list_FOV_index.get(position);
                                break;
                        }
                        // showLoadingUtil and hideLoadingUtil bracket the request. The success
                        // path below and eventHandler's failure path both call hideLoadingUtil.
                        showLoadingUtil();
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // The request uses the cmd and ind set above. A null reply, a
                                // reply that does not parse, or any status other than "0" all end
                                // in eventHandler message 100.
                                String result = SendCmdParseEntity.sendCommand(
                                        "http://" + Util.getDeciceIP() + "/?custom=1&cmd=" + cmd
                                        + "&par=" + ind,
                                        2003);
                                if (result == null) {
                                    // Message 100 runs on the UI thread. eventHandler lowers
                                    // tabIndex there, because this request path does not.
                                    MyHandler.sendMessage(100, null, eventHandler);
                                } else {
                                    ParseResult presult = SendCmdParseEntity.qryResult(result);
                                    if (presult != null) {
                                        if (presult.getStatus().equals("0")) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MyHint.showToast(
                                                            mContext,
                                                            MyResources.getString(
                                                                    mContext,
                                                                    R.string.set_success));
                                                    // On success, the picked list position is stored in
                                                    // the static for that menu before tabIndex is
                                                    // lowered. The selectItem call below then marks the
                                                    // new option.
                                                    switch (tabIndex) {

                                                        case 0:
                                                            gyr = "" +  fposition;
                                                            break;
                                                        case 1:
                                                            iso = "" +  fposition;
                                                            break;
                                                        case 2:
                                                            awb = "" + fposition;
                                                            break;
                                                        case 3:
                                                            effect = "" + fposition;
                                                            break;
                                                        case 4:
                                                            sharpness = "" + fposition;
                                                            break;
                                                        case 5:
                                                            flip = "" + fposition;
                                                            break;
                                                        case 6:
                                                            fov = "" + fposition;
                                                            break;

                                                    }
                                                    // Undoes the shift made before the request, so
                                                    // tabIndex names the list position again for the
                                                    // next option tap.
                                                    if(mode == 1 && tabIndex > 2) {
                                                        tabIndex -= 1;
                                                    }
                                                    List<Integer> currentIds = adater
                                                            .getIcon();
                                                    selectItem(tabIndex, currentIds);
                                                    hideLoadingUtil();
                                                }
                                            });
                                        } else {
                                            MyHandler.sendMessage(100, null, eventHandler);
                                        }
                                    } else {
                                        MyHandler.sendMessage(100, null, eventHandler);
                                    }
                                }
                            }
                        }).start();
                    }
                }
            }

            @Override
            public void onLongClick(int position) {

            }
        });
    }

    /**
     * Guards the Integer.valueOf calls on the setting strings, which are empty until getAllSetting
     * fills them.
     */
    private boolean nullJudge(String value) {
        return (value == null || value.equals(""));
    }

    /**
     * Marks the current option of a menu. Every icon in list gets the normal drawable, except the
     * one at the stored position, which gets the selected drawable. position is a list position:
     * it is shifted by one in record mode to pick the right case, then shifted back to fetch the
     * labels. The adapter ends up with that menu's labels and the updated icons. An empty setting
     * string leaves the icons as they were.
     */
    private void selectItem(int position,List<Integer> list) {
        // Same shift as in the option click. In record mode, sharpness at list position 3 reaches
        // case 4.
        if(mode == 1 && position > 2) {
            position += 1;
        }
        switch (position) {
            case 0:
                if (!nullJudge(gyr)) {
                    // Example: gyr "1" with three options gives icons normal, selected, normal. A
                    // stored "-1" matches no index, so every icon is normal.
                    int curgyr = (Integer.valueOf(gyr)).intValue();
                    for (int i = 0; i < list.size(); i++) {
                        if (curgyr == i) {
                            list.set(i, R.drawable.icon_gyro_selected);
                        } else {
                            list.set(i, R.drawable.icon_gyro_normal);
                        }
                    }
                }
                break;
            case 1:
                if (!nullJudge(iso)) {
                    int curiso = (Integer.valueOf(iso)).intValue();
                    for (int i = 0; i < list.size(); i++) {
                        if (curiso == i) {
                            list.set(i, R.drawable.icon_iso_selected);
                        } else {
                            list.set(i, R.drawable.icon_iso_normal);
                        }
                    }
                }
                break;
            case 2:
                if(!nullJudge(awb)) {
                    int curawb = (Integer.valueOf(awb)).intValue();
                    // Six fixed icons, one per white balance option. A position outside 0 to 5
                    // matches no case and leaves the icons unchanged.
                    switch (curawb) {
                        case 0:
                            list.set(0, R.drawable.icon_light_selected);
                            list.set(1, R.drawable.icon_cloud_normal);
                            list.set(2, R.drawable.icon_sun_normal);
                            list.set(3, R.drawable.icon_zidong_normal);
                            list.set(4, R.drawable.icon_shuixia_normal);
                            list.set(5, R.drawable.icon_jiao_normal);
                            break;
                        case 1:
                            list.set(0, R.drawable.icon_light_normal);
                            list.set(1, R.drawable.icon_cloud_selected);
                            list.set(2, R.drawable.icon_sun_normal);
                            list.set(3, R.drawable.icon_zidong_normal);
                            list.set(4, R.drawable.icon_shuixia_normal);
                            list.set(5, R.drawable.icon_jiao_normal);
                            break;
                        case 2:
                            list.set(0, R.drawable.icon_light_normal);
                            list.set(1, R.drawable.icon_cloud_normal);
                            list.set(2, R.drawable.icon_sun_selected);
                            list.set(3, R.drawable.icon_zidong_normal);
                            list.set(4, R.drawable.icon_shuixia_normal);
                            list.set(5, R.drawable.icon_jiao_normal);
                            break;
                        case 3:
                            list.set(0, R.drawable.icon_light_normal);
                            list.set(1, R.drawable.icon_cloud_normal);
                            list.set(2, R.drawable.icon_sun_normal);
                            list.set(3, R.drawable.icon_zidong_selected);
                            list.set(4, R.drawable.icon_shuixia_normal);
                            list.set(5, R.drawable.icon_jiao_normal);
                            break;
                        case 4:
                            list.set(0, R.drawable.icon_light_normal);
                            list.set(1, R.drawable.icon_cloud_normal);
                            list.set(2, R.drawable.icon_sun_normal);
                            list.set(3, R.drawable.icon_zidong_normal);
                            list.set(4, R.drawable.icon_shuixia_selected);
                            list.set(5, R.drawable.icon_jiao_normal);
                            break;
                        case 5:
                            list.set(0, R.drawable.icon_light_normal);
                            list.set(1, R.drawable.icon_cloud_normal);
                            list.set(2, R.drawable.icon_sun_normal);
                            list.set(3, R.drawable.icon_zidong_normal);
                            list.set(4, R.drawable.icon_shuixia_normal);
                            list.set(5, R.drawable.icon_jiao_selected);
                            break;

                    }
                }
                break;
            case 3:
                if (!nullJudge(effect)) {
                    int curEffect = (Integer.valueOf(effect)).intValue();
                    for (int i = 0; i < list.size(); i++) {
                        if (curEffect == i) {
                            list.set(i, R.drawable.icon_effect_selected);
                        } else {
                            list.set(i, R.drawable.icon_effect_normal);
                        }
                    }
                }
                break;
            case 4:
                if(!nullJudge(sharpness)) {
                    int curSharpness = (Integer.valueOf(sharpness)).intValue();
                    for (int i = 0; i < list.size(); i++) {
                        if (curSharpness == i) {
                            list.set(i, R.drawable.icon_sharpness_selected);
                        } else {
                            list.set(i, R.drawable.icon_sharpness_normal);
                        }
                    }
                }
                break;

            case 5:
                if(!nullJudge(flip)) {
                    int curFlip = (Integer.valueOf(flip)).intValue();
                    for (int i = 0; i < list.size(); i++) {
                        if (curFlip == i) {
                            list.set(i, R.drawable.icon_chuizhi_selected);
                        } else {
                            list.set(i, R.drawable.icon_chuizhi_normal);
                        }
                    }
                }
                break;
            case 6:
                if(!nullJudge(fov)) {
                    int curfov = (Integer.valueOf(fov)).intValue();
                    for (int i = 0; i < list.size(); i++) {
                        if (curfov == i) {
                            list.set(i, R.drawable.icon_yuanjiao_selected);
                        } else {
                            list.set(i, R.drawable.icon_yuanjiao_normal);
                        }
                    }
                }
                break;
        }
        if(mode == 1 && position > 2) {
            position -= 1;
        }
        // menuItems has no effect entry in record mode, so the unshifted position picks the right
        // labels.
        adater.setTitles(menuItems.get(position));
        adater.setIcon(list);
        adater.notifyDataSetChanged();
    }

    /**************************** 录像、拍照模式切换 **************************************/

    protected String[] getModeArr() { return StringNtkUtil.getModeNtkArr(mContext); }

    // the modeType of each wheel item
    protected List<Integer> getModeTypes() { return Arrays.asList(3, 1); }

    /**
     * Fills the wheel with the labels from getModeArr and registers this activity for scroll
     * events. onScrollingFinished is where a mode change starts.
     */
    private void initIndicator() {
        abstractWheel = (AbstractWheel) findViewById(R.id.HorizontalView);
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(mContext,
                getModeArr(), 1);
        adapter.setItemResource(R.layout.horizontal_wheel_text_centered);
        adapter.setItemTextResource(R.id.text);
        abstractWheel.setViewAdapter(adapter);
        abstractWheel.addScrollingListener(this);
    }

    @Override
    public void onScrollingStarted(AbstractWheel wheel) {
        Log.e("", "onScrollingStarted :");
    }

    /**
     * Nothing happens while the wheel is still moving. Only the item it stops on counts.
     */
    @Override
    public void onScrollingFinished(AbstractWheel wheel) {
        Log.e("", "onScrollingFinished modeType :" + modeType + ",isRecording:" + isRecording);
        if (isRecording) {
            MyHint.showToast(mContext, MyResources.getString(mContext, R.string.please_wait));
            // put the wheel back on the item of the current mode type
            wheel.setCurrentItem(getModeTypes().indexOf(modeType));
        } else {
            selectMode(wheel.getCurrentItem());
        }
    }

    /**
     * Called when the wheel stops. It stops the stream unless the sub-mode is already active, updates
     * the label and sends the camera the settings for the chosen sub-mode on a worker thread.
     */
    private void selectMode(int position) {
        Log.e("", "Camera_mode:" + position);
        // The stream is stopped only when the chosen sub-mode differs from the current one.
        if(mMediaPlayer != null && getModeTypes().get(position) != modeType) {
            mMediaPlayer.stop();
        }
        current_modle.setText(getModeArr()[position]);

        switch (getModeTypes().get(position)) {
            case 3:
                // photo
                recyclerView.setVisibility(View.INVISIBLE);
                // The menu is hidden before this return, so picking photo again still hides it.
                // Only a real change plays the sound and reruns onResumeTask.
                if(modeType == 3) return;
                soundPool.play(music, 1.0f, 1.0f, 0, 0, 1.0f);
                modeType = 3;
                delay_status.setVisibility(View.VISIBLE);
                setLoading(true);
                new Thread(new Runnable(){
                    public void run() {
                        try {
                            onResumeTask();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setLoading(false);
                    };
                }).start();

                break;
            case 1:
                // video
                recyclerView.setVisibility(View.VISIBLE);
                // The effect entry sits at index 3 only when the menus were built in mode 0. It is
                // removed from all four parallel lists together so their indexes stay aligned.
                // This needs menus to hold at least four entries, which means initMenus must have
                // run.
                if(menus.get(3).equals
                        (MyResources.getString(mContext, R.string.video_effect))) {
                    menus.remove(3);
                    menusIds.remove(3);
                    menuItems.remove(3);
                    menuIdItems.remove(3);
                    adater.notifyDataSetChanged();
                }
                // The menu change above runs even when video was already the sub-mode.
                if(modeType == 1) return;
                soundPool.play(music, 1.0f, 1.0f, 0, 0, 1.0f);
                modeType = 1;
                delay_status.setVisibility(View.GONE);
                setLoading(true);
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            // plain video: switch time-lapse and slow motion off
                            if(!videoTimelapse.equals("0")) {
                                SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8017&par=" +
                                        ProfileItem.list_Timelapse_video_index.get(0),8017);
                                Thread.sleep(50);
                            }
                            if(!slow_motion.equals("0")) {
                                SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8005&par=" +
                                        ProfileItem.list_SLOW_MOTION_index.get(0),8005);
                                Thread.sleep(50);
                            }
                            PreviewNtkActivity.this.onResumeTask();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setLoading(false);
                    };
                }).start();
                break;
            case 5:
                // auto photo
                modeType = 5;
                delay_status.setVisibility(View.VISIBLE);
                setLoading(true);
                new Thread(new Runnable(){
                    @Override
                    public void run() {

                        // Auto photo: its setting is sent first. Then long exposure and continuous
                        // shot are switched off by sending the first entry of their index lists
                        // when their stored positions are not "0". Each command is followed by a
                        // 50 ms pause.
                        try {
                            if(autoBurst.equals("0")) {
                                autoBurst = ProfileItem.list_auto_photo_index.get(1);
                            }
                            SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8022&par=" +
                                            ProfileItem.list_auto_photo_index.get(1),
                                    8002);
                            Thread.sleep(50);
                            if(!longExposure.equals("0")) {
                                SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8004&par=" +
                                                ProfileItem.list_LONG_EXPOSURE_index.get(0),
                                        8004);
                                Thread.sleep(50);
                            }
                            if(!burst.equals("0")) {
                                SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8021&par=" +
                                                ProfileItem.list_continue_shot_index.get(0),
                                        8021);
                                Thread.sleep(50);
                            }
                            onResumeTask();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setLoading(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!nullJudge(autoBurst)) {
                                    String tmessage = StringNtkUtil.getRString(mContext,
                                            ProfileItem.list_auto_photo.get(
                                                    Integer.valueOf(autoBurst)));
                                    delay_text.setText(tmessage);
                                }
                            }
                        });
                    };
                }).start();
                break;
            case 6:
                // continuous shot
                modeType = 6;
                delay_status.setVisibility(View.VISIBLE);
                setLoading(true);
                new Thread(new Runnable(){

                    @Override
                    public void run() {
                        // Continuous shot: the same pattern, sending its own setting and then
                        // switching long exposure and auto photo off.
                        try {
                            if(burst.equals("0")) {
                                burst = ProfileItem.list_continue_shot_index.get(1);
                            }
                            SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8021&par=" +
                                    ProfileItem.list_continue_shot_index.get(1),8021);
                            Thread.sleep(50);
                            if(!longExposure.equals("0")) {
                                SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8004&par=" +
                                        ProfileItem.list_LONG_EXPOSURE_index.get(0),8004);
                                Thread.sleep(50);
                            }
                            if(!autoBurst.equals("0")) {
                                SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8022&par=" +
                                        ProfileItem.list_auto_photo_index.get(0),8022);
                                Thread.sleep(50);
                            }
                            onResumeTask();

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setLoading(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!nullJudge(burst)) {
                                    String tmessage = StringNtkUtil.getRString(mContext,
                                            ProfileItem.list_continue_shot.get(
                                                    Integer.valueOf(burst)));
                                    delay_text.setText(tmessage);
                                }
                            }
                        });
                    };
                }).start();
                break;
            case 4:
                // long exposure
                modeType = 4;
                delay_status.setVisibility(View.VISIBLE);
                setLoading(true);
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            // Long exposure turns on the second entry of its list and clears
                            // continuous shot and auto photo.
                            if(longExposure.equals("0")) {
                                longExposure = ProfileItem.list_LONG_EXPOSURE_index.get(1);
                            }
                            SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8004&par=" +
                                    ProfileItem.list_LONG_EXPOSURE_index.get(1),8004);
                            Thread.sleep(50);
                            if(!burst.equals("0")) {
                                SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8021&par=" +
                                        ProfileItem.list_continue_shot_index.get(0),8021);
                                Thread.sleep(50);
                            }
                            if(!autoBurst.equals("0")) {
                                SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8022&par=" +
                                        ProfileItem.list_auto_photo_index.get(0),8022);
                                Thread.sleep(50);
                            }
                            onResumeTask();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setLoading(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!nullJudge(longExposure)) {
                                    String tmessage = StringNtkUtil.getRString(mContext,
                                            ProfileItem.list_LONG_EXPOSURE.get(
                                                    Integer.valueOf(longExposure)));
                                    delay_text.setText(tmessage);
                                }
                            }
                        });
                    };
                }).start();
                break;
            case 7:
                // time-lapse video
                modeType = 7;
                delay_status.setVisibility(View.VISIBLE);
                setLoading(true);
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            // Time-lapse: unlike the other cases, its command is sent only when
                            // the stored position is "0". Slow motion is then switched off.
                            if(videoTimelapse.equals("0")) {
                                videoTimelapse = ProfileItem.list_Timelapse_video_index.get(1);
                                SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8017&par=" +
                                        ProfileItem.list_Timelapse_video_index.get(1),8017);
                                Thread.sleep(50);
                            }
                            if(!slow_motion.equals("0")) {
                                SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8005&par=" +
                                        ProfileItem.list_SLOW_MOTION_index.get(0),8005);
                                Thread.sleep(50);
                            }
                            onResumeTask();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setLoading(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!nullJudge(videoTimelapse)) {
                                    String tmessage = StringNtkUtil.getRString(mContext,
                                            ProfileItem.list_Timelapse_video.get(
                                                    Integer.valueOf(videoTimelapse)));
                                    delay_text.setText(tmessage);

                                }
                            }
                        });
                    };
                }).start();
                break;
            case 8:
                // slow motion
                modeType = 8;
                delay_status.setVisibility(View.VISIBLE);
                setLoading(true);
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            // Slow motion: its second index entry is sent, and then time-lapse is
                            // switched off.
                            if(slow_motion.equals("0")) {
                                slow_motion = ProfileItem.list_SLOW_MOTION_index.get(1);
                            }
                            SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8005&par=" +
                                            ProfileItem.list_SLOW_MOTION_index.get(1),
                                    8005);
                            Thread.sleep(50);
                            if(!videoTimelapse.equals("0")) {
                                SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8017&par=" +
                                                ProfileItem.list_Timelapse_video_index.get(0),
                                        8017);
                                Thread.sleep(50);
                            }
                            onResumeTask();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setLoading(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!nullJudge(slow_motion)) {
                                    String tmessage = StringNtkUtil.getRString(mContext,
                                            ProfileItem.list_SLOW_MOTION.get(
                                                    Integer.valueOf(slow_motion)));
                                    delay_text.setText(tmessage);
                                }
                            }
                        });
                    };
                }).start();
                break;
            default:
                break;

        }
        // The photo sub-modes (3 to 6) move the camera to mode 0 and the others to mode 1. When the
        // camera is already there, the RTSP stream is restarted if it is not already playing.
        if(modeType >= 3 && modeType <= 6 && mode == 1) {
            setLoading(true);
            changeMode(0);
        } else if ((modeType < 3 || modeType > 6) && mode == 0) {
            setLoading(true);
            changeMode(1);
        } else {
            if(!mMediaPlayer.isPlaying()) {
                startPlay("rtsp://" + Util.getDeciceIP() + "/xxx.mov");
            }
        }

    }

    /**
     * Sets mode at once on the calling thread. A worker thread then stops the stream, waits 800 ms
     * and sends 3001 with the new mode. If a status comes back, it waits another 800 ms and starts
     * the RTSP stream for mode 1 or the port 8192 stream otherwise. checkDeviceStatus and clearing
     * the loading overlay run in both outcomes, and a missing status shows the changeMode_fail
     * toast.
     */
    private void changeMode(final int modeChange) {
        // Set before the thread starts, so code that runs in the meantime already sees the new
        // mode.
        mode = modeChange;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mMediaPlayer != null){
                        mMediaPlayer.stop();
                    }

                    Thread.sleep(800);
                    String result = SendCmdParseEntity.sendCommand(
                            "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3001&par=" + modeChange,
                            3001);
                    String status = null;
                    if(SendCmdParseEntity.qryResult(result) != null) {
                        status = SendCmdParseEntity.qryResult(result).getStatus();
                    }
                    if(status == null) {
                        Log.e(TAG, "mode_change fail");
                    }

                    if(status != null) {
                        Thread.sleep(800);
                        try {
                            if (modeChange == 1) {
                                if(!mMediaPlayer.isPlaying()) {
                                    startPlay("rtsp://" + Util.getDeciceIP() + "/xxx.mov");
                                }

                            } else {
                                if (mMediaPlayer != null)
                                    startPlay("http://" + Util.getDeciceIP() + ":8192");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PreviewNtkActivity.this.mContext, Util.getString(
                                        PreviewNtkActivity.this.mContext, R.string.changeMode_fail),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    checkDeviceStatus();
                    setLoading(false);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // message that refreshes the recording time display
    private static final int SHOW_RECORD_TIME = 104;
    /**
     * Panel shown when not recording and hidden during a recording, by refreshPreview and
     * setRecordUI.
     */
    private RelativeLayout msg_rl;

    /**
     * Created during construction on the main thread, so every message runs on the UI thread. It
     * handles SHOW_RECORD_TIME from the record timer, 100 from a failed menu setting, and any
     * other what value, whose obj must hold a status string.
     */
    private Handler eventHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_RECORD_TIME:
                    showRecordTime();
                    break;
                case 100:
                    // setting failed: tabIndex goes back to the list position, as after a success
                    if(mode == 1 && tabIndex > 2) {
                        tabIndex -= 1;
                    }
                    MyHint.showToast(
                            mContext,
                            MyResources.getString(mContext, R.string.set_fail));
                    hideLoadingUtil();
                    break;
                default:
                    // Status 6 here opens a non-cancelable dialog whose Close finishes the screen.
                    // 1, -9 and 7 show toasts, and other values are only logged.
                    String result = msg.obj.toString();
                    Log.e("", "===handleMessage eventHandler===" + result);
                    if (result.equals(String.valueOf(6))) {
                        Toast.makeText(mContext,
                                Util.getString(mContext, R.string.disconnect_msg1),
                                Toast.LENGTH_SHORT).show();
                        psDialog = new ProgressDialog(mContext);
                        psDialog.setMessage(Util.getString(mContext, R.string.disconnect_msg));
                        psDialog.setCancelable(false);
                        psDialog.setButton(DialogInterface.BUTTON_NEGATIVE, Util.getString(mContext, R.string.close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        psDialog.show();
                    } else if (result.equals(String.valueOf(1))) {
                        Toast.makeText(mContext, "Motion Detect!!!!!", Toast.LENGTH_SHORT).show();
                    } else if (result.equals(String.valueOf(-9))) {
                        Toast.makeText(mContext, "Slow Card!!!!!", Toast.LENGTH_SHORT).show();
                    } else if (result.equals(String.valueOf(7))) {
                        Toast.makeText(mContext, "Remove by other!!!!!", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Updates the record controls for the current isRecording value on the UI thread. When
     * recording starts, msg_rl is hidden, the timer shows 00:00:00 and the time label holds the
     * Recording text. When it stops after a time-lapse or slow-motion recording, a worker thread
     * also switches the camera to mode 2 and looks up the newest file to fill newsData.
     */
    private void setRecordUI() {
        runOnUiThread(new Runnable() {
            public void run()  {
                if (!isRecording) {
                    msg_rl.setVisibility(View.VISIBLE);

                    record_time.setVisibility(View.INVISIBLE);
                    button_record.setImageResource(R.drawable.btn_photo);
                // Only time-lapse (7) and slow-motion (8) recordings lead to the file lookup. The
                // other sub-modes just restore the controls.
                if((modeType == 7) || (modeType == 8)) {
                    setLoading(true);
                    new Thread() {
                        public void run() {
                            // mode stays 2 after this. onResume changes it back to 1 and reruns
                            // onResumeTask when the screen returns.
                            mode = 2;
                            String status = null;
                            ParseResult modeResult = SendCmdParseEntity.qryResult(SendCmdParseEntity.sendCommand(
                                    "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3001&par=2", 3001));
                            if (modeResult != null) {
                                status = modeResult.getStatus();
                            }
                                // Command 3015 returns the file list. The last entry is taken as
                                // the newest recording.
                                ParseResult pResult = SendCmdParseEntity.qryFileListResult
                                        (SendCmdParseEntity.sendCommand
                                                (
                                                "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3015",
                                                3015));

                                if (pResult != null) {
                                    if (pResult
                                            .getFileItemList() != null) {
                                        newsData = new FileEntity();
                                        List<FileItem> list = pResult
                                                .getFileItemList();
                                        FileItem fItem = list.get(list
                                                .size() - 1);
                                        // A file is accepted only when its name ends with MP4 or
                                        // MOV and Util.isContainExactWord also finds that word in
                                        // it.
                                        if ((fItem.NAME.endsWith("MP4") || fItem
                                                .NAME.endsWith("MOV"))
                                                && (Util.isContainExactWord(
                                                fItem.NAME,
                                                "MP4") || Util
                                                .isContainExactWord(
                                                        fItem.NAME,
                                                        "MOV"))) {
                                            String url = fItem.FPATH
                                                    .replace(
                                                            "A:",
                                                            "http://"
                                                                    + Util.getDeciceIP())
                                                    .replace("\\",
                                                            "/");
                                            newsData.setUrl(url);
                                            newsData.setName(fItem.NAME);
                                            newsData.setPath(fItem.FPATH);
                                            newsData.setTime(fItem.TIME);
                                        }
                                        Log.e("",
                                                "ImageDownloaderTask newsData = "
                                                        + newsData);
                                    }
                                }

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        setLoading(false);
                                        Log.e("","downFile newsData = " + newsData);
                                        // The toast appears when newsData is missing or its name
                                        // contains none of MP4, mp4 or MOV.
                                        if (newsData == null
                                                || newsData.getName() == null
                                                || (!newsData.getName().contains(
                                                "MP4")
                                                && !newsData.getName()
                                                .contains("mp4")
                                                && !newsData.getName()
                                                .contains("MOV"))) {
                                            MyHint.showToast(
                                                    PreviewNtkActivity.this.mContext,
                                                    "get file fail !");
                                        }
                                    }
                                });

                        };
                    }.start();
                }
            } else {
                    msg_rl.setVisibility(View.GONE);
                    record_time.setVisibility(View.VISIBLE);
                    record_time.setText("00:00:00");
                    button_record.setImageResource(R.drawable.btn_video);
                    recordTimeTextView.setVisibility(View.INVISIBLE);
                    recordTimeTextView.setText(Util.getString(mContext, R.string.Recording));
                }
            }
        });
    }

    /**
     * 设置加载动画的可用性
     */
    private void setLoading(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread so worker threads can call it. While the overlay shows,
                // the five views in setClickable ignore taps.
                if(visible) {
                    findViewById(R.id.video_loading)
                            .setVisibility(View.VISIBLE);
                    setClickable(false);
                } else {
                    findViewById(R.id.video_loading).setVisibility(View.INVISIBLE);
                    setClickable(true);
                }
            }
        });
    }

    /**
     * Covers only these five views. The resolution and delay labels and the mode wheel still react
     * while loading.
     */
    private void setClickable(boolean clickble) {
        button_record.setClickable(clickble);
        button_album.setClickable(clickble);
        button_changeMode.setClickable(clickble);
        seekBar_MovieEV.setClickable(clickble);
        button_menu.setClickable(clickble);
    }

    /**
     * Guards setProcessing so the connection-fail dialog is shown at most once until it is hidden
     * again.
     */
    private boolean isProcessing = false;
    /**
     * Shows or hides psDialog as the connection-fail dialog on the UI thread. psDialog is a shared
     * field that other dialogs also replace, so hiding dismisses whichever dialog it holds at that
     * moment.
     */
    private void setProcessing(boolean show) {
        final boolean showValue = show;
        runOnUiThread(new Runnable() {
            public void run() {
                if (showValue) {
                    if (isProcessing == false) {
                        isProcessing = true;
                        psDialog.setMessage("Connection Fail!!!");
                        psDialog.setCancelable(false);
                        if(!PreviewNtkActivity.this.isFinishing())
                            psDialog.show();
                    }

                } else {
                    isProcessing = false;
                    psDialog.dismiss();
                }
            }
        });

    }

    /**
     * Finds the video surface and builds the player. onResume later attaches the surface through
     * vlcSetSurface, which needs mMediaPlayer to exist.
     */
    private void setupView() {
        video_root = (RelativeLayout) findViewById(R.id.video_root);
        mSurfaceView = (SurfaceView) findViewById(R.id.main_surface);
        createPlayer();
    }

    /**
     * Builds a LibVLC instance with no audio, no dropping or skipping of frames and verbose
     * logging, and a MediaPlayer on it. Any earlier instance is released first. A failure only
     * shows a toast.
     */
    private void createPlayer() {
        Log.e("", "vlc createPlayer");
        releasePlayer();
        try {
            ArrayList<String> options = new ArrayList<String>();
            options.add("--no-audio");
            options.add("--no-drop-late-frames");
            options.add("--no-skip-frames");
            options.add("-vvv");
            libvlc = new LibVLC(this, options);

            mMediaPlayer = new MediaPlayer(libvlc);
            mMediaPlayer.setEventListener(mPlayerListener);

            mMediaPlayer.setAudioOutput("");
            // The aspect ratio is the screen width over 9/16 of it. A width of 1080 gives
            // "1080:607", since 1080 * 9 / 16 is 607 in integer math.
            mMediaPlayer.setAspectRatio(ScreenUtils.getScreenWidth(mContext)+":"+(ScreenUtils.getScreenWidth(mContext))*9/16);
            mMediaPlayer.setScale(0);
        } catch (Exception e) {
            Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG)
                    .show();
        }

    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    /**
     * Rebinds the video output to the given surface. The old views are detached first so this can
     * run on every onResume. This activity is then added as the callback, and the window size is
     * set to the screen width by 9/16 of it, the same box as the aspect ratio in createPlayer.
     */
    public void vlcSetSurface(SurfaceView surface) {
        Log.e("", "vlcSetSurface surface:" + surface.toString());
        IVLCVout vlcVout = mMediaPlayer.getVLCVout();
        vlcVout.detachViews();
        vlcVout.setVideoView(surface);
        vlcVout.addCallback(this);
        vlcVout.attachViews();
        vlcVout.setWindowSize(ScreenUtils.getScreenWidth(mContext),(ScreenUtils.getScreenWidth(mContext))*9/16);
    }


    /**
     * Does nothing until createPlayer has made libvlc. Otherwise it stops playback, removes this
     * activity and the views from the video output, and releases libvlc. libvlc is then set to
     * null so a second call returns early.
     */
    private void releasePlayer() {
        Log.e("", "vlc releasePlayer");
        if (libvlc == null)
            return;
        mMediaPlayer.stop();
        final IVLCVout vlcVout = mMediaPlayer.getVLCVout();
        vlcVout.removeCallback(this);
        vlcVout.detachViews();
        libvlc.release();
        libvlc = null;
    }

    /**
     * Returns false when there is no player, instead of reading a null mMediaPlayer.
     */
    protected boolean isPlaying() {
        return this.mMediaPlayer != null && this.mMediaPlayer.isPlaying();
    }

    protected void stopPlay() {
        mMediaPlayer.stop();
    }

    /**
     * Stops any current playback, then plays the URL with 300 ms of file and network caching and
     * hardware decoding off. Callers pass the RTSP URL for mode 1 or the HTTP URL on port 8192 for
     * the other modes.
     */
    protected void startPlay(String path) {
        Log.e("", "vlc startPlay uri:" + path);
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }

        Uri uri = Uri.parse(path);
        Media m = new Media(libvlc, uri);

        // start play
        int networkCaching = 300;
        m.addOption(":file-caching=" + networkCaching);
        m.addOption(":network-caching=" + networkCaching);
        // Both flags of setHWDecoderEnabled are false, so decoding stays in software for every
        // stream started here.
        m.setHWDecoderEnabled(false, false);
        mMediaPlayer.setMedia(m);
        mMediaPlayer.play();

    }

    /**
     * Same media setup as the String version, but playback is not stopped first.
     */
    protected void startPlay(Uri uri) {
        Log.e("", "vlc startPlay Uri:" + uri);
        Media m = new Media(libvlc, uri);
        m.setHWDecoderEnabled(false, false);
        int networkCaching = 300;
        m.addOption(":file-caching=" + networkCaching);
        m.addOption(":network-caching=" + networkCaching);
        mMediaPlayer.setMedia(m);
        mMediaPlayer.play();

    }

    /**
     * Holds the activity through a WeakReference, so a listener kept by the player does not keep a
     * finished activity in memory.
     */
    private static class MyPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<PreviewNtkActivity> mOwner;

        public MyPlayerListener(PreviewNtkActivity owner) {
            mOwner = new WeakReference<PreviewNtkActivity>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            PreviewNtkActivity player = mOwner.get();
            if (event.type != MediaPlayer.Event.EndReached || player == null) {
            }
        }
    }

    /**
     * Balances the registerReceiver call in initSetup and the player createPlayer made. Clearing
     * isRecording ends the record timer thread; a recreated screen starts its own from the saved
     * state.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        isRecording = false;
        releasePlayer();
    }

    /**
     * One handler for all buttons, chosen by view id. Most actions are refused with a toast while
     * recording.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // Back arrow: opens UploadActivity and closes this screen.
            case R.id.title_back:
                if (isRecording) {
                    MyHint.showToast(mContext, MyResources.getString(mContext, R.string.recording));
                } else {
                    intent.setClass(mContext, UploadActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            // Rotates the screen: landscape requests portrait, and portrait requests landscape.
            case R.id.button_mode_switch:
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
                } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
                }
                break;
            case R.id.button_menu:
                if (isRecording) {
                    Toast.makeText(mContext, Util.getString(mContext,
                            R.string.recording_msg2), Toast.LENGTH_SHORT).show();
                } else {
                    // Settings are opened in mode 1. From another mode, the camera is first
                    // switched with 3001 par 1, and isForceMovie is set so that onResume switches
                    // it back.
                    if (mode != 1) {
                        showLoadingUtil();
                        isForceMovie = true;
                        new Thread() {
                            public void run() {
                                super.run();
                                SendCmdParseEntity.sendCommand(
                                        "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3001&par=1",
                                        3001);
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        hideLoadingUtil();
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, SettingNtkActivity.class);
                                        intent.putExtra("networkCaching", 300);
                                        startActivity(intent);
                                    }
                                });
                            }
                        }.start();
                    } else {
                        Intent settingIntent = new Intent();
                        settingIntent.setClass(mContext, SettingNtkActivity.class);
                        settingIntent.putExtra("networkCaching", 300);
                        startActivity(settingIntent);
                    }
                }
                break;
            case R.id.button_album:
                if (isRecording) {
                    Toast.makeText(mContext, Util.getString(mContext, R.string.recording_msg3), Toast.LENGTH_SHORT).show();
                } else {
                    // The album is told whether the camera is in record mode.
                    Intent albumIntent = new Intent(mContext, AlbumNtkActivity.class);
                    if (mode == 1) {
                        albumIntent.putExtra("isModeMovie", true);
                    } else {
                        albumIntent.putExtra("isModeMovie", false);
                    }
                    startActivity(albumIntent);
                }
                break;
            case R.id.delay_text:
                if(isRecording) {
                    Toast.makeText(mContext, Util.getString(mContext, R.string.recording_msg),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // setType 2 makes setParams treat the pick as the option of the current sub-mode.
                // Plain video (modeType 1) has no case here, so no popup opens.
                setType = 2;
                switch (modeType) {
                    case 3:
                        if(!nullJudge(selftime)) {
                            String selfMsg = ProfileItem.list_Time_photo.get(
                                    Integer.valueOf(selftime));
                            showPopWindow(getResources().getDimensionPixelOffset(R.dimen.height_72),
                                    delay_text, selfMsg, ProfileItem.list_Time_photo);
                        } break;
                    case 6:
                        if(!nullJudge(burst)) {
                            String burstMsg = ProfileItem.list_continue_shot.get
                                    (Integer.valueOf(burst));
                            showPopWindow(getResources().getDimensionPixelOffset(R.dimen.height_72),
                                    delay_text, burstMsg, ProfileItem.list_continue_shot);
                        } break;
                    case 4:
                        if(!nullJudge(longExposure)) {
                            String exposureMsg = ProfileItem.list_LONG_EXPOSURE.get
                                    (Integer.valueOf(longExposure));
                            showPopWindow(getResources().getDimensionPixelOffset(R.dimen.height_72),
                                    delay_text, exposureMsg, ProfileItem.list_LONG_EXPOSURE);
                        } break;
                    case 5:
                        if(!nullJudge(autoBurst)) {
                            String autoMsg = ProfileItem.list_auto_photo.get(
                                    Integer.valueOf(autoBurst));
                            showPopWindow(getResources().getDimensionPixelOffset(R.dimen.height_72),
                                    delay_text, autoMsg, ProfileItem.list_auto_photo);
                        } break;
                    case 7:
                        if(!nullJudge(videoTimelapse)) {
                            String videoTimelapseMsg = ProfileItem.list_Timelapse_video.get(
                                    Integer.valueOf(videoTimelapse));
                            showPopWindow(getResources().getDimensionPixelOffset(R.dimen.height_72),
                                    delay_text, videoTimelapseMsg, ProfileItem.list_Timelapse_video);
                        } break;
                    case 8:
                        if(!nullJudge(slow_motion)) {
                            String slowMotionMsg = ProfileItem.list_SLOW_MOTION.get(
                                    Integer.valueOf(slow_motion));
                            showPopWindow(getResources().getDimensionPixelOffset(R.dimen.height_72),
                                    delay_text, slowMotionMsg, ProfileItem.list_SLOW_MOTION);
                        } break;
                }
                break;
            case R.id.textView_top_resolution:
                if(isRecording) {
                    Toast.makeText(mContext, Util.getString(mContext, R.string.recording_msg),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // setType 1: the popup lists capture sizes in mode 0 and movie resolutions
                // otherwise, and the current label is passed in.
                setType = 1;
                if(mode == 0) {
                    showPopWindow(getResources().getDimensionPixelOffset(R.dimen.width_56),
                            resTextView,resTextView.getText().toString(), ProfileItem.list_capturesize);
                } else {
                    showPopWindow(getResources().getDimensionPixelOffset(R.dimen.width_128),
                            resTextView, resTextView.getText().toString(), movie_res_infoList);
                }
                break;

            case R.id.button_record:

                // The sound plays at once. The camera checks and commands run on a worker thread
                // because they block.
                soundPool.play(music, 1.0f, 1.0f, 0, 0, 1.0f);
                new Thread() {
                    public void run() {
                        // Record mode: starting first checks the record time from 2009. "0" shows
                        // the no-card toast and no reply shows the operation-failed toast.
                        // Stopping needs no check. Photo mode checks the free photo count from
                        // 1003 the same way, then sends 1001 to take a picture.
                        if (mode == 1) {
                            if (!isRecording) {
                                ParseResult pResult = SendCmdParseEntity
                                        .qryResultValue(SendCmdParseEntity
                                                .sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2009",
                                                        2009));
                                if (pResult == null) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            MyHint.showToast(mContext, MyResources.getString(
                                                    mContext, R.string.oper_fail));
                                        }
                                    });
                                    return;
                                }
                                max_rec_time = pResult.getValue();
                                if (max_rec_time.equals("0")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MyHint.showToast(
                                                    mContext,
                                                    MyResources.getString(
                                                            mContext,
                                                            R.string.no_sdcard));
                                        }
                                    });

                                } else {
                                    setLoading(true);
                                    // The press is logged for upload only when a recording is
                                    // started, not when it is stopped.
                                    collectOprationCollect();
                                    startRecording();
                                }
                            } else {
                                setLoading(true);
                                startRecording();
                            }
                        } else {
                            ParseResult pResult = SendCmdParseEntity
                                    .qryResultValue(SendCmdParseEntity
                                            .sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=1003",
                                                    1003));
                            if (pResult == null) {
                                runOnUiThread(new Runnable() {
                                    public void run()  {
                                        MyHint.showToast(mContext, MyResources
                                                .getString(mContext, R.string.oper_fail));
                                    }
                                });
                                return;
                            }
                            free_capture_num = pResult.getValue();
                            if (free_capture_num.equals("0")) {

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        MyHint.showToast(mContext,
                                                MyResources.getString(mContext,
                                                        R.string.no_sdcard));
                                    }
                                });
                            } else {
                                setLoading(true);
                                collectOprationCollect();
                                // One 1001 request per press. Its reply is not read, and the
                                // overlay is cleared right after.
                                SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=1001",
                                        1001);
                                setLoading(false);
                            }
                        }
                    }
                }.start();
                break;
            default:
                break;

        }
    }

    /**
     * 点击录像按钮后，收集操作
     */
    private void collectOprationCollect() {
        // Runs only when MyApplication.isOpenMsgUpload is set. It adds a record of type 101, with
        // the current time, the resolution label and a fixed position of "0,0", to the list held
        // by ConnectActivity.upMsgC. The list is created when there is none. Any exception is
        // printed and ignored.
        if (!MyApplication.isOpenMsgUpload) return;
        try {
            UploadOperationCollect upOperationC = new UploadOperationCollect();
            upOperationC.setUseTime(getCurrentTime());
            upOperationC.setOperType(101);
            upOperationC.setPicSize(resTextView.getText().toString());
            upOperationC.setPositionGPS("0,0");

            // A null list is replaced by a new one, which is set back on upMsgC below so later
            // calls append to it.
            List<UploadOperationCollect> upOpers = ConnectActivity.upMsgC.getUpOperationC();
            if (upOpers == null) {
                upOpers = new ArrayList<UploadOperationCollect>();
            }
            upOpers.add(upOperationC);
            ConnectActivity.upMsgC.setUpOperationC(upOpers);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows stringList in a focusable drop-down under textView, pw_width wide and as tall as its
     * content. A pick passes the adapter's item id to setParams as the option index and closes the
     * popup.
     */
    private void showPopWindow(int pw_width, TextView textView, String currentValue,
                               ArrayList<String> stringList) {
        LayoutInflater factor = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup contentView = (ViewGroup) factor.inflate(R.layout.list_brustmoivelist, null, true);

        final PopupWindow pw = new PopupWindow(contentView, pw_width,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        pw.setBackgroundDrawable(new ColorDrawable(0));
        pw.setOutsideTouchable(false);

        // The drop-down is shifted from the anchor by the height10 and height500 dimensions,
        // horizontally and vertically.
        pw.showAsDropDown(textView, getResources().getDimensionPixelOffset(R.dimen.height10),
                getResources().getDimensionPixelOffset(R.dimen.height500));

        ListView list = (ListView) contentView.findViewById(R.id.set_list);

        DialogListAdapter adater = new DialogListAdapter(mContext,
                stringList, currentValue, false);
        list.setAdapter(adater);
        list.setVerticalScrollBarEnabled(false);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long itemId) {
                setParams((int) itemId);
                pw.dismiss();
            }
        });
        pw.update();
    }

    /**
     * Applies a popup pick on a worker thread, chosen by setType. For 1 it changes the capture
     * size (mode 0) or the movie resolution (other modes). For 2 it turns the position into a
     * camera value through the current sub-mode's index list and sends that command. Each path
     * then reruns onResumeTask, clears the loading overlay and updates the label from the same
     * position.
     */
    private void setParams(final int index) {
        setLoading(true);
        if(setType == 1) {
            // 快门参数设置(RESOLUTION)
            if (mode == 0) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The index is sent as the 1002 parameter as it is. The label changes only
                        // when the index fits list_capturesize.
                        ParseResult pResult = SendCmdParseEntity.qryResult(SendCmdParseEntity.sendCommand
                                ("http://" + Util.getDeciceIP() + "/?custom=1&cmd=1002&par=" + index,
                                        1002));
                        if (pResult == null || pResult.getStatus() == null) {
                            Log.e(TAG, "capturesize fail");
                        }
                        try {
                            onResumeTask();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setLoading(false);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if(index < ProfileItem.list_capturesize.size()) {
                                    resTextView.setText(ProfileItem.list_capturesize.get(index));
                                }
                            }
                        });
                    }
                }).start();
            }
            else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The 2002 resolution change is sent between command 2015 with par 0
                            // and command 2015 with par 1, with 20 ms pauses in between.
                            SendCmdParseEntity.sendCommand(
                                    "http://" + Util.getDeciceIP() + "/test.htm?custom=1&cmd=2015&par=0",
                                    2015);
                            Thread.sleep(20);
                            SendCmdParseEntity.sendCommand(
                                    "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2002&par=" + index,
                                    2002);
                            Thread.sleep(20);
                            SendCmdParseEntity.sendCommand(
                                    "http://" + Util.getDeciceIP() + "/test.htm?custom=1&cmd=2015&par=1",
                                    2015);
                            Log.e(TAG, "MovieRecordSize fail");
                            onResumeTask();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setLoading(false);
                        runOnUiThread(new Runnable() {
                            public void run()  {
                                // The label comes from movie_res_infoList at the same index that
                                // was sent as the 2002 parameter.
                                resTextView.setText(movie_res_infoList.get(index));
                            }
                        });

                    }
                }).start();

            }
        }
        else if(setType == 2) {
            new Thread(new Runnable(){
                public void run() {
                    switch (modeType) {
                        case 3:
                            // Example: the third option in the self-timer popup sends
                            // list_Time_photo_index.get(2) as the 8020 parameter.
                            SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8020&par=" +
                                    ProfileItem.list_Time_photo_index.get(index),8020);
                            break;
                        case 6:
                            SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8021&par=" +
                                    ProfileItem.list_continue_shot_index.get(index),8024);
                            break;
                        case 4:
                            SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8004&par=" +
                                    ProfileItem.list_LONG_EXPOSURE_index.get(index),8004);
                            break;
                        case 5:
                            SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8022&par=" +
                                    ProfileItem.list_auto_photo_index.get(index),8022);
                            break;
                        case 7:
                            SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8017&par=" +
                                    ProfileItem.list_Timelapse_video_index.get(index),8017);
                            break;
                        case 8:
                            SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8005&par=" +
                                    ProfileItem.list_SLOW_MOTION_index.get(index),8005);
                            break;
                    }
                    try {
                        onResumeTask();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setLoading(false);
                    // The label comes from the same position as the command and goes through
                    // getRString, like the other option labels.
                    runOnUiThread(new Runnable() {
                        public void run()  {
                            String tmessage = "";
                            switch (modeType) {
                                case 3:
                                    tmessage = StringNtkUtil.getRString(mContext,
                                            ProfileItem.list_Time_photo.get(index));
                                    break;
                                case 6:
                                    tmessage = StringNtkUtil.getRString(mContext,
                                            ProfileItem.list_continue_shot.get(
                                                    index));
                                    break;
                                case 4:
                                    tmessage = StringNtkUtil.getRString(mContext,
                                            ProfileItem.list_LONG_EXPOSURE.get(
                                                    index));
                                    break;
                                case 5:
                                    tmessage = StringNtkUtil.getRString(mContext,
                                            ProfileItem.list_auto_photo.get(
                                                    index));
                                    break;
                                case 7:
                                    tmessage = StringNtkUtil.getRString(mContext,
                                            ProfileItem.list_Timelapse_video.get(
                                                    index));
                                    break;
                                case 8:
                                    tmessage = StringNtkUtil.getRString(mContext,
                                            ProfileItem.list_SLOW_MOTION.get(
                                                    index));
                                    break;
                            }
                            delay_text.setText(tmessage);
                        }
                    });
                };
            }).start();
        }
    }

    /**
     * Called from the record button's worker thread, which it blocks. Starting stops the preview,
     * sets isRecording, zeroes recordingTime, sends 2001 par 1 and starts a timer thread. Stopping
     * stops the preview, sends 2001 par 0, clears isRecording and refreshes the camera state. Both
     * end by restarting the RTSP preview after 100 ms if it is not playing.
     */
    private void startRecording() {

        try {
            if(!isRecording) {
                mMediaPlayer.stop();
                isRecording = true;
                recordingTime = 0;
                SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2001&par=1",
                        2001);
                setLoading(false);
                Thread.sleep(100);
                setRecordUI();
                new Thread() {
                    public void run() {
                        // Posts SHOW_RECORD_TIME before sleeping and counts after, so the first
                        // refresh shows 00:00:00 and each later one adds a second. Clearing
                        // isRecording ends the loop after its current sleep.
                        while (isRecording) {
                            Message msg = eventHandler.obtainMessage();
                            msg.what = SHOW_RECORD_TIME;
                            eventHandler.sendMessage(msg);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            recordingTime += 1;
                        }
                    }
                }.start();

            } else {
                // The stop reply is parsed but not checked, so the UI shows the stopped state
                // whatever the camera answered.
                mMediaPlayer.stop();
                SendCmdParseEntity.qryResult(SendCmdParseEntity.sendCommand(
                        "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2001&par=0", 2001));
                setLoading(false);
                // Clearing isRecording ends the timer thread and makes setRecordUI draw the
                // stopped state.
                isRecording = false;
                checkDeviceStatus();
                setRecordUI();
            }
            // Both branches come back here, so the RTSP preview resumes after starting and after
            // stopping a recording.
            Thread.sleep(100);
            Log.e("", "===videoPlayForLiveView 0===");
            if (!mMediaPlayer.isPlaying()) {
                startPlay("rtsp://" + Util.getDeciceIP() + "/xxx.mov");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the current time with sDateFormat. Its "hh" pattern is the 12-hour clock, and the
     * pattern has no AM/PM marker.
     */
    private String getCurrentTime() {
        Date date = new Date();
        return sDateFormat.format(date);
    }

    /**
     * Seconds since the recording started. The timer thread writes it and showRecordTime reads it
     * on the UI thread, and it is saved and restored when the screen is recreated.
     */
    private long recordingTime;
    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    /**
     * Splits recordingTime into hours, minutes and seconds and pads each to two digits. For 3725
     * that gives 1, 2 and 5, shown as 01:02:05. Hours above 99 show with three digits.
     */
    private void showRecordTime() {
        String hstr, mstr, sstr;
        long rt = recordingTime;
        int h = (int) (rt / 3600);
        int m = (int) (rt % 3600 / 60);
        int s = (int) (rt % 3600 % 60);
        hstr = h + "";
        mstr = m + "";
        sstr = s + "";
        if (h < 10) {
            hstr = "0" + h;
        }
        if (m < 10) {
            mstr = "0" + m;
        }
        if (s < 10) {
            sstr = "0" + s;
        }
        this.record_time.setText(hstr + ":" + mstr + ":" + sstr);
    }

    /**
     * Back shows the exit confirmation instead of leaving. Every key, back included, returns
     * false, and the superclass method is not called.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            showExitConfirmDialog();
        }
        return false;
    }

    /**
     * OK opens UploadActivity and finishes this screen. Cancel only closes the dialog.
     */
    private void showExitConfirmDialog() {
        new AlertDialog.Builder(mContext)
                .setMessage(MyResources.getString(mContext, R.string.stop_camera_connect))
                .setPositiveButton(MyResources.getString(mContext, R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(mContext, UploadActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        })
                .setNegativeButton(MyResources.getString(mContext, R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
    }

    /**
     * Network state receiver
     */
    private class NetState extends BroadcastReceiver {
        /**
         * 网络发生变化接受方法
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //获取网络连接管理者
            ConnectivityManager connectMgr = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // mobNetInfo is null when the phone reports no mobile network type, and then only
            // Wi-Fi is checked. Losing every network shows a dialog whose OK ends the whole app
            // process.
            NetworkInfo mobNetInfo = connectMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mobNetInfo == null) {
                if (!wifiNetInfo.isConnected()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
                    dialog.setPositiveButton(MyResources
                            .getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            // killProcess ends the app's process outright, so no further lifecycle
                            // callbacks such as onDestroy run.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }).show();
                }
            } else {
                if (!mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
                    dialog.setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }).show();
                }
            }
        }
    }

}
