/*
 * Drives a remote camera from its live preview screen: a LibVLC player shows the stream from
 * AppConstant.PlayUrl on a SurfaceView, while AmbaCommandHelper sends mode, setting, capture and
 * recording commands. Replies arrive in onReceiveMessage and camera-side events in
 * onReceiveNotification, and both mostly pass numeric message codes to handler, whose
 * handleMessage updates the views and ConnectActivity.setInfo, the shared copy of the camera's
 * settings. Static flags (isVideoMode, modeType, setType, isRecording, isRec, isPhoto, isRecord)
 * carry the screen state between callbacks and across instances, and setType must be set before a
 * request so that handler reads its reply in the right way. A worker thread started in onResume
 * watches AppConstant.start_photo and stop_photo until isAlive turns false, and java.util.Timer
 * tasks post countdown ticks.
 */
package com.drarilor.mobile.firefly.preview.activity.a12;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.a12.connect.lib.AmbaCommand;
import com.drarilor.mobile.firefly.a12.connect.lib.AmbaCommandHelper;
import com.drarilor.mobile.firefly.a12.connect.lib.CameraMessage;
import com.drarilor.mobile.firefly.a12.connect.lib.CameraMessageCallback;
import com.drarilor.mobile.firefly.album.activity.a12.AlbumActivity;
import com.drarilor.mobile.firefly.preview.activity.ntk.DialogListAdapter;
import com.drarilor.mobile.firefly.setting.activity.a12.SettingAmbaActivity;
import com.drarilor.mobile.firefly.start.ConnectActivity;
import com.drarilor.mobile.firefly.start.FirmwareUpdateActivity;
import com.drarilor.mobile.firefly.start.MyApplication;
import com.drarilor.mobile.firefly.start.UploadActivity;
import com.drarilor.mobile.firefly.ui.BaseFragmentActivity;
import com.drarilor.mobile.firefly.util.AppConstant;
import com.drarilor.mobile.firefly.util.LanguageStringUtil;
import com.drarilor.mobile.firefly.util.MyHandler;
import com.drarilor.mobile.firefly.util.MyHint;
import com.drarilor.mobile.firefly.util.MyResources;
import com.drarilor.mobile.firefly.util.ScreenUtils;
import com.drarilor.mobile.firefly.util.StringNtkUtil;
import com.drarilor.mobile.firefly.util.UploadOperationCollect;
import com.drarilor.mobile.firefly.util.Util;
import com.lib.Wheel.AbstractWheel;
import com.lib.Wheel.ArrayWheelAdapter;
import com.lib.Wheel.OnWheelScrollListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Plays four listener roles at once: clicks on the title and control buttons, LibVLC surface
 * callbacks, scroll events of the mode wheel, and CameraMessageCallback for command replies and
 * notifications. Most state flags are static and shared by every instance, so a recreated screen
 * starts with the mode and busy flags left by the one before it.
 */
