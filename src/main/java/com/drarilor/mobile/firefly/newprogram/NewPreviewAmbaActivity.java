/*
 * Runs the live preview and capture screen for a connected camera. A LibVLC player shows the
 * camera's RTSP stream on a SurfaceView, and commands go out through AmbaCommandHelper. Camera
 * replies arrive in onReceiveMessage and pushed events in onReceiveNotification. Both mostly post
 * numbered messages through MyHandler to handler, whose branches update views and the shared
 * ConnectActivity.setInfo. Mode state (modeType, isVideoMode), capture flags and setType are
 * static and also saved in the bundle. setType names the request in flight, so a generic reply is
 * routed to the mode switch, resolution popup, delay popup, settings strip or EV slider.
 */
package com.drarilor.mobile.firefly.newprogram;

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
import com.drarilor.mobile.firefly.preview.activity.a12.MyRecyclerAdapter;
import com.drarilor.mobile.firefly.preview.activity.ntk.DialogListAdapter;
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

public class NewPreviewAmbaActivity extends BaseFragmentActivity implements View.OnClickListener, IVLCVout.Callback,
		OnWheelScrollListener, CameraMessageCallback {
	/**
	 * Points at this activity. Inner listeners, threads and dialogs use it as the Context, and it
	 * is the entry MyApplication.addCameraActivity records.
	 */
	private NewPreviewAmbaActivity mContext;
	/**
	 * Static mode code shared by every instance, so it survives recreation; it is also written to
	 * the saved bundle. initTitle and initUiPreview derive it from camera_mode: normal_record 1,
	 * timelapse_video 2, normal_capture 3, timelapse_photo 4, burst_capture 6, long_exposure 7,
	 * slow_motion 8. selectMode sets it from the wheel. onReceiveMessage maps it back to a
	 * camera_mode string once the camera confirms the switch.
	 */
	private static int modeType;
	/**
	 * True for mode codes 1, 2 and 8. It selects the video or photo settings strip, the "rectime"
	 * or "free" space query and how spaceFree is formatted.
	 */
	private static boolean isVideoMode;
	/**
	 * Tags the request in flight so that a generic reply is routed correctly: 1 mode switch, 2
	 * resolution list, 3 delay option, 4 settings strip entry, 5 EV slider. Handler cases 1, 2 and
	 * 9 switch on it, so it has to be set before the matching command is sent.
	 */
	private static int setType;
	/**
	 * Countdown seconds shown in video_loading_text. It is parsed from the self-timer,
	 * long-exposure or autoshoot value after a trailing "s" is cut, e.g. "10s" becomes 10. Handler
	 * case 5151 lowers it once per tick.
	 */
	private int daojishi;

	/**
	 * Panel hidden by handler case 10101 when the camera reports a recording start, and shown
	 * again by 10102 when it stops.
	 */
	RelativeLayout msg_rl;

	private SharedPreferences mSharedPreferences;
	private ImageView image_list, start, iv_modle, setting, title_back,power_off;
	private RelativeLayout delay_status;
	private TextView current_modle, record_time, sd_text, delay_text, video_resolution_text;
	/**
	 * Checked before a capture and by the space refresh branches. When false, the start button
	 * shows zeroed space text and a no-card toast instead of capturing.
	 */
	public static boolean isOk;
	private int geTimes;
	private NetState receiver;
	private AmbaCommandHelper mCommandHelper;
	/**
	 * Elapsed seconds from record-time replies. showRecordTime formats it, and handler case 515
	 * compares it with the auto-stop limits.
	 */
	private long recordingTime;
	/**
	 * Set when the user picks a mode on the wheel. While true, mode-name notifications from the
	 * camera are ignored, so the camera's echo of the app's own switch doesn't rebuild the UI.
	 * refreshUiPreview clears it once the switch is acknowledged.
	 */
	private boolean isAppScroll;
	/**
	 * Setting name sent when a resolution is picked: video_resolution in video mode, photo_size
	 * otherwise. setParams sends the chosen option under it.
	 */
	private String optionResulutParam;
	/**
	 * Current resolution or photo size, passed to the popup as the item to mark.
	 */
	private String optionResulutCurrentName;
	private String optionResulutName;
	/**
	 * Camera setting tied to delay_text for the current mode: photo_selftimer, photo_autoshoot,
	 * photo_burstrate, video_timelapse, long_exposure or slow_motion. The delay popup asks for its
	 * options, and setParams sends the chosen value under it.
	 */
	private String optionTimeParam;
	private String optionTimeName;
	private boolean isAdapter;
	/**
	 * Settings strip category that is open. Handler cases 2 and 9 and selectItem switch on it.
	 */
	private String titleName = "";
	/**
	 * Value last picked in the strip, or the current setInfo value once selectItem has run.
	 */
	private String titleRes = "";
	/**
	 * Options from the latest single-setting-options reply. The resolution popup, the delay popup
	 * and the settings strip all read it. setParams and the strip click index into it, so it must
	 * still hold the list the user is looking at.
	 */
	private ArrayList<String> dialogList;
	/**
	 * Last value from a get-setting reply or a popup pick. Handler case 1 and case 2 branch 3
	 * write it to delay_text and setInfo.
	 */
	private String option = "";
	private int batteryLevel;
	/**
	 * Last value from a space reply. After a "rectime" query it is seconds of recording left;
	 * after "free", setSdText treats it as kilobytes.
	 */
	private long spaceFree;
	/**
	 * Lower bound for spaceFree. A value below 2 makes the start button and the space refresh show
	 * the no-storage toast.
	 */
	private long minSize = 2;
	/**
	 * Created once in onResume. music is the loaded sound id, played on mode changes and captures.
	 */
	private SoundPool soundPool;
	private int music;
	ProgressBar video_loading_progress;
	TextView video_loading_text;
	private AbstractWheel abstractWheel;
	/**
	 * Volatile because background loops started in onResume read it. onResume sets it; onPause and
	 * the album and settings buttons clear it. Clearing it stops those loops and the guarded
	 * handler branches 555555 and 666666.
	 */
	private volatile boolean isAlive;

	/**
	 * isRecord: set by startRecording for timelapse video, whose preview stays closed while
	 * recording. isPhoto: a photo capture is under way. isRecording: an app-side capture is
	 * active, the start button shows btn_video and most controls refuse input. isRec: the camera
	 * reported a recording, from a notification or from app_status "record" at startup. All four
	 * are static and saved in the bundle.
	 */
	private static boolean isRecord;
	private static boolean isPhoto;
	private static boolean isRecording;
	private static boolean isRec;
	/**
	 * Text the countdown tick shows, instead of daojishi, in modes other than 3 and 7.
	 */
	public static String timeLapse="";
	/**
	 * One Timer serves every countdown. Each place that schedules recordTimeTask cancels the
	 * previous task first, so this code schedules only one countdown tick source at a time.
	 */
	Timer recordTimer = new Timer();
	TimerTask recordTimeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_amba);
		Log.e("Activity", "NewPreviewAmbaActivity onCreate");
		mContext = this;
		// Records this activity so MyApplication.exitCameraActivity can close it, and so the
		// exit_transfer notification can find album screens in the same list.
		MyApplication.addCameraActivity(mContext);
		initTitle();
		// initTitle calls exitCameraActivity when setInfo or its camera_mode is missing. If that
		// finished this activity, the rest of setup, which reads setInfo, is skipped.
		if (isFinishing()) {
			return;
		}
		// Order matters. initView binds the views that initSetup wires up, initSetup creates
		// mCommandHelper, and initPreview creates the player that onResume attaches to the
		// surface.
		initView();
		initSetup();
		initPreview();

		// The firmware dialog opens only when three things hold: the stored online FWVersion is
		// higher than the stored local version, the stored productModel is one of the three listed
		// values, and that model's firmware file exists on the phone.
		mSharedPreferences = getSharedPreferences("checkUpdate", Context.MODE_PRIVATE);
		String version = mSharedPreferences.getString("FWVersion", "");
		if (!version.equals("")) {
			String productModel = mSharedPreferences.getString("productModel", "");
			if (productModel.equals("FireFly8SE")) {
				// 线上版本
				int onlineVersion = Integer.valueOf(version.replace("U", "").replace(".", ""));
				// 本地版本
				int localVersion = Integer.valueOf(mSharedPreferences.getString("version", "").replace(".", ""));

				// The model's prefix letter and the dots are removed, and the digits are compared
				// as integers. An online "U1.0.5" becomes 105 and a local "1.0.4" becomes 104, so
				// 105 > 104 shows the dialog. Any other character left over makes Integer.valueOf
				// throw.
				if (onlineVersion > localVersion) {
					File file = new File(Util.firmwarePath8SE);
					if (file.exists()) {
						showFirmwareDialog();
					}

				}
			} else if (productModel.equals("Firefly_X")) {
				// 线上版本
				int onlineVersion = Integer.valueOf(version.replace("X", "").replace(".", ""));
				// 本地版本
				int localVersion = Integer.valueOf(mSharedPreferences.getString("version", "").replace(".", ""));

				// Same comparison, with the X prefix removed from the online version.
				if (onlineVersion > localVersion) {
					File file = new File(Util.firmwarePathX);
					if (file.exists()) {
						showFirmwareDialog();
					}

				}
			} else if (productModel.equals("Firefly_XS")) {
				// 线上版本
				int onlineVersion = Integer.valueOf(version.replace("S", "").replace(".", ""));
				// 本地版本
				int localVersion = Integer.valueOf(mSharedPreferences.getString("version", "").replace(".", ""));

				// Same comparison, with the S prefix removed from the online version.
				if (onlineVersion > localVersion) {
					File file = new File(Util.firmwarePathXS);
					if (file.exists()) {
						showFirmwareDialog();
					}

				}
			}

		}

		// After recreation, the labels and every static mode and capture flag come back from the
		// bundle, overriding what initTitle derived from setInfo.
		if (null != savedInstanceState) {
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

			// A timelapse-photo countdown that was running (isPhoto in mode 4) restarts from the
			// restored daojishi. Its first tick comes at once, then one every 1000 ms.
			if (isPhoto && modeType == 4) {
				if (recordTimeTask != null) {
					recordTimeTask.cancel();
				}
				video_loading_text.setText("" + daojishi);

				recordTimeTask = new TimerTask() {
					public void run() {
						MyHandler.sendMessage(5151, "", handler);
					}
				};
				recordTimer.schedule(recordTimeTask, 0, 1000);
			}

			// Redraws the mode label, wheel position, delay text and preview size for the restored
			// modeType.
			refreshPreview();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves both labels and every static mode and capture flag under the keys onCreate reads
		// back.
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
	 * Leaves the camera screens when setInfo or its camera mode is missing. Otherwise it sets
	 * isVideoMode/modeType from camera_mode before the menus are built, since initMenus depends on
	 * isVideoMode.
	 */
	private void initTitle() {
		title_back = (ImageView) findViewById(R.id.title_back);
		setting = (ImageView) findViewById(R.id.setting);
		if (ConnectActivity.setInfo == null) {
			MyApplication.exitCameraActivity();
			return;
		}
		if (null == ConnectActivity.setInfo.getCamera_mode()) {
			MyApplication.exitCameraActivity();
			return;
		}
		// A camera_mode not listed below leaves modeType and isVideoMode at whatever they held
		// before.
		if (ConnectActivity.setInfo.getCamera_mode().equals("normal_capture")) {
			// 拍照------自拍
			isVideoMode = false;
			modeType = 3;
		} else if (ConnectActivity.setInfo.getCamera_mode().equals("burst_capture")) {
			// 拍照------连拍
			isVideoMode = false;
			modeType = 6;
		} else if (ConnectActivity.setInfo.getCamera_mode().equals("timelapse_photo")) {
			// 拍照-------定时拍照
			isVideoMode = false;
			modeType = 4;
		} else if (ConnectActivity.setInfo.getCamera_mode().equals("long_exposure")) {
			// 拍照-------长曝光
			isVideoMode = false;
			modeType = 7;
		} else if (ConnectActivity.setInfo.getCamera_mode().equals("normal_record")) {
			// 录像------普通录像
			isVideoMode = true;
			modeType = 1;
		} else if (ConnectActivity.setInfo.getCamera_mode().equals("timelapse_video")) {
			// 录像------时间推移
			isVideoMode = true;
			modeType = 2;
		} else if (ConnectActivity.setInfo.getCamera_mode().equals("slow_motion")) {
			// 录像------慢动作
			isVideoMode = true;
			modeType = 8;
		}

		// initMenus reads isVideoMode, so the mode must be set first. initMenuItem then binds
		// item_ll, which the strip click listener depends on.
		initMenus();
		initMenuItem();
		initIndicator();

	}

	private void initView() {

		power_off =(ImageView) findViewById(R.id.power_off);
		progressBar = (SeekBar) findViewById(R.id.progressBar);
		ev_seekbar = (TextView) findViewById(R.id.ev_seekbar);
		current_modle = (TextView) findViewById(R.id.current_modle);
		msg_rl = (RelativeLayout) findViewById(R.id.msg_rl);
		video_resolution_text = (TextView) findViewById(R.id.video_resolution_text);
		sd_text = (TextView) findViewById(R.id.sd_card);
		delay_status = (RelativeLayout) findViewById(R.id.delay_status);
		delay_text = (TextView) findViewById(R.id.delay_text);
		image_list = (ImageView) findViewById(R.id.image_list);
		start = (ImageView) findViewById(R.id.start);
		iv_modle = (ImageView) findViewById(R.id.iv_modle);
		record_time = (TextView) findViewById(R.id.record_time);

		// setLayout resizes video_root and mSurfaceView later. mLoadingView, with its progress bar
		// and text, is the overlay shared by the loading, photo and countdown states.
		video_root = (RelativeLayout) findViewById(R.id.video_root);
		mSurfaceView = (SurfaceView) findViewById(R.id.main_surface);
		mLoadingView = findViewById(R.id.video_loading);
		video_loading_progress = (ProgressBar) findViewById(R.id.video_loading_progress);
		video_loading_text = (TextView) findViewById(R.id.video_loading_text);

	}

	/**
	 * Parallel lists holding each strip entry's title and icon. refreshTab refills them in place.
	 */
	List<String> menus = new ArrayList<>();
	List<Integer> menusIds = new ArrayList<>();
	/**
	 * titleVideos and titleIds line up index by index. titlePhotos has EIS at index 0, which the
	 * photo strip leaves out. Photo strip position p therefore stands for titlePhotos[p + 1] and
	 * titleIds[p + 1].
	 */
	String[] titleVideos = { "EIS", "Video_EV_Value", "Video_ISO", "Video_AWB", "Video_Metering", "Video_Sharpness", "FOV" };
	String[] titlePhotos = { "EIS", "EV_Value", "Photo_ISO", "Photo_AWB", "Photo_Metering", "Phoro_Sharpness" };
	int[] titleIds = { R.drawable.icon_tuoluoyi, R.drawable.icon_ev, R.drawable.icon_iso, R.drawable.icon_awb, R.drawable.icon_meter,
			R.drawable.icon_ruidu, R.drawable.icon_fov };

	/**
	 * Builds the category strip for the current mode and its click listener. Both the strip
	 * direction and the listener's behaviour depend on state read when they run.
	 */
	private void initMenus() {
		if (isVideoMode) {
			for (int i = 0; i < titleVideos.length; i++) {
				menus.add(titleVideos[i]);
				menusIds.add(titleIds[i]);
			}
		} else {
			// Starting at 1 gives the photo strip five items, EV_Value through Phoro_Sharpness,
			// with icons titleIds[1] to titleIds[5].
			for (int i = 1; i < titlePhotos.length; i++) {
				menus.add(titlePhotos[i]);
				menusIds.add(titleIds[i]);
			}
		}

		ev_rl = (RelativeLayout) findViewById(R.id.ev_rl);
		recyclerView = (RecyclerView) findViewById(R.id.horizon_listview_menus);

		recycleAdapter = new MyRecyclerAdapter(mContext, menus, menusIds);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// The strip runs vertically in landscape and horizontally in portrait.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			layoutManager.setOrientation(OrientationHelper.VERTICAL);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
		}
		recyclerView.setAdapter(recycleAdapter);

		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// While item_ll is hidden, the strip shows categories and a click opens one. While item_ll
		// is shown, the strip shows that category's options and a click applies one.
		recycleAdapter.setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onClick(int position) {
				// No setting can be opened or changed while an app-side capture is active.
				if (isRecording) {
					MyHint.showToast(mContext, MyResources.getString(mContext, R.string.please_wait));
				} else {
					// 点击底部的某个滑块 切换到对应的右侧页面
					if (item_ll.getVisibility() == View.GONE) {
						String resulutn = ConnectActivity.setInfo.getVideo_resolution();
						// FOV can't be opened when the video resolution is one of the two listed
						// 1920x1080 values or contains "SuperView"; a toast explains instead.
						if (isVideoMode && titleVideos[position].equals("FOV")
								&& (resulutn.equals("1920x1080 60P 16:9") || resulutn.equals("1920x1080 30P 16:9")
										|| resulutn.contains("SuperView"))) {
							MyHint.showToast(mContext, MyResources.getString(mContext, R.string.not_support_res_fov));
						} else {
							item_ll.setVisibility(View.VISIBLE);
							item_img.setImageDrawable(mContext.getResources().getDrawable(menusIds.get(position)));
							item_text.setText(LanguageStringUtil.getRString(mContext, menus.get(position)));

							// The EV entry is position 1 in the video strip and position 0 in the
							// photo strip (titlePhotos[1]). It opens the slider instead of a list,
							// with setType 5, so the slider's set reply lands in handler case 2
							// branch 5.
							if ((isVideoMode && position == 1) || (!isVideoMode && position == 0)) {
								setType = 5;

								if (isVideoMode) {
									ev_seekbar.setText(ConnectActivity.setInfo.getVideo_ev());
									// getEv turns the stored EV text into slider progress, e.g.
									// "+0.3" → 58.
									progressBar.setProgress(getEv(ConnectActivity.setInfo.getVideo_ev()));
								} else {
									ev_seekbar.setText(ConnectActivity.setInfo.getPhoto_ev());
									progressBar.setProgress(getEv(ConnectActivity.setInfo.getPhoto_ev()));
								}

								ev_rl.setVisibility(View.VISIBLE);
								recyclerView.setVisibility(View.GONE);

							} else {
								// Other categories show their options in the strip. A cached list
								// is reused at once. An empty cache sends an options request,
								// blanks the strip and waits for handler case 9, which under
								// setType 4 fills the cache and hides the spinner.
								ev_rl.setVisibility(View.GONE);
								recyclerView.setVisibility(View.VISIBLE);
								showLoadingUtil();
								setType = 4;
								if (isVideoMode) {
									titleName = titleVideos[position];
									switch (titleName) {
									case "EIS":
										if (listEis.size() > 0) {
											dialogList.clear();
											dialogList.addAll(listEis);
											recycleAdapter.setTitles(listEis);
											selectItem();
											hideLoadingUtil();
										} else {
											mCommandHelper.sendGetSingleSettingOptions(titleVideos[position]);
											recycleAdapter.setTitles(new ArrayList<String>());
											recycleAdapter.setIcon(new ArrayList<Integer>());
										}
										break;
									case "FOV":
										if (listFov.size() > 0) {
											dialogList.clear();
											dialogList.addAll(listFov);
											recycleAdapter.setTitles(listFov);
											selectItem();
											hideLoadingUtil();
										} else {
											mCommandHelper.sendGetSingleSettingOptions(titleVideos[position]);
											recycleAdapter.setTitles(new ArrayList<String>());
											recycleAdapter.setIcon(new ArrayList<Integer>());
										}
										break;
									case "Video_EV_Value":
										if (listVideoEv.size() > 0) {
											dialogList.clear();
											dialogList.addAll(listVideoEv);
											recycleAdapter.setTitles(listVideoEv);
											selectItem();
											hideLoadingUtil();
										} else {
											mCommandHelper.sendGetSingleSettingOptions(titleVideos[position]);
											recycleAdapter.setTitles(new ArrayList<String>());
											recycleAdapter.setIcon(new ArrayList<Integer>());
										}
										break;
									case "Video_ISO":
										if (listVideoIso.size() > 0) {
											dialogList.clear();
											dialogList.addAll(listVideoIso);
											recycleAdapter.setTitles(listVideoIso);
											selectItem();
											hideLoadingUtil();
										} else {
											mCommandHelper.sendGetSingleSettingOptions(titleVideos[position]);
											recycleAdapter.setTitles(new ArrayList<String>());
											recycleAdapter.setIcon(new ArrayList<Integer>());
										}
										break;
									case "Video_AWB":
										if (listVideoWb.size() > 0) {
											dialogList.clear();
											dialogList.addAll(listVideoWb);
											recycleAdapter.setTitles(listVideoWb);
											selectItem();
											hideLoadingUtil();
										} else {
											mCommandHelper.sendGetSingleSettingOptions(titleVideos[position]);
											recycleAdapter.setTitles(new ArrayList<String>());
											recycleAdapter.setIcon(new ArrayList<Integer>());
										}
										break;
									case "Video_Metering":
										if (listVideoMeter.size() > 0) {
											dialogList.clear();
											dialogList.addAll(listVideoMeter);
											recycleAdapter.setTitles(listVideoMeter);
											selectItem();
											hideLoadingUtil();
										} else {
											mCommandHelper.sendGetSingleSettingOptions(titleVideos[position]);
											recycleAdapter.setTitles(new ArrayList<String>());
											recycleAdapter.setIcon(new ArrayList<Integer>());
										}
										break;
									case "Video_Sharpness":
										if (listVideoSharp.size() > 0) {
											dialogList.clear();
											dialogList.addAll(listVideoSharp);
											recycleAdapter.setTitles(listVideoSharp);
											selectItem();
											hideLoadingUtil();
										} else {
											mCommandHelper.sendGetSingleSettingOptions(titleVideos[position]);
											recycleAdapter.setTitles(new ArrayList<String>());
											recycleAdapter.setIcon(new ArrayList<Integer>());
										}
										break;
									}

								} else {
									// Photo offset at work: position 1 opens titlePhotos[2],
									// "Photo_ISO", and position 4 opens "Phoro_Sharpness".
									titleName = titlePhotos[position + 1];
									switch (titleName) {
									case "EIS":
										if (listEis.size() > 0) {
											dialogList.clear();
											dialogList.addAll(listEis);
											recycleAdapter.setTitles(listEis);
											selectItem();
											hideLoadingUtil();
										} else {
											mCommandHelper.sendGetSingleSettingOptions(titlePhotos[position + 1]);
											recycleAdapter.setTitles(new ArrayList<String>());
											recycleAdapter.setIcon(new ArrayList<Integer>());
										}
										break;
									case "FOV":
										if (listFov.size() > 0) {
											dialogList.clear();
											dialogList.addAll(listFov);
											recycleAdapter.setTitles(listFov);
											selectItem();
											hideLoadingUtil();
										} else {
											mCommandHelper.sendGetSingleSettingOptions(titlePhotos[position + 1]);
											recycleAdapter.setTitles(new ArrayList<String>());
											recycleAdapter.setIcon(new ArrayList<Integer>());
										}
										break;
									case "EV_Value":
										if (listPhotoEv.size() > 0) {
											dialogList.clear();
											dialogList.addAll(listPhotoEv);
											recycleAdapter.setTitles(listPhotoEv);
											selectItem();
											hideLoadingUtil();
										} else {
											mCommandHelper.sendGetSingleSettingOptions(titlePhotos[position + 1]);
											recycleAdapter.setTitles(new ArrayList<String>());
											recycleAdapter.setIcon(new ArrayList<Integer>());
										}
										break;
									case "Photo_ISO":
										if (listPhotoIso.size() > 0) {
											dialogList.clear();
											dialogList.addAll(listPhotoIso);
											recycleAdapter.setTitles(listPhotoIso);
											selectItem();
											hideLoadingUtil();
										} else {
											mCommandHelper.sendGetSingleSettingOptions(titlePhotos[position + 1]);
											recycleAdapter.setTitles(new ArrayList<String>());
											recycleAdapter.setIcon(new ArrayList<Integer>());
										}
										break;
									case "Photo_AWB":
										if (listPhotoWb.size() > 0) {
											dialogList.clear();
											dialogList.addAll(listPhotoWb);
											recycleAdapter.setTitles(listPhotoWb);
											selectItem();
											hideLoadingUtil();
										} else {
											mCommandHelper.sendGetSingleSettingOptions(titlePhotos[position + 1]);
											recycleAdapter.setTitles(new ArrayList<String>());
											recycleAdapter.setIcon(new ArrayList<Integer>());
										}
										break;
									case "Photo_Metering":
										if (listPhotoMeter.size() > 0) {
											dialogList.clear();
											dialogList.addAll(listPhotoMeter);
											recycleAdapter.setTitles(listPhotoMeter);
											selectItem();
											hideLoadingUtil();
										} else {
											mCommandHelper.sendGetSingleSettingOptions(titlePhotos[position + 1]);
											recycleAdapter.setTitles(new ArrayList<String>());
											recycleAdapter.setIcon(new ArrayList<Integer>());
										}
										break;
									case "Phoro_Sharpness":
										if (listPhotoSharp.size() > 0) {
											dialogList.clear();
											dialogList.addAll(listPhotoSharp);
											recycleAdapter.setTitles(listPhotoSharp);
											selectItem();
											hideLoadingUtil();
										} else {
											mCommandHelper.sendGetSingleSettingOptions(titlePhotos[position + 1]);
											recycleAdapter.setTitles(new ArrayList<String>());
											recycleAdapter.setIcon(new ArrayList<Integer>());
										}
										break;

									}
								}

							}

							// After any branch, the adapter redraws with the new titles or the
							// emptied strip.
							recycleAdapter.notifyDataSetChanged();
						}
					} else {
						// 选择右侧某个item 确定设置
						if (position < dialogList.size()) {
							// Reached only for a row inside dialogList, so a click on a row left
							// over after the list was replaced does nothing. setType 4 routes the
							// set reply to the strip branch.
							setType = 4;
							titleRes = dialogList.get(position);
							// FOV and EIS changes are wrapped in stop and reset viewfinder
							// commands. The stop reply stops local playback, and the reset reply
							// restarts the stream.
							if (titleName.equals("FOV")||titleName.equals("EIS")) {
								mCommandHelper.sendStopVF();
							}
							// The set reply reaches handler case 2 with setType 4. That branch
							// stores titleRes in setInfo under the setting name the camera echoes,
							// then refreshes the selected icon.
							mCommandHelper.sendSetSetting(titleName, titleRes);
							if (titleName.equals("FOV")||titleName.equals("EIS")) {
								mCommandHelper.sendResetVF();
							}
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
	 * Inverse of getEVInt for the thirteen EV steps on a 0–100 slider. Each value here sits at the
	 * low end of the range getEVInt maps back, so a round trip keeps the value, e.g. "-1.0" → 25 →
	 * "-1.0". Text not in the table gives 0, the same as "-2.0".
	 */
	private int getEv(String evString) {
		int progress = 0;
		if (evString.equals("-2.0")) {
			progress = 0;
		} else if (evString.equals("-1.7")) {
			progress = 8;
		} else if (evString.equals("-1.3")) {
			progress = 16;
		} else if (evString.equals("-1.0")) {
			progress = 25;
		} else if (evString.equals("-0.7")) {
			progress = 33;
		} else if (evString.equals("-0.3")) {
			progress = 41;
		} else if (evString.equals("0.0")) {
			progress = 50;
		} else if (evString.equals("+0.3")) {
			progress = 58;
		} else if (evString.equals("+0.7")) {
			progress = 66;
		} else if (evString.equals("+1.0")) {
			progress = 75;
		} else if (evString.equals("+1.3")) {
			progress = 83;
		} else if (evString.equals("+1.7")) {
			progress = 91;
		} else if (evString.equals("+2.0")) {
			progress = 100;
		}
		return progress;
	}

	/**
	 * item_ll, with item_img and item_text, is the header of the open category. Its visibility is
	 * the state the strip click checks.
	 */
	private LinearLayout item_ll;
	private ImageView item_img;
	private TextView item_text;
	private SeekBar progressBar;
	private TextView ev_seekbar;
	private RecyclerView recyclerView;
	// horizontal recyclerview menu
	private MyRecyclerAdapter recycleAdapter;
	private RelativeLayout ev_rl;
	protected RelativeLayout video_root;

	/**
	 * Tapping the header or the preview area closes the open category and puts the category list
	 * back in the strip.
	 */
	private void initMenuItem() {

		item_ll = (LinearLayout) findViewById(R.id.item_ll);
		item_img = (ImageView) findViewById(R.id.item_img);
		item_text = (TextView) findViewById(R.id.item_text);

		item_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				item_ll.setVisibility(View.GONE);
				ev_rl.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
				refreshTab();
			}
		});

		findViewById(R.id.video_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item_ll.setVisibility(View.GONE);
				ev_rl.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
				refreshTab();
			}
		});
	}

	/**
	 * Mode wheel whose item order matches selectMode: 0 normal_capture, 1 normal_record, 2
	 * long_exposure, 3 timelapse_photo, 4 burst_capture, 5 timelapse_video, 6 slow_motion. This
	 * activity is its scroll listener.
	 */
	private void initIndicator() {
		abstractWheel = (AbstractWheel) findViewById(R.id.HorizontalView);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, StringNtkUtil.getModeH22Arr(mContext), 1);
		adapter.setItemResource(R.layout.horizontal_wheel_text_centered);
		adapter.setItemTextResource(R.id.text);
		abstractWheel.setViewAdapter(adapter);
		abstractWheel.addScrollingListener(this);
	}

	@Override
	public void onScrollingStarted(AbstractWheel wheel) {
		Log.e("", "onScrollingStarted :" + isRec + ",isRecord:" + isRecord + ",isRecording:" + isRecording + ",isPhoto:" + isPhoto);
	}

	/**
	 * Restores the category list after the strip showed option rows. It refills the same menus and
	 * menusIds lists and hands them back to the adapter, replacing any option titles and icons set
	 * earlier.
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
		Log.e("",
				"onScrollingFinished isRec :" + isRec + ",isRecord:" + isRecord + ",isRecording:" + isRecording + ",isPhoto:" + isPhoto);
		Log.e("", "onScrollingFinished modeType :" + modeType);
		// While isRecording, the wheel snaps back to the index of the current modeType, the
		// reverse of selectMode's table, and nothing is sent. Otherwise the chosen index is
		// applied and a space query for the new family follows.
		if (isRecording) {
			MyHint.showToast(mContext, MyResources.getString(mContext, R.string.please_wait));
			// 录制中滚回当前模式
			switch (modeType) {
			case 1:
				wheel.setCurrentItem(1);
				break;
			case 2:

				wheel.setCurrentItem(5);
				break;
			case 3:
				wheel.setCurrentItem(0);
				break;
			case 4:

				wheel.setCurrentItem(3);
				break;
			case 6:

				wheel.setCurrentItem(4);
				break;
			case 7:

				wheel.setCurrentItem(2);
				break;
			case 8:

				wheel.setCurrentItem(6);
				break;
			default:
				break;
			}
		} else {
			selectMode(wheel.getCurrentItem());
			if (isVideoMode) {
				mCommandHelper.sendGetSpace("rectime");
			} else {
				mCommandHelper.sendGetSpace("free");
			}
		}

	}

	// 根据index切换到不同的模式
	private void selectMode(int index) {

		// Every case sets modeType, the label and setType 1, so the camera's set reply reaches
		// handler case 2 branch 1, which reopens the preview and fetches the delay value. Crossing
		// between photo and video sends Switch_mode; its reply then sends camera_mode for the new
		// modeType. Within one family, camera_mode is sent only if setInfo doesn't already hold
		// it. isAppScroll is set so the camera's own mode notification is ignored.
		Log.e("", "Camera_mode:" + ConnectActivity.setInfo.getCamera_mode());
		switch (index) {
		case 0:
			// 拍照自拍
			modeType = 3;
			current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[0]));
			setType = 1;
			optionTimeParam = "photo_selftimer";
			delay_status.setVisibility(View.VISIBLE);
			optionTimeName = MyResources.getString(mContext, R.string.mode_photo);
			// Example: from normal video (modeType 1) to index 0, isVideoMode turns false and
			// refreshTab swaps in the photo categories. Switch_mode is sent, and its reply sends
			// camera_mode with modeArrA12[0].
			if (isVideoMode) {
				isVideoMode = false;
				refreshTab();
				mCommandHelper.sendSetSetting("Switch_mode","nil");
			} else {
				if (!ConnectActivity.setInfo.getCamera_mode().equals(LanguageStringUtil.modeArrA12[0]))
					mCommandHelper.sendSetSetting("camera_mode", LanguageStringUtil.modeArrA12[0]);
			}
			soundPool.play(music, 1, 1, 0, 0, 1);
			isAppScroll = true;

			break;
		case 1:
			// 普通录像
			modeType = 1;
			current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[4]));
			setType = 1;
			// Normal video has no delay option, so delay_status is hidden and optionTimeParam
			// keeps its old value. Handler case 2 skips the delay fetch for modeType 1.
			delay_status.setVisibility(View.GONE);
			if (!isVideoMode) {
				isVideoMode = true;
				refreshTab();
				mCommandHelper.sendSetSetting("Switch_mode","nil");
			} else {
				if (!ConnectActivity.setInfo.getCamera_mode().equals(LanguageStringUtil.modeArrA12[4]))
					mCommandHelper.sendSetSetting("camera_mode", LanguageStringUtil.modeArrA12[4]);
			}
			soundPool.play(music, 1, 1, 0, 0, 1);
			isAppScroll = true;
			break;
		case 2:
			// 拍照-长曝光
			modeType = 7;
			current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[3]));
			setType = 1;
			optionTimeParam = "long_exposure";
			delay_status.setVisibility(View.VISIBLE);
			optionTimeName = MyResources.getString(mContext, R.string.long_exposure);
			if (isVideoMode) {
				isVideoMode = false;
				refreshTab();
				mCommandHelper.sendSetSetting("Switch_mode","nil");
			} else {
				if (!ConnectActivity.setInfo.getCamera_mode().equals(LanguageStringUtil.modeArrA12[3]))
					mCommandHelper.sendSetSetting("camera_mode", LanguageStringUtil.modeArrA12[3]);
			}
			soundPool.play(music, 1, 1, 0, 0, 1);
			isAppScroll = true;
			break;
		case 3:
			// 定时拍照
			modeType = 4;
			current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[2]));
			setType = 1;
			optionTimeParam = "photo_autoshoot";
			delay_status.setVisibility(View.VISIBLE);
			optionTimeName = MyResources.getString(mContext, R.string.time_precise_cont_time);
			if (isVideoMode) {
				isVideoMode = false;
				refreshTab();
				mCommandHelper.sendSetSetting("Switch_mode","nil");
			} else {
				if (!ConnectActivity.setInfo.getCamera_mode().equals(LanguageStringUtil.modeArrA12[2]))
					mCommandHelper.sendSetSetting("camera_mode", LanguageStringUtil.modeArrA12[2]);
			}
			soundPool.play(music, 1, 1, 0, 0, 1);
			isAppScroll = true;
			break;
		case 4:
			// 拍照-连拍
			modeType = 6;
			current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[1]));
			setType = 1;
			optionTimeParam = "photo_burstrate";
			delay_status.setVisibility(View.VISIBLE);
			optionTimeName = MyResources.getString(mContext, R.string.time_burst_capture_number);
			if (isVideoMode) {
				isVideoMode = false;
				refreshTab();
				mCommandHelper.sendSetSetting("Switch_mode","nil");
			} else {
				if (!ConnectActivity.setInfo.getCamera_mode().equals(LanguageStringUtil.modeArrA12[1]))
					mCommandHelper.sendSetSetting("camera_mode", LanguageStringUtil.modeArrA12[1]);
			}
			soundPool.play(music, 1, 1, 0, 0, 1);
			isAppScroll = true;

			break;
		case 5:
			// 时间推移
			modeType = 2;
			current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[5]));
			setType = 1;
			delay_status.setVisibility(View.VISIBLE);
			optionTimeParam = "video_timelapse";
			optionTimeName = MyResources.getString(mContext, R.string.time_timelapse_video);

			if (!isVideoMode) {
				isVideoMode = true;
				refreshTab();
				mCommandHelper.sendSetSetting("Switch_mode","nil");
			} else {
				if (!ConnectActivity.setInfo.getCamera_mode().equals(LanguageStringUtil.modeArrA12[5]))
					mCommandHelper.sendSetSetting("camera_mode", LanguageStringUtil.modeArrA12[5]);
			}
			soundPool.play(music, 1, 1, 0, 0, 1);
			isAppScroll = true;
			break;
		case 6:
			// 慢动作
			modeType = 8;
			current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[6]));
			setType = 1;
			delay_status.setVisibility(View.GONE);
			optionTimeParam = "slow_motion";
			optionTimeName = MyResources.getString(mContext, R.string.mode_slow);

			if (!isVideoMode) {
				isVideoMode = true;
				refreshTab();
				mCommandHelper.sendSetSetting("Switch_mode","nil");
			} else {
				if (!ConnectActivity.setInfo.getCamera_mode().equals(LanguageStringUtil.modeArrA12[6]))
					mCommandHelper.sendSetSetting("camera_mode", LanguageStringUtil.modeArrA12[6]);
			}
			soundPool.play(music, 1, 1, 0, 0, 1);
			isAppScroll = true;
			break;
		default:
			break;
		}

	}

	/**
	 * If the camera is already recording on entry, isRec is set and handler case 111112 shows the
	 * recording state and starts record-time polling.
	 */
	private void initSetup() {
		if (ConnectActivity.setInfo.getApp_status().equals("record")) {
			isRec = true;
			MyHandler.sendMessage(111112, "", handler);
		}

		dialogList = new ArrayList<String>();
		// Replies and notifications for this helper come back to this activity's callbacks.
		mCommandHelper = new AmbaCommandHelper(this);
		delay_status.setVisibility(View.GONE);

		// The receiver watches connectivity changes until onDestroy unregisters it. The direct
		// onReceive call with a null intent runs the same check once at startup.
		receiver = new NetState();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(receiver, intentFilter);
		receiver.onReceive(NewPreviewAmbaActivity.this, null);

		getSharedPreferences(AppConstant.CAMERAINFO, Context.MODE_PRIVATE).getString("ssid", "");

		title_back.setOnClickListener(this);
		video_resolution_text.setOnClickListener(this);
		delay_text.setOnClickListener(this);
		setting.setOnClickListener(this);
		image_list.setOnClickListener(this);
		start.setOnClickListener(this);
		iv_modle.setOnClickListener(this);
		power_off.setOnClickListener(this);
		// The slider sends only on release, quantized through getEVInt, e.g. progress 60 → "+0.3".
		// Its set reply is handled as setType 5, which opening the EV entry has already set.
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (!isRecording) {// 录制中不允许设置
					if (isVideoMode) {
						mCommandHelper.sendSetSetting("Video_EV_Value", getEVInt(progressBar.getProgress()));
					} else {
						mCommandHelper.sendSetSetting("EV_Value", getEVInt(progressBar.getProgress()));
					}
				} else
					Toast.makeText(mContext, Util.getString(mContext, R.string.recording_msg1), Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});

	}

	private void initPreview() {
		createPlayer();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// setType 3 routes the options reply to the delay popup anchored at delay_text, and the
		// pick to setParams' delay branch.
		case R.id.delay_text:
			// 设置
			if (isRecording) {
				MyHint.showToast(mContext, MyResources.getString(mContext, R.string.recording));
			} else {
				setType = 3;
				// Timelapse-video options are requested only for a 30P resolution without
				// "SuperView", such as "1920x1080 30P 16:9". Any other resolution gets the
				// timelapse_limit toast.
				if (optionTimeParam.equals("video_timelapse")) {
					if (ConnectActivity.setInfo.getVideo_resolution().contains("30P")
							&& !ConnectActivity.setInfo.getVideo_resolution().contains("SuperView")){
						mCommandHelper.sendGetSingleSettingOptions(optionTimeParam);
					}
					else
						Toast.makeText(mContext, MyResources.getString(mContext, R.string.timelapse_limit), Toast.LENGTH_SHORT).show();
				} else {
					mCommandHelper.sendGetSingleSettingOptions(optionTimeParam);
				}

			}
			break;
		case R.id.image_list:
			// 文件列表
			if (isRecording) {
				MyHint.showToast(mContext, MyResources.getString(mContext, R.string.recording));
			} else {
				// Clearing isAlive ends the photo poll loop and disables the guarded handler
				// branches before leaving. The 500 ms pause lets the space query go out before the
				// album opens, with isModeMovie set to the current family.
				isAlive = false;
				showLoadingUtil();
				if (isVideoMode) {
					mCommandHelper.sendGetSpace("rectime");
				} else {
					mCommandHelper.sendGetSpace("free");
				}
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
								Intent intent = new Intent(mContext, AlbumActivity.class);
								intent.putExtra("isModeMovie", isVideoMode);
								startActivity(intent);
							}
						});
					}
				}.start();
			}
			break;
		// Flips between portrait and landscape. initMenus and setLayout read the orientation
		// whenever they run.
		case R.id.iv_modle:
			// 切换横竖屏
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		case R.id.power_off:
			showPowerOffDialog();
			break;
		case R.id.setting:
			// 设置
			if (isRecording) {
				MyHint.showToast(mContext, MyResources.getString(mContext, R.string.recording));
			} else {
				// isAlive is cleared before the settings screen opens. On return, onResume applies
				// NewSettingAmbaActivity.result.
				isAlive = false;
				startActivity(new Intent(mContext, NewSettingAmbaActivity.class));
			}
			break;
		// A tap is refused while the overlay shows its spinner, which marks a load or mode switch.
		// Countdown and photo overlays hide the spinner, so they don't block the button.
		case R.id.start:
			// 拍照或录像
			Log.e("", "msg isOk = " + isOk);
			// 加载中时等待
			if (mLoadingView.getVisibility() == View.VISIBLE && video_loading_progress.getVisibility() == View.VISIBLE) {
				Toast.makeText(mContext, MyResources.getString(mContext, R.string.please_wait), Toast.LENGTH_SHORT).show();
			} else {
				// The space query is sent, and the decision is made 500 ms later on the UI thread
				// using whatever spaceFree and isOk hold by then.
				if (isVideoMode) {
					mCommandHelper.sendGetSpace("rectime");
				} else {
					mCommandHelper.sendGetSpace("free");
				}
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
								if (isOk) {
									if (spaceFree < minSize) {
										MyHint.showToast(mContext, MyResources.getString(mContext, R.string.no_storage));

									} else {
										// An active video (isRecording without isPhoto) is
										// stopped. Otherwise isRecording is turned on first,
										// because recordCommand and photoCommand read its new
										// value.
										if (isRecording && !isPhoto) {
											// Timelapse video can't be stopped before one interval
											// has passed. "2s" has no dot, loses its "s" and needs
											// recordingTime ≥ 2. "0.5s" is cut at the dot to "0",
											// so any time passes.
											if (modeType == 2) {
												String tl_video_timelapse = ConnectActivity.setInfo.getVideo_timelapse();
												int index = tl_video_timelapse.indexOf(".");

												if (index > 0) {
													tl_video_timelapse = tl_video_timelapse.substring(0, index);
												} else {
													if (tl_video_timelapse.contains("s")) {
														tl_video_timelapse = tl_video_timelapse.substring(0,
																tl_video_timelapse.length() - 1);
													}

												}

												if (recordingTime < Integer.valueOf(tl_video_timelapse)) {
													Toast.makeText(mContext, MyResources.getString(mContext, R.string.please_wait),
															Toast.LENGTH_SHORT).show();
													return;
												}
											}
											// On the stop path, the button returns to btn_photo,
											// and openPreview clears the capture flags and shows
											// the loading overlay for 1.5 s.
											isRecording = false;
											start.setImageResource(R.drawable.btn_photo);
											Log.e("", "openPreview 1");
											openPreview();
										} else {
											isRecording = true;
											start.setImageResource(R.drawable.btn_video);
										}
										startRecording();
									}
								} else {
									// Without a card, the space text is zeroed in the current
									// family's format.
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

			}
			break;
		case R.id.title_back:
			// 返回
			if (isRecording) {
				MyHint.showToast(mContext, MyResources.getString(mContext, R.string.recording));
			} else {
				// The camera session is ended before switching to UploadActivity and closing this
				// screen.
				mCommandHelper.stopSession();
				intent.setClass(mContext, UploadActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.video_resolution_text:
			// 分辨率
			if (isRecording) {
				MyHint.showToast(mContext, MyResources.getString(mContext, R.string.recording));
			} else {
				// setType 2 routes the options reply to the resolution popup. The viewfinder stays
				// stopped while the list is open, and setParams resets it after a pick.
				showLoad();
				mCommandHelper.sendStopVF();
				if (isVideoMode) {
					optionResulutParam = "video_resolution";
					optionResulutName = "video_resolution";
					optionResulutCurrentName = ConnectActivity.setInfo.getVideo_resolution();
				} else {
					optionResulutParam = "photo_size";
					optionResulutName = "photo_size";
					optionResulutCurrentName = ConnectActivity.setInfo.getPhoto_size();
				}

				setType = 2;
				mCommandHelper.sendGetSingleSettingOptions(optionResulutParam);

			}
			break;
		}
	}

	/**
	 * OK sends cam_off. The camera's Power set reply then ends the session and returns to
	 * UploadActivity.
	 */
	private void showPowerOffDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(MyResources.getString(mContext, R.string.close_camera));
		builder.setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCommandHelper.sendPowerOff("cam_off");
			}
		});
		builder.setNegativeButton(MyResources.getString(mContext, R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	/**
	 * Drop-down list under the tapped text; itemName is the current value for the adapter to mark.
	 * The slider style is used only for video resolution lists. A pick passes the item id to
	 * setParams, which uses it as an index into dialogList. The shown list must therefore line up
	 * one to one with dialogList, as the resolution label list built in handler case 9 does.
	 */
	private void showPopWindow(int width, TextView textView, String itemName, ArrayList<String> dialogList) {
		ViewGroup menuView = (ViewGroup) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.list_brustmoivelist, null, true);
		final PopupWindow popupWindow = new PopupWindow(menuView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(false);
		popupWindow.showAsDropDown(textView, getResources().getDimensionPixelOffset(R.dimen.height10), getResources()
				.getDimensionPixelOffset(R.dimen.height170));
		ListView listView = (ListView) menuView.findViewById(R.id.set_list);
		boolean isSlider = false;
		if (isVideoMode && setType == 2) {
			isSlider = true;
		}
		listView.setAdapter(new DialogListAdapter(mContext, dialogList, itemName, isSlider));
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setParams((int) id);
				popupWindow.dismiss();
			}
		});
		popupWindow.update();
	}

	/**
	 * setType 3 sends the delay option, and its set reply reaches handler case 2 branch 3, which
	 * updates delay_text and setInfo. Any other setType is a resolution pick. setInfo is updated
	 * first: timelapse resolution in mode 2, slow-motion resolution in mode 8, video resolution
	 * otherwise, photo size in photo mode. The set is then wrapped in stop and reset viewfinder
	 * commands, and Loading covers the restart.
	 */
	private void setParams(int position) {
		option = dialogList.get(position);
		if (setType == 3) {

			mCommandHelper.sendSetSetting(optionTimeParam, option);

		} else {
			if (isVideoMode) {
				if (modeType == 2) {
					ConnectActivity.setInfo.setTl_video_res(option);
				} else if (modeType == 8) {
					ConnectActivity.setInfo.setSlow_motion_res(option);
				} else {
					ConnectActivity.setInfo.setVideo_resolution(option);
				}
			} else {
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
	 * Called after the start button has updated isRecording. It logs the operation, plays the
	 * sound and sends the command for modeType. Modes 1 and 8 record with the preview left
	 * running, and mode 2 closes it with the recording text. Photo modes go through photoCommand
	 * before the take-photo command.
	 */
	private void startRecording() {
		collectOprationCollect();
		soundPool.play(music, 1, 1, 0, 0, 1);
		switch (modeType) {
		case 1:
		case 8:
			isRecord = false;
			recordCommand();
			break;
		case 2:
			isRecord = true;
			closePreview(R.string.recording_time);
			recordCommand();
			break;
		case 3:
			photoCommand();
			mCommandHelper.sendTakePhoto();
			break;
		case 4:
			// With isPhoto already set, a timelapse-photo series is running, and only the
			// take-photo command is sent again. Otherwise a new series starts: the overlay is
			// shown, the first countdown tick comes at once and later ticks every 1000 ms.
			if (isPhoto) {
				mCommandHelper.sendTakePhoto();
			} else {
				photoCommand();
				mCommandHelper.sendTakePhoto();
				video_loading_progress.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);

				if (recordTimeTask != null) {
					recordTimeTask.cancel();
				}

				recordTimeTask = new TimerTask() {
					public void run() {
						MyHandler.sendMessage(5151, "", handler);
					}
				};
				recordTimer.schedule(recordTimeTask, 0, 1000);
			}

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
	 * Runs only when MyApplication.isOpenMsgUpload is set. It appends one record to
	 * ConnectActivity.upMsgC, creating the list if it is null. The record holds the time, an
	 * operation code by mode, the video resolution and a fixed "0,0" position. Modes 1, 3 and 7
	 * all get 101, because 101 is also the initial value.
	 */
	private void collectOprationCollect() {
		if (!MyApplication.isOpenMsgUpload)
			return;
		int oprType = 101;
		switch (modeType) {
		case 1:
			oprType = 101;
			break;
		case 2:
			oprType = 202;
			break;
		case 4:
			oprType = 104;
			break;
		case 5:
			oprType = 103;
			break;
		case 6:
			oprType = 102;
			break;
		case 8:
			oprType = 201;
			break;
		default:
			break;
		}

		UploadOperationCollect upC = new UploadOperationCollect();

		upC.setUseTime(getCurrentTime());
		upC.setOperType(oprType);
		upC.setPicSize(ConnectActivity.setInfo.getVideo_resolution());
		upC.setPositionGPS("0,0");
		List<UploadOperationCollect> upCList = ConnectActivity.upMsgC.getUpOperationC();
		if (upCList == null) {
			upCList = new ArrayList<UploadOperationCollect>();
		}
		upCList.add(upC);
		ConnectActivity.upMsgC.setUpOperationC(upCList);

	}

	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

	private String getCurrentTime() {
		return sDateFormat.format(new Date());
	}

	/**
	 * Both paths set isPhoto and setType 1. A capture with no countdown while isRecording shows
	 * the photoing text: burst, self-timer "off", or long exposure "1/30s". Any other case blacks
	 * the surface and shows the overlay without a spinner, where a countdown can be drawn.
	 */
	private void photoCommand() {
		setType = 1;

		if (isRecording
				&& (modeType == 6 || (modeType == 3 && ConnectActivity.setInfo.getPhoto_selftimer().equals("off")) || (modeType == 7 && ConnectActivity.setInfo
						.getLong_exposure().equals("1/30s")))) {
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
	 * Relies on the caller having toggled isRecording. True starts recording and resets the clock
	 * text; false stops it and hides the clock.
	 */
	private void recordCommand() {
		setType = 1;
		if (isRecording) {
			mCommandHelper.sendStartRecord();
			record_time.setVisibility(View.VISIBLE);
			record_time.setText("00:00:00");

		} else {
			mCommandHelper.sendStopRecord();
			record_time.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Runs for each camera reply. Most cases store a value and post a numbered message to handler,
	 * so the view work runs there. A null obj is ignored.
	 */
	@Override
	public void onReceiveMessage(CameraMessage msg, JSONObject obj) {
		Log.e("NewPriviewAmbaActivity", "msg:" + msg.toString() + "    obj:" + obj);
		if (obj == null)
			return;
		switch (msg.getCommand()) {
		case AmbaCommand.AMBA_GET_SETTING:
			// A video_resolution answer is stored in the mode's own field in modes 2 and 8, then
			// redrawn by setResolution via 778899. Any other answer is the delay value, kept in
			// option for handler case 1.
			if (obj.optString("type").equals("video_resolution")) {
				switch (modeType) {
				case 2:
					ConnectActivity.setInfo.setTl_video_res(obj.optString("param"));
					break;
				case 8:
					ConnectActivity.setInfo.setSlow_motion_res(obj.optString("param"));
					break;
				}
				MyHandler.sendMessage(778899, null, handler);
			} else {
				option = obj.optString("param");
				MyHandler.sendMessage(1, null, handler);
			}
			break;
		case AmbaCommand.AMBA_SET_SETTING:
			Log.e("", "option modeType = " + modeType + ",type = " + obj.optString("type"));
			// EV acks carry the value. Other acks carry the setting name, which handler case 2
			// branch 4 uses as the setInfo key.
			if (obj.optString("type").equals("Video_EV_Value") || obj.optString("type").equals("EV_Value")) {
				MyHandler.sendMessage(2, obj.optString("param"), handler);
			} else {
				// The camera confirmed a mode. setInfo gets the camera_mode string for modeType,
				// the stream restarts, and handler case 2 finishes the switch under setType 1.
				if (obj.optString("type").equals("camera_mode")) {
					switch(modeType) {
					case 1:
						ConnectActivity.setInfo.setCamera_mode("normal_record");
						break;
					case 3:
						ConnectActivity.setInfo.setCamera_mode("normal_capture");
						break;
					case 6:
						ConnectActivity.setInfo.setCamera_mode("burst_capture");
						break;
					case 4:
						ConnectActivity.setInfo.setCamera_mode("timelapse_photo");
						break;
					case 2:
						ConnectActivity.setInfo.setCamera_mode("timelapse_video");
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
					startPlay(RTSP_URL);

					MyHandler.sendMessage(2, obj.optString("type"), handler);
				} else if (obj.optString("type").equals("Power")) {
					mCommandHelper.stopSession();
					Intent intent = new Intent();
					intent.setClass(mContext, UploadActivity.class);
					startActivity(intent);
					finish();
				} else if (obj.optString("type").equals("Switch_mode")) {
					switch (modeType) {
					case 1:
						// 普通录像
						mCommandHelper.sendSetSetting("camera_mode", LanguageStringUtil.modeArrA12[4]);
						break;
					case 2:
						// 时间推移
						mCommandHelper.sendSetSetting("camera_mode", LanguageStringUtil.modeArrA12[5]);
						break;
					case 3:
						// 拍照自拍
						mCommandHelper.sendSetSetting("camera_mode", LanguageStringUtil.modeArrA12[0]);
						break;
					case 4:
						// 定时拍照
						mCommandHelper.sendSetSetting("camera_mode", LanguageStringUtil.modeArrA12[2]);
						break;
					case 6:
						// 连拍
						mCommandHelper.sendSetSetting("camera_mode", LanguageStringUtil.modeArrA12[1]);
						break;
					case 7:
						// 长曝光
						mCommandHelper.sendSetSetting("camera_mode", LanguageStringUtil.modeArrA12[3]);
						break;
					case 8:
						// 慢动作
						mCommandHelper.sendSetSetting("camera_mode", LanguageStringUtil.modeArrA12[6]);
						break;
					default:
						break;
					}
				} else {
					MyHandler.sendMessage(2, obj.optString("type"), handler);
				}
			}


			break;
		case AmbaCommand.AMBA_GET_ALL_CURRENT_SETTINGS:
			hideLoadingUtil();
			break;
		case AmbaCommand.AMBA_GET_SPACE:
			spaceFree = obj.optLong("param");
			MyHandler.sendMessage(5, null, handler);
			break;
		case AmbaCommand.AMBA_GET_SINGLE_SETTING_OPTIONS:
			JSONArray jsonArray;
			try {
				// Builds dialogList from the options array, leaving out "off" for long_exposure
				// and "soft" for either sharpness setting. If the reply has no options array,
				// dialogList is not cleared and the earlier list is posted again.
				jsonArray = obj.optJSONArray("options");
				if (null != jsonArray) {
					dialogList.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						String option = jsonArray.opt(i).toString();
						if((obj.optString("param").equals("long_exposure") && option.equals("off"))
						  ||((obj.optString("param").equals("Phoro_Sharpness") || obj.optString("param").equals("Video_Sharpness"))&&option.equals("soft"))) {
							// 去掉不支持的选项
						}else {
							dialogList.add(option);
						}
						
					}

				}

				MyHandler.sendMessage(9, dialogList, handler);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
		case AmbaCommand.AMBA_GET_BATTERY_LEVEL:
			batteryLevel = obj.optInt("param");
			if (obj.optString("type").equals("adapter")) {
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
			startPlay(RTSP_URL);
			break;
		case AmbaCommand.AMBA_STOP_VF:
			stopPlay();
			break;
		// The record-start reply may carry a time when its msg_id is the record-time id. Handler
		// case 513 then resets the clock and starts polling.
		case AmbaCommand.AMBA_RECORD_START:
			if (obj.optInt("msg_id") == AmbaCommand.AMBA_GET_RECORD_TIME)
				recordingTime=obj.optLong("param");
			MyHandler.sendMessage(513, null, handler);
			break;
		// After a stop, the free space is refreshed and handler case 514 shows the please-wait
		// toast.
		case AmbaCommand.AMBA_RECORD_STOP:
			if (isVideoMode) {
				mCommandHelper.sendGetSpace("rectime");
			} else {
				mCommandHelper.sendGetSpace("free");
			}
			MyHandler.sendMessage(514, obj.optString("param"), handler);
			break;
		case AmbaCommand.AMBA_GET_RECORD_TIME:
			recordingTime = obj.optLong("param");
			MyHandler.sendMessage(515, null, handler);
			break;
		case AmbaCommand.AMBA_TAKE_PHOTO:
			// A non-empty result ends single photos through handler case 111111. Timelapse photo
			// (mode 4) waits for its stop notification instead.
			if (!obj.optString("param").equals("") && modeType != 4) {
				MyHandler.sendMessage(111111, "", handler);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onReceiveErrorMessage(CameraMessage msg, JSONObject obj) {

	}

	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so it
	 * runs on the main looper. Every numbered message posted through MyHandler lands here. Codes
	 * 1, 2 and 9 depend on setType; the others stand alone.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e("", "handler what:" + msg.what);
			switch (msg.what) {
			// Get-setting reply. setType 2 redraws the resolution. setType 3 shows the delay value
			// and stores it in setInfo under optionTimeParam.
			case 1:
				switch (setType) {
				case 2:
					setResolution();
					break;
				case 3:
					String string = LanguageStringUtil.getRString(mContext, option);
					// An empty lookup result means no localized text exists, so the raw option is
					// shown.
					if (string.equals("")) {
						delay_text.setText(option);
					} else {
						delay_text.setText(string);
					}
					ConnectActivity.setInfo.setDelay_text(delay_text.getText().toString());
					Log.e("", "optionTimeParam1 = " + optionTimeParam + ",option = " + option);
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
				break;
			case 2:
				Log.e("", "optionTimeParam = " + optionTimeParam + ",option = " + option + ",setType:" + setType + "msg.obj:" + msg.obj);
				switch (setType) {
				// Mode switch acknowledged. The preview reopens and isAppScroll is cleared. For
				// every mode but 1, the delay value is fetched with setType 3 so that its reply
				// fills delay_text. Video modes also refetch video_resolution, whose reply goes
				// through 778899.
				case 1:
					Log.e("", "openPreview 5");
					openPreview();
					refreshUiPreview();
					if (modeType != 1) {
						setType = 3;
						mCommandHelper.sendGetSetting(optionTimeParam);
					}
					if (isVideoMode) {
						mCommandHelper.sendGetSetting("video_resolution");
					}
					break;
				case 2:
					setResolution();
					break;
				// Delay option acknowledged. The label and the setInfo field named by
				// optionTimeParam take the value, then refreshPreview redraws the mode and preview
				// size.
				case 3:
					String string = LanguageStringUtil.getRString(mContext, option);
					if (string.equals("")) {
						delay_text.setText(option);
					} else {
						delay_text.setText(string);
					}
					ConnectActivity.setInfo.setDelay_text(delay_text.getText().toString());
					Log.e("", "optionTimeParam3 = " + optionTimeParam + ",option = " + option);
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
				case 4:
					MyHint.showToast(mContext, MyResources.getString(mContext, R.string.set_ok));
					String settingName = (String) msg.obj;
					switch (settingName) {
					case "EIS":
						ConnectActivity.setInfo.setEis(titleRes);
						break;
					case "FOV":
						ConnectActivity.setInfo.setFov(titleRes);
						break;
					case "Video_EV_Value":
						ConnectActivity.setInfo.setVideo_ev(titleRes);
						break;
					case "Video_ISO":
						ConnectActivity.setInfo.setVideo_iso(titleRes);
						break;
					case "Video_AWB":
						ConnectActivity.setInfo.setVideo_wb(titleRes);
						break;
					case "Video_Metering":
						ConnectActivity.setInfo.setVideo_metering(titleRes);
						break;
					case "Video_Sharpness":
						ConnectActivity.setInfo.setVideo_sharpness(titleRes);
						break;
					case "EV_Value":
						ConnectActivity.setInfo.setPhoto_ev(titleRes);
						break;
					case "Photo_ISO":
						ConnectActivity.setInfo.setPhoto_iso(titleRes);
						break;
					case "Photo_AWB":
						ConnectActivity.setInfo.setPhoto_wb(titleRes);
						break;
					case "Photo_Metering":
						ConnectActivity.setInfo.setPhoto_metering(titleRes);
						break;
					case "Phoro_Sharpness":
						ConnectActivity.setInfo.setPhoto_sharpness(titleRes);
						break;
					}
					selectItem();
					break;
				case 5:
					MyHint.showToast(mContext, MyResources.getString(mContext, R.string.set_ok));
					if (isVideoMode) {
						ConnectActivity.setInfo.setVideo_ev(getEVInt(progressBar.getProgress()));
					} else {
						ConnectActivity.setInfo.setPhoto_ev(getEVInt(progressBar.getProgress()));
					}
					ev_seekbar.setText(getEVInt(progressBar.getProgress()));
					break;
				}
				break;
			case 3:
				hideLoadingUtil();
				break;
			// Space reply. The label is redrawn, and with a card present a value under minSize
			// warns.
			case 5:
				setSdText();
				if (isOk) {
					if (spaceFree < minSize) {
						MyHint.showToast(mContext, MyResources.getString(mContext, R.string.no_storage));
					}
				}
				break;
			case 9:
				// 选项列表已取回
				switch (setType) {
				// Resolution options. In video mode the popup shows Util.showResolution labels,
				// while dialogList keeps the raw values that setParams sends. Photo sizes are
				// shown as they are.
				case 2:
					String currentResolution = optionResulutCurrentName;
					TextView textView = video_resolution_text;
					if (isVideoMode) {
						ArrayList<String> resulutns = new ArrayList<>();
						for (int i = 0; i < dialogList.size(); i++) {
							String res = Util.showResolution(dialogList.get(i));
							resulutns.add(res);
						}
						showPopWindow(getResources().getDimensionPixelOffset(R.dimen.width_136), textView, currentResolution, resulutns);
					} else {
						showPopWindow(getResources().getDimensionPixelOffset(R.dimen.width_136), textView, currentResolution, dialogList);
					}
					break;
				case 3:
					showPopWindow(getResources().getDimensionPixelOffset(R.dimen.width_56), delay_text,
							ConnectActivity.setInfo.getDelay_text(), dialogList);
					break;
				// Strip options are cached under titleName and shown with the current value
				// marked. addAll appends, but the strip requests options only when that cache is
				// empty, so each cache is filled once.
				case 4:
					switch (titleName) {
					case "EIS":
						listEis.addAll(dialogList);
						break;
					case "Video_EV_Value":
						listVideoEv.addAll(dialogList);
						break;
					case "Video_ISO":
						listVideoIso.addAll(dialogList);
						break;
					case "Video_AWB":
						listVideoWb.addAll(dialogList);
						break;
					case "Video_Metering":
						listVideoMeter.addAll(dialogList);
						break;
					case "Video_Sharpness":
						listVideoSharp.addAll(dialogList);
						break;
					case "EV_Value":
						listPhotoEv.addAll(dialogList);
						break;
					case "Photo_ISO":
						listPhotoIso.addAll(dialogList);
						break;
					case "Photo_AWB":
						listPhotoWb.addAll(dialogList);
						break;
					case "Photo_Metering":
						listPhotoMeter.addAll(dialogList);
						break;
					case "Phoro_Sharpness":
						listPhotoSharp.addAll(dialogList);
						break;
					case "FOV":
						listFov.addAll(dialogList);
						break;
					}
					recycleAdapter.setTitles(dialogList);
					selectItem();
					hideLoadingUtil();
					break;
				}
				break;
			case 13:
			case 888888:
				break;
			// Countdown tick. In modes 3 and 7, the shown number counts down, and the tick that
			// shows 0 hides the overlay and cancels the task: from 3 it shows 3, 2, 1, 0 over four
			// ticks. Other modes show timeLapse instead.
			case 5151:
				// 倒计时
				video_loading_text.setText("" + daojishi);
				if (modeType == 3 || modeType == 7) {
					if (daojishi-- == 0) {
						mLoadingView.setVisibility(View.GONE);
						recordTimeTask.cancel();
					}
				}else video_loading_text.setText(timeLapse);
				break;
			// The camera ended a timelapse photo or viewfinder run. isCancelSelf stops the photo
			// poll loop from posting the next start event for modes other than 4. In mode 3, that
			// skipped event also clears the flag.
			case 123321:
				isCancelSelf = true;
				mLoadingView.setVisibility(View.GONE);
				if (recordTimeTask != null) {
					recordTimeTask.cancel();
				}
				break;
			// Pair posted by Loading 1500 ms apart, to show and then hide the loading overlay.
			case 222222:
				showLoad();
				break;
			case 333333:
				hideLoad();
				break;
			// Space refresh, sent only when a card is present and the screen is active.
			case 555555:
				if (isOk && isAlive) {
					if (isVideoMode) {
						mCommandHelper.sendGetSpace("rectime");
					} else {
						mCommandHelper.sendGetSpace("free");
					}
				}
				break;
			// Full stream restart, only while the screen is active and no recording or photo is
			// under way.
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
			case 778899:
				setResolution();
				break;
			// Recording started, so the clock resets. Timelapse intervals of "0.1s" or "0.2s" get
			// a single clock update; any other case polls through getRecordTime.
			case 513:
				record_time.setText("00:00:00");
				if (modeType == 2
						&& ("0.1s".equals(ConnectActivity.setInfo.getVideo_timelapse()) || "0.2s".equals(ConnectActivity.setInfo
								.getVideo_timelapse()))) {
					MyHandler.sendMessage(515, null, handler);
				} else {
					getRecordTime();
				}

				break;
			case 514:
				Toast.makeText(mContext, MyResources.getString(mContext, R.string.please_wait), Toast.LENGTH_SHORT).show();
				break;
			case 515:
				// 获取录像时长
				showRecordTime();
				// Auto-stop: mode 7 stops once recordingTime passes 9 (at 10 s), and mode 8 once
				// it passes 119 (at 120 s).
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
			// The camera switched mode on its own. The mode is re-derived from setInfo, the strip
			// is rebuilt, and the stream is started if it is not playing.
			case 10000:
				initUiPreview();
				refreshTab();
				if (!isPlaying()) {
					startPlay(RTSP_URL);
				}

				break;
			case 10001:
				MyHint.showToast(mContext, (String) msg.obj);
				break;
			case 10002:
				closePreview(R.string.recording_time);
				break;
			// After the camera menu closes, all settings are reloaded under the spinner; the
			// all-settings reply hides it.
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
			case 10103: {
				// 相机开始拍照
				start.setImageResource(R.drawable.btn_video);
				// Self-timer: the value loses its "s", e.g. "10s" → 10. The overlay shows it, and
				// ticks start after 500 ms and repeat every 1000 ms. The break leaves the switch,
				// so countdowns skip photoCommand.
				if (modeType == 3 && !ConnectActivity.setInfo.getPhoto_selftimer().equals("off")) {
					video_loading_progress.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);
					String selftimer = ConnectActivity.setInfo.getPhoto_selftimer();
					if (selftimer.contains("s")) {
						selftimer = selftimer.substring(0, selftimer.length() - 1);
					}
					daojishi = Integer.valueOf(selftimer);
					if (recordTimeTask != null) {
						recordTimeTask.cancel();
					}
					Log.e("", "recordTimeTask 2");
					video_loading_text.setText("" + daojishi);
					recordTimeTask = new TimerTask() {
						public void run() {
							MyHandler.sendMessage(5151, "", handler);
						}
					};
					recordTimer.schedule(recordTimeTask, 500, 1000);
					break;
				}
				// A long exposure other than "1/30s" counts down the same way, e.g. "5s" → 5.
				if (modeType == 7 && !ConnectActivity.setInfo.getLong_exposure().equals("1/30s")) {
					video_loading_progress.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);
					String exposure = ConnectActivity.setInfo.getLong_exposure();
					if (exposure.contains("s")) {
						exposure = exposure.substring(0, exposure.length() - 1);
					}
					daojishi = Integer.valueOf(exposure);
					if (recordTimeTask != null) {
						recordTimeTask.cancel();
					}
					Log.e("", "recordTimeTask 2");
					video_loading_text.setText("" + daojishi);
					recordTimeTask = new TimerTask() {
						public void run() {
							MyHandler.sendMessage(5151, "", handler);
						}
					};
					recordTimer.schedule(recordTimeTask, 500, 1000);
					break;
				}
				// Without a countdown, burst and long exposure set isRecording, so photoCommand
				// shows the photoing text.
				if (modeType == 6 || modeType == 7) {
					isRecording = true;
				}
				photoCommand();
				break;
			}
			// The camera finished the photo. The button resets, any countdown stops and the stream
			// restarts. Both branches then call openPreview; the self-timer branch shows the
			// overlay without a spinner first.
			case 10104:
				// 相机拍照结束
				isRecording = false;
				start.setImageResource(R.drawable.btn_photo);
				if (recordTimeTask != null) {
					recordTimeTask.cancel();
				}
				Log.e("", "openPreview 2");
				if (ConnectActivity.setInfo.getPhoto_selftimer().equals("off")) {
					startPlay(RTSP_URL);
					openPreview();
				} else {
					video_loading_progress.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);
					startPlay(RTSP_URL);
					openPreview();
				}
				break;
			// Common return to live preview after a capture or recording ends.
			case 111111:
				if (recordTimeTask != null) {
					recordTimeTask.cancel();
				}
				startPlay(RTSP_URL);
				start.setImageResource(R.drawable.btn_photo);
				isRecording = false;
				Log.e("", "openPreview 6");
				openPreview();
				break;
			// Recording state reported by the camera. With isRec set, the clock shows and polling
			// starts. The start_timelapse_photo tag shows the autoshoot countdown, e.g. "3s" → 3
			// with the first tick after 1000 ms. An autoshoot of "off" shows the overlay with no
			// countdown.
			case 111112:
				isRecording = true;
				start.setImageResource(R.drawable.btn_video);
				if (isRec) {
					record_time.setVisibility(View.VISIBLE);
					getRecordTime();
				}
				// msg.obj is cast to String. Every sender of 111112 in this class passes "" or the
				// tag.
				if (((String) msg.obj).equals("start_timelapse_photo")) {
					video_loading_progress.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);
					if (!ConnectActivity.setInfo.getPhoto_autoshoot().equals("off")) {
						String autoshoot = ConnectActivity.setInfo.getPhoto_autoshoot();
						if (autoshoot.contains("s")) {
							autoshoot = autoshoot.substring(0, autoshoot.length() - 1);
						}
						daojishi = Integer.valueOf(autoshoot);
						if (recordTimeTask != null) {
							recordTimeTask.cancel();
						}
						video_loading_text.setText("" + daojishi);
						Log.e("", "recordTimeTask 3");
						recordTimeTask = new TimerTask() {
							public void run() {
								MyHandler.sendMessage(5151, "", handler);
							}
						};
						recordTimer.schedule(recordTimeTask, 1000, 1000);
					}
				}
				break;
			// Shows the stop toast and returns to the live preview.
			case 111113:
				MyHint.showToast(mContext, MyResources.getString(mContext, R.string.time_photo_stop));
				start.setImageResource(R.drawable.btn_photo);
				isRecording = false;
				Log.e("", "openPreview 7");
				openPreview();
				break;
			}
		}
	};

	/**
	 * Per-category option caches for the settings strip. They are filled from handler case 9 and
	 * reused on later clicks for this activity's lifetime.
	 */
	private List<String> listEis = new ArrayList<>();
	private List<String> listFov = new ArrayList<>();
	private List<String> listVideoEv = new ArrayList<>();
	private List<String> listVideoIso = new ArrayList<>();
	private List<String> listVideoWb = new ArrayList<>();
	private List<String> listVideoMeter = new ArrayList<>();
	private List<String> listVideoSharp = new ArrayList<>();

	private List<String> listPhotoEv = new ArrayList<>();
	private List<String> listPhotoIso = new ArrayList<>();
	private List<String> listPhotoWb = new ArrayList<>();
	private List<String> listPhotoMeter = new ArrayList<>();
	private List<String> listPhotoSharp = new ArrayList<>();

	/**
	 * 选择右侧item
	 */
	private void selectItem() {

		// One icon per option; the option equal to the current setInfo value gets the selected
		// variant. The loop length is the category cache, which equals dialogList right after that
		// list is loaded. A value missing from dialogList gives index -1, so nothing is marked.
		List<Integer> resourceIds = new ArrayList<Integer>();
		switch (titleName) {
		case "Video_EV_Value":
			titleRes = ConnectActivity.setInfo.getVideo_ev();
			for (int i = 0; i < listVideoEv.size(); i++) {
				if (i == dialogList.indexOf(titleRes)) {
					resourceIds.add(R.drawable.icon_middle_selected);
				} else {
					resourceIds.add(R.drawable.icon_middle_normal);
				}
			}
			break;
		case "Video_ISO":
			titleRes = ConnectActivity.setInfo.getVideo_iso();
			for (int i = 0; i < listVideoIso.size(); i++) {
				if (i == dialogList.indexOf(titleRes)) {
					resourceIds.add(R.drawable.icon_iso_selected);
				} else {
					resourceIds.add(R.drawable.icon_iso_normal);
				}
			}
			break;
		case "Video_AWB":
			titleRes = ConnectActivity.setInfo.getVideo_wb();
			// AWB uses a fixed icon per position through selectAwb.
			selectAwb(dialogList.indexOf(titleRes), resourceIds);
			break;
		case "Video_Metering":
			titleRes = ConnectActivity.setInfo.getVideo_metering();

			for (int i = 0; i < listVideoMeter.size(); i++) {
				if (i == dialogList.indexOf(titleRes)) {
					resourceIds.add(R.drawable.icon_middle_selected);
				} else {
					resourceIds.add(R.drawable.icon_middle_normal);
				}
			}
			break;
		case "Video_Sharpness":
			titleRes = ConnectActivity.setInfo.getVideo_sharpness();
			for (int i = 0; i < listVideoSharp.size(); i++) {
				if (i == dialogList.indexOf(titleRes)) {
					resourceIds.add(R.drawable.icon_sharpness_selected);
				} else {
					resourceIds.add(R.drawable.icon_sharpness_normal);
				}
			}
			break;
		case "EV_Value":
			titleRes = ConnectActivity.setInfo.getPhoto_ev();
			for (int i = 0; i < listPhotoEv.size(); i++) {
				if (i == dialogList.indexOf(titleRes)) {
					resourceIds.add(R.drawable.icon_middle_selected);
				} else {
					resourceIds.add(R.drawable.icon_middle_normal);
				}
			}
			break;
		case "Photo_ISO":
			titleRes = ConnectActivity.setInfo.getPhoto_iso();
			for (int i = 0; i < listPhotoIso.size(); i++) {
				if (i == dialogList.indexOf(titleRes)) {
					resourceIds.add(R.drawable.icon_iso_selected);
				} else {
					resourceIds.add(R.drawable.icon_iso_normal);
				}
			}
			break;
		case "Photo_AWB":
			titleRes = ConnectActivity.setInfo.getPhoto_wb();
			selectAwb(listPhotoWb.indexOf(titleRes), resourceIds);
			break;
		case "Photo_Metering":
			titleRes = ConnectActivity.setInfo.getPhoto_metering();
			for (int i = 0; i < listPhotoMeter.size(); i++) {
				if (i == dialogList.indexOf(titleRes)) {
					resourceIds.add(R.drawable.icon_middle_selected);
				} else {
					resourceIds.add(R.drawable.icon_middle_normal);
				}
			}
			break;
		case "Phoro_Sharpness":
			titleRes = ConnectActivity.setInfo.getPhoto_sharpness();
			for (int i = 0; i < dialogList.size(); i++) {
				if (i == dialogList.indexOf(titleRes)) {
					resourceIds.add(R.drawable.icon_sharpness_selected);
				} else {
					resourceIds.add(R.drawable.icon_sharpness_normal);
				}
			}
			break;
		case "FOV":
			titleRes = ConnectActivity.setInfo.getFov();
			for (int i = 0; i < listFov.size(); i++) {
				if (i == dialogList.indexOf(titleRes)) {
					resourceIds.add(R.drawable.icon_guanjiao_selected);
				} else {
					resourceIds.add(R.drawable.icon_fov);
				}
			}
			break;
		case "EIS":
			titleRes = ConnectActivity.setInfo.getEis();
			for (int i = 0; i < listEis.size(); i++) {
				if (i == dialogList.indexOf(titleRes)) {
					resourceIds.add(R.drawable.icon_gyro_selected);
				} else {
					resourceIds.add(R.drawable.icon_gyro_normal);
				}
			}
			break;
		}
		recycleAdapter.setIcon(resourceIds);
		recycleAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears isAppScroll so camera mode notifications apply again, then redraws the resolution and
	 * preview size.
	 */
	private void refreshUiPreview() {
		isAppScroll = false;
		setResolution();
	}

	/**
	 * Always adds twelve icons, one per option position 0–11. Only the slot equal to awb gets the
	 * selected variant, so -1 marks none. Positions without their own picture use the point icons.
	 */
	private void selectAwb(int awb, List<Integer> resourceIds) {
		if (awb == 0) {
			resourceIds.add(R.drawable.icon_zidong_selected);
		} else {
			resourceIds.add(R.drawable.icon_zidong_normal);
		}

		if (awb == 1) {
			resourceIds.add(R.drawable.icon_light_selected);
		} else {
			resourceIds.add(R.drawable.icon_light_normal);
		}

		if (awb == 2) {
			resourceIds.add(R.drawable.icon_point_selected);
		} else {
			resourceIds.add(R.drawable.icon_point_normal);
		}

		if (awb == 3) {
			resourceIds.add(R.drawable.icon_point_selected);
		} else {
			resourceIds.add(R.drawable.icon_point_normal);
		}

		if (awb == 4) {
			resourceIds.add(R.drawable.icon_sun_selected);
		} else {
			resourceIds.add(R.drawable.icon_sun_normal);
		}

		if (awb == 5) {
			resourceIds.add(R.drawable.icon_cloud_selected);
		} else {
			resourceIds.add(R.drawable.icon_cloud_normal);
		}

		if (awb == 6) {
			resourceIds.add(R.drawable.icon_point_selected);
		} else {
			resourceIds.add(R.drawable.icon_point_normal);
		}

		if (awb == 7) {
			resourceIds.add(R.drawable.icon_point_selected);
		} else {
			resourceIds.add(R.drawable.icon_point_normal);
		}

		if (awb == 8) {
			resourceIds.add(R.drawable.icon_point_selected);
		} else {
			resourceIds.add(R.drawable.icon_point_normal);
		}

		if (awb == 9) {
			resourceIds.add(R.drawable.icon_jiao_selected);
		} else {
			resourceIds.add(R.drawable.icon_jiao_normal);
		}

		if (awb == 10) {
			resourceIds.add(R.drawable.icon_shuixia_selected);
		} else {
			resourceIds.add(R.drawable.icon_shuixia_normal);
		}

		if (awb == 11) {
			resourceIds.add(R.drawable.icon_point_selected);
		} else {
			resourceIds.add(R.drawable.icon_point_normal);
		}
	}

	/**
	 * Video mode turns seconds into minutes and seconds with no hour part, e.g. 3725 → "62M05S".
	 */
	private void setSdText() {
		Log.e("", "setSdText spaceFree：" + spaceFree);
		String sd_f = "";
		if (isVideoMode) {
			long mm = spaceFree / 60;
			long ss = spaceFree % 60;
			String strs = "";
			String mms = "";
			if (ss < 10) {
				strs = "0" + ss;
			} else {
				strs = ss + "";
			}
			if (mm < 10) {
				mms = "0" + mm;
			} else {
				mms = mm + "";
			}
			sd_f = mms + "M" + strs + "S";
		} else {
			// The division is integer before the float conversion: 3145728 → mb 3072.0 → gb 3.0 →
			// "3.0G". Values under 1024 give mb 0 and use the "K" text.
			float mb = spaceFree / 1024;
			float gb = mb / 1024;
			// Any positive mb gives a positive gb, e.g. 524288 gives mb 512.0 and gb 0.5, shown as
			// "0.5G".
			if (mb > 0) {
				if (gb > 0) {
					sd_f = String.format("%.1f", gb) + "G";

				} else {
					sd_f = String.format("%.1f", mb) + "M";
				}

			} else {
				sd_f = String.format("%.1f", Float.valueOf(spaceFree + "")) + "K";
			}
		}

		sd_text.setText(sd_f);

	}

	/**
	 * Starts a thread that asks for the record time every 500 ms while isRecording or isRec is
	 * set; each reply reaches handler case 515. The loop ends only when both flags are cleared.
	 */
	private void getRecordTime() {
		new Thread() {
			public void run() {
				super.run();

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
	 * Splits seconds into two-digit fields, e.g. 3725 → "01:02:05". Hours above 99 print with more
	 * digits.
	 */
	private void showRecordTime() {
		int hour = (int) (recordingTime / 60 / 60);
		int mm = (int) (recordingTime % 3600 / 60);
		int ss = (int) (recordingTime % 3600 % 60);
		String hours = hour + "";
		String mms = mm + "";
		String strs = ss + "";
		if (hour < 10) {
			hours = "0" + hour;
		}
		if (mm < 10) {
			mms = "0" + mm;
		}
		if (ss < 10) {
			strs = "0" + ss;
		}
		record_time.setText(hours + ":" + mms + ":" + strs);
	}

	/**
	 * Maps seekbar progress back to an EV string by range, e.g. 60 → "+0.3". Progress outside
	 * 0–100 gives "".
	 */
	private String getEVInt(int progress) {
		String ev = "";
		if (progress >= 0 && progress < 8) {
			ev = "-2.0";
		} else if (progress >= 8 && progress < 16) {
			ev = "-1.7";
		} else if (progress >= 16 && progress < 25) {
			ev = "-1.3";
		} else if (progress >= 25 && progress < 33) {
			ev = "-1.0";
		} else if (progress >= 33 && progress < 41) {
			ev = "-0.7";
		} else if (progress >= 41 && progress < 50) {
			ev = "-0.3";
		} else if (progress >= 50 && progress < 58) {
			ev = "0.0";
		} else if (progress >= 58 && progress < 66) {
			ev = "+0.3";
		} else if (progress >= 66 && progress < 75) {
			ev = "+0.7";
		} else if (progress >= 75 && progress < 83) {
			ev = "+1.0";
		} else if (progress >= 83 && progress < 91) {
			ev = "+1.3";
		} else if (progress >= 91 && progress < 100) {
			ev = "+1.7";
		} else if (progress == 100) {
			ev = "+2.0";
		}
		return ev;
	}

	/**
	 * In video mode the text comes from the mode's own resolution field. The aspect is the number
	 * between the first "P" and ":" over the number after ":". "1920x1080 30P 16:9" gives 16 and
	 * 9. "SuperView", or a value lacking "P" or ":", falls back to 16:9.
	 */
	private void setResolution() {
		if (isVideoMode) {
			try {
				String resulutn;
				if (modeType == 2) {
					resulutn = ConnectActivity.setInfo.getTl_video_res();
				} else if (modeType == 8) {
					resulutn = ConnectActivity.setInfo.getSlow_motion_res();
				} else {
					resulutn = ConnectActivity.setInfo.getVideo_resolution();
				}
				if (null != resulutn) {
					video_resolution_text.setText(resulutn);

					if (resulutn.contains("SuperView")) {
						setLayout(16, 9);
					} else {
						int py = resulutn.indexOf("P");
						int ix = resulutn.indexOf(":");
						if (py == -1 || ix == -1) {
							setLayout(16, 9);
							return;
						}
						if (ix > 0) {
							int width = Integer.valueOf(resulutn.substring(py + 1, ix).trim());
							int height = Integer.valueOf(resulutn.substring(ix + 1).trim());
							setLayout(width, height);
						}
					}

				}
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
		} else {
			// In photo mode the label is the text before "(", and the aspect is the two characters
			// before ":" over the text up to ")". "12M(16:9)" shows "12M" and parses 16 and 9. The
			// value must contain "(" for the label substring. Non-numeric parts end in the caught
			// NumberFormatException, and the layout stays as it was.
			try {
				String resulutn = ConnectActivity.setInfo.getPhoto_size();
				if (null != resulutn) {
					video_resolution_text.setText(resulutn.substring(0, resulutn.indexOf("(")));

					int ix = resulutn.indexOf(":");
					int iy = resulutn.indexOf(")");

					if (ix > 0) {
						int width = Integer.valueOf(resulutn.substring(ix - 2, ix).trim());
						int height = Integer.valueOf(resulutn.substring(ix + 1, iy).trim());
						setLayout(width, height);

					}
				}

			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}

		}
	}

	/**
	 * Sizes come from the screen width and orientation. Portrait makes video_root as wide as the
	 * screen and width × 9 / 16 tall, e.g. 1080 → 607. Landscape fills the whole screen.
	 */
	private void setLayout(int width, int height) {

		int widthScreen = ScreenUtils.getScreenWidth(mContext);

		int heigthVideo = widthScreen * 9 / 16;
		int heigthScreen = ScreenUtils.getScreenHeight(mContext);

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			video_root.setLayoutParams(new LinearLayout.LayoutParams(widthScreen, heigthVideo));
			mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heigthVideo));
		} else {
			video_root.setLayoutParams(new LinearLayout.LayoutParams(widthScreen, heigthScreen));
			mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Static flag set when a timelapse photo or viewfinder run ends; the photo poll loop reads it
	 * before posting a start event. It is saved in the bundle.
	 */
	private static boolean isCancelSelf;

	@Override
	public void onReceiveNotification(JSONObject obj) {
		// exit_transfer first closes every AlbumActivity in the camera activity list; the index
		// steps back after each removal so the next entry isn't skipped. Mode names update setInfo
		// and post 10000 unless isAppScroll is set, and cardv counts as normal_record. Start and
		// stop events set isRec and post UI messages, and the stop events also refresh the free
		// space.
		Log.e("", "onReceiveNotification obj = " + obj);
		String notType = obj.optString("type");
		if (notType.equals("exit_transfer")) {
			for (int i = 0; i < MyApplication.getCameraActivity().size(); i++) {
				if (MyApplication.getCameraActivity().get(i).toString().contains("AlbumActivity")) {
					MyApplication.getCameraActivity().get(i).finish();
					MyApplication.removeCameraActivity(i);
					i = i - 1;
				}
			}
		}
		switch (notType) {
		// Burst finished: the space is refreshed and the screen returns to live preview.
		case "continue_burst_complete":
			if (isVideoMode) {
				mCommandHelper.sendGetSpace("rectime");
			} else {
				mCommandHelper.sendGetSpace("free");
			}
			MyHandler.sendMessage(111111, "", handler);
			break;
		case "normal_capture":
			if (!isAppScroll) {
				ConnectActivity.setInfo.setCamera_mode("normal_capture");
				MyHandler.sendMessage(10000, "", handler);
			}

			break;

		case "burst_capture":
			if (!isAppScroll) {
				ConnectActivity.setInfo.setCamera_mode("burst_capture");
				MyHandler.sendMessage(10000, "", handler);
			}
			break;
		case "timelapse_photo":
			if (!isAppScroll) {
				ConnectActivity.setInfo.setCamera_mode("timelapse_photo");
				MyHandler.sendMessage(10000, "", handler);
			}
			break;
		case "long_exposure":
			if (!isAppScroll) {
				ConnectActivity.setInfo.setCamera_mode("long_exposure");
				MyHandler.sendMessage(10000, "", handler);
			}
			break;
		case "normal_record":
			if (!isAppScroll) {
				ConnectActivity.setInfo.setCamera_mode("normal_record");
				MyHandler.sendMessage(10000, "", handler);
			}
			break;
		case "timelapse_video":
			if (!isAppScroll) {
				ConnectActivity.setInfo.setCamera_mode("timelapse_video");
				MyHandler.sendMessage(10000, "", handler);
			}
			break;
		case "cardv":
			if (!isAppScroll) {
				ConnectActivity.setInfo.setCamera_mode("normal_record");
				MyHandler.sendMessage(10000, "", handler);
			}
			break;
		case "slow_motion":
			if (!isAppScroll) {
				ConnectActivity.setInfo.setCamera_mode("slow_motion");
				MyHandler.sendMessage(10000, "", handler);
			}
			break;
		case "menu_on":
			// 菜单打开
			MyHandler.sendMessage(10001, MyResources.getString(mContext, R.string.menu_on), handler);
			break;
		// Menu closed: settings are reloaded and the screen returns to preview. Branch 10003 does
		// not read the string it is given.
		case "menu_off":
			// 菜单关闭
			MyHandler.sendMessage(10003, MyResources.getString(mContext, R.string.menu_off), handler);
			MyHandler.sendMessage(111111, "", handler);

			break;
		case "card_insert":
			// sd卡插入
			if (isVideoMode) {
				mCommandHelper.sendGetSpace("rectime");
			} else {
				mCommandHelper.sendGetSpace("free");
			}
			MyHandler.sendMessage(10001, MyResources.getString(mContext, R.string.card_insert), handler);
			break;
		case "card_eject":
			// sd卡弹出
			MyHandler.sendMessage(10001, MyResources.getString(mContext, R.string.card_eject), handler);
			break;
		// isRec is set before 111112 runs, so that branch starts the record clock.
		case "start_normal_record":
			// 开始正常录像
			isRec = true;
			MyHandler.sendMessage(10101, "", handler);
			MyHandler.sendMessage(111112, "", handler);
			break;
		case "stop_normal_record":
			// 停止正常录像
			isRec = false;
			if (isVideoMode) {
				mCommandHelper.sendGetSpace("rectime");
			} else {
				mCommandHelper.sendGetSpace("free");
			}
			MyHandler.sendMessage(10102, "", handler);
			MyHandler.sendMessage(111111, "", handler);
			break;
		// Timelapse photo leaves isRec false, so 111112 shows the countdown without the record
		// clock.
		case "start_timelapse_photo":
			// 开始定时拍照
			isRec = false;
			MyHandler.sendMessage(111112, "start_timelapse_photo", handler);
			break;
		case "stop_timelapse_photo":
			// 停止定时拍照
			isRec = false;
			if (isVideoMode) {
				mCommandHelper.sendGetSpace("rectime");
			} else {
				mCommandHelper.sendGetSpace("free");
			}
			MyHandler.sendMessage(123321, null, handler);
			MyHandler.sendMessage(111111, "", handler);
			break;
		case "start_timelapse_record":
			// 开始时间推移
			isRec = true;
			MyHandler.sendMessage(10101, "", handler);
			MyHandler.sendMessage(111112, "", handler);
			MyHandler.sendMessage(10002, "", handler);
			break;
		case "stop_timelapse_record":
			// 停止时间推移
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
			// 开始慢动作
			isRec = true;
			MyHandler.sendMessage(10101, "", handler);
			MyHandler.sendMessage(111112, "", handler);
			break;
		case "stop_slow_motion":
			// 停止慢动作
			isRec = false;
			if (isVideoMode) {
				mCommandHelper.sendGetSpace("rectime");
			} else {
				mCommandHelper.sendGetSpace("free");
			}
			MyHandler.sendMessage(10102, "", handler);
			MyHandler.sendMessage(111111, "", handler);
			break;
		case "CAMERA_VF_START_END":
			isRec = false;
			if (isVideoMode) {
				mCommandHelper.sendGetSpace("rectime");
			} else {
				mCommandHelper.sendGetSpace("free");
			}
			MyHandler.sendMessage(123321, null, handler);
			MyHandler.sendMessage(111111, "", handler);
			break;
		}
	}

	/**
	 * Clears isPhoto, isRecord and isRec but not isRecording, hides the clock and shows the
	 * overlay for 1.5 s through Loading.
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
	 * Covers the preview with a black surface and a message without a spinner. Nothing here hides
	 * it; a later Loading, hideLoad or countdown end does.
	 */
	private void closePreview(int picRes) {
		mSurfaceView.setBackground(MyResources.getDrawable(mContext, R.color.black));
		mLoadingView.setVisibility(View.VISIBLE);
		video_loading_progress.setVisibility(View.GONE);
		video_loading_text.setText(MyResources.getString(mContext, picRes));
	}

	/**
	 * Overlay with spinner. The start button treats a visible spinner as busy, and hideLoad
	 * removes both the overlay and the black background.
	 */
	private void showLoad() {
		mSurfaceView.setBackground(MyResources.getDrawable(mContext, R.color.black));
		mLoadingView.setVisibility(View.VISIBLE);
		video_loading_progress.setVisibility(View.VISIBLE);
		video_loading_text.setText(MyResources.getString(mContext, R.string.video_layout_loading));
	}

	private void hideLoad() {
		mSurfaceView.setBackground(null);
		mLoadingView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		// 恢复后台之后要刷新界面
		super.onResume();
		Log.e("Activity", "NewPreviewAmbaActivity onResume");
		// Notifications reach the shown screen also while the request in flight is a heartbeat
		// answer, which has no callback.
		mCommandHelper.registerNotificationHandler(this);
		Log.e("Activity", "msg onResume exit");
		mCommandHelper.exitPlayBcak();
		geTimes = 0;
		// Turns on the photo poll loop below and handler branches 555555 and 666666.
		isAlive = true;
		mSurfaceView.setKeepScreenOn(true);
		// Attaches the surface to the player built in onCreate, so createPlayer must have
		// succeeded by now.
		vlcSetSurface(mSurfaceView);
		if (null == soundPool) {
			soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			music = soundPool.load(this, R.raw.recording, 1);
		}
		if (isVideoMode) {
			mCommandHelper.sendGetSpace("rectime");
		} else {
			mCommandHelper.sendGetSpace("free");
		}
		// Restores the display for a capture still running when the screen left. A photo shows the
		// photoing overlay. A timelapse video shows the closed preview with the clock. Normal
		// video shows the live stream with the clock.
		if (isRecording) {// 录像中
			if (isPhoto) {
				closePreview(R.string.photoing);
				record_time.setVisibility(View.INVISIBLE);
			} else {
				if (isRecord) {
					closePreview(R.string.recording_time);
					record_time.setVisibility(View.VISIBLE);
					getRecordTime();
				} else {
					msg_rl.setVisibility(View.GONE);
					record_time.setVisibility(View.VISIBLE);
					getRecordTime();
					startPlay(RTSP_URL);
				}
			}
			start.setImageResource(R.drawable.btn_video);
		} else {// 非录像中
			if (!isRec) {
				// When idle, later resumes request a viewfinder reset, and its reply restarts the
				// stream. On the first entry, the UI is derived from setInfo and the stream is
				// started directly.
				if (!MyApplication.isFirst) {
					mCommandHelper.sendResetVF();
				} else {// 第一次进应用
					MyApplication.isFirst = false;
					initUiPreview();
					startPlay(RTSP_URL);
				}
			} else {
				if (MyApplication.isFirst) {
					msg_rl.setVisibility(View.GONE);
					MyApplication.isFirst = false;
					initUiPreview();
					startPlay(RTSP_URL);
				}
			}

		}
		// Applies a size chosen in the settings screen once. A value with "P" is a video
		// resolution; otherwise a value with "M" is a photo size. The field is cleared after use.
		if (!(ConnectActivity.setInfo == null) && !(NewSettingAmbaActivity.result == null)) {
			if (NewSettingAmbaActivity.result.contains("P")) {
				ConnectActivity.setInfo.setVideo_resolution(NewSettingAmbaActivity.result);
			} else if (NewSettingAmbaActivity.result.contains("M")) {
				ConnectActivity.setInfo.setPhoto_size(NewSettingAmbaActivity.result);
			}
			refreshPreview();
			NewSettingAmbaActivity.result = null;
		}
		// 拍照模式下轮询相机拍照状态
		new Thread() {
			public void run() {
				// Loop, without any pause, that runs in photo modes 3, 4, 6 and 7 and consumes the
				// AppConstant.start_photo and stop_photo flags, clearing each once seen. Mode 4
				// consumes them without posting; the other modes post 10103 or 10104. onPause ends
				// it by clearing isAlive.
				while (isAlive) {
					if (modeType == 3 || modeType == 4 || modeType == 7 || modeType == 6) {
						if (AppConstant.start_photo) {
							AppConstant.start_photo = false;
							if (modeType != 4) {
								if (!isCancelSelf)
									MyHandler.sendMessage(10103, "", handler);
							}
							if (modeType == 3) {
								isCancelSelf = false;
							}
						}

						if (AppConstant.stop_photo) {
							AppConstant.stop_photo = false;
							if (modeType != 4)
								MyHandler.sendMessage(10104, "", handler);
						}

					}

				}
			}
		}.start();
	}

	/**
	 * Same mode mapping as initTitle, followed by refreshPreview; the menus are not rebuilt here.
	 */
	private void initUiPreview() {
		if (ConnectActivity.setInfo.getCamera_mode().equals("normal_capture")) {
			isVideoMode = false;
			modeType = 3;
		} else if (ConnectActivity.setInfo.getCamera_mode().equals("burst_capture")) {
			isVideoMode = false;
			modeType = 6;
		} else if (ConnectActivity.setInfo.getCamera_mode().equals("timelapse_photo")) {
			isVideoMode = false;
			modeType = 4;
		} else if (ConnectActivity.setInfo.getCamera_mode().equals("long_exposure")) {
			isVideoMode = false;
			modeType = 7;
		} else if (ConnectActivity.setInfo.getCamera_mode().equals("normal_record")) {
			isVideoMode = true;
			modeType = 1;
		} else if (ConnectActivity.setInfo.getCamera_mode().equals("timelapse_video")) {
			isVideoMode = true;
			modeType = 2;
		} else if (ConnectActivity.setInfo.getCamera_mode().equals("slow_motion")) {
			isVideoMode = true;
			modeType = 8;
		}

		refreshPreview();
	}

	/**
	 * Sets optionTimeParam and delay_text for the mode and moves the wheel to the mode's index.
	 * Mode 1 shows no delay and leaves optionTimeParam as it was. The shown delay text is then
	 * stored in setInfo and the preview size redrawn.
	 */
	private void refreshPreview() {
		switch (modeType) {
		case 1:
			delay_status.setVisibility(View.GONE);
			current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[4]));
			abstractWheel.setCurrentItem(1);
			break;
		case 2:
			optionTimeParam = "video_timelapse";

			optionTimeName = MyResources.getString(mContext, R.string.time_timelapse_video);
			delay_status.setVisibility(View.VISIBLE);
			String timelapse = ConnectActivity.setInfo.getVideo_timelapse();
			String string = LanguageStringUtil.getRString(mContext, timelapse);
			if (string.equals("")) {
				delay_text.setText(ConnectActivity.setInfo.getVideo_timelapse());
			} else {
				delay_text.setText(string);
			}
			current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[5]));
			abstractWheel.setCurrentItem(5);
			break;
		case 3:
			optionTimeParam = "photo_selftimer";

			optionTimeName = MyResources.getString(mContext, R.string.mode_self_timer);
			delay_status.setVisibility(View.VISIBLE);
			string = LanguageStringUtil.getRString(mContext, ConnectActivity.setInfo.getPhoto_selftimer());
			if (string.equals("")) {
				delay_text.setText(ConnectActivity.setInfo.getPhoto_selftimer());
			} else {
				delay_text.setText(string);
			}
			current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[0]));
			abstractWheel.setCurrentItem(0);
			break;
		case 4:
			optionTimeParam = "photo_autoshoot";
			optionTimeName = MyResources.getString(mContext, R.string.time_precise_cont_time);
			delay_status.setVisibility(View.VISIBLE);
			string = LanguageStringUtil.getRString(mContext, ConnectActivity.setInfo.getPhoto_autoshoot());
			if (string.equals("")) {
				delay_text.setText(ConnectActivity.setInfo.getPhoto_autoshoot());
			} else {
				delay_text.setText(string);
			}
			current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[2]));
			abstractWheel.setCurrentItem(3);
			break;

		case 6:
			optionTimeParam = "photo_burstrate";
			optionTimeName = MyResources.getString(mContext, R.string.time_burst_capture_number);
			delay_status.setVisibility(View.VISIBLE);
			string = LanguageStringUtil.getRString(mContext, ConnectActivity.setInfo.getPhoto_burstrate());
			if (string.equals("")) {
				delay_text.setText(ConnectActivity.setInfo.getPhoto_burstrate());
			} else {
				delay_text.setText(string);
			}
			current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[1]));
			abstractWheel.setCurrentItem(4);
			break;
		case 7:
			optionTimeParam = "long_exposure";
			optionTimeName = MyResources.getString(mContext, R.string.long_exposure);
			delay_status.setVisibility(View.VISIBLE);
			string = LanguageStringUtil.getRString(mContext, ConnectActivity.setInfo.getLong_exposure());
			if (string.equals("")) {
				delay_text.setText(ConnectActivity.setInfo.getLong_exposure());
			} else {
				delay_text.setText(string);
			}
			current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[3]));
			abstractWheel.setCurrentItem(2);
			break;

		case 8:
			optionTimeParam = "slow_motion";
			optionTimeName = MyResources.getString(mContext, R.string.mode_slow);
			delay_status.setVisibility(View.GONE);
			current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArrA12[6]));
			abstractWheel.setCurrentItem(6);
			break;
		}
		abstractWheel.getViewAdapter().notifyData();

		ConnectActivity.setInfo.setDelay_text(delay_text.getText().toString());
		setResolution();
	}

	/**
	 * Posts show-overlay, waits 1500 ms on a background thread, then posts hide-overlay.
	 */
	private void Loading() {
		new Thread() {
			public void run() {
				try {
					MyHandler.sendMessage(222222, "", handler);
					sleep(1500);
					MyHandler.sendMessage(333333, "", handler);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e("Activity", "NewPreviewAmbaActivity onPause");
		// Stops notifications, the poll loops and the stream while the screen is hidden; onResume
		// redoes each of them.
		mCommandHelper.unRegisterNotificationHandler(this);
		isAlive = false;
		stopPlay();
		mSurfaceView.setKeepScreenOn(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("Activity", "NewPreviewAmbaActivity onDestroy");
		Log.e("", "vlc onDestroy");
		// Undoes the receiver registration from initSetup and frees the LibVLC instance.
		unregisterReceiver(receiver);
		releasePlayer();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the confirm dialog instead of leaving directly. super.onKeyDown is not called
		// for any key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showConfirmDialog();
		}
		return false;
	}

	/**
	 * When mobile network info exists, the dialog appears only if both mobile and Wi-Fi are
	 * disconnected; otherwise Wi-Fi alone decides. OK kills the process. The intent is never read,
	 * which lets initSetup call this with null.
	 */
	private class NetState extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (gprs != null) {
				if (!gprs.isConnected() && !wifi.isConnected()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
					builder.setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 杀进程
							android.os.Process.killProcess(android.os.Process.myPid());

						}
					}).show();
				}
			} else if (!wifi.isConnected()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
				builder.setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 杀进程
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).show();
			}
		}
	}

	private void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(MyResources.getString(mContext, R.string.stop_camera_connect));
		builder.setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ends the camera session, then returns to UploadActivity and closes this screen.
				mCommandHelper.stopSession();
				Intent intent = new Intent(mContext, UploadActivity.class);
				startActivity(intent);
				finish();
			}
		});
		builder.setNegativeButton(MyResources.getString(mContext, R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	private SurfaceView mSurfaceView;
	private MediaPlayer mMediaPlayer = null;
	private View mLoadingView;

	/**
	 * Stream address from AppConstant.PlayUrl, used by every startPlay call in this class.
	 */
	private static final String RTSP_URL = AppConstant.PlayUrl;

	private LibVLC libvlc;

	private int mVideoHeight;
	private int mVideoWidth;
	private int mVideoVisibleHeight;
	private int mVideoVisibleWidth;
	private int mSarNum;
	private int mSarDen;
	/**
	 * Listener holding only a weak reference to this activity, so the player's reference to it
	 * doesn't keep the activity alive.
	 */
	private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);

	@Override
	public void onSurfacesCreated(IVLCVout vout) {

	}

	@Override
	public void onSurfacesDestroyed(IVLCVout vlcVout) {

	}

	/**
	 * On EndReached the stream is stopped if still playing and opened again. Events after the
	 * activity is collected are ignored.
	 */
	private static class MyPlayerListener implements MediaPlayer.EventListener {
		private WeakReference<NewPreviewAmbaActivity> mOwner;

		public MyPlayerListener(NewPreviewAmbaActivity owner) {
			mOwner = new WeakReference<NewPreviewAmbaActivity>(owner);
		}

		@Override
		public void onEvent(MediaPlayer.Event event) {
			NewPreviewAmbaActivity player = mOwner.get();
			Log.e("", "vlc onEvent type:" + event.type);
			// 事件265时重新拉流
			if (event.type == MediaPlayer.Event.EndReached) {
				if (player == null)
					return;

				if (player.isPlaying()) {
					player.stopPlay();
				}
				player.startPlay(RTSP_URL);
			}

		}
	}

	/**
	 * Moves the player's output to the given surface and sets the window to screen width by width
	 * × 9 / 16. mMediaPlayer must already exist.
	 */
	public void vlcSetSurface(SurfaceView surface) {
		final IVLCVout vout = mMediaPlayer.getVLCVout();
		vout.detachViews();
		vout.setVideoView(surface);
		vout.addCallback(this);
		vout.attachViews();
		vout.setWindowSize(ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenWidth(mContext) * 9 / 16);
	}

	/**
	 * Releases any earlier instance, then builds LibVLC with audio off, late frames kept and
	 * verbose logging. Any failure only shows a toast, which leaves mMediaPlayer null.
	 */
	private void createPlayer() {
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
			mMediaPlayer.setAspectRatio(null);
			mMediaPlayer.setScale(0f);

		} catch (Exception e) {
			Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Does nothing when no LibVLC instance exists. Otherwise it stops playback, detaches the
	 * output and releases the instance.
	 */
	private void releasePlayer() {
		if (libvlc == null)
			return;
		stopPlay();
		final IVLCVout vout = mMediaPlayer.getVLCVout();
		vout.removeCallback(this);
		vout.detachViews();
		libvlc.release();
		libvlc = null;
	}

	protected boolean isPlaying() {
		return null != mMediaPlayer && mMediaPlayer.isPlaying();
	}

	/**
	 * Does nothing when the player was never created.
	 */
	protected void stopPlay() {
		Log.e("", "vlc stopPlay");
		if (null == mMediaPlayer) {
			return;
		}
		mMediaPlayer.stop();
	}

	/**
	 * Stops any current media, then plays the address with 300 ms file and network caching and
	 * hardware decoding off.
	 */
	protected void startPlay(String path) {
		Log.e("", "vlc startPlay uri:" + path);
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}

		Uri uri = Uri.parse(path);
		Media media = new Media(libvlc, uri);

		media.addOption(":file-caching=" + 300);
		media.addOption(":network-caching=" + 300);
		media.setHWDecoderEnabled(false, false);
		mMediaPlayer.setMedia(media);
		mMediaPlayer.play();
	}

	/**
	 * Same media setup for a Uri, without stopping the current media first.
	 */
	protected void startPlay(Uri uri) {
		Log.e("", "vlc startPlay Uri:" + uri.toString());
		Media media = new Media(libvlc, uri);
		media.setHWDecoderEnabled(false, false);
		media.addOption(":file-caching=" + 300);
		media.addOption(":network-caching=" + 300);
		mMediaPlayer.setMedia(media);
		mMediaPlayer.play();
	}

	/**
	 * Update now checks spaceFree. A value of 0 or below means no card. A video value under 1, or
	 * a photo value under 81920 (80 M in the kilobyte units setSdText uses), means a full card.
	 * Otherwise the update screen opens.
	 */
	private void showFirmwareDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_firmware, null);
		TextView update_nexttime = (TextView) view.findViewById(R.id.update_nexttime);
		TextView update_now = (TextView) view.findViewById(R.id.update_now);

		final Dialog firDialog = new Dialog(mContext, R.style.dialog);
		firDialog.setContentView(view);
		firDialog.show();

		update_nexttime.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				firDialog.dismiss();

			}
		});

		update_now.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firDialog.dismiss();
				if (spaceFree <= 0) {
					showResultDialog(R.string.update_no_card);
				} else if (isVideoMode && spaceFree < 1 || !isVideoMode && spaceFree < 81920) {
					showResultDialog(R.string.update_full_card);
				} else {
					startActivity(FirmwareUpdateActivity.class);
				}
			}
		});

	}

	/**
	 * A message containing "$1$" gets the firmware file size for the stored productModel in
	 * megabytes, to one decimal.
	 */
	private void showResultDialog(int status) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_firmware_result, null);
		TextView card_status = (TextView) view.findViewById(R.id.card_status);
		TextView know = (TextView) view.findViewById(R.id.know);

		final Dialog resDialog = new Dialog(mContext, R.style.dialog);
		resDialog.setContentView(view);
		resDialog.show();

		String msg = MyResources.getString(mContext, status);
		if (msg.contains("$1$")) {
			File file = null;
			if (mSharedPreferences.getString("productModel", "").equals("FireFly8SE")) {
				file = new File(Util.firmwarePath8SE);
			} else if (mSharedPreferences.getString("productModel", "").equals("Firefly_X")) {
				file = new File(Util.firmwarePathX);
			} else if (mSharedPreferences.getString("productModel", "").equals("Firefly_XS")) {
				file = new File(Util.firmwarePathXS);
			}
			NumberFormat nf = new DecimalFormat("0.0");
			// The first division is integer, e.g. 15728640 bytes → 15360 → 15.0 after the double
			// division and format.
			msg = msg.replace("$1$", (String.valueOf(Double.parseDouble(nf.format((double) (file.length() / 1024) / 1024)))));
		}
		card_status.setText(msg);
		know.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resDialog.dismiss();
			}
		});
	}
}