public class PreviewAmbaActivity extends BaseFragmentActivity implements View.OnClickListener, IVLCVout.Callback,
        OnWheelScrollListener, CameraMessageCallback {
    /**
     * True for the three video modes (modeType 1, 2 and 8) and false for the four photo modes. It
     * picks the menu (titleVideos or titlePhotos), the space query ("rectime" or "free"), how
     * setSdText formats spaceFree and which setInfo field holds the resolution.
     */
    private static boolean isVideoMode;
    /**
     * Numeric mode code set from setInfo's camera mode: normal_record 1, timelapse_video 2,
     * normal_capture 3, timelapse_photo 4, burst_capture 6, long_exposure 7, slow_motion 8; no
     * branch here assigns 5. Wheel positions 0 to 6 map to 3, 7, 4, 6, 1, 2, 8 in selectMode, and
     * onScrollingFinished and refreshPreview apply the reverse mapping.
     */
    private static int modeType;
    /**
     * handler codes 1, 2 and 9 switch on this one shared value to decide what a reply means, so it
     * must be set before the request whose reply it routes; the latest assignment decides for any
     * reply still in flight.
     */
    private static int setType; // 设置状态 1 模式切换 2 分辨率选择 3 延时设置 4 参数设置 5 EV
    /**
     * Set true by startRecording for timelapse video and false for normal and slow-motion video;
     * openPreview clears it. onResume uses it to choose the covered preview with the
     * recording-time text and a running time poll.
     */
    private static boolean isRecord; //判断是否延时录像中
    /**
     * Set by photoCommand and cleared by openPreview. While true, handler code 666666 leaves the
     * viewfinder alone, onResume shows the photo cover, and in timelapse photo a further shutter
     * press only sends another take-photo command.
     */
    private static boolean isPhoto;
    /**
     * While true, the menu, the mode wheel, the resolution and delay pickers, the album, the
     * settings and the title back button refuse with a toast. The shutter path sets it before
     * startRecording, and the photo-end and recording-end messages clear it.
     */
    private static boolean isRecording; //判断是否开始了拍照或录像操作
    /**
     * Set and cleared from camera notifications and also cleared by openPreview. Together with
     * isRecording it keeps the getRecordTime polling loop alive, so both must be false for that
     * loop to end.
     */
    private static boolean isRec; //判断相机是否录制中
    /**
     * Counter shown in video_loading_text and decremented once per 5151 tick; it is loaded from
     * the selftimer, autoshoot or long exposure setting after a trailing "s" is removed.
     */
    private int daojishi;//定时拍照时的倒计时
    /**
     * Only the polling loop in onResume clears it, and only in mode 3; its value is saved and
     * restored with the instance state.
     */
    private static boolean isCancelSelf = false; // 倒计时被中断后为 true，此时不再处理拍照开始信号
    private int geTimes;
    private boolean isAdapter;//是否适配器供电
    /**
     * Read but not written in the code below: the shutter and the space reply act on it, and when
     * it is false the shutter prints zero space and a no-card toast instead of capturing.
     */
    public static boolean isOk; //sd卡是否正常
    private View mLoadingView;
    private AmbaCommandHelper mCommandHelper;
    private PreviewAmbaActivity mContext;
    private ImageView title_back;
    private ImageView power_off;
    private SeekBar progressBar;
    private TextView ev_seekbar;
    private RelativeLayout msg_rl;
    private ImageView setting;
    private TextView sd_text;
    private TextView current_modle;
    private int batteryLevel;// 电量百分比
    /**
     * Written on the main thread and read by the polling thread from onResume, hence volatile.
     * onPause, the album button and the settings button set it false, which ends that loop;
     * onResume sets it true and starts a new one.
     */
    private volatile boolean isAlive; // 是否显示
    // 延时设置
    private RelativeLayout delay_status; // 延时状态
    private TextView delay_text;// 显示选择延时设置模式
    private NetState receiver;
    private ImageView image_list; // 图片列表按钮
    /**
     * Last value from AMBA_GET_SPACE. setSdText shows it as hours and minutes in video mode and in
     * K, M or G steps of 1024 in photo mode, so the same number means different amounts depending
     * on isVideoMode.
     */
    private long spaceFree; // sd卡剩余空间
    /**
     * Seconds from AMBA_GET_RECORD_TIME, as showRecordTime splits it by 3600 and 60. It gates
     * stopping a timelapse recording and triggers the automatic stop in handler code 515.
     */
    private long recordingTime;
    private ImageView start; //开始录像和拍照
    /**
     * Each place that schedules a countdown first cancels the previous task, so one task runs at a
     * time; every task only posts code 5151 to handler.
     */
    TimerTask recordTimeTask;
    private TextView video_loading_text;
    private ProgressBar video_loading_progress;
    /**
     * Shutter threshold: a spaceFree below this value refuses capture with the no_storage toast,
     * and the space reply shows the same warning.
     */
    private long minSize = 2;
    /**
     * One timer thread per instance runs all countdown tasks; cancelling a TimerTask leaves the
     * Timer usable for the next schedule call.
     */
    Timer recordTimer = new Timer();
    private ImageView iv_modle; // 横竖屏切换

    private AbstractWheel abstractWheel;
    private LinearLayout item_ll;
    private ImageView item_img;
    private TextView item_text;
    private RelativeLayout ev_rl;
    private RecyclerView recyclerView;
    private MyRecyclerAdapter recycleAdapter;
    private RelativeLayout video_root;
    private TextView record_time;
    private int music; //录像和拍照声音
    private SoundPool soundPool;
    private SharedPreferences mSharedPreferences;
    View olderSelectView = null;
    private TextView video_resolution_text; // 当前分辨率

    /**
     * Setting key sent by setParams together with the picked resolution; onClick chooses it per
     * mode (timelapse, slow motion, other video, photo).
     */
    private String optionResulutParam; // 要选择的分辨率获取值
    private String optionResulutName;
    /**
     * Current resolution from setInfo, passed to the popup adapter as the entry to mark.
     */
    private String optionResulutCurrentName; // 当前分辨率获取值
    /**
     * Setting key of the delay picker for the current mode. handler case 3 compares it to choose
     * the setInfo field that takes a new value, and after a mode switch handler case 2/1 requests
     * its current value.
     */
    private String optionTimeParam; // 延时摄影的参数设置 和 录像参数设置
    private String optionTimeName; // 延时摄影选择列表的名称
    /**
     * Holds either the value of the latest AMBA_GET_SETTING reply or the entry picked in
     * setParams; handler case 3 reads it in both situations.
     */
    private String option = ""; // 设置的选择值
    private int mSarNum; // 宽高参数 分子
    private int mSarDen; // 宽高参数 分母
    private int mVideoVisibleWidth;
    private int mVideoVisibleHeight;
    private int mVideoHeight;
    private int mVideoWidth;
    private Bitmap thumbBitmap;
    private byte[] thumbByte;
    private SurfaceView mSurfaceView ;
    private LibVLC libvlc ;
    private MediaPlayer mMediaPlayer = null ;
    private static float scaleX = 1.037037F;
    private static float scaleY = 1.075F;
    /**
     * Parallel lists backing the top-level menu: entry i of menus is a setting key and entry i of
     * menusIds its icon.
     */
    List<String> menus = new ArrayList<String>();
    List<Integer> menusIds = new ArrayList<Integer>();
    /**
     * Click positions index this array directly: position 1 ("video_ev") opens the EV slider, and
     * titleIds uses the same indices, so the two arrays must stay aligned.
     */
    String[] titleVideos = new String[] { "eis", "video_ev", "video_iso", "video_wb", "video_metering", "video_sharpness", "fov" };
    /**
     * Entry 0 is skipped by initMenus and refreshTab, so photo menu position p stands for
     * titlePhotos[p + 1] and uses titleIds[p + 1]; position 0 is "photo_ev", which opens the EV
     * slider.
     */
    String[] titlePhotos = new String[] { "eis", "photo_ev", "photo_iso", "photo_wb", "photo_metering",
            "photo_sharpness" };
    /**
     * Shared by both menus: video mode uses all seven entries, photo mode entries 1 to 5.
     */
    int[] titleIds = new int[] { R.drawable.icon_tuoluoyi, R.drawable.icon_ev, R.drawable.icon_iso, R.drawable.icon_awb, R.drawable.icon_meter, R.drawable.icon_ruidu, R.drawable.icon_fov };
    /**
     * Key of the open setting category; selectItem, the option caches filled by handler code 9 and
     * the second-stage menu tap all read it.
     */
    private String titleName = "";
    /**
     * Option tapped in the open category, or the current value written by selectItem; handler case
     * 4 copies it into setInfo once the camera confirms.
     */
    private String titleRes = "";
    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    /**
     * Shared option list: filled by the options reply, shown in popups and in the menu, and
     * indexed by setParams and by a tap on an option. Any display list passed next to it must keep
     * its length and order.
     */
    private ArrayList<String> dialogList;
    /**
     * Per-key caches of option lists. Each is filled from the first options reply for its key
     * (handler code 9 with setType 4) and reused afterwards, so reopening a category needs no
     * camera round trip; they last as long as this instance.
     */
    private List<String> listEis = new ArrayList<String>();
    private List<String> listFov = new ArrayList<String>();
    private List<String> listVideoEv = new ArrayList<String>();
    private List<String> listVideoIso = new ArrayList<String>();
    private List<String> listVideoWb = new ArrayList<String>();
    private List<String> listVideoMeter = new ArrayList<String>();
    private List<String> listVideoSharp = new ArrayList<String>();
    private List<String> listPhotoEv = new ArrayList<String>();
    private List<String> listPhotoIso = new ArrayList<String>();
    private List<String> listPhotoWb = new ArrayList<String>();
    private List<String> listPhotoMeter = new ArrayList<String>();
    private List<String> listPhotoSharp = new ArrayList<String>();

    /**
     * Registers the activity, then lets initTitle check for a camera session; when initTitle calls
     * MyApplication.exitCameraActivity, the isFinishing check ends onCreate before the setup that
     * needs setInfo and the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_amba);
        Log.e("Activity", "PreviewAmbaActivity onCreate");
        mContext = this;
        MyApplication.addCameraActivity(mContext);
        initTitle();
        if (isFinishing()) {
            return;
        }
        // Order matters: initView finds the views that initSetup wires up, and initPreview creates
        // the player that onResume attaches to the surface.
        initView();
        initSetup();
        initPreview();
        // Firmware prompt: the stored FWVersion is compared with the stored version after removing
        // its letter prefix and dots, and the dialog appears only when the first is larger and the
        // matching firmware file exists. For example "V1.2.3" becomes 123 and "1.2.0" becomes 120,
        // so the prompt shows.
        mSharedPreferences = getSharedPreferences("checkUpdate", MODE_PRIVATE);
        String version = mSharedPreferences.getString("FWVersion", "");
        if(!version.equals("")){
            // One stored productModel value uses its own firmware path and strips a U prefix; for
            // other models versionType must equal the prefix letter (V or U) of the stored
            // version, and each letter has its own path.
            if(mSharedPreferences.getString("productModel","").equals("FireFly8SE")){ // FireFly8SE
            	int num1 = Integer.valueOf(version.replace("U", "").replace(".",""));
            	int num2 = Integer.valueOf(mSharedPreferences.getString("version","").replace(".",""));
                if(num1>num2 && new File(Util.firmwarePath8SE).exists()){
                	showFirmwareDialog();
                }
            }else if(version.contains("V") && mSharedPreferences.getString("versionType","").equals("V")){ // 其他型号
            	int num1 = Integer.valueOf(version.replace("V", "").replace(".",""));
            	int num2 = Integer.valueOf(mSharedPreferences.getString("version","").replace(".",""));
            	if(num1>num2 && new File(Util.firmwarePath).exists()){
            		showFirmwareDialog();
            	}
            }else if(version.contains("U") && mSharedPreferences.getString("versionType","").equals("U")){
            	int num1 = Integer.valueOf(version.replace("U", "").replace(".",""));
            	int num2 = Integer.valueOf(mSharedPreferences.getString("version","").replace(".",""));
            	if(num1>num2 && new File(Util.firmwarePathU).exists()){
            		showFirmwareDialog();
            	}
            }
        }
        // After recreation the static flags are restored from the bundle, because a new process
        // starts them at their defaults, and the two labels get their saved text back.
        if (savedInstanceState != null) {
            current_modle.setText(savedInstanceState.getString("cur_mode_tv"));
            video_resolution_text.setText(savedInstanceState.getString("video_resolution_text"));
            modeType = savedInstanceState.getInt("modeType");
            isVideoMode = savedInstanceState.getBoolean("isVideoMode");
            setType = savedInstanceState.getInt("setType");
            isRecord = savedInstanceState.getBoolean("isRecord");
            isPhoto = savedInstanceState.getBoolean("isPhoto");
            isRecording = savedInstanceState.getBoolean("isRecording");
            isRec = savedInstanceState.getBoolean("isRec");
            daojishi = savedInstanceState.getInt("daojishi");
            isCancelSelf = savedInstanceState.getBoolean("isCancelSelf");

            // A timelapse photo countdown that was running is resumed from the saved counter.
            // recordTimeTask is still null in a fresh instance, so the cancel does nothing, and
            // delay 0 posts the first tick at once.
            if (isPhoto && modeType == 4) {
                if (recordTimeTask != null) {
                    recordTimeTask.cancel();
                }

                video_loading_text.setText(daojishi + "");
                recordTimeTask = new TimerTask() {
                    @Override
                    public void run() {
                        MyHandler.sendMessage(5151, "", handler);
                    }
                };
                recordTimer.schedule(recordTimeTask,0, 1000);
            }
            // Reapplies the delay label, mode label, wheel position and preview layout for the
            // restored modeType.
            refreshPreview();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cur_mode_tv", current_modle.getText().toString());
        outState.putString("video_resolution_text", video_resolution_text.getText().toString());
        outState.putInt("modeType", modeType);
        outState.putBoolean("isVideoMode", isVideoMode);
        outState.putInt("setType", setType);
        outState.putBoolean("isRecord", isRecord);
        outState.putBoolean("isPhoto", isPhoto);
        outState.putBoolean("isRecording", isRecording);
        outState.putBoolean("isRec", isRec);
        outState.putInt("daojishi", daojishi);
        outState.putBoolean("isCancelSelf", isCancelSelf);
    }

    /**
     * Derives isVideoMode and modeType from the camera mode in setInfo. Without setInfo or its
     * camera mode all camera activities are closed and nothing else is built. An unknown mode
     * keeps the previous static values.
     */
    private void initTitle() {
        // These two views are looked up before the setInfo check, since initSetup later attaches
        // listeners to them.
        title_back = (ImageView) findViewById(R.id.title_back);
        setting = (ImageView) findViewById(R.id.setting);
        if (ConnectActivity.setInfo == null) {
            MyApplication.exitCameraActivity();
            return;
        }

        if (ConnectActivity.setInfo.getCamera_mode() == null) {
            MyApplication.exitCameraActivity();
            return;
        }
        // Same mapping as initUiPreview; the two must change together.
        if (ConnectActivity.setInfo.getCamera_mode().equals("normal_capture")) {
            isVideoMode = false;
            modeType = 3; // 照相
        } else if (ConnectActivity.setInfo.getCamera_mode().equals("burst_capture")) {
            isVideoMode = false;
            modeType = 6; // 连拍
        } else if (ConnectActivity.setInfo.getCamera_mode().equals("timelapse_photo")) {
            isVideoMode = false;
            modeType = 4; // 延时拍照
        } else if (ConnectActivity.setInfo.getCamera_mode().equals("long_exposure")) {
            isVideoMode = false;
            modeType = 7; // 长曝光
        } else if (ConnectActivity.setInfo.getCamera_mode().equals("normal_record")) {
            isVideoMode = true;
            modeType = 1; // 录像
        } else if (ConnectActivity.setInfo.getCamera_mode().equals("timelapse_video")) {
            isVideoMode = true;
            modeType = 2; // 延时摄影
        }else if (ConnectActivity.setInfo.getCamera_mode().equals("slow_motion")) {
            isVideoMode = true;
            modeType = 8; // 慢动作
        }
        // The menus need isVideoMode from the mapping above, and initMenuItem must run before any
        // menu tap because the click listener uses item_ll, item_img and item_text.
        initMenus();
        initMenuItem();
        initIndicator();
    }

    private void initView() {
        power_off = (ImageView) findViewById(R.id.power_off);
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        ev_seekbar = (TextView) findViewById(R.id.ev_seekbar);
        current_modle = (TextView) findViewById(R.id.current_modle);
        msg_rl = (RelativeLayout) findViewById(R.id.msg_rl);
        video_resolution_text = (TextView) findViewById(R.id.video_resolution_text);
        sd_text = (TextView) findViewById(R.id.sd_card);
        // 延时摄影
        delay_status = (RelativeLayout) findViewById(R.id.delay_status);
        delay_text = (TextView) findViewById(R.id.delay_text);
        image_list = (ImageView) findViewById(R.id.image_list);
        start = (ImageView) findViewById(R.id.start);
        iv_modle = (ImageView) findViewById(R.id.iv_modle);
        record_time = (TextView) findViewById(R.id.record_time);
        video_root = (RelativeLayout) findViewById(R.id.video_root);
        mSurfaceView = (SurfaceView) findViewById(R.id.main_surface);
        mLoadingView = findViewById(R.id.video_loading);
        video_loading_progress = (ProgressBar) findViewById(R.id.video_loading_progress);
        video_loading_text = (TextView) findViewById(R.id.video_loading_text);
    }

    /**
     * Builds the top-level menu for the current mode and wires its two-stage click listener. The
     * list runs vertically in landscape and horizontally in portrait; any other orientation keeps
     * the LinearLayoutManager default.
     */
    private void initMenus() {
        if (isVideoMode) {
            for (int i = 0; i < titleVideos.length; i++) {
                menus.add(titleVideos[i]);
                menusIds.add(titleIds[i]);
            }

        } else {
            for (int i = 1; i < titlePhotos.length; i++) {
                menus.add(titlePhotos[i]);
                menusIds.add(titleIds[i]);
            }
        }
        ev_rl = (RelativeLayout) findViewById(R.id.ev_rl);
        recyclerView = (RecyclerView) findViewById(R.id.horizon_listview_menus);
        recycleAdapter = new MyRecyclerAdapter(mContext, menus, menusIds);
        LinearLayoutManager mLayoutManger = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManger);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLayoutManger.setOrientation(LinearLayoutManager.VERTICAL);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLayoutManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        recyclerView.setAdapter(recycleAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A tap has two meanings: while item_ll is hidden it opens a setting category, and while
        // item_ll is shown the adapter holds option values and the tap picks one of them.
        recycleAdapter.setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onClick(int position) {
                if (isRecording) {
                    MyHint.showToast(mContext, MyResources.getString(mContext, R.string.please_wait));
                    return;
                }
                if (item_ll.getVisibility() == View.GONE) {
                    // EIS 仅支持 1080P 分辨率
                    String resoluton = ConnectActivity.setInfo.getVideo_resolution();
                    if (isVideoMode && titleVideos[position].equals("eis")) {
                        if(!(resoluton.equals("1920x1080 50P 16:9")||resoluton.equals("1920x1080 25P 16:9")||resoluton.equals("1920x1080 30P 16:9")||resoluton.equals("1920x1080 60P 16:9"))){
                            MyHint.showToast(mContext, MyResources.getString(mContext, R.string.not_support_res));
                            return;
                        }
                    }
                    // FOV 不支持 1080P 60P/30P 及 SuperView
                    if(modeType == 2) {
                        resoluton = ConnectActivity.setInfo.getTl_video_res();
                    }else if(modeType == 8){
                        resoluton = ConnectActivity.setInfo.getSlow_motion_res();
                    }
                    if (isVideoMode && titleVideos[position].equals("fov")) {
                        if(resoluton.equals("1920x1080 60P 16:9")||resoluton.equals("1920x1080 30P 16:9")||resoluton.contains("SuperView")){
                            MyHint.showToast(mContext, MyResources.getString(mContext, R.string.not_support_res_fov));
                            return;
                        }
                    }
                    item_ll.setVisibility(View.VISIBLE);
                    item_img.setImageDrawable(mContext.getResources().getDrawable(menusIds.get(position)));
                    item_text.setText(LanguageStringUtil.getRString(mContext, menus.get(position)));
                    // The EV entries (video position 1, photo position 0) show the seek bar with
                    // setType 5 instead of an option list; getEv turns the stored string into a
                    // progress value, e.g. "+1.0" becomes 75.
                    if (isVideoMode && position == 1 || !isVideoMode && position == 0) {
                        setType = 5;
                        if (isVideoMode) {
                            ev_seekbar.setText(ConnectActivity.setInfo.getVideo_ev());
                            progressBar.setProgress(getEv(ConnectActivity.setInfo.getVideo_ev()));
                        } else {
                            ev_seekbar.setText(ConnectActivity.setInfo.getPhoto_ev());
                            progressBar.setProgress(getEv(ConnectActivity.setInfo.getPhoto_ev()));
                        }
                        ev_rl.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        ev_rl.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Other categories set setType 4 and show the loading view. A filled cache
                        // is shown at once; otherwise the options are requested and the adapter is
                        // emptied until handler code 9 fills the cache, sets the titles and calls
                        // selectItem.
                        showLoadingUtil();
                        setType = 4;
                        if(isVideoMode){
                            titleName = titleVideos[position];
                            switch (titleName){
                                case "video_metering":
                                    if(listVideoMeter.size()>0){
                                        dialogList.clear();
                                        dialogList.addAll(listVideoMeter);
                                        recycleAdapter.setTitles(listVideoMeter);
                                        selectItem();
                                        hideLoadingUtil();
                                    }else{
                                        mCommandHelper.sendGetSingleSettingOptions(titleVideos[position]);
                                        recycleAdapter.setTitles(new ArrayList<String>());
                                        recycleAdapter.setIcon(new ArrayList<Integer>());
                                    }
                                    break;
                                case "video_iso":
                                    if(listVideoIso.size()>0){
                                        dialogList.clear();
                                        dialogList.addAll(listVideoIso);
                                        recycleAdapter.setTitles(listVideoIso);
                                        selectItem();
                                        hideLoadingUtil();
                                    }else{
                                        mCommandHelper.sendGetSingleSettingOptions(titleVideos[position]);
                                        recycleAdapter.setTitles(new ArrayList<String>());
                                        recycleAdapter.setIcon(new ArrayList<Integer>());
                                    }
                                    break;
                                case "video_sharpness":
                                    if(listVideoSharp.size()>0){
                                        dialogList.clear();
                                        dialogList.addAll(listVideoSharp);
                                        recycleAdapter.setTitles(listVideoSharp);
                                        selectItem();
                                        hideLoadingUtil();
                                    }else{
                                        mCommandHelper.sendGetSingleSettingOptions(titleVideos[position]);
                                        recycleAdapter.setTitles(new ArrayList<String>());
                                        recycleAdapter.setIcon(new ArrayList<Integer>());
                                    }
                                    break;
                                case "eis":
                                    if(listEis.size()>0){
                                        dialogList.clear();
                                        dialogList.addAll(listEis);
                                        recycleAdapter.setTitles(listEis);
                                        selectItem();
                                        hideLoadingUtil();
                                    }else{
                                        mCommandHelper.sendGetSingleSettingOptions(titleVideos[position]);
                                        recycleAdapter.setTitles(new ArrayList<String>());
                                        recycleAdapter.setIcon(new ArrayList<Integer>());
                                    }
                                    break;
                                case "video_wb":
                                    if(listVideoWb.size()>0){
                                        dialogList.clear();
                                        dialogList.addAll(listVideoWb);
                                        recycleAdapter.setTitles(listVideoWb);
                                        selectItem();
                                        hideLoadingUtil();
                                    }else{
                                        mCommandHelper.sendGetSingleSettingOptions(titleVideos[position]);
                                        recycleAdapter.setTitles(new ArrayList<String>());
                                        recycleAdapter.setIcon(new ArrayList<Integer>());
                                    }
                                    break;
                                case "video_ev":
                                    if(listVideoEv.size()>0){
                                        dialogList.clear();
                                        dialogList.addAll(listVideoEv);
                                        recycleAdapter.setTitles(listVideoEv);
                                        selectItem();
                                        hideLoadingUtil();
                                    }else{
                                        mCommandHelper.sendGetSingleSettingOptions(titleVideos[position]);
                                        recycleAdapter.setTitles(new ArrayList<String>());
                                        recycleAdapter.setIcon(new ArrayList<Integer>());
                                    }
                                    break;
                                case "fov":
                                    if(listFov.size()>0){
                                        dialogList.clear();
                                        dialogList.addAll(listFov);
                                        recycleAdapter.setTitles(listFov);
                                        selectItem();
                                        hideLoadingUtil();
                                    }else{
                                        mCommandHelper.sendGetSingleSettingOptions(titleVideos[position]);
                                        recycleAdapter.setTitles(new ArrayList<String>());
                                        recycleAdapter.setIcon(new ArrayList<Integer>());
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }else{
                            // Photo positions are shifted by one because the "eis" entry of
                            // titlePhotos is not shown in the photo menu.
                            titleName = titlePhotos[position+1];
                            switch (titleName){
                                case "photo_metering":
                                    if(listPhotoMeter.size()>0){
                                        dialogList.clear();
                                        dialogList.addAll(listPhotoMeter);
                                        recycleAdapter.setTitles(listPhotoMeter);
                                        selectItem();
                                        hideLoadingUtil();
                                    }else{
                                        mCommandHelper.sendGetSingleSettingOptions(titlePhotos[position+1]);
                                        recycleAdapter.setTitles(new ArrayList<String>());
                                        recycleAdapter.setIcon(new ArrayList<Integer>());
                                    }
                                    break;
                                case "photo_iso":
                                    if(listPhotoIso.size()>0){
                                        dialogList.clear();
                                        dialogList.addAll(listPhotoIso);
                                        recycleAdapter.setTitles(listPhotoIso);
                                        selectItem();
                                        hideLoadingUtil();
                                    }else{
                                        mCommandHelper.sendGetSingleSettingOptions(titlePhotos[position+1]);
                                        recycleAdapter.setTitles(new ArrayList<String>());
                                        recycleAdapter.setIcon(new ArrayList<Integer>());
                                    }
                                    break;
                                case "photo_sharpness":
                                    if(listPhotoSharp.size()>0){
                                        dialogList.clear();
                                        dialogList.addAll(listPhotoSharp);
                                        recycleAdapter.setTitles(listPhotoSharp);
                                        selectItem();
                                        hideLoadingUtil();
                                    }else{
                                        mCommandHelper.sendGetSingleSettingOptions(titlePhotos[position+1]);
                                        recycleAdapter.setTitles(new ArrayList<String>());
                                        recycleAdapter.setIcon(new ArrayList<Integer>());
                                    }
                                    break;
                                case "eis":
                                    if(listEis.size()>0){
                                        dialogList.clear();
                                        dialogList.addAll(listEis);
                                        recycleAdapter.setTitles(listEis);
                                        selectItem();
                                        hideLoadingUtil();
                                    }else{
                                        mCommandHelper.sendGetSingleSettingOptions(titlePhotos[position+1]);
                                        recycleAdapter.setTitles(new ArrayList<String>());
                                        recycleAdapter.setIcon(new ArrayList<Integer>());
                                    }
                                    break;
                                case "photo_wb":
                                    if(listPhotoWb.size()>0){
                                        dialogList.clear();
                                        dialogList.addAll(listPhotoWb);
                                        recycleAdapter.setTitles(listPhotoWb);
                                        selectItem();
                                        hideLoadingUtil();
                                    }else{
                                        mCommandHelper.sendGetSingleSettingOptions(titlePhotos[position+1]);
                                        recycleAdapter.setTitles(new ArrayList<String>());
                                        recycleAdapter.setIcon(new ArrayList<Integer>());
                                    }
                                    break;
                                case "photo_ev":
                                    if(listPhotoEv.size()>0){
                                        dialogList.clear();
                                        dialogList.addAll(listPhotoEv);
                                        recycleAdapter.setTitles(listPhotoEv);
                                        selectItem();
                                        hideLoadingUtil();
                                    }else{
                                        mCommandHelper.sendGetSingleSettingOptions(titlePhotos[position+1]);
                                        recycleAdapter.setTitles(new ArrayList<String>());
                                        recycleAdapter.setIcon(new ArrayList<Integer>());
                                    }
                                    break;
                                case "fov":
                                    if(listFov.size()>0){
                                        dialogList.clear();
                                        dialogList.addAll(listFov);
                                        recycleAdapter.setTitles(listFov);
                                        selectItem();
                                        hideLoadingUtil();
                                    }else{
                                        mCommandHelper.sendGetSingleSettingOptions(titlePhotos[position+1]);
                                        recycleAdapter.setTitles(new ArrayList<String>());
                                        recycleAdapter.setIcon(new ArrayList<Integer>());
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                    }
                    // Refreshes the list after any branch above replaced titles or icons.
                    recycleAdapter.notifyDataSetChanged();
                } else {
                    // Second stage: the position indexes dialogList, and a tap past its end is
                    // ignored, for example while an emptied list still waits for its reply.
                    if (position < dialogList.size()) {
                        setType = 4;
                        titleRes = dialogList.get(position);
                        // A FOV change is wrapped in stopping and restarting the viewfinder;
                        // onReceiveMessage stops the player on the AMBA_STOP_VF reply and starts
                        // it again on AMBA_BOSS_RESETVF.
                        if (titleName.equals("fov")) {
                            mCommandHelper.sendStopVF();
                        }
                        // The reply comes back as AMBA_SET_SETTING with type titleName and reaches
                        // handler case 2 with setType 4, which copies titleRes into setInfo.
                        mCommandHelper.sendSetSetting(titleName, titleRes);
                        if (titleName.equals("fov")) {
                            mCommandHelper.sendResetVF();
                        }
                    }
                }
            }

            @Override
            public void onLongClick(int position) {
            }
        });
    }

    /**
     * Maps the 13 EV strings from "-2.0" to "+2.0" in thirds onto seek bar progress 0 to 100;
     * getEVInt maps each of these progress values back to the same string. Any other string gives
     * 0, the same as "-2.0".
     */
    private int getEv(String evStr) {
        int ev = 0;
        if (evStr.equals("-2.0")) {
            ev = 0;
        } else if (evStr.equals("-1.7")) {
            ev = 8;
        } else if (evStr.equals("-1.3")) {
            ev = 16;
        } else if (evStr.equals("-1.0")) {
            ev = 25;
        } else if (evStr.equals("-0.7")) {
            ev = 33;
        } else if (evStr.equals("-0.3")) {
            ev = 41;
        } else if (evStr.equals("0.0")) {
            ev = 50;
        } else if (evStr.equals("+0.3")) {
            ev = 58;
        } else if (evStr.equals("+0.7")) {
            ev = 66;
        } else if (evStr.equals("+1.0")) {
            ev = 75;
        } else if (evStr.equals("+1.3")) {
            ev = 83;
        } else if (evStr.equals("+1.7")) {
            ev = 91;
        } else if (evStr.equals("+2.0")) {
            ev = 100;
        }
        return ev;
    }

    /**
     * Finds the header views of an opened category and lets a tap on the header or on the preview
     * area close it: the EV bar hides, the list shows again and refreshTab puts the top-level
     * entries back.
     */
    private void initMenuItem() {
        item_ll = (LinearLayout) findViewById(R.id.item_ll);
        item_img = (ImageView) findViewById(R.id.item_img);
        item_text = (TextView) findViewById(R.id.item_text);
        item_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                item_ll.setVisibility(View.GONE);
                ev_rl.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                refreshTab();
            }
        });
        // initView 尚未执行，这里直接查找 video_root
        findViewById(R.id.video_root).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                item_ll.setVisibility(View.GONE);
                ev_rl.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                refreshTab();
            }
        });
    }

    /**
     * Fills the mode wheel with the labels from StringNtkUtil.getModeAmbaArr; their order must
     * match the positions selectMode expects.
     */
    private void initIndicator() {
        abstractWheel = (AbstractWheel) findViewById(R.id.HorizontalView);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, StringNtkUtil.getModeAmbaArr(mContext), 1);
        adapter.setItemResource(R.layout.horizontal_wheel_text_centered);
        adapter.setItemTextResource(R.id.text);
        abstractWheel.setViewAdapter(adapter);
        abstractWheel.addScrollingListener(this);
    }

    @Override
    public void onScrollingStarted(AbstractWheel wheel) {
        // Only logs the flags; the decision waits for onScrollingFinished.
        Log.e("", "onScrollingStarted :" + isRec + ",isRecord:" + isRecord + ",isRecording:" + isRecording + ",isPhoto:" + isPhoto);
    }

    /**
     * Restores the top-level menu after an opened category replaced the adapter's titles and icons
     * with option values. menus and menusIds are cleared and refilled for the current mode, then
     * handed back to the adapter.
     */
    private void refreshTab() {
        menus.clear();
        menusIds.clear();
        if (isVideoMode) {
            for (int i = 0; i < titleVideos.length; i++) {
                menus.add(titleVideos[i]);
                menusIds.add(titleIds[i]);
            }

        } else {
            for (int i = 1; i < titlePhotos.length; i++) {
                menus.add(titlePhotos[i]);
                menusIds.add(titleIds[i]);
            }
        }
        recycleAdapter.setTitles(menus);
        recycleAdapter.setIcon(menusIds);
        recycleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollingFinished(AbstractWheel wheel) {
        Log.e("", "onScrollingFinished isRec :" + isRec + ",isRecord:" + isRecord + ",isRecording:" + isRecording + ",isPhoto:" + isPhoto);
        Log.e("", "onScrollingFinished modeType :" + modeType);

        if (isRecording) {
            // 录制中不能切换模式，滚轮回到当前模式
            MyHint.showToast(mContext, MyResources.getString(mContext, R.string.please_wait));
            switch (modeType) {
                case 1:
                    wheel.setCurrentItem(4);
                    break;
                case 2:
                    wheel.setCurrentItem(5);
                    break;
                case 3:
                    wheel.setCurrentItem(0);
                    break;
                case 4:
                    wheel.setCurrentItem(2);
                    break;
                case 6:
                    wheel.setCurrentItem(3);
                    break;
                case 7:
                    wheel.setCurrentItem(1);
                    break;
                case 8:
                    wheel.setCurrentItem(6);
                    break;
                default:
                    break;
            }
        } else {
            // Space is requested after selectMode, so the query uses the unit of the mode just
            // chosen.
            selectMode(wheel.getCurrentItem());
            if (isVideoMode) {
                mCommandHelper.sendGetSpace("rectime");
            } else {
                mCommandHelper.sendGetSpace("free");
            }
        }
    }
    /**
     * Switches to the mode at a wheel position. Each branch sets modeType, the mode label and
     * setType 1, plus the delay key for photo modes and timelapse video; moving between photo and
     * video rebuilds the menu. The camera_mode command and a sound go out only if setInfo reports
     * another mode, and the reply leads through handler case 2/1 to the reloaded preview.
     */
    private void selectMode(int position){
        Log.e("","Camera_mode:" + ConnectActivity.setInfo.getCamera_mode());
        switch (position) {
            case 0: //照相
                modeType = 3;
                current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[0]));
                setType = 1;
                optionTimeParam = "photo_selftimer"; // 自拍定时
                delay_status.setVisibility(View.VISIBLE);
                optionTimeName = MyResources.getString(mContext, R.string.mode_photo);
                if (isVideoMode) {
                    isVideoMode = false;
                    refreshTab();
                }

                // No command is sent when setInfo already reports this mode, so no reply arrives
                // and the preview is not reloaded.
                if (!ConnectActivity.setInfo.getCamera_mode().equals(LanguageStringUtil.modeArrA12[0])) {
                    soundPool.play(music, 1, 1, 0, 0, 1);
                    mCommandHelper.sendSetSetting("camera_mode", LanguageStringUtil.modeArrA12[0]);
                }
                break;
            case 1: // 长曝光
                modeType = 7;
                current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[3]));
                setType = 1;
                optionTimeParam = "long_exposure"; // 长曝光
                delay_status.setVisibility(View.VISIBLE);
                optionTimeName = MyResources.getString(mContext, R.string.long_exposure);
                if (isVideoMode) {
                    isVideoMode = false;
                    refreshTab();
                }

                if (!ConnectActivity.setInfo.getCamera_mode().equals(LanguageStringUtil.modeArrA12[3])) {
                    soundPool.play(music, 1, 1, 0, 0, 1);
                    mCommandHelper.sendSetSetting("camera_mode", LanguageStringUtil.modeArrA12[3]);
                }
                break;
            case 2: // 延时拍照
                modeType = 4;
                current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[2]));
                setType = 1;
                optionTimeParam = "photo_autoshoot"; // 延时拍照
                delay_status.setVisibility(View.VISIBLE);
                optionTimeName = MyResources.getString(mContext, R.string.time_precise_cont_time);
                if (isVideoMode) {
                    isVideoMode = false;
                    refreshTab();
                }

                if (!ConnectActivity.setInfo.getCamera_mode().equals(LanguageStringUtil.modeArrA12[2])) {
                    soundPool.play(music, 1, 1, 0, 0, 1);
                    mCommandHelper.sendSetSetting("camera_mode", LanguageStringUtil.modeArrA12[2]);
                }
                break;

            case 3: // 连拍
                modeType = 6;
                current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[1]));
                setType = 1;
                optionTimeParam = "photo_burstrate"; // 连拍张数
                delay_status.setVisibility(View.VISIBLE);
                optionTimeName = MyResources.getString(mContext, R.string.time_burst_capture_number);
                if (isVideoMode) {
                    isVideoMode = false;
                    refreshTab();
                }

                if (!ConnectActivity.setInfo.getCamera_mode().equals(LanguageStringUtil.modeArrA12[1])) {
                    soundPool.play(music, 1, 1, 0, 0, 1);
                    mCommandHelper.sendSetSetting("camera_mode", LanguageStringUtil.modeArrA12[1]);
                }
                break;

            // Normal video has no delay option: the delay row hides and optionTimeParam keeps its
            // old value, which handler case 2/1 does not query for modes 1 and 8.
            case 4: //录像
                modeType = 1;
                current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[4]));
                setType = 1;
                delay_status.setVisibility(View.GONE);


                if (!isVideoMode) {
                    isVideoMode = true;
                    refreshTab();
                }

                if (!ConnectActivity.setInfo.getCamera_mode().equals(LanguageStringUtil.modeArrA12[4])) {
                    soundPool.play(music, 1, 1, 0, 0, 1);
                    mCommandHelper.sendSetSetting("camera_mode", LanguageStringUtil.modeArrA12[4]);
                }
                break;

            case 5: // 延时摄影
                modeType = 2;
                current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[5]));
                setType = 1;
                delay_status.setVisibility(View.VISIBLE);
                optionTimeParam = "video_timelapse"; // 延时摄影
                optionTimeName = MyResources.getString(mContext, R.string.time_timelapse_video);

                if (!isVideoMode) {
                    isVideoMode = true;
                    refreshTab();
                }

                if (!ConnectActivity.setInfo.getCamera_mode().equals(LanguageStringUtil.modeArrA12[5])) {
                    soundPool.play(music, 1, 1, 0, 0, 1);
                    mCommandHelper.sendSetSetting("camera_mode", LanguageStringUtil.modeArrA12[5]);
                }
                break;
            case 6: // 慢动作
                modeType = 8;
                current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[6]));
                setType = 1;
                delay_status.setVisibility(View.GONE);

                if (!isVideoMode) {
                    isVideoMode = true;
                    refreshTab();
                }

                if (!ConnectActivity.setInfo.getCamera_mode().equals(LanguageStringUtil.modeArrA12[6])) {
                    soundPool.play(music, 1, 1, 0, 0, 1);
                    mCommandHelper.sendSetSetting("camera_mode", LanguageStringUtil.modeArrA12[6]);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates the command helper and dialogList, registers the connectivity receiver and wires the
     * buttons; later code that sends commands depends on mCommandHelper being set here.
     */
    private void initSetup() {
        // If the camera is already recording on entry, isRec is set and code 111112 switches the
        // screen into the recording state.
        if (ConnectActivity.setInfo.getApp_status().equals("record")) {
            isRec = true;
            MyHandler.sendMessage(111112, "", handler);
        }
        dialogList = new ArrayList<String>();
        mCommandHelper = new AmbaCommandHelper(PreviewAmbaActivity.this);
        delay_status.setVisibility(View.GONE);
        receiver = new NetState();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, intentFilter);
        // Runs the connectivity check once right away; NetState.onReceive does not read its
        // intent, so null is accepted.
        receiver.onReceive(this, null);
        getSharedPreferences(AppConstant.CAMERAINFO, Context.MODE_PRIVATE).getString("ssid", "");

        title_back.setOnClickListener(this);
        video_resolution_text.setOnClickListener(this);
        delay_text.setOnClickListener(this);
        setting.setOnClickListener(this);
        image_list.setOnClickListener(this);
        start.setOnClickListener(this);
        iv_modle.setOnClickListener(this);
        power_off.setOnClickListener(this);

        // The EV value is sent only when the finger lifts, using the band that getEVInt assigns to
        // the progress; the reply reaches handler case 2 with setType 5, which was set when the EV
        // bar opened.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                if (!isRecording) {
                    if (isVideoMode) {
                        mCommandHelper.sendSetSetting("video_ev", getEVInt(progressBar.getProgress()));
                    } else {
                        mCommandHelper.sendSetSetting("photo_ev", getEVInt(progressBar.getProgress()));
                    }

                } else {
                    Toast.makeText(mContext, Util.getString(mContext, R.string.recording_msg1), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
            }
        });
    }

    private void initPreview() {
        createPlayer();
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.delay_text:
                // 录像状态获取不到 某些数据，拍照、录像等锁定
                if (isRecording) {
                    MyHint.showToast(mContext, MyResources.getString(mContext, R.string.recording));
                } else {
                    setType = 3;
                    // Timelapse video options are fetched only when video_resolution contains
                    // "30P" and not "SuperView", e.g. "1920x1080 30P 16:9"; otherwise the
                    // timelapse_limit toast shows.
                    if (optionTimeParam.equals("video_timelapse")) {
                        if (ConnectActivity.setInfo.getVideo_resolution().contains("30P") && !ConnectActivity.setInfo.getVideo_resolution().contains("SuperView")) {
                            mCommandHelper.sendGetSingleSettingOptions(optionTimeParam);
                        }else{
                            Toast.makeText(mContext, MyResources.getString(mContext, R.string.timelapse_limit), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        mCommandHelper.sendGetSingleSettingOptions(optionTimeParam);
                    }
                }
                break;
            // Before the album opens, isAlive ends the photo signal loop, a space query goes out,
            // and after 500 ms the album starts on the UI thread with isVideoMode passed as
            // isModeMovie.
            case R.id.image_list:
                if (isRecording) {
                    MyHint.showToast(mContext, MyResources.getString(mContext, R.string.recording));
                } else {
                    isAlive = false;
                    showLoadingUtil();
                    if (isVideoMode) {
                        mCommandHelper.sendGetSpace("rectime");
                    } else {
                        mCommandHelper.sendGetSpace("free");
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    hideLoadingUtil();
                                    Intent intent = new Intent(mContext, AlbumActivity.class);
                                    intent.putExtra("isModeMovie", isVideoMode);
                                    startActivity(intent);
                                }
                            });

                        }
                    }.start();
                }
                break;
            // Flips between portrait and landscape; initMenus and setLayout read the orientation
            // to lay out the menu and the preview.
            case R.id.iv_modle:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.power_off:
                showPowerOffDialog();
                break;
            case R.id.setting:
                if (isRecording) {
                    MyHint.showToast(mContext, MyResources.getString(mContext, R.string.recording));
                } else {
                    isAlive = false;
                    startActivity(new Intent(mContext, SettingAmbaActivity.class));
                }
                break;
            // Shutter: refused while the loading view shows its spinner. A fresh space query goes
            // out, and the decision waits 500 ms on a worker thread so the reply can update
            // spaceFree before the UI thread reads it; a slower reply is not awaited.
            case R.id.start:
                Log.e("", "msg isOk = " + isOk);
                if (mLoadingView.getVisibility() == View.VISIBLE && video_loading_progress.getVisibility() == View.VISIBLE) {
                    Toast.makeText(mContext, MyResources.getString(mContext, R.string.please_wait), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isVideoMode) {
                    mCommandHelper.sendGetSpace("rectime");
                } else {
                    mCommandHelper.sendGetSpace("free");
                }
                showLoadingUtil();
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                hideLoadingUtil();
                                if (isOk) {
                                    // The space check runs before the start and stop branches, so
                                    // a full card also refuses a stop press.
                                    if (spaceFree < minSize) {
                                        MyHint.showToast(mContext, MyResources.getString(mContext, R.string.no_storage));
                                        return;
                                    }
                                    // A press while recording and not photographing stops; the
                                    // other branch starts a recording or takes a photo. Both end
                                    // in startRecording, which reads isRecording to choose between
                                    // start and stop.
                                    if (isRecording && !isPhoto) {
                                        boolean allow = true;
                                        if (modeType == 2) {
                                            // 延时录像至少录满一个间隔才能停止
                                            String lapse = ConnectActivity.setInfo.getVideo_timelapse();
                                            int point = lapse.indexOf(".");
                                            if (point > 0) {
                                                lapse = lapse.substring(0, point);
                                            } else {
                                                if (lapse.contains("s")) {
                                                    lapse = lapse.substring(0, lapse.length() - 1);
                                                }
                                            }
                                            if (recordingTime < Integer.valueOf(lapse)) {
                                                allow = false;
                                                Toast.makeText(mContext, MyResources.getString(mContext, R.string.please_wait), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        // isRecording must be false before startRecording so that
                                        // recordCommand sends the stop command.
                                        if (allow) {
                                            isRecording = false;
                                            start.setImageResource(R.drawable.btn_photo);
                                            Log.e("", "openPreview 1");
                                            openPreview();
                                        } else {
                                            return;
                                        }

                                    } else {
                                        // isRecording turns true before startRecording, so
                                        // recordCommand sends the start command and photoCommand
                                        // sees a busy screen.
                                        isRecording = true;
                                        start.setImageResource(R.drawable.btn_video);
                                    }
                                    startRecording();
                                } else {
                                    // Without a card the label shows zero in the format of the
                                    // mode and no command is sent.
                                    if (isVideoMode) {
                                        sd_text.setText("00H00M");
                                    } else {
                                        sd_text.setText("0.0G");
                                    }
                                    MyHint.showToast(mContext, MyResources.getString(mContext, R.string.no_sdcard));
                                }
                            }
                        });
                    }
                }.start();
                break;
            case R.id.title_back:
                // Ends the session and moves to UploadActivity; refused while busy.
                if (isRecording) {
                    MyHint.showToast(mContext, MyResources.getString(mContext, R.string.recording));
                } else {
                    mCommandHelper.stopSession();
                    intent.setClass(mContext, UploadActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.video_resolution_text:
                if (isRecording) {
                    MyHint.showToast(mContext, MyResources.getString(mContext, R.string.recording));
                } else {
                    // Picks the setting key and current value for the active mode, then sets
                    // setType 2 and requests the options; handler code 9 opens the popup and
                    // setParams sends the pick.
                    if (isVideoMode) {
                        if (modeType == 2) {
                            optionResulutParam = "timelapse_video_res";
                            optionResulutName = "video_resolution";
                            optionResulutCurrentName = ConnectActivity.setInfo.getTl_video_res();
                        } else if (modeType == 8) {
                            optionResulutParam = "slow_motion_res";
                            optionResulutName = "video_resolution";
                            optionResulutCurrentName = ConnectActivity.setInfo.getSlow_motion_res();
                        }else{
                            optionResulutParam = "video_resolution";
                            optionResulutName = "video_resolution";
                            optionResulutCurrentName = ConnectActivity.setInfo.getVideo_resolution();
                        }
                    } else {
                        optionResulutParam = "photo_size";
                        optionResulutName = "photo_size";
                        optionResulutCurrentName = ConnectActivity.setInfo.getPhoto_size();
                    }

                    setType = 2;
                    mCommandHelper.sendGetSingleSettingOptions(optionResulutParam);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Asks for confirmation, then sends one of two power-off commands chosen by the stored
     * productModel. The AMBA_SET_SETTING reply with type power_off ends the session in
     * onReceiveMessage.
     */
    private void showPowerOffDialog() {
        Dialog dialog = new AlertDialog.Builder(mContext).setMessage(MyResources.getString(mContext, R.string.close_camera))
                .setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if("FireFly8SE".equals(getSharedPreferences("checkUpdate", MODE_PRIVATE).getString("productModel",""))){
                            mCommandHelper.send8SePowerOff("cam_off");
                        }else{
                            mCommandHelper.send8SPowerOff("cam_off");
                        }
                    }
                }).setNegativeButton(MyResources.getString(mContext, R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.show();
    }

    /**
     * Shows a drop-down list below the given view. The list passed in is only for display and may
     * hold converted labels; a pick is resolved through setParams against dialogList, so both
     * lists must keep the same length and order. isDelay is true only for the video resolution
     * picker.
     */
    @SuppressWarnings("deprecation")
    private void showPopWindow(int width, TextView view, final String currentStr, final ArrayList<String> dialogList) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup mView = (ViewGroup) mLayoutInflater.inflate(R.layout.list_brustmoivelist, null, true);

        final PopupWindow pw = new PopupWindow(mView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pw.setOutsideTouchable(false);
        pw.showAsDropDown(view, getResources().getDimensionPixelOffset(R.dimen.height10), getResources().getDimensionPixelOffset(R.dimen.height170));

        ListView listView = (ListView) mView.findViewById(R.id.set_list);

        boolean isDelay = false;
        if (isVideoMode && setType == 2) {
            isDelay = true;
        } else {
            isDelay = false;
        }
        listView.setAdapter(new DialogListAdapter(mContext, dialogList, currentStr, isDelay));
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id serves as the dialogList index, and the popup closes after the
                // command is sent.
                setParams((int) id);
                pw.dismiss();
            }
        });
        pw.update();
    }

    /**
     * Sends a picked option. For the delay picker (setType 3) only the setting goes out, and its
     * reply updates the label and setInfo through handler case 2/3. A resolution is written to
     * setInfo before the camera answers, sent between a viewfinder stop and reset, and Loading
     * covers the preview for 1.5 s.
     */
    private void setParams(int position) {
        option = dialogList.get(position);
        if (setType == 3) {
            mCommandHelper.sendSetSetting(optionTimeParam, option);
        } else {
            if (isVideoMode) {
                //设置视频分辨率
                if(modeType == 2){
                    ConnectActivity.setInfo.setTl_video_res(option);
                }else if(modeType == 8){
                    ConnectActivity.setInfo.setSlow_motion_res(option);
                }else{
                    ConnectActivity.setInfo.setVideo_resolution(option);
                }
            } else {
                //设置照片分辨率
                ConnectActivity.setInfo.setPhoto_size(option);
            }
            mCommandHelper.sendStopVF();
            mCommandHelper.sendSetSetting(optionResulutParam, option);
            mCommandHelper.sendResetVF();
            Log.e("", "Loading 4");
            Loading();
        }
    }

    /**
     * Records the operation, plays the sound and starts the capture for the current mode; the
     * recording modes rely on isRecording inside recordCommand to choose start or stop.
     */
    private void startRecording() {
        collectOprationCollect();
        soundPool.play(this.music, 1, 1, 0, 0, 1);
        switch (modeType) {
            case 3:
                photoCommand();
                mCommandHelper.sendTakePhoto();
                break;
            case 1:
            case 8:
                isRecord = false;
                recordCommand();
                break;
            case 4:
                // Timelapse photo: the first press covers the preview and starts a countdown from
                // photo_autoshoot, e.g. "3s" gives 3 with the first tick after 1 s and one per
                // second after; later presses while isPhoto is set only send another take-photo
                // command. An "off" setting sends the command without a countdown.
                if (isPhoto) {
                    mCommandHelper.sendTakePhoto();
                } else {
                    photoCommand();
                    mCommandHelper.sendTakePhoto();
                    video_loading_progress.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.VISIBLE);
                    if (!ConnectActivity.setInfo.getPhoto_autoshoot().equals("off")) {
                        String time = ConnectActivity.setInfo.getPhoto_autoshoot();
                        if (time.contains("s")) {
                            time = time.substring(0, time.length() - 1);
                        }
                        daojishi = Integer.valueOf(time);
                        if (recordTimeTask != null) {
                            recordTimeTask.cancel();
                        }
                        video_loading_text.setText(daojishi + "");
                        Log.e("","recordTimeTask 1");
                        recordTimeTask = new TimerTask() {
                            @Override
                            public void run() {
                                MyHandler.sendMessage(5151, "", handler);
                            }
                        };
                        recordTimer.schedule(recordTimeTask, 1000, 1000);
                    }

                }
                break;

            // Timelapse video covers the preview with the recording text instead of the stream;
            // isRecord lets onResume restore that cover.
            case 2:
                isRecord = true;
                closePreview(R.string.recording_time);
                recordCommand();
                break;
            case 6:
                photoCommand();
                mCommandHelper.sendTakePhoto();
                break;
            case 7:
                photoCommand();
                mCommandHelper.sendTakePhoto();
                break;
            default:
                break;
        }
    }

    /**
     * Appends a usage record to ConnectActivity.upMsgC when MyApplication.isOpenMsgUpload is set.
     * The operation code comes from modeType, and modes without a case, such as 1, 3 and 7, keep
     * 101. A missing list is created and the list is stored back after the append.
     */
    private void collectOprationCollect() {
        int ddpai_control = 101;
        if (!MyApplication.isOpenMsgUpload) {
            return;
        }
        switch (modeType) {
            case 2:
                ddpai_control = 202;// 延时摄影
                break;
            case 4:
                ddpai_control = 104;// 延时拍照
                break;
            case 5:
                ddpai_control = 103;
                break;
            case 6:
                ddpai_control = 102;// 连拍
                break;
            case 8:
                ddpai_control = 201;// 慢动作
                break;
            default:
                break;
        }
        UploadOperationCollect urr = new UploadOperationCollect();
        urr.setUseTime(getCurrentTime());
        urr.setOperType(ddpai_control);
        urr.setPicSize(ConnectActivity.setInfo.getVideo_resolution());
        urr.setPositionGPS("0,0");
        List<UploadOperationCollect> list = ConnectActivity.upMsgC.getUpOperationC();
        if (list == null) {
            list = new ArrayList<UploadOperationCollect>();
        }
        list.add(urr);
        ConnectActivity.upMsgC.setUpOperationC(list);
    }

    private String getCurrentTime() {
        return sDateFormat.format(new Date());
    }

    /**
     * Marks a photo in progress and covers the preview. A busy burst shot, a normal shot with
     * self-timer off, or a 1/30s long exposure gets the "photoing" text; the other cases get a
     * black cover without spinner, whose text a countdown then fills.
     */
    private void photoCommand() {
        setType = 1;
        if (isRecording
                && (modeType == 6
                || (modeType == 3 && ConnectActivity.setInfo.getPhoto_selftimer().equals("off")) || (modeType == 7 && ConnectActivity.setInfo.getLong_exposure().equals("1/30s")))) {
            isPhoto = true;
            closePreview(R.string.photoing);
        } else {
            isPhoto = true;
            mSurfaceView.setBackground(MyResources.getDrawable(mContext, R.color.black));
            mLoadingView.setVisibility(View.VISIBLE);
            video_loading_progress.setVisibility(View.GONE);
        }
    }

    /**
     * Starts or stops recording according to isRecording. Starting shows a zero time and begins
     * polling the record time; stopping hides the time, and the AMBA_RECORD_STOP reply later
     * refreshes space and shows a wait toast.
     */
    private void recordCommand() {
        setType = 1;
        if (isRecording) {
            mCommandHelper.sendStartRecord();
            record_time.setVisibility(View.VISIBLE);
            record_time.setText("00:00:00");
            getRecordTime();
        } else {
            mCommandHelper.sendStopRecord();
            record_time.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replies to commands. Most branches store a value and pass a code to handler; a few act
     * directly: the camera_mode reply restarts the stream, viewfinder replies stop or start the
     * player, and the power-off and stop-session replies leave the screen. A null body is ignored.
     */
    @Override
    public void onReceiveMessage(CameraMessage iMessage, JSONObject object) {
        if (object == null) {
            return;
        }
        switch (iMessage.getCommand()) {
            case AmbaCommand.AMBA_GET_SETTING: // 获取单个设置的返回
                // The value goes to option, and handler case 1 treats it as a resolution reply
                // (setType 2) or a delay value (setType 3).
                option = object.optString("param");
                MyHandler.sendMessage(1, null, handler);
                break;
            case AmbaCommand.AMBA_SET_SETTING: // 设置参数的返回
                Log.e("", "option modeType = " + modeType + ",type = " + object.optString("type"));
                if (object.optString("type").equals("video_ev") || object.optString("type").equals("photo_ev")) {
                    MyHandler.sendMessage(2, object.optString("param"), handler);
                } else if (object.optString("type").equals("camera_mode")) {
                    switch (modeType) {
                        case 1:
                            ConnectActivity.setInfo.setCamera_mode("normal_record");
                            break;
                        case 2:
                            ConnectActivity.setInfo.setCamera_mode("timelapse_video");
                            break;
                        case 3:
                            ConnectActivity.setInfo.setCamera_mode("normal_capture");
                            break;
                        case 4:
                            ConnectActivity.setInfo.setCamera_mode("timelapse_photo");
                            break;
                        case 6:
                            ConnectActivity.setInfo.setCamera_mode("burst_capture");
                            break;
                        case 7:
                            ConnectActivity.setInfo.setCamera_mode("long_exposure");
                            break;
                        case 8:
                            ConnectActivity.setInfo.setCamera_mode("slow_motion");
                            break;
                        default:
                            break;
                    }

                    startPlay(AppConstant.PlayUrl);
                    MyHandler.sendMessage(2, object.optString("type"), handler);
                } else if (object.optString("type").equals("power_off")) {
                    mCommandHelper.stopSession();
                    Intent intent = new Intent();
                    intent.setClass(mContext, UploadActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    MyHandler.sendMessage(2, object.optString("type"), handler);
                }
                break;
            case AmbaCommand.AMBA_GET_ALL_CURRENT_SETTINGS:
                hideLoadingUtil();
                break;
            case AmbaCommand.AMBA_GET_SPACE: // 剩余空间
                spaceFree = object.optLong("param");
                MyHandler.sendMessage(5, null, handler);
                break;
            case AmbaCommand.AMBA_GET_SINGLE_SETTING_OPTIONS: // 选项列表
                try {

                    // Rebuilds dialogList, leaving out "off" for long_exposure and "soft" for both
                    // sharpness keys. Without an options array the list keeps its old entries, and
                    // code 9 is sent either way.
                    JSONArray jRsponsearray = object.optJSONArray("options");

                    if (jRsponsearray != null) {
                        dialogList.clear();
                        for (int i = 0; i < jRsponsearray.length(); i++) {
                            String sLapse = jRsponsearray.opt(i).toString();
                            if (object.optString("param").equals("long_exposure") && sLapse.equals("off")) {
                                continue;
                            }
                            if ((object.optString("param").equals("photo_sharpness") || object.optString("param").equals("video_sharpness"))
                                    && sLapse.equals("soft")) {
                                continue;
                            }
                            dialogList.add(sLapse);
                        }
                    }
                    MyHandler.sendMessage(9, dialogList, handler);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case AmbaCommand.AMBA_GET_BATTERY_LEVEL: // 电量
                // Stored together with the power source; handler code 13 makes no change on
                // screen.
                batteryLevel = object.optInt("param");
                if (object.optString("type").equals("adapter")) {
                    isAdapter = true;
                } else {
                    isAdapter = false;
                }
                MyHandler.sendMessage(13, "", handler);
                break;
            case AmbaCommand.AMBA_STOP_SESSION:
                MyApplication.exitCameraActivity();
                break;
            case AmbaCommand.AMBA_BOSS_RESETVF:
                startPlay(AppConstant.PlayUrl);
                break;
            case AmbaCommand.AMBA_STOP_VF:
                stopPlay();
                break;
            case AmbaCommand.AMBA_RECORD_START:
                MyHandler.sendMessage(513, null, handler);
                break;
            case AmbaCommand.AMBA_RECORD_STOP:
                // After a recording stops the space label is refreshed, and code 514 shows a wait
                // toast and, for timelapse video, resets the viewfinder.
                if (isVideoMode) {
                    mCommandHelper.sendGetSpace("rectime");
                } else {
                    mCommandHelper.sendGetSpace("free");
                }
                MyHandler.sendMessage(514, object.optString("param"), handler);
                break;
            case AmbaCommand.AMBA_GET_RECORD_TIME: // 录制时间
                recordingTime = object.optLong("param");
                MyHandler.sendMessage(515, null, handler);
                break;
            case AmbaCommand.AMBA_TAKE_PHOTO:
                // After a photo the remaining space is queried again so the label stays current.
                if (isVideoMode) {
                    mCommandHelper.sendGetSpace("rectime");
                } else {
                    mCommandHelper.sendGetSpace("free");
                }
                break;
            case AmbaCommand.AMBA_GET_THUMB:
                break;
            default:
                break;
        }

    }

    /**
     * Builds the icon list parallel to the option titles: the entry at the index of the current
     * setInfo value in dialogList gets the selected icon and the rest the normal one. A value
     * missing from dialogList gives index -1, so no entry is marked. White balance goes through
     * selectAwb instead.
     */
    private void selectItem() {
        List<Integer> mIcon = new ArrayList<Integer>();
        switch (titleName){
            case "video_metering":
                titleRes = ConnectActivity.setInfo.getVideo_metering();
                for (int i = 0; i < listVideoMeter.size(); i++) {
                    if (i == dialogList.indexOf(titleRes)) {
                        mIcon.add(R.drawable.icon_middle_selected);
                    } else {
                        mIcon.add(R.drawable.icon_middle_normal);
                    }
                }
                break;
            case "video_iso":
                titleRes = ConnectActivity.setInfo.getVideo_iso();
                for (int i = 0; i < listVideoIso.size(); i++) {
                    if (i == dialogList.indexOf(titleRes)) {
                        mIcon.add(R.drawable.icon_iso_selected);
                    } else {
                        mIcon.add(R.drawable.icon_iso_normal);
                    }
                }
                break;
            case "video_sharpness":
                titleRes = ConnectActivity.setInfo.getVideo_sharpness();
                for (int i = 0; i < listVideoSharp.size(); i++) {
                    if (i == dialogList.indexOf(titleRes)) {
                        mIcon.add(R.drawable.icon_sharpness_selected);
                    } else {
                        mIcon.add(R.drawable.icon_sharpness_normal);
                    }
                }
                break;
            case "eis":
                titleRes = ConnectActivity.setInfo.getEis();
                for (int i = 0; i < listEis.size(); i++) {
                    if (i == dialogList.indexOf(titleRes)) {
                        mIcon.add(R.drawable.icon_gyro_selected);
                    } else {
                        mIcon.add(R.drawable.icon_gyro_normal);
                    }
                }
                break;
            case "video_wb":
                titleRes = ConnectActivity.setInfo.getVideo_wb();
                int wbIndex = dialogList.indexOf(titleRes);
                selectAwb(wbIndex,mIcon);
                break;
            case "video_ev":
                titleRes = ConnectActivity.setInfo.getVideo_ev();
                for (int i = 0; i < listVideoEv.size(); i++) {
                    if (i == dialogList.indexOf(titleRes)) {
                        mIcon.add(R.drawable.icon_middle_selected);
                    } else {
                        mIcon.add(R.drawable.icon_middle_normal);
                    }
                }
                break;
            case "photo_metering":
                titleRes = ConnectActivity.setInfo.getPhoto_metering();
                for (int i = 0; i < listPhotoMeter.size(); i++) {
                    if (i == dialogList.indexOf(titleRes)) {
                        mIcon.add(R.drawable.icon_middle_selected);
                    } else {
                        mIcon.add(R.drawable.icon_middle_normal);
                    }
                }
                break;
            case "photo_iso":
                titleRes = ConnectActivity.setInfo.getPhoto_iso();
                for (int i = 0; i < listPhotoIso.size(); i++) {
                    if (i == dialogList.indexOf(titleRes)) {
                        mIcon.add(R.drawable.icon_iso_selected);
                    } else {
                        mIcon.add(R.drawable.icon_iso_normal);
                    }
                }
                break;
            case "photo_sharpness":
                titleRes = ConnectActivity.setInfo.getPhoto_sharpness();
                for (int i = 0; i < dialogList.size(); i++) {
                    if (i == dialogList.indexOf(titleRes)) {
                        mIcon.add(R.drawable.icon_sharpness_selected);
                    } else {
                        mIcon.add(R.drawable.icon_sharpness_normal);
                    }
                }
                break;
            case "photo_wb":
                titleRes = ConnectActivity.setInfo.getPhoto_wb();
                int photoIndex = listPhotoWb.indexOf(titleRes);
                selectAwb(photoIndex,mIcon);
                
                break;
            case "photo_ev":
                titleRes = ConnectActivity.setInfo.getPhoto_ev();
                for (int i = 0; i < listPhotoEv.size(); i++) {
                    if (i == dialogList.indexOf(titleRes)) {
                        mIcon.add(R.drawable.icon_middle_selected);
                    } else {
                        mIcon.add(R.drawable.icon_middle_normal);
                    }
                }
                break;
            case "fov":
            	titleRes = ConnectActivity.setInfo.getFov();
            	for (int i = 0; i < listFov.size(); i++) {
            		if (i == dialogList.indexOf(titleRes)) {
            			mIcon.add(R.drawable.icon_guanjiao_selected);
            		} else {
            			mIcon.add(R.drawable.icon_fov);
            		}
            	}
            	break;
            default:
                break;
        }
        
        // Icons replace the adapter's icon list; the titles were set by the caller.
        recycleAdapter.setIcon(mIcon);
        recycleAdapter.notifyDataSetChanged();
    }
    
    private void refreshUiPreview(){
        // Called after a mode switch; only the resolution label and the preview layout are
        // refreshed here.
        setResolution();
    }
    /**
     * Adds twelve icons, one per white balance slot in a fixed order, and marks only the slot at
     * position; -1 or a value past 11 marks none.
     */
    private void selectAwb(int position,List<Integer> icon){
        if (position == 0) {
            icon.add(R.drawable.icon_zidong_selected);
        } else {
            icon.add(R.drawable.icon_zidong_normal);
        }
        if (position == 1) {
            icon.add(R.drawable.icon_light_selected);
        } else {
            icon.add(R.drawable.icon_light_normal);
        }
        if (position == 2) {
            icon.add(R.drawable.icon_point_selected);
        } else {
            icon.add(R.drawable.icon_point_normal);
        }
        if (position == 3) {
            icon.add(R.drawable.icon_point_selected);
        } else {
            icon.add(R.drawable.icon_point_normal);
        }
        if (position == 4) {
            icon.add(R.drawable.icon_sun_selected);
        } else {
            icon.add(R.drawable.icon_sun_normal);
        }
        if (position == 5) {
            icon.add(R.drawable.icon_cloud_selected);
        } else {
            icon.add(R.drawable.icon_cloud_normal);
        }
        if (position == 6) {
            icon.add(R.drawable.icon_point_selected);
        } else {
            icon.add(R.drawable.icon_point_normal);
        }
        if (position == 7) {
            icon.add(R.drawable.icon_point_selected);
        } else {
            icon.add(R.drawable.icon_point_normal);
        }
        if (position == 8) {
            icon.add(R.drawable.icon_point_selected);
        } else {
            icon.add(R.drawable.icon_point_normal);
        }
        if (position == 9) {
            icon.add(R.drawable.icon_jiao_selected);
        } else {
            icon.add(R.drawable.icon_jiao_normal);
        }
        if (position == 10) {
            icon.add(R.drawable.icon_shuixia_selected);
        } else {
            icon.add(R.drawable.icon_shuixia_normal);
        }
        if (position == 11) {
            icon.add(R.drawable.icon_point_selected);
        } else {
            icon.add(R.drawable.icon_point_normal);
        }
    }
    /**
     * Created on the main thread, so handleMessage runs there; worker threads, timer tasks and
     * camera callbacks reach the views through its numeric codes.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.e("", "handler what:" + msg.what);
            switch (msg.what) {
                case 1: // 获取单个设置的回调
                    // AMBA_GET_SETTING reply: setType 2 refreshes the resolution view, setType 3
                    // shows the delay value and stores it in setInfo.
                    switch (setType) {
                        case 2:
                            setResolution();
                            break;
                        case 3: {// 延时设置
                            // An empty localized lookup falls back to the raw value, so an option
                            // without a translation is shown as the camera sent it.
                            String ch = LanguageStringUtil.getRString(mContext, option);
                            if (ch.equals("")) {
                                delay_text.setText(option);
                            } else {
                                delay_text.setText(ch);
                            }
                            ConnectActivity.setInfo.setDelay_text(delay_text.getText().toString());
                            Log.e("", "optionTimeParam1 = " + optionTimeParam + ",option = " + option);
                            // setInfo changes only for a non-empty value, and only the field whose
                            // key matches optionTimeParam.
                            if (!option.equals("") && !option.equals(null)) {
                                if (optionTimeParam.equals("slow_motion")) {
                                    ConnectActivity.setInfo.setSlow_motion(option);
                                } else if (optionTimeParam.equals("photo_autoshoot")) {
                                    ConnectActivity.setInfo.setPhoto_autoshoot(option);
                                }

                                if (optionTimeParam.equals("photo_burstrate")) {
                                    ConnectActivity.setInfo.setPhoto_burstrate(option);
                                }
                                if (optionTimeParam.equals("video_timelapse")) {
                                    ConnectActivity.setInfo.setVideo_timelapse(option);
                                }
                                if (optionTimeParam.equals("long_exposure")) {
                                    ConnectActivity.setInfo.setLong_exposure(option);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                case 2: // 设置参数的回调
                    Log.e("", "optionTimeParam = " + optionTimeParam + ",option = " + option + ",setType:" + setType + "msg.obj:" + msg.obj);
                    switch (setType) {
                        // Mode switch confirmed: the preview reloads, the layout follows the new
                        // resolution, and for modes with a delay setting setType becomes 3 so that
                        // the AMBA_GET_SETTING reply fills the delay label in case 1.
                        case 1:
                            Log.e("", "openPreview 5");
                            openPreview();
                            // 进入默认 预览状态
                            refreshUiPreview();
                            if (modeType != 1 && modeType != 8) {
                                setType = 3;
                                mCommandHelper.sendGetSetting(optionTimeParam);
                            }
                            break;
                        case 2:
                            setResolution();
                            break;
                        case 3: {// 延时设置
                            String ch = LanguageStringUtil.getRString(mContext, option);
                            if (ch.equals("")) {
                                delay_text.setText(option);
                            } else {
                                delay_text.setText(ch);
                            }
                            ConnectActivity.setInfo.setDelay_text(delay_text.getText().toString());
                            Log.e("", "optionTimeParam3 = " + optionTimeParam + ",option = " + option);
                            // Unlike case 1, this branch also stores photo_selftimer and then
                            // reapplies the whole mode view through refreshPreview.
                            if (!option.equals("") && !option.equals(null)) {
                                if (optionTimeParam.equals("slow_motion")) {
                                    ConnectActivity.setInfo.setSlow_motion(option);
                                } else if (optionTimeParam.equals("photo_autoshoot")) {
                                    ConnectActivity.setInfo.setPhoto_autoshoot(option);
                                } else if (optionTimeParam.equals("photo_burstrate")) {
                                    ConnectActivity.setInfo.setPhoto_burstrate(option);
                                } else if (optionTimeParam.equals("video_timelapse")) {
                                    ConnectActivity.setInfo.setVideo_timelapse(option);
                                } else if (optionTimeParam.equals("long_exposure")) {
                                    ConnectActivity.setInfo.setLong_exposure(option);
                                } else if (optionTimeParam.equals("photo_selftimer")) {
                                    ConnectActivity.setInfo.setPhoto_selftimer(option);
                                }
                            }
                            refreshPreview();
                            break;
                        }
                        // msg.obj is the confirmed setting type; titleRes, the option tapped in
                        // the menu, goes into the matching setInfo field, and selectItem moves the
                        // selected icon.
                        case 4:
                            MyHint.showToast(mContext, MyResources.getString(mContext, R.string.set_ok));
                            switch ((String) msg.obj){
                                case "video_metering": // 录像测光
                                    ConnectActivity.setInfo.setVideo_metering(titleRes);
                                    break;
                                case "video_iso":
                                    ConnectActivity.setInfo.setVideo_iso(titleRes);
                                    break;
                                case "video_sharpness":
                                    ConnectActivity.setInfo.setVideo_sharpness(titleRes);
                                    break;
                                case "eis":
                                    ConnectActivity.setInfo.setEis(titleRes);
                                    break;
                                case "video_wb":
                                    ConnectActivity.setInfo.setVideo_wb(titleRes);
                                    break;
                                case "video_ev":
                                    ConnectActivity.setInfo.setVideo_ev(titleRes);
                                    break;
                                case "photo_metering":
                                    ConnectActivity.setInfo.setPhoto_metering(titleRes);
                                    break;
                                case "photo_iso":
                                    ConnectActivity.setInfo.setPhoto_iso(titleRes);
                                    break;
                                case "photo_sharpness":
                                    ConnectActivity.setInfo.setPhoto_sharpness(titleRes);
                                    break;
                                case "photo_wb":
                                    ConnectActivity.setInfo.setPhoto_wb(titleRes);
                                    break;
                                case "photo_ev":
                                    ConnectActivity.setInfo.setPhoto_ev(titleRes);
                                    break;
                                case "fov":
                                	ConnectActivity.setInfo.setFov(titleRes);
                                	break;
                                default:
                                    break;
                            }
                            selectItem();
                            break;
                        // EV confirmed: the stored value is recomputed from the current seek bar
                        // progress rather than read from the reply.
                        case 5:
                            MyHint.showToast(mContext, MyResources.getString(mContext, R.string.set_ok));
                            if (isVideoMode) {
                                ConnectActivity.setInfo.setVideo_ev(getEVInt(progressBar.getProgress()));
                            } else {
                                ConnectActivity.setInfo.setPhoto_ev(getEVInt(progressBar.getProgress()));
                            }

                            ev_seekbar.setText(getEVInt(progressBar.getProgress()));
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    hideLoadingUtil();
                    break;
                // Space reply: the label is updated, and a card that is present but below minSize
                // also gets the no_storage toast.
                case 5: // 剩余空间
                    setSdText();
                    if (isOk) {
                        if (spaceFree < minSize) {
                            MyHint.showToast(mContext, MyResources.getString(mContext, R.string.no_storage));
                        }
                    }
                    break;
                // Options received: setType 2 opens the resolution popup (video labels converted
                // by Util.showResolution), 3 the delay popup marked with the stored delay text,
                // and 4 fills the cache of the open category and shows the options in the menu.
                case 9: // 获取所有选择的列表 显示dialog
                    switch (setType) {
                        case 2:
                            if (isVideoMode) {
                                ArrayList<String> resolutionList = new ArrayList<String>();
                                for (int i = 0; i < dialogList.size(); i++) {
                                    resolutionList.add(Util.showResolution(dialogList.get(i)));
                                }
                                showPopWindow(getResources().getDimensionPixelOffset(R.dimen.width_136), video_resolution_text, optionResulutCurrentName, resolutionList);
                            } else {
                                showPopWindow(getResources().getDimensionPixelOffset(R.dimen.width_136), video_resolution_text, optionResulutCurrentName, dialogList);
                            }
                            break;
                        case 3:
                            showPopWindow(getResources().getDimensionPixelOffset(R.dimen.width_56), delay_text, ConnectActivity.setInfo.getDelay_text(), dialogList);
                            break;
                        case 4:
                            switch (titleName){
                                case "video_metering":
                                    for (int i = 0; i < dialogList.size(); i++) {
                                        listVideoMeter.add(dialogList.get(i));
                                    }
                                    break;
                                case "video_iso":
                                    for (int i = 0; i < dialogList.size(); i++) {
                                        listVideoIso.add(dialogList.get(i));
                                    }
                                    
                                    break;
                                case "video_sharpness":
                                    for (int i = 0; i < dialogList.size(); i++) {
                                        listVideoSharp.add(dialogList.get(i));
                                    }
                                    break;
                                case "eis":
                                    for (int i = 0; i < dialogList.size(); i++) {
                                        listEis.add(dialogList.get(i));
                                    }
                                    break;
                                case "video_wb":
                                    for (int i = 0; i < dialogList.size(); i++) {
                                        listVideoWb.add(dialogList.get(i));
                                    }
                                    break;
                                case "video_ev":
                                    for (int i = 0; i < dialogList.size(); i++) {
                                        listVideoEv.add(dialogList.get(i));
                                    }
                                    break;
                                case "fov":
                                    for (int i = 0; i < dialogList.size(); i++) {
                                        listFov.add(dialogList.get(i));
                                    }
                                    break;
                                case "photo_metering":
                                       for (int i = 0; i < dialogList.size(); i++) {
                                           listPhotoMeter.add(dialogList.get(i));
                                       }
                                    break;
                                case "photo_iso":
                                    for (int i = 0; i < dialogList.size(); i++) {
                                        listPhotoIso.add(dialogList.get(i));
                                    }
                                    break;
                                case "photo_sharpness":
                                    for (int i = 0; i < dialogList.size(); i++) {
                                        listPhotoSharp.add(dialogList.get(i));
                                    }
                                    break;
                                case "photo_wb":
                                    for (int i = 0; i < dialogList.size(); i++) {
                                        listPhotoWb.add(dialogList.get(i));
                                    }
                                    break;
                                case "photo_ev":
                                    for (int i = 0; i < dialogList.size(); i++) {
                                        listPhotoEv.add(dialogList.get(i));
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // The adapter's titles become dialogList, and selectItem builds the
                            // matching icons before the loading view hides.
                            recycleAdapter.setTitles(dialogList);
                            selectItem();
                            hideLoadingUtil();
                            break;
                        default:
                            break;
                    }
                    break;
                case 13:
                case 888888:
                    break;
                // Countdown tick: the counter is shown, then compared and decremented. Starting at
                // 3 the label shows 3, 2, 1, 0 on four ticks; in modes 3 and 7 the fourth tick
                // hides the cover and cancels the task, while in timelapse photo the counter is
                // reloaded from photo_autoshoot and the next round begins.
                case 5151: // 倒计时
                    video_loading_text.setText(daojishi + "");
                    if (modeType == 3 || modeType == 7) {
                        if (daojishi-- == 0) {
                            mLoadingView.setVisibility(View.GONE);
                            recordTimeTask.cancel();
                        }
                    } else {
                        if (daojishi-- == 0 && !ConnectActivity.setInfo.getPhoto_autoshoot().equals("off")) {
                            String time = ConnectActivity.setInfo.getPhoto_autoshoot();
                            if (time.contains("s")) {
                                time = time.substring(0, time.length() - 1);
                            }
                            daojishi = Integer.valueOf(time);
                        }
                    }
                    break;
                // Stops the countdown and hides the cover; the flag set here is read by the
                // polling loop in onResume.
                case 123321: // 中断倒计时
                    isCancelSelf = true;
                    mLoadingView.setVisibility(View.GONE);
                    if (recordTimeTask != null) {
                        recordTimeTask.cancel();
                    }
                    break;
                // Posted by Loading: cover with spinner first, then code 333333 after 1.5 s
                // removes it.
                case 222222:
                    showLoad();
                    break;
                case 333333:
                    hideLoad();
                    break;
                // Space refresh, skipped when the card is not ok or the screen is hidden.
                case 555555:
                    if (isOk && isAlive) {
                        if (isVideoMode) {
                            mCommandHelper.sendGetSpace("rectime");
                        } else {
                            mCommandHelper.sendGetSpace("free");
                        }
                    }
                    break;
                // Viewfinder restart while the screen is shown and idle: Loading covers the
                // preview while stop, reset and forced reset go out in that order.
                case 666666:
                    if (isAlive && !isRec && !isPhoto) {
                        Log.e("", "Loading 5");
                        Loading();
                        mCommandHelper.sendStopVF();
                        mCommandHelper.sendResetVF();
                        mCommandHelper.sendForceResetVF();
                    }
                    break;
                case 777777:
                    MyHint.showToast(mContext, MyResources.getString(mContext, R.string.fail_get_pic));
                    break;
                // AMBA_RECORD_START reply: the time label starts again at zero and polling begins.
                case 513:
                    record_time.setText("00:00:00");
                    getRecordTime();
                    break;
                case 514:
                    Toast.makeText(mContext, MyResources.getString(mContext, R.string.please_wait), Toast.LENGTH_SHORT).show();
                    if (modeType == 2) {
                        mCommandHelper.sendResetVF();
                    }
                    break;
                // Shows the polled time; long exposure stops itself once recordingTime exceeds 9
                // and slow motion once it exceeds 119, that is at 10 and 120.
                case 515: // 录制时间
                    showRecordTime();
                    if (modeType == 7) {
                        if (recordingTime > 9) {
                            isRecording = false;
                            mCommandHelper.sendStopRecord();
                            record_time.setVisibility(View.INVISIBLE);
                        }
                    } else if (modeType == 8) {
                        if (recordingTime > 119) {
                            isRecording = false;
                            mCommandHelper.sendStopRecord();
                            record_time.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                // The camera switched mode on its own: modeType and labels follow setInfo, the
                // menu is rebuilt, and the stream restarts if it is not playing.
                case 10000: // 相机端切换了模式
                    initUiPreview();
                    refreshTab();
                    if (!isPlaying()) {
                        startPlay(AppConstant.PlayUrl);
                    }
                    break;
                case 10001:
                    MyHint.showToast(mContext, (String) msg.obj);
                    break;
                case 10002:
                    closePreview(R.string.recording_time);
                    break;
                // Reloads all settings with the loading view shown; the
                // AMBA_GET_ALL_CURRENT_SETTINGS reply hides it.
                case 10003:
                    showLoadingUtil();
                    mCommandHelper.sendGetAllCurrentSetting();
                    break;
                case 10101:
                    msg_rl.setVisibility(View.GONE);
                    break;
                case 10102:
                    msg_rl.setVisibility(View.VISIBLE);
                    break;
                // Photo start signal from the polling loop. A self-timer in mode 3, or a long
                // exposure other than 1/30s, starts a countdown from that setting with its
                // trailing "s" removed, e.g. "8s" gives 8, first tick after 500 ms, and the break
                // inside each branch skips the rest. Otherwise burst and long exposure are marked
                // busy and photoCommand covers the preview.
                case 10103: // 开始拍照
                    start.setImageResource(R.drawable.btn_video);
                    if (modeType == 3 && !ConnectActivity.setInfo.getPhoto_selftimer().equals("off")) {
                        video_loading_progress.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.VISIBLE);
                        String time = ConnectActivity.setInfo.getPhoto_selftimer();
                        if (time.contains("s")) {
                            time = time.substring(0, time.length() - 1);
                        }
                        daojishi = Integer.valueOf(time);
                        if (recordTimeTask != null) {
                            recordTimeTask.cancel();
                        }
                        Log.e("", "recordTimeTask 2");
                        video_loading_text.setText(daojishi + "");
                        recordTimeTask = new TimerTask() {
                            @Override
                            public void run() {
                                MyHandler.sendMessage(5151, "", handler);
                            }
                        };
                        recordTimer.schedule(recordTimeTask, 500, 1000);
                        break;
                    }
                    if (modeType == 7 && !ConnectActivity.setInfo.getLong_exposure().equals("1/30s")) {
                        video_loading_progress.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.VISIBLE);
                        String time = ConnectActivity.setInfo.getLong_exposure();
                        if (time.contains("s")) {
                            time = time.substring(0, time.length() - 1);
                        }
                        daojishi = Integer.valueOf(time);
                        if (recordTimeTask != null) {
                            recordTimeTask.cancel();
                        }
                        Log.e("", "recordTimeTask 2");
                        video_loading_text.setText(daojishi + "");
                        recordTimeTask = new TimerTask() {
                            @Override
                            public void run() {
                                MyHandler.sendMessage(5151, "", handler);
                            }
                        };
                        recordTimer.schedule(recordTimeTask, 500, 1000);
                        break;
                    }
                    // Only burst and long exposure become busy here; a normal shot without
                    // self-timer keeps isRecording as the shutter left it.
                    if (modeType == 6 || modeType == 7) {
                        isRecording = true;
                    }
                    photoCommand();
                    break;
                // Photo end signal: the screen becomes idle, any countdown stops, the stream
                // restarts and openPreview shows the 1.5 s cover; with a self-timer the cover is
                // shown without spinner first.
                case 10104: // 拍照结束
                    isRecording = false;
                    start.setImageResource(R.drawable.btn_photo);
                    if (recordTimeTask != null) {
                        recordTimeTask.cancel();
                    }
                    Log.e("", "openPreview 2");
                    if (ConnectActivity.setInfo.getPhoto_selftimer().equals("off")) {
                        startPlay(AppConstant.PlayUrl);
                        openPreview();
                    } else {
                        video_loading_progress.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.VISIBLE);
                        startPlay(AppConstant.PlayUrl);
                        openPreview();
                    }
                    break;
                // Recording or capture over: the stream restarts and openPreview clears the photo
                // and recording flags.
                case 111111: // 录制结束
                    startPlay(AppConstant.PlayUrl);
                    start.setImageResource(R.drawable.btn_photo);
                    isRecording = false;
                    Log.e("", "openPreview 6");
                    openPreview();
                    break;
                // Recording started, by the camera or on entry. The time is polled only when isRec
                // is set; a timelapse photo start also covers the preview and runs the autoshoot
                // countdown with a 1 s first delay. msg.obj must be a String here.
                case 111112: // 录制开始
                    isRecording = true;
                    start.setImageResource(R.drawable.btn_video);
                    if (isRec) {
                        record_time.setVisibility(View.VISIBLE);
                        getRecordTime();
                    }
                    if (((String) msg.obj).equals("start_timelapse_photo")) {
                        video_loading_progress.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.VISIBLE);
                        if (!ConnectActivity.setInfo.getPhoto_autoshoot().equals("off")) {
                            String time = ConnectActivity.setInfo.getPhoto_autoshoot();
                            if (time.contains("s")) {
                                time = time.substring(0, time.length() - 1);
                            }
                            daojishi = Integer.valueOf(time);
                            if (recordTimeTask != null) {
                                recordTimeTask.cancel();
                            }
                            video_loading_text.setText(daojishi + "");
                            Log.e("", "recordTimeTask 3");
                            recordTimeTask = new TimerTask() {
                                @Override
                                public void run() {
                                    MyHandler.sendMessage(5151, "", handler);
                                }
                            };
                            recordTimer.schedule(recordTimeTask, 1000, 1000);
                        }
                    }
                    break;
                case 111113:
                    // Timelapse photo stopped: toast, shutter icon back to idle and the preview
                    // reloaded.
                    MyHint.showToast(mContext, MyResources.getString(mContext, R.string.time_photo_stop));
                    start.setImageResource(R.drawable.btn_photo);
                    isRecording = false;
                    Log.e("", "openPreview 7");
                    openPreview();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Formats spaceFree for sd_text. In video mode it is split into hours and minutes, e.g. 125
     * gives "02H05M". In photo mode it is divided by 1024 twice: 2097152 gives x 2048 and "2.0G",
     * while a value below 1024 leaves x at 0 and prints with "K", e.g. 500 gives "500.0K".
     */
    private void setSdText() {
        Log.e("", "setSdText spaceFree：" + spaceFree);
        String size = "";
        if (isVideoMode) {
            long hour = spaceFree / 60;
            long min = spaceFree % 60;
            String str_hour = hour + "";
            String str_min = min + "";
            if (hour < 10) {
                str_hour = "0" + hour;
            }
            if (min < 10) {
                str_min = "0" + min;
            }
            size = str_hour + "H" + str_min + "M";
        } else {
            long x = spaceFree / 1024;
            float y = x / 1024.0f;
            if (x > 0) { // mb
                if (y > 0) {
                    size = String.format("%.1f", y) + "G";
                } else {
                    size = String.format("%.1f", x * 1.0f) + "M";
                }
            } else {
                size = String.format("%.1f", spaceFree * 1.0f) + "K";
            }
        }
        sd_text.setText(size);
    }

    /**
     * Queries the record time now and then every 500 ms on a new thread until isRecording and
     * isRec are both false. Each call starts its own loop, and every reply ends in handler code
     * 515.
     */
    private void getRecordTime() {
        mCommandHelper.sendGetRecordTime();
        new Thread() {
            @Override
            public void run() {
                while (isRecording || isRec) {
                    try {
                        Thread.sleep(500);
                        mCommandHelper.sendGetRecordTime();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }.start();
    }

    /**
     * Splits recordingTime seconds into hh:mm:ss with zero padding, e.g. 3725 gives "01:02:05";
     * hours above 99 print with more digits.
     */
    private void showRecordTime() {
        int hour = (int) (recordingTime / 3600);
        int temp = (int) (recordingTime % 3600);
        int min = temp / 60;
        int sec = temp % 60;

        String str_hour = hour + "";
        String str_min = min + "";
        String str_sec = sec + "";

        if (hour < 10) {
            str_hour = "0" + hour;
        }
        if (min < 10) {
            str_min = "0" + min;
        }
        if (sec < 10) {
            str_sec = "0" + sec;
        }

        record_time.setText(str_hour + ":" + str_min + ":" + str_sec);
    }

    /**
     * Sets the resolution label and sizes the preview. Video values are read per mode; SuperView
     * or a value without "P" or ":" uses 16:9, otherwise the number between "P" and ":" and the
     * one after ":" are parsed, so "1920x1080 30P 16:9" gives 16 and 9.
     */
    private void setResolution() {
        if (isVideoMode) {
            try {
                String resolution = "";
                if (modeType == 2) {
                    resolution = ConnectActivity.setInfo.getTl_video_res();
                } else if (modeType == 8) {
                    resolution = ConnectActivity.setInfo.getSlow_motion_res();
                } else {
                    resolution = ConnectActivity.setInfo.getVideo_resolution();
                }
                if(resolution !=null){
                    video_resolution_text.setText(Util.showResolution(resolution));
                    if(resolution.contains("SuperView")){
                        setLayout(16, 9);
                    }else{
                        int width;
                        int height;
                        int Pindex = resolution.indexOf("P");
                        int Cindex = resolution.indexOf(":");
                        
                        if(Pindex == -1 || Cindex == -1){
                            width = 16;
                            height = 9;
                            setLayout(width, height);
                        }else {
                            // Cindex is at least 0 in this branch, so only a colon at the very
                            // start skips the layout change.
                            if(Cindex>0){
                                int start = Pindex+1;
                                int end = Cindex;
                                width = Integer.valueOf(resolution.substring(start, end).trim());
                                start = Cindex+1;
                                height = Integer.valueOf(resolution.substring(start).trim());
                                setLayout(width, height);
                            }
                        }
                    }
                }
               
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            // Photo sizes show the text before "(" and take the two characters before ":" and the
            // text up to ")" as the ratio, e.g. "12M (4000x3000 4:3)" shows "12M " and gives 4 and
            // 3.
            try {
                String resolution = ConnectActivity.setInfo.getPhoto_size();
                if(resolution!=null){
                    video_resolution_text.setText(resolution.substring(0, resolution.indexOf("(")));
                    int start = resolution.indexOf(":");
                    int end = resolution.indexOf(")");
                    int width;
                    int height;
                    if(start >0){
                        width = Integer.valueOf(resolution.substring(start - 2, start).trim());
                        height = Integer.valueOf(resolution.substring(start + 1, end).trim());
                        setLayout(width, height);
                    }
                }
                
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
    /** 
     * 竖屏时按 16:9 显示，横屏时全屏；宽高比参数未使用
     * @param width 宽度
     * @param height 高度
     */
    private void setLayout(int width,int height){
        // The height is computed in integer arithmetic, e.g. a 1080-pixel screen width gives 607.
        int dp1080 = ScreenUtils.getScreenWidth(mContext);
        int dp720 = dp1080*9/16;
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        int screenHeight = ScreenUtils.getScreenHeight(mContext);
        boolean isPort =false;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            isPort = true;
        }
        if(isPort){//竖屏
            video_root.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,dp720));
            mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,dp720));
            return;
        }
        //横屏
        video_root.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,screenHeight));
        mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
    }
    @Override
    public void onReceiveErrorMessage(CameraMessage iMessage, JSONObject data) {
    }

    /**
     * Camera-side events. Mode changes update setInfo and code 10000 rebuilds the screen; start
     * and stop events set isRec and drive codes 10101/10102 for msg_rl and 111112/111111 for the
     * recording state; card and menu events show toasts or reload settings.
     */
    @Override
    public void onReceiveNotification(JSONObject object) {
        Log.e("", "onReceiveNotification obj = " + object);
        String type = object.optString("type");
        // An exit_transfer closes each open AlbumActivity found in the camera activity list; i
        // steps back after a removal so the next entry is not skipped.
        if (type.equals("exit_transfer")) {
            for (int i = 0; i < MyApplication.getCameraActivity().size(); i++) {
                if (MyApplication.getCameraActivity().get(i).toString().contains("AlbumActivity")) {
                    MyApplication.getCameraActivity().get(i).finish();
                    MyApplication.removeCameraActivity(i);
                    i--;
                }
            }
        }
        switch (type) {
            case "continue_burst_complete":
                if (isVideoMode) {
                    mCommandHelper.sendGetSpace("rectime");
                } else {
                    mCommandHelper.sendGetSpace("free");
                }
                MyHandler.sendMessage(111111, "", handler);
                break;
            case "normal_capture":
                ConnectActivity.setInfo.setCamera_mode("normal_capture");
                MyHandler.sendMessage(10000, "", handler);
                break;
            case "burst_capture":
                ConnectActivity.setInfo.setCamera_mode("burst_capture");
                MyHandler.sendMessage(10000, "", handler);
                break;
            case "timelapse_photo":
                ConnectActivity.setInfo.setCamera_mode("timelapse_photo");
                MyHandler.sendMessage(10000, "", handler);
                break;
            case "long_exposure":
                ConnectActivity.setInfo.setCamera_mode("long_exposure");
                MyHandler.sendMessage(10000, "", handler);
                break;
            case "normal_record":
                ConnectActivity.setInfo.setCamera_mode("normal_record");
                MyHandler.sendMessage(10000, "", handler);
                break;
            case "timelapse_video":
                ConnectActivity.setInfo.setCamera_mode("timelapse_video");
                MyHandler.sendMessage(10000, "", handler);
                break;
            case "slow_motion":
                ConnectActivity.setInfo.setCamera_mode("slow_motion");
                MyHandler.sendMessage(10000, "", handler);
                break;
            case "menu_on":
                MyHandler.sendMessage(10001, MyResources.getString(mContext, R.string.menu_on), handler);
                break;
            // menu_off reloads all settings (code 10003 ignores its string) and returns the screen
            // to idle through 111111.
            case "menu_off":
                MyHandler.sendMessage(10003, MyResources.getString(mContext, R.string.menu_off), handler);
                MyHandler.sendMessage(111111, "", handler);
                break;
            case "card_insert":
                if (isVideoMode) {
                    mCommandHelper.sendGetSpace("rectime");
                } else {
                    mCommandHelper.sendGetSpace("free");
                }
                MyHandler.sendMessage(10001, MyResources.getString(mContext, R.string.card_insert), handler);
                break;
            case "card_eject":
                MyHandler.sendMessage(10001, MyResources.getString(mContext, R.string.card_eject), handler);
                break;
            case "start_normal_record":
                isRec = true;
                MyHandler.sendMessage(10101, "", handler);
                MyHandler.sendMessage(111112, "", handler);
                break;
            case "stop_normal_record":
                isRec = false;
                if (isVideoMode) {
                    mCommandHelper.sendGetSpace("rectime");
                } else {
                    mCommandHelper.sendGetSpace("free");
                }
                MyHandler.sendMessage(10102, "", handler);
                MyHandler.sendMessage(111111, "", handler);
                break;
            // A timelapse photo start sets no recording flag; 111112 with this string starts the
            // autoshoot countdown.
            case "start_timelapse_photo":
                isRec = false;
                MyHandler.sendMessage(111112, "start_timelapse_photo", handler);
                break;
            case "stop_timelapse_photo":
                isRec = false;
                if (isVideoMode) {
                    mCommandHelper.sendGetSpace("rectime");
                } else {
                    mCommandHelper.sendGetSpace("free");
                }
                // Stopping timelapse photo also ends its countdown through 123321, which sets
                // isCancelSelf.
                MyHandler.sendMessage(123321, null, handler);
                MyHandler.sendMessage(111111, "", handler);
                break;
            case "start_timelapse_record":
                isRec = true;
                MyHandler.sendMessage(10101, "", handler);
                MyHandler.sendMessage(111112, "", handler);
                MyHandler.sendMessage(10002, "", handler);
                break;
            case "stop_timelapse_record":
                isRec = false;
                if (isVideoMode) {
                    mCommandHelper.sendGetSpace("rectime");
                } else {
                    mCommandHelper.sendGetSpace("free");
                }
                MyHandler.sendMessage(10102, "", handler);
                MyHandler.sendMessage(111111, "", handler);
                break;
            case "start_slow_motion":
                isRec = true;
                MyHandler.sendMessage(10101, "", handler);
                MyHandler.sendMessage(111112, "", handler);
                break;
            case "stop_slow_motion":
                isRec = false;
                if (isVideoMode) {
                    mCommandHelper.sendGetSpace("rectime");
                } else {
                    mCommandHelper.sendGetSpace("free");
                }
                MyHandler.sendMessage(10102, "", handler);
                MyHandler.sendMessage(111111, "", handler);
                break;
            case "cardv":
            default:
                break;
        }

    }

    /**
     * Clears the photo, timelapse and camera-recording flags and shows the 1.5 s loading cover;
     * isRecording is left to the callers, which clear it beforehand.
     */
    private void openPreview() {

        isPhoto = false;
        isRecord = false;
        isRec = false;
        record_time.setVisibility(View.INVISIBLE);
        Log.e("", "Loading 1");
        Loading();

    }

    /**
     * Covers the preview with black and a text without spinner while the stream is not shown.
     */
    private void closePreview(int id) {
        mSurfaceView.setBackground(MyResources.getDrawable(mContext, R.color.black));
        mLoadingView.setVisibility(View.VISIBLE);
        video_loading_progress.setVisibility(View.GONE);
        video_loading_text.setText(MyResources.getString(mContext, id));
    }

    private void showLoad() {
        mSurfaceView.setBackground(MyResources.getDrawable(mContext, R.color.black));
        mLoadingView.setVisibility(View.VISIBLE);
        video_loading_progress.setVisibility(View.VISIBLE);
        video_loading_text.setText(MyResources.getString(mContext, R.string.video_layout_loading));
    }

    /**
     * A null background lets the SurfaceView's video show through again.
     */
    private void hideLoad() {
        mSurfaceView.setBackground(null);
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        // Reattaches the stream surface, queries space and restores the view for the current
        // flags: a busy photo or timelapse shows a cover, a busy normal recording resumes stream
        // and time poll, and an idle screen starts the stream on the first visit or resets the
        // viewfinder later. It also applies a result left by SettingAmbaActivity and starts the
        // photo signal loop.
        super.onResume();
        Log.e("Activity", "PreviewAmbaActivity onResume");
        // Notifications reach the shown screen also while the request in flight is a heartbeat
        // answer, which has no callback.
        mCommandHelper.registerNotificationHandler(this);
        Log.e("Activity", "msg onResume exit");
        mCommandHelper.sendFirmwareUploading("exit");
        geTimes = 0;
        isAlive = true;
        mSurfaceView.setKeepScreenOn(true);
        vlcSetSurface(mSurfaceView);
        // The sound pool outlives pause and resume, so it is built once per instance.
        if (soundPool == null) {
            soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            music = soundPool.load(this, R.raw.recording, 1);
        }
        if (isVideoMode) {
            mCommandHelper.sendGetSpace("rectime");
        } else {
            mCommandHelper.sendGetSpace("free");
        }
        if (isRecording) {
            if (isPhoto) {
                closePreview(R.string.photoing);
                record_time.setVisibility(View.INVISIBLE);
            } else if (isRecord) {
                closePreview(R.string.recording_time);
                record_time.setVisibility(View.VISIBLE);
                getRecordTime();
            } else {
                msg_rl.setVisibility(View.GONE);
                record_time.setVisibility(View.VISIBLE);
                getRecordTime();
                startPlay(AppConstant.PlayUrl);
            }
            start.setImageResource(R.drawable.btn_video);
        } else if (!isRec) {
            // The first visit recomputes the mode from setInfo and starts the stream;
            // MyApplication.isFirst is cleared so later visits skip this.
            if (MyApplication.isFirst) {
                MyApplication.isFirst = false;
                initUiPreview();
                startPlay(AppConstant.PlayUrl);
            } else {
                // Later visits reset the viewfinder; its AMBA_BOSS_RESETVF reply starts the
                // player.
                mCommandHelper.sendResetVF();
            }

        } else {
            if (MyApplication.isFirst) {
                msg_rl.setVisibility(View.GONE);
                MyApplication.isFirst = false;
                initUiPreview();
                startPlay(AppConstant.PlayUrl);
            }
        }

        // A value returned from the settings screen is stored as video resolution when it contains
        // "P" and as photo size when it contains "M", then cleared so it is applied once.
        if (ConnectActivity.setInfo != null && SettingAmbaActivity.result != null) {
            if(SettingAmbaActivity.result.contains("P")){
                ConnectActivity.setInfo.setVideo_resolution(SettingAmbaActivity.result);
            }else if(SettingAmbaActivity.result.contains("M")){
                ConnectActivity.setInfo.setPhoto_size(SettingAmbaActivity.result);
            }
            refreshPreview();
            SettingAmbaActivity.result = null;
        }
        // 拍照模式下轮询相机端的拍照开始/结束信号
        new Thread() {
            @Override
            public void run() {
                while (true) {
                    if (isAlive) {
                        if (modeType == 3 || modeType == 4 || modeType == 7 || modeType == 6) {
                            if (AppConstant.start_photo) {
                                AppConstant.start_photo = false;
                                // A start after an interrupted countdown is dropped, and in mode 3
                                // the flag is cleared so the following start goes through.
                                if (modeType != 4 && isCancelSelf == false) {
                                    MyHandler.sendMessage(10103, "", handler);
                                }
                                if (modeType == 3) {
                                    isCancelSelf = false;
                                }
                            }
                            if (AppConstant.stop_photo) {
                                AppConstant.stop_photo = false;
                                if (modeType != 4) {
                                    MyHandler.sendMessage(10104, "", handler);
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
        }.start();

    }

    /**
     * Recomputes isVideoMode and modeType from setInfo's camera mode, keeps the old values for an
     * unknown mode, and refreshes the labels.
     */
    private void initUiPreview() {
        if (ConnectActivity.setInfo.getCamera_mode().equals("normal_capture")) {
            isVideoMode = false;
            modeType = 3; // 照相
        } else if (ConnectActivity.setInfo.getCamera_mode().equals("burst_capture")) {
            isVideoMode = false;
            modeType = 6; // 连拍
        } else if (ConnectActivity.setInfo.getCamera_mode().equals("timelapse_photo")) {
            isVideoMode = false;
            modeType = 4; // 延时拍照
        } else if (ConnectActivity.setInfo.getCamera_mode().equals("long_exposure")) {
            isVideoMode = false;
            modeType = 7; // 长曝光
        } else if (ConnectActivity.setInfo.getCamera_mode().equals("normal_record")) {
            isVideoMode = true;
            modeType = 1; // 录像
        } else if (ConnectActivity.setInfo.getCamera_mode().equals("timelapse_video")) {
            isVideoMode = true;
            modeType = 2; // 延时摄影
        }else if (ConnectActivity.setInfo.getCamera_mode().equals("slow_motion")) {
            isVideoMode = true;
            modeType = 8;
        }
        refreshPreview();
    }

    /**
     * Applies the current modeType to the delay key, delay label, mode label and wheel item, then
     * stores the delay label in setInfo and refreshes the resolution layout. Mode 1 changes
     * neither the delay key nor the delay text.
     */
    private void refreshPreview() {
        switch (modeType) {
            case 3:
                optionTimeParam = "photo_selftimer"; // 自拍定时
                optionTimeName = MyResources.getString(mContext, R.string.mode_self_timer);
                delay_status.setVisibility(View.VISIBLE);
                String sPhotoSelfTimer = LanguageStringUtil.getRString(mContext, ConnectActivity.setInfo.getPhoto_selftimer());
                if (sPhotoSelfTimer.equals("")) {
                    delay_text.setText(ConnectActivity.setInfo.getPhoto_selftimer());
                } else {
                    delay_text.setText(sPhotoSelfTimer);
                }
                current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[0]));
                abstractWheel.setCurrentItem(0);
                break;
            case 4:
                optionTimeParam = "photo_autoshoot"; // 延时拍照
                optionTimeName = MyResources.getString(mContext, R.string.time_precise_cont_time);
                delay_status.setVisibility(View.VISIBLE);
                String sAutoShoot = LanguageStringUtil.getRString(mContext, ConnectActivity.setInfo.getPhoto_autoshoot());
                if (sAutoShoot.equals("")) {
                    delay_text.setText(ConnectActivity.setInfo.getPhoto_autoshoot());
                } else {
                    delay_text.setText(sAutoShoot);
                }
                current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[2]));
                abstractWheel.setCurrentItem(2);

                break;
            case 7:
                optionTimeParam = "long_exposure"; // 长曝光
                optionTimeName = MyResources.getString(mContext, R.string.long_exposure);
                delay_status.setVisibility(View.VISIBLE);
                String sLongShoot = LanguageStringUtil.getRString(mContext, ConnectActivity.setInfo.getLong_exposure());
                if (sLongShoot.equals("")) {
                    delay_text.setText(ConnectActivity.setInfo.getLong_exposure());
                } else {
                    delay_text.setText(sLongShoot);
                }
                current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[3]));
                abstractWheel.setCurrentItem(1);
                break;
            case 2:
                optionTimeParam = "video_timelapse"; // 延时摄影
                optionTimeName = MyResources.getString(mContext, R.string.time_timelapse_video);
                delay_status.setVisibility(View.VISIBLE);
                String timlapse = LanguageStringUtil.getRString(mContext, ConnectActivity.setInfo.getVideo_timelapse());
                if (timlapse.equals("")) {
                    delay_text.setText(ConnectActivity.setInfo.getVideo_timelapse());
                } else {
                    delay_text.setText(timlapse);
                }
                current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[5]));
                abstractWheel.setCurrentItem(5);
                break;
            case 6:
                optionTimeParam = "photo_burstrate"; // 连拍张数
                optionTimeName = MyResources.getString(mContext, R.string.time_burst_capture_number);
                delay_status.setVisibility(View.VISIBLE);
                String now_selec = LanguageStringUtil.getRString(mContext, ConnectActivity.setInfo.getPhoto_burstrate());
                if (now_selec.equals("")) {
                    delay_text.setText(ConnectActivity.setInfo.getPhoto_burstrate());
                } else {
                    delay_text.setText(now_selec);
                }
                current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[1]));
                abstractWheel.setCurrentItem(3);
                break;
            case 1:
                delay_status.setVisibility(View.GONE);
                current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[4]));
                abstractWheel.setCurrentItem(4);
                break;

            case 8:
                optionTimeParam = "slow_motion"; // 慢动作
                optionTimeName = MyResources.getString(mContext, R.string.mode_slow);
                delay_status.setVisibility(View.GONE);
                current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[6]));
                abstractWheel.setCurrentItem(6);
                break;
            default:
                break;
        }
        abstractWheel.getViewAdapter().notifyData();
        ConnectActivity.setInfo.setDelay_text(delay_text.getText().toString());
        setResolution();

    }

    /**
     * Shows the loading cover with spinner for 1.5 s from a worker thread through codes 222222 and
     * 333333; overlapping calls each post their own hide.
     */
    private void Loading() {
        new Thread() {
            @Override
            public void run() {
                try {
                    MyHandler.sendMessage(222222, "", handler);
                    Thread.sleep(1500);
                    // 关闭LOADING UI
                    MyHandler.sendMessage(333333, "", handler);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onPause() {
        // Stops notifications, ends the photo signal loop through isAlive and stops the stream;
        // onResume undoes each step.
        super.onPause();
        Log.e("Activity", "PreviewAmbaActivity onPause");
        mCommandHelper.unRegisterNotificationHandler(this);
        isAlive = false;
        stopPlay();
        mSurfaceView.setKeepScreenOn(false);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from initSetup and releases LibVLC.
        super.onDestroy();
        Log.e("Activity", "PreviewAmbaActivity onDestroy");
        Log.e("", "vlc onDestroy");
        unregisterReceiver(receiver);
        releasePlayer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the leave dialog and the method returns false without calling the
        // superclass method, so leaving goes through that dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showConfirmDialog();
        }
        return false;
    }

    /**
     * OK ends the session, opens UploadActivity and finishes, the same steps as the title back
     * button but without the busy check.
     */
    private void showConfirmDialog() {
        Dialog dialog = new AlertDialog.Builder(mContext).setMessage(MyResources.getString(mContext, R.string.stop_camera_connect))
                .setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCommandHelper.stopSession();
                        Intent intent = new Intent(mContext, UploadActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton(MyResources.getString(mContext, R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.show();
    }

    /*
     * ###################################################################################
     * ### VLC 视频功能
     * ###################################################################################
     */
    private static class MyPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<PreviewAmbaActivity> mOwner;

        public MyPlayerListener(PreviewAmbaActivity owner) {
            mOwner = new WeakReference<PreviewAmbaActivity>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            PreviewAmbaActivity player = mOwner.get();
            Log.e("", "vlc onEvent type:" + event.type);
            switch (event.type) {
                case MediaPlayer.Event.EncounteredError:
                    // 出错后重新拉流
                    if(player == null){
                        return;
                    }
                    if (player.isPlaying()) {
                        player.stopPlay();
                    }
                    player.startPlay(AppConstant.PlayUrl);
                    break;
                default:
                    break;
            }
        }
    }

    // 视频播放
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);

    /**
     * Replaces any old player with a LibVLC instance without audio, keeping late and skipped
     * frames, with verbose logging. The aspect ratio string is the screen width against
     * width*9/16, e.g. "1080:607", and scale 0 lets VLC fit the video to the window. A failure
     * only shows a toast.
     */
    private void createPlayer() {
        releasePlayer();
        try {
            ArrayList<String> options = new ArrayList<String>();
            options.add("--no-audio");
            options.add("--no-drop-late-frames");
            options.add("--no-skip-frames");
            options.add("-vvv");
            libvlc = new LibVLC(PreviewAmbaActivity.this, options);
            mMediaPlayer = new MediaPlayer(libvlc);
            mMediaPlayer.setEventListener(mPlayerListener);
            mMediaPlayer.setAudioOutput("");
            mMediaPlayer.setAspectRatio(ScreenUtils.getScreenWidth(mContext)+":"+ScreenUtils.getScreenWidth(mContext) * 9 / 16);
            mMediaPlayer.setScale(0f);

        } catch (Exception e) {
            Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Detaches before attaching, so the surface is set up afresh on each onResume; the window size
     * is the screen width by width*9/16.
     */
    public void vlcSetSurface(SurfaceView sv) {
        IVLCVout vlcVout = mMediaPlayer.getVLCVout();
        vlcVout.detachViews();
        vlcVout.setVideoView(sv);
        vlcVout.addCallback(this);
        vlcVout.attachViews();
        vlcVout.setWindowSize(ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenWidth(mContext) * 9 / 16);
    }

    /**
     * Does nothing before createPlayer has built LibVLC; otherwise stops playback, detaches the
     * output and releases LibVLC.
     */
    private void releasePlayer() {
        if (libvlc == null)
            return;
        stopPlay();
        IVLCVout vlcVout = mMediaPlayer.getVLCVout();
        vlcVout.removeCallback(this);
        vlcVout.detachViews();
        libvlc.release();
        libvlc = null;
    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {
    }

    protected boolean isPlaying() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            return true;
        } else {
            return false;
        }
    }

    protected void stopPlay() {
        Log.e("", "vlc stopPlay");
        if (mMediaPlayer != null)
            mMediaPlayer.stop();
    }

    /**
     * Stops current playback, then plays the URI with 300 ms file and network caching and hardware
     * decoding off.
     */
    protected void startPlay(String uri) {
        Log.e("", "vlc startPlay uri:" + uri);
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        Uri mUri = Uri.parse(uri);
        final Media m = new Media(libvlc, mUri);

        int netCache = 300;
        m.addOption(":file-caching=" + netCache);
        m.addOption(":network-caching=" + netCache);
        m.setHWDecoderEnabled(false, false);
        mMediaPlayer.setMedia(m);
        mMediaPlayer.play();
    }

    /**
     * Same setup as the String overload but without the stop before setMedia.
     */
    protected void startPlay(Uri mUri) {
        Log.e("", "vlc startPlay Uri:" + mUri.toString());
        final Media m = new Media(libvlc, mUri);
        m.setHWDecoderEnabled(false, false);
        int netCache = 300;
        m.addOption(":file-caching=" + netCache);
        m.addOption(":network-caching=" + netCache);
        mMediaPlayer.setMedia(m);
        mMediaPlayer.play();
    }

    /**
     * On each connectivity change, shows a dialog whose OK kills the process when neither mobile
     * nor Wi-Fi is connected; a device without mobile network info is judged by Wi-Fi alone.
     */
    private class NetState extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mNetworkInfo != null) {
                if (!mNetworkInfo.isConnected()) {
                    if (!mWiFiNetworkInfo.isConnected()) {
                        AlertDialog.Builder Builder = new AlertDialog.Builder(mContext);
                        Builder.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
                        Builder.setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                                int my_pid = android.os.Process.myPid();
                                android.os.Process.killProcess(my_pid);
                            }
                        }).show();
                    }
                }
            } else {
                if (!mWiFiNetworkInfo.isConnected()) {
                    AlertDialog.Builder Builder = new AlertDialog.Builder(mContext);
                    Builder.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
                    Builder.setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                            int my_pid = android.os.Process.myPid();
                            android.os.Process.killProcess(my_pid);
                        }
                    }).show();
                }
            }
        }

    }

    /**
     * Firmware prompt: "next time" only closes it; "now" checks spaceFree first. Zero or less
     * means no card; below 1 in video mode or below 80*1024 (81920) in photo mode means too little
     * space, in the units setSdText uses; otherwise FirmwareUpdateActivity starts.
     */
    private void showFirmwareDialog(){
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_firmware, null);
        TextView update_nexttime = (TextView) dialogView.findViewById(R.id.update_nexttime);
        TextView update_now = (TextView) dialogView.findViewById(R.id.update_now);
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        dialog.setContentView(dialogView);
        dialog.show();
        update_nexttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        update_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(spaceFree<=0){ // 无卡
                    showResultDialog(R.string.update_no_card);
                }else{
                    if(isVideoMode&&spaceFree<1 || !isVideoMode&&spaceFree<80*1024){ // SD卡可用空间不足
                        showResultDialog(R.string.update_full_card);
                    }else{
                        startActivity(FirmwareUpdateActivity.class);
                    }
                }
            }
        });
    }
    
    /**
     * Shows a result text; a "$1$" placeholder becomes the size of the firmware file for the
     * stored model and version prefix in MB with one decimal. The first division is integer, e.g.
     * 15938355 bytes gives 15564 and then "15.2".
     */
    private void showResultDialog(int resultId){
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_firmware_result, null);
        TextView card_status = (TextView) dialogView.findViewById(R.id.card_status);
        TextView know = (TextView) dialogView.findViewById(R.id.know);
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        dialog.setContentView(dialogView);
        dialog.show();
        String contentStr = MyResources.getString(mContext, resultId);
        if(contentStr.contains("$1$")){
        	File file;
        	if(mSharedPreferences.getString("productModel","").equals("FireFly8SE")){ // FireFly8SE
                 file = new File(Util.firmwarePath8SE);
            }else{
            	if(mSharedPreferences.getString("FWVersion","").startsWith("U")){
            		file = new File(Util.firmwarePathU);
            	}else{
            		file = new File(Util.firmwarePath);
            	}
            } 
        	NumberFormat nf = new DecimalFormat("0.0");
        	contentStr = contentStr.replace("$1$", nf.format(file.length()/1024/1024.0)+"");
        }
        card_status.setText(contentStr);
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    
    /**
     * Turns seek bar progress back into an EV string by bands. For example, progress 30 lies in
     * [25, 33) and gives "-1.0". Progress outside 0..100 gives the empty string, which is then
     * sent as is.
     */
    private String getEVInt(int ev){
    	// Band edges equal the outputs of getEv, so every value getEv returns maps back to its own
    	// string, e.g. 8 to "-1.7".
    	if(ev >=0&&ev<8){
    		return "-2.0";
    	}else if(ev >=8&&ev<16){
    		return "-1.7";
    	}else if(ev >=16&&ev<25){
    		return "-1.3";
    	}else if(ev >=25&&ev<33){
    		return "-1.0";
    	}else if(ev >=33&&ev<41){
    		return "-0.7";
    	}else if(ev >=41&&ev<50){
    		return "-0.3";
    	}else if(ev >=50&&ev<58){
    		return "0.0";
    	}else if(ev >=58&&ev<66){
    		return "+0.3";
    	}else if(ev >=66&&ev<75){
    		return "+0.7";
    	}else if(ev >=75&&ev<83){
    		return "+1.0";
    	}else if(ev >=83&&ev<91){
    		return "+1.3";
    	}else if(ev >=91&&ev<100){
    		return "+1.7";
    	}else if(ev ==100){
    		return "+2.0";
    	}
    	return "";
    }
}
