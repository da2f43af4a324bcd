/*
 * Runs the live preview screen for a camera reached over HTTP, switching it between photo mode (0)
 * and video mode (1), taking snapshots, starting and stopping recording, and picking resolution
 * from a popup. Each camera command runs in an AsyncTask, and results come back on the main
 * thread. On resume a progress dialog is shown and a chain of queries starts: GetTimeStamp (first
 * entry only), then GetRecordStatus, GetCameraCamid and GetAdasEnable. The last of these starts
 * playback through playLiveStream and play. Status strings from the camera reach Reception through
 * sfHandler or MyPeeker and become messages to mCameraStatusHandler. That handler owns all UI
 * changes for recording, the timer, mode errors and ADAS alerts. The static fields mode,
 * mRecordStatus, mSensorMode and mUIMode carry state across fragment instances.
 */
package com.drarilor.mobile.firefly.preview.activity.mstar.Viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.preview.activity.mstar.AdasToastView;
import com.drarilor.mobile.firefly.preview.activity.mstar.CameraCommand;
import com.drarilor.mobile.firefly.preview.activity.mstar.CameraPeeker;
import com.drarilor.mobile.firefly.preview.activity.mstar.CameraSniffer;
import com.drarilor.mobile.firefly.preview.activity.mstar.Control.CameraSettingsFragment;
import com.drarilor.mobile.firefly.preview.activity.mstar.FileBrowser.FileBrowserFragment;
import com.drarilor.mobile.firefly.preview.activity.mstar.FunctionListFragment;
import com.drarilor.mobile.firefly.preview.activity.mstar.MainActivity;
import com.drarilor.mobile.firefly.preview.activity.mstar.VideoView.VideoViewer;
import com.drarilor.mobile.firefly.preview.activity.ntk.DialogListAdapter;
import com.drarilor.mobile.firefly.start.ConnectActivity;
import com.drarilor.mobile.firefly.start.MyApplication;
import com.drarilor.mobile.firefly.start.UploadActivity;
import com.drarilor.mobile.firefly.util.LanguageStringUtil;
import com.drarilor.mobile.firefly.util.MyHandler;
import com.drarilor.mobile.firefly.util.MyHint;
import com.drarilor.mobile.firefly.util.MyResources;
import com.drarilor.mobile.firefly.util.StringNtkUtil;
import com.drarilor.mobile.firefly.util.UploadOperationCollect;
import com.lib.Wheel.AbstractWheel;
import com.lib.Wheel.ArrayWheelAdapter;
import com.lib.Wheel.OnWheelScrollListener;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener for the toolbar and shutter button, and as the scroll listener of
 * the mode wheel.
 */
public class StreamPlayerFragment extends Fragment implements View.OnClickListener, OnWheelScrollListener {

	/**
	 * These are static, so every instance shares them. mRecordStatus is only ever "Recording" or
	 * "Standby" once UpdateVideoButtonStatus has run. mSensorMode is the camera mode tested by
	 * IsCameraInPreviewMode. mUIMode is the last UI mode that Reception acted on.
	 */
	public static String mRecordStatus = "";
	public static String mSensorMode = "";
	public static String mUIMode = "";
	private final static String KEY_MEDIA_URL = "mediaUrl";
	public final static String TAG = "VLC/VideoPlayerActivity";
	private String mMediaUrl;

	/**
	 * Codes carried as the int "msg" in a message bundle to mCameraStatusHandler; codes 1 and 2
	 * are declared further down. The handler also checks what == 5151 (timer tick) and arg1 values
	 * 1002 and 1003 from the video viewer, each on its own.
	 */
	private static final int MSG_MODE_CHANGE = 3;
	private static final int MSG_MODE_WRONG = 4;
	private static final int MSG_MODE_LDWS_LEFT = 5;
	private static final int MSG_MODE_LDWS_RIGHT = 6;
	private static final int MSG_MODE_FCWS_ALARM = 7;
	private static final int MSG_MODE_SAG_ALARM = 8;
	private static final int MSG_MODE_UPDATE_ADASROI_ON = 9;
	private static final int MSG_MODE_UPDATE_ADASROI_OFF = 10;
	private static final int MSG_MODE_RTSP_PLAYING = 11;

	/**
	 * Formats the use time stored in upload operation records by getCurrentTime, in the default
	 * locale.
	 */
	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	/**
	 * Elapsed recording seconds. Each timer tick adds one, and showRecordTime turns the count into
	 * hh:mm:ss.
	 */
	private long recordingTime;
	private StreamLogThread streamlogthread;

	private VideoViewer mVideoView;
	private boolean mPlaying;
	private boolean mEndReached;
	private ImageView title_back, setting, image_list, iv_modle,
			cameraStartButton;
	private RelativeLayout video_root, delay_status;
	private TextView delay_text, sd_text, current_modle, video_resolution_text,
			record_time;
	/**
	 * The horizontal mode wheel; its item index is used directly as the mode value 0 or 1.
	 */
	private AbstractWheel abstractWheel;
	private boolean AdascliDone = false;
	/**
	 * ad_h, ad_y1 and ad_y2 are parsed from the camera by GetAdasEnable; ad_h, ad_roiy1 and
	 * ad_roiy2 are the values SetAdasValue sends back.
	 */
	private int ad_h, ad_y1, ad_y2, ad_roiy1, ad_roiy2;
	ProgressDialog mProgressDialog;
	/**
	 * Views that setInputEnabled enables or disables together while a command is in flight.
	 */
	private List<View> mViewList = new LinkedList<View>();
	/**
	 * mWaitingState is the logical busy flag. The indicator is only drawn while mWaitingVisible is
	 * true, and only restoreWaitingIndicator sets it to true.
	 */
	private boolean mWaitingState = false, mWaitingVisible = false;
	private String mTime;
	/**
	 * A pair taken together by GetTimeStamp: the camera's clock, and the phone uptime at the
	 * moment it was read. Both are static, so they outlive this instance.
	 */
	private static long mCameraUptimeMills;
	private static Date mCameraTime;

	/**
	 * Text of the record label saved in onSaveInstanceState. If it equals the Recording string,
	 * MSG_VIDEO_RECORD shows that fixed label and starts no ticking timer.
	 */
	String recordStr = "";
	/**
	 * mode is static, so it survives recreation; isRecording starts false in each instance, so a
	 * recreated view gets its record button and timer from the restored status. mode is 0 for
	 * photo and 1 for video.
	 */
	private boolean isRecording = false;
	private static int mode = 1;
	/**
	 * Values for the "msg" bundle key that switch the recording UI on or off.
	 */
	private static final int MSG_VIDEO_RECORD = 1;
	private static final int MSG_VIDEO_STOP = 2;

	/**
	 * Argument to GetAdasEnable. ADAS_RECORD_CHECK makes it run GetRecordStatus after it finishes;
	 * ADAS_RECORD_NOCHECK does not.
	 */
	private static final int ADAS_RECORD_NOCHECK = 0;
	private static final int ADAS_RECORD_CHECK = 1;
	/**
	 * mViewEntry is true only after a create with no saved state. onResume uses it once to decide
	 * whether to read the camera timestamp first, then clears it.
	 */
	private boolean mRecordthread = false;
	private boolean mViewEntry = false;
	private RelativeLayout msg_rl;

	/**
	 * The shutter sound. The pool and sound id are created once, in the first onResume, and played
	 * on every press of the start button.
	 */
	private SoundPool soundPool;
	private int music;

	/**
	 * The one ticking task of recordTimer. It is cancelled before a new one is scheduled, so at
	 * most one task posts ticks at a time.
	 */
	TimerTask recordTimeTask;
	private Thread streamon;

	/**
	 * Popup labels. Their index order must match the row ids mapped to camera values in
	 * showPopWindow; for example row 2 "FHD 60fps" is sent as 1080P60.
	 */
	private ArrayList<String> videoRes = new ArrayList<String>();
	private ArrayList<String> photoRes = new ArrayList<String>();

	/**
	 * Cached display labels of the current resolution. An empty string means not yet known, so
	 * selectMode asks the camera for it.
	 */
	private String Videores = "";
	private String Imageres = "";

	/**
	 * One timer thread per instance, shared by every scheduled record task and cancelled in
	 * onDestroy.
	 */
	Timer recordTimer = new Timer();

	/**
	 * Applies wheel position 0 (photo) or 1 (video): it sets the static mode, the mode label and
	 * the resolution label. Any other position leaves everything unchanged.
	 */
	private void selectMode(int position) {

		switch (position) {
		case 0:
			video_resolution_text.setVisibility(View.GONE);
			// Without a cached value the camera is queried, and
			// CameraSettingsSendRequest.onPostExecute fills in the label when the answer arrives.
			if (Imageres.equals("")) {
				try {
					new CameraSettingsSendRequest()
							.execute(new URL(
									"http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.ImageRes"));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			} else {
				video_resolution_text.setText(Imageres);
			}
			mode = 0;
			current_modle.setText(LanguageStringUtil
					.getRString(getActivity(),
							LanguageStringUtil.modeArrA12[0]));
			delay_status.setVisibility(View.GONE);

			break;

		case 1:
			video_resolution_text.setVisibility(View.VISIBLE);
			if (Videores.equals("")) {
				try {
					new CameraSettingsSendRequest()
							.execute(new URL(
									"http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.VideoRes"));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			} else {
				video_resolution_text.setText(Videores);
			}
			mode = 1;
			current_modle.setText(LanguageStringUtil
					.getRString(getActivity(),
							LanguageStringUtil.modeArrA12[4]));
			delay_status.setVisibility(View.GONE);
			// This runs in both branches, so with nothing cached the label is blank until the
			// queried value arrives.
			video_resolution_text.setText(Videores);

			break;

		default:
			break;
		}

	}

	@Override
	public void onScrollingStarted(AbstractWheel wheel) {

	}

	@Override
	public void onScrollingFinished(AbstractWheel wheel) {
		// While recording, the wheel is snapped back to the current mode, which also serves as the
		// wheel index, so the mode cannot change mid-recording.
		int currentItem = wheel.getCurrentItem();
		Log.e("", "onScrollingFinished modeType :" + mode);
		if (isRecording) {
			MyHint.showToast(getActivity(), MyResources.getString(
					getActivity(), R.string.please_wait));
			wheel.setCurrentItem(mode);
		} else {
			selectMode(currentItem);
		}
	}

	/**
	 * OK opens UploadActivity and finishes the host activity; Cancel only closes the dialog.
	 */
	private void showConfirmDialog() {
		new AlertDialog.Builder(getActivity())
				.setMessage(
						MyResources.getString(getActivity(),
								R.string.stop_camera_connect))
				.setPositiveButton(
						MyResources.getString(getActivity(), R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent i = new Intent(getActivity(),
										UploadActivity.class);
								startActivity(i);
								getActivity().finish();

							}
						})
				.setNegativeButton(
						MyResources.getString(getActivity(), R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_modle:
			// Flips between portrait and landscape; any other reported orientation leaves the
			// request unchanged.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		case R.id.title_back:
			if (isRecording) {
				MyHint.showToast(getActivity(), MyResources.getString(
						getActivity(), R.string.recording));
			} else {
				showConfirmDialog();
			}
			break;
		case R.id.setting:
			if (isRecording) {
				MyHint.showToast(getActivity(), MyResources.getString(
						getActivity(), R.string.recording));
			} else {
				CameraSettingsFragment mCameraSettingsFragment = new CameraSettingsFragment();
				MainActivity.addFragment(this, mCameraSettingsFragment);
			}
			break;
		case R.id.image_list:
			if (isRecording) {
				MyHint.showToast(getActivity(), MyResources.getString(
						getActivity(), R.string.recording));
			} else {
				// The current mode is passed so the file browser opens for photos (0) or videos
				// (1).
				MainActivity.addFragment(this,
						FileBrowserFragment.newInstance(null, null, null, mode));
			}
			break;
		case R.id.delay_text:
			if (isRecording) {
				MyHint.showToast(getActivity(), MyResources.getString(
						getActivity(), R.string.recording));
			}
			break;
		case R.id.video_resolution_text:
			if (isRecording) {
				MyHint.showToast(getActivity(), MyResources.getString(
						getActivity(), R.string.recording));
			} else {
				// The popup takes the list and the current label for the active mode; the label is
				// passed as the adapter's sequence argument.
				if (mode == 0) {

					showPopWindow(
							getResources().getDimensionPixelOffset(
									R.dimen.width_136), video_resolution_text,
							Imageres, photoRes);
				} else if (mode == 1) {
				
					showPopWindow(
							getResources().getDimensionPixelOffset(
									R.dimen.width_136), video_resolution_text,
							Videores, videoRes);
				}
			}

			break;
		case R.id.start:
			// The sound plays before the command is sent, whether or not the command later
			// succeeds.
			soundPool.play(music, 1, 1, 0, 0, 1);
			// The same record command both starts and stops. Before a start the counter is reset
			// to 0, and on a stop the operation is logged. The state shown afterwards comes from
			// GetRecordStatus, which CameraVideoRecord runs when it finishes.
			if (mode == 1) {

				if (isRecording)
					collectOprationCollect();
				else
					recordingTime = 0;
				new CameraVideoRecord().execute(new URL[] {});

			} else if (mode == 0) {
				// A snapshot is always logged before it is sent, even if the camera later rejects
				// it.
				collectOprationCollect();
				new CameraSnapShot().execute(new URL[] {});
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Appends one record, with operation type 101 for both modes, the current time, the shown
	 * resolution label and a fixed "0,0" position, to the list held by ConnectActivity.upMsgC. It
	 * does nothing unless MyApplication.isOpenMsgUpload is set.
	 */
	private void collectOprationCollect() {

		if (!MyApplication.isOpenMsgUpload) {
			return;
		}
		int oprType = 0;
		if (mode == 0 || mode == 1)
			oprType = 101;

		UploadOperationCollect up = new UploadOperationCollect();
		up.setUseTime(getCurrentTime());
		up.setOperType(oprType);
		up.setPicSize(video_resolution_text.getText().toString());
		up.setPositionGPS("0,0");
		List<UploadOperationCollect> mUploadOperationCollect;
		mUploadOperationCollect = ConnectActivity.upMsgC.getUpOperationC();

		// The shared list may not exist yet; a new one is created and stored back through the
		// setter.
		if (mUploadOperationCollect == null) {
			mUploadOperationCollect = new ArrayList<UploadOperationCollect>();
		}
		mUploadOperationCollect.add(up);
		ConnectActivity.upMsgC.setUpOperationC(mUploadOperationCollect);
	}

	private String getCurrentTime() {
		return sDateFormat.format(new Date());
	}

	/**
	 * Shows a focusable dropdown under modeTx listing res, with sequence as the current entry.
	 * Tapping a row turns its id into a Config.cgi set command for the active mode.
	 */
	private void showPopWindow(int width, final TextView modeTx,
			String sequence, ArrayList<String> res) {
		// 一个自定义的布局，作为显示的内容
		LayoutInflater mLayoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup main_layout = (ViewGroup) mLayoutInflater.inflate(
				R.layout.list_brustmoivelist, null, true);
		final PopupWindow pw = new PopupWindow(main_layout, width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// ColorDrawable(0) gives the popup a fully transparent background.
		pw.setBackgroundDrawable(new ColorDrawable(0));
		pw.setOutsideTouchable(false);
		pw.showAsDropDown(
				modeTx,
				getResources().getDimensionPixelOffset(R.dimen.height10),
				getResources().getDimensionPixelOffset(R.dimen.height170));
		ListView populist = (ListView) main_layout.findViewById(R.id.set_list);
		populist.setAdapter(new DialogListAdapter(getActivity(), res, sequence,
				false));
		populist.setVerticalScrollBarEnabled(false);
		populist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				URL url = null;
				try {
					if (mode == 1) {
						// Row id maps to a camera value in the same order as videoRes; for example
						// id 4 "HD 60fps" becomes 720P60. An id outside 0 to 6 leaves url null, so
						// nothing is sent, but the popup still closes.
						switch ((int) id) {
						case 0:
							url = new URL(
									"http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=set&property=Videores&value=3.2K30");
							break;
						case 1:
							url = new URL(
									"http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=set&property=Videores&value=2.5K30");
							break;
						case 2:
							url = new URL(
									"http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=set&property=Videores&value=1080P60");
							break;
						case 3:
							url = new URL(
									"http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=set&property=Videores&value=1080P30");
							break;
						case 4:
							url = new URL(
									"http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=set&property=Videores&value=720P60");
							break;
						case 5:
							url = new URL(
									"http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=set&property=Videores&value=720P30");
							break;
						case 6:
							url = new URL(
									"http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=set&property=Videores&value=VGA");
							break;
						default:
							break;
						}
					} else if (mode == 0) {
						// Same scheme for photoRes; for example id 6 "0.3M Pixels" becomes VGA.
						switch ((int) id) {
						case 0:
							url = new URL(
									"http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=set&property=Imageres&value=12MP");
							break;
						case 1:
							url = new URL(
									"http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=set&property=Imageres&value=8MP");
							break;
						case 2:
							url = new URL(
									"http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=set&property=Imageres&value=5MP");
							break;
						case 3:
							url = new URL(
									"http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=set&property=Imageres&value=3MP");
							break;
						case 4:
							url = new URL(
									"http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=set&property=Imageres&value=2MP");
							break;
						case 5:
							url = new URL(
									"http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=set&property=Imageres&value=1.2MP");
							break;
						case 6:
							url = new URL(
									"http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=set&property=Imageres&value=VGA");
							break;
						default:
							break;
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				if (url != null) {
					// A set reply carries no property text, so CameraSettingsSendRequest sees an
					// empty payload and reads the resolution back to refresh the label.
					new CameraSettingsSendRequest().execute(url);
				}
				pw.dismiss();
			}
		});
		pw.update();
	}

	/**
	 * Create a new instance of StreamPlayerFragment
	 *
	 * @param mediaUrl
	 *            default video path
	 * @return StreamPlayerFragment
	 */
	public static StreamPlayerFragment newInstance(String mediaUrl) {
		// onCreate reads this argument back into mMediaUrl, and play hands it to the video viewer.
		StreamPlayerFragment f = new StreamPlayerFragment();
		Bundle args = new Bundle();
		args.putString(KEY_MEDIA_URL, mediaUrl);
		f.setArguments(args);
		return f;
	}

	/**
	 * Left-pads one-digit values with a zero, e.g. 7 gives "07" and 12 gives "12". The result is
	 * also kept in mTime.
	 */
	public String checkTime(int i) {
		mTime = Integer.toString(i);
		if (i < 10) {
			mTime = "0" + mTime;
		}
		return mTime;
	}

	private void setInputEnabled(boolean enabled) {
		for (View view : mViewList) {
			view.setEnabled(enabled);
		}
	}

	/**
	 * Does nothing when the state is unchanged; otherwise the indicator follows only if
	 * mWaitingVisible allows it.
	 */
	private void setWaitingState(boolean waiting) {
		if (mWaitingState == waiting)
			return;
		mWaitingState = waiting;

		setWaitingIndicator(mWaitingState, mWaitingVisible);
	}

	/**
	 * When allowed to show, it disables inputs while waiting and toggles the host activity's
	 * indeterminate progress bar to match.
	 */
	private void setWaitingIndicator(boolean waiting, boolean visible) {
		if (!visible)
			return;

		setInputEnabled(!waiting);

		Activity parentActivity = getActivity();
		if (parentActivity != null) {
			parentActivity.setProgressBarIndeterminate(true);
			parentActivity.setProgressBarIndeterminateVisibility(waiting);
		}
	}

	/**
	 * The indicator is forced off first, while still allowed to draw, and then further updates are
	 * hidden.
	 */
	private void clearWaitingIndicator() {
		mWaitingVisible = false;
		setWaitingIndicator(false, true);
	}

	/**
	 * Allows drawing again and shows whatever waiting state was tracked while it was hidden.
	 */
	private void restoreWaitingIndicator() {
		mWaitingVisible = true;
		setWaitingIndicator(mWaitingState, true);
	}

	/** Keeps the recording timer state across recreation */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the label text as shown, either a time like "00:01:05" or the fixed Recording
		// label.
		outState.putLong("recordingTime", recordingTime);
		outState.putString("recordStr", record_time.getText().toString());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh create marks first entry. A recreated one takes back the counter plus one; for
		// example, 65 saved becomes 66, so the next display reads 00:01:06.
		if (savedInstanceState == null) {
			mRecordthread = true;
			mViewEntry = true;
		} else{
			recordingTime = savedInstanceState.getLong("recordingTime") + 1;
			recordStr = savedInstanceState.getString("recordStr");
		}

        // Requires arguments from newInstance; the media URL comes from there.
        mMediaUrl = getArguments().getString(KEY_MEDIA_URL);

        SharedPreferences pref = getActivity().getSharedPreferences(
                "auto_toggle", Activity.MODE_PRIVATE);
        pref.edit();

        // When the "isSync" flag in the "auto_toggle" preferences is set, the camera clock is set
        // from the phone before preview starts.
        boolean isSync = pref.getBoolean("isSync", false);
        if (isSync) {
            // Sync the camera time to the phone time
            URL timeUrl = CameraCommand.commandCameraTimeSettingsUrl();
            if (timeUrl != null) {
                new CameraCommand.SendRequest().execute(timeUrl);
            }
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View mLayout = inflater.inflate(R.layout.preview_player,
				container, false);
		// Cleared first because onCreateView runs again each time the view is recreated, and the
		// lists would otherwise fill with duplicates.
		videoRes.clear();
		photoRes.clear();

		videoRes.add("3.2K 30fps");
		videoRes.add("2.5K 30fps");
		videoRes.add("FHD 60fps");
		videoRes.add("FHD 30fps");
		videoRes.add("HD 60fps");
		videoRes.add("HD 30fps");
		videoRes.add("VGA 30fps");

		photoRes.add("12M Pixels");
		photoRes.add("8M Pixels");
		photoRes.add("5M Pixels");
		photoRes.add("3M Pixels");
		photoRes.add("2M Pixels");
		photoRes.add("1.2M Pixels");
		photoRes.add("0.3M Pixels");
		title_back = (ImageView) mLayout.findViewById(R.id.title_back);
		setting = (ImageView) mLayout.findViewById(R.id.setting);
		msg_rl = (RelativeLayout) mLayout.findViewById(R.id.msg_rl);
		video_resolution_text = (TextView) mLayout
				.findViewById(R.id.video_resolution_text);
		sd_text = (TextView) mLayout.findViewById(R.id.sd_card);
		current_modle = (TextView) mLayout.findViewById(R.id.current_modle);
		delay_status = (RelativeLayout) mLayout
				.findViewById(R.id.delay_status);
		delay_text = (TextView) mLayout.findViewById(R.id.delay_text);
		image_list = (ImageView) mLayout.findViewById(R.id.image_list);
		iv_modle = (ImageView) mLayout.findViewById(R.id.iv_modle);
		record_time = (TextView) mLayout.findViewById(R.id.record_time);
		title_back.setOnClickListener(this);
		video_resolution_text.setOnClickListener(this);
		delay_text.setOnClickListener(this);
		setting.setOnClickListener(this);
		image_list.setOnClickListener(this);
		iv_modle.setOnClickListener(this);
		PreferenceManager.getDefaultSharedPreferences(getActivity());

		mVideoView = (VideoViewer) mLayout.findViewById(R.id.player_surface);
		video_root = (RelativeLayout) mLayout.findViewById(R.id.video_root);
		// The viewer posts its playback and layout events (bundle "msg" codes, arg1 1002 and 1003)
		// to this handler.
		mVideoView.setHandler(mCameraStatusHandler);

		cameraStartButton = (ImageView) mLayout.findViewById(R.id.start);
		cameraStartButton.setOnClickListener(this);
		cameraStartButton.setEnabled(true);

        // On recreation the static status is replayed, which sends MSG_VIDEO_RECORD or
        // MSG_VIDEO_STOP so the new views get their button and timer back.
        if (savedInstanceState != null) {
            UpdateVideoButtonStatus(mRecordStatus);
        }

		// Makes the hardware volume keys adjust the music stream while this screen is shown.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initIndicator(mLayout);
		return mLayout;
	}

	/**
	 * Fills the wheel with the mode labels and listens for scroll end, where selectMode applies
	 * the choice.
	 */
	private void initIndicator(View parent) {
		abstractWheel = (AbstractWheel) parent.findViewById(R.id.HorizontalView);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(
				getActivity(), StringNtkUtil.getModeMstarArr(getActivity()),
				1);
		adapter.setItemResource(R.layout.horizontal_wheel_text_centered);
		adapter.setItemTextResource(R.id.text);
		abstractWheel.setViewAdapter(adapter);
		abstractWheel.addScrollingListener(this);
	}

	@Override
	public void onPause() {
		// Dismisses the dialog and releases the player, so the next onResume chain starts playback
		// from scratch.
		stop();
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the record timer's thread, which would otherwise tick on for the destroyed view.
		recordTimer.cancel();
		if (streamlogthread != null) {
			streamlogthread.stopPlay();
		}
	}

	private void stop() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		// mPlaying guards the release, so the player is released only once per play.
		if (mPlaying) {
			mPlaying = false;
			mVideoView.releasePlayer();
		}
	}

	/**
	 * Posts the start onto the calling thread's looper after delayMillis. The player is only
	 * created if nothing is playing and the camera mode counts as preview; otherwise nothing
	 * happens and the dialog stays up.
	 */
	public void play(int delayMillis) {
		if (getActivity() == null)
			return;

		final Handler delayHandler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				if (mPlaying == false && IsCameraInPreviewMode() == true) {
					mPlaying = true;
					if (mProgressDialog != null
							&& mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mVideoView.createPlayer(mMediaUrl, true, 600);
					mEndReached = false;
				} 
			}
		};
		delayHandler.postDelayed(r, delayMillis);
	}

	/**
	 * Starts playback after 100 ms. If the "_stream_log" preference is 1, it also starts a thread
	 * that logs timing and lost frames to output.txt.
	 */
	private void playLiveStream() {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(MainActivity.getAppContext());
		play(100);
		int state = pref.getInt("_stream_log", 0);
		streamlogthread = null;
		if (state == 1) {

			streamlogthread = new StreamLogThread();
			streamlogthread.start();
		}
	}

	@Override
	public void onResume() {
		MainActivity.isPreview = true;
		if (soundPool == null) {
			soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			music = soundPool.load(getActivity(), R.raw.recording, 1);
		}
		abstractWheel.setCurrentItem(mode);
		selectMode(mode);
		AdascliDone = false;
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setTitle(getResources().getString(
				R.string.video_layout_loading));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		// First entry starts the full chain GetTimeStamp → GetRecordStatus → GetCameraCamid →
		// GetAdasEnable; later resumes start at GetCameraCamid.
		if (mViewEntry) {
			new GetTimeStamp().execute(new URL[] {});
		} else {
			new GetCameraCamid().execute(new URL[] {});
		}
		mViewEntry = false;

		super.onResume();
	}

	/**
	 * Called from Reception when the camera switches to a capture mode; it closes the dialog and
	 * leaves the screen through the back press.
	 */
	private void endReached() {
		mEndReached = true;

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        getActivity().onBackPressed();
	}

	/**
	 * The URL dialog appears only when the camera mode counts as preview. The shutter button is
	 * disabled in both cases until a command result re-enables it.
	 */
	private void encounteredError() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

		if (IsCameraInPreviewMode() == true) {
			MediaUrlDialog media = new MediaUrlDialog(getActivity(),
					mMediaUrl, new MediaUrlDialog.MediaUrlDialogHandler() {
						@Override
						public void onCancel() {
						}
					});
			media.show();
		}
		cameraStartButton.setEnabled(false);
	}

	/**
	 * Reads the "data" int of the bundle, where nonzero means the stream has video.
	 */
	private void handleVout(Message msg) {
		final boolean hasVideo;
		Bundle b = msg.getData();
		hasVideo = b.getInt("data") == 0 ? false : true;
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. Every message is tested
	 * three ways in turn: what == 5151 for a tick, the "msg" bundle code, and arg1 for viewer
	 * events.
	 */
	public Handler mCameraStatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 5151) {

				// One tick is one second; for example, 3599 becomes 3600 and the label shows
				// 01:00:00.
				recordingTime++;
				showRecordTime();
			}
			Bundle bundle;
			int message;
			bundle = msg.getData();
			message = bundle.getInt("msg");
			switch (message) {
			case MSG_VIDEO_RECORD:
				Log.e("", "hhh 开始录影" + isRecording);
				// Acts only on the change from not recording to recording, so repeated status
				// reports do not restart the timer.
				if (!isRecording) {
					isRecording = true;
					cameraStartButton.setImageResource(R.drawable.btn_video);
					msg_rl.setVisibility(View.GONE);
					if (recordTimeTask != null) {
						recordTimeTask.cancel();
					}
					// For the first handled message, or a restored Recording label, only the fixed
					// label is shown and no timer is started.
					if (MyApplication.isFirst
							|| recordStr.equals(getResources().getString(
									R.string.Recording))) {
						MyApplication.isFirst = false;
						record_time.setText(getResources().getString(
								R.string.Recording));
					} else {
						showRecordTime();
						// The Timer thread cannot touch views, so each tick is posted back to this
						// handler. The first tick comes after 500 ms, then one every 1000 ms.
						recordTimeTask = new TimerTask() {
							@Override
							public void run() {
								MyHandler.sendMessage(5151, "",
										mCameraStatusHandler);
							}
						};

						recordTimer.schedule(recordTimeTask, 500, 1000);
					}
				}
				break;
			case MSG_VIDEO_STOP:

				Log.e("", "hhh 停止录影");
				// Acts only on the change to stopped: it stops ticking, clears the label and
				// brings back the button image and the message row.
				if (isRecording) {
					if (recordTimeTask != null) {
						recordTimeTask.cancel();
					}
					isRecording = false;
					recordStr = "";
					record_time.setText(recordStr);
					cameraStartButton.setImageResource(R.drawable.btn_photo);
					msg_rl.setVisibility(View.VISIBLE);
				}
				break;
			// Both codes share one dialog; only the text differs.
			case MSG_MODE_CHANGE:
			case MSG_MODE_WRONG:
				String moderStr = "Camera is not at Video mode, please exit live view";
				if (message == MSG_MODE_CHANGE)
					moderStr = "Camera mode was changed, please exit live view";

				AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
						.create();

				alertDialog.setTitle("Mode Error!");
				alertDialog.setMessage(moderStr);
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				alertDialog.show();
				break;
			case MSG_MODE_LDWS_LEFT:
				// Each ADAS alert shows its own icon in a toast placed bottom-left, offset by 10
				// and 50.
				AdasToastView Atoast = new AdasToastView(getActivity());
				Atoast.setGravity(Gravity.LEFT | Gravity.BOTTOM, 10, 50);
				Atoast.setAdasIcon(R.drawable.adas_left);
				Atoast.show();
				break;
			case MSG_MODE_LDWS_RIGHT:
				AdasToastView Btoast = new AdasToastView(getActivity());
				Btoast.setGravity(Gravity.LEFT | Gravity.BOTTOM, 10, 50);
				Btoast.setAdasIcon(R.drawable.adas_right);
				Btoast.show();
				break;
			case MSG_MODE_FCWS_ALARM:
				AdasToastView Ctoast = new AdasToastView(getActivity());
				Ctoast.setGravity(Gravity.LEFT | Gravity.BOTTOM, 10, 50);
				Ctoast.setAdasIcon(R.drawable.adas_fcws);
				Ctoast.show();
				break;
			case MSG_MODE_SAG_ALARM:
				AdasToastView Dtoast = new AdasToastView(getActivity());
				Dtoast.setGravity(Gravity.LEFT | Gravity.BOTTOM, 10, 50);
				Dtoast.setAdasIcon(R.drawable.adas_sag);
				Dtoast.show();
				break;
			case MSG_MODE_UPDATE_ADASROI_ON:
				Log.e("MSGMODEUPDATEADASROION", "calibratebuttonVISIBLE");
				break;
			case MSG_MODE_UPDATE_ADASROI_OFF:
				Log.e("MSGMODEUPDATEADASROIOFF", "calibratebuttonINVISIBLE");
				break;
			case MSG_MODE_RTSP_PLAYING:
				// Playback has started, so the loading dialog is closed; the field keeps its
				// reference.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			default:
				break;
			}
			;

			switch (msg.arg1) {
			// Resizes the root to the viewer's layout size less 24 px in height; for example,
			// 1280×744 becomes 1280×720.
			case 1002:
				// video viewer layout changed
				ViewGroup.LayoutParams layoutParams = video_root
						.getLayoutParams();
				layoutParams.width = mVideoView.layoutW;
				layoutParams.height = mVideoView.layoutH - 24;
				video_root.setLayoutParams(layoutParams);
				video_root.invalidate();
				break;
			case 1003:
				Log.e(TAG, "MSG_VIDEOVIEWER_START");
				break;
			default:
				break;
			}

			// Cleared after any message, so the fixed-label path at the record case applies only
			// when MSG_VIDEO_RECORD is the first message handled.
			if (MyApplication.isFirst) {
				MyApplication.isFirst = false;
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Splits the seconds into hours, minutes and seconds, each padded to two digits. For example,
	 * 3725 gives 1, 2 and 5, shown as "01:02:05". Hours are not capped, so 360000 shows
	 * "100:00:00".
	 */
	private void showRecordTime() {
		int hour = (int) (recordingTime / 3600);
		int minute = (int) (((recordingTime % 3600)) / 60);
		int second = (int) (((recordingTime % 3600)) % 60);
		String hourString = "" + hour;
		String minuteString = "" + minute;
		String secondString = "" + second;
		if (hour < 10) {
			hourString = "0" + hour;
		}
		if (minute < 10) {
			minuteString = "0" + minute;
		}
		if (second < 10) {
			secondString = "0" + second;
		}
		record_time.setText(hourString + ":" + minuteString + ":"
				+ secondString);
	}

	public boolean IsVideoRecording() {
		return mRecordStatus.equals("Recording");
	}

	/**
	 * Any of these mode names counts as a mode the live stream can play in.
	 */
	public boolean IsCameraInPreviewMode() {
		return mSensorMode.equals("Videomode")||mSensorMode.equals("VIDEO")
        		||mSensorMode.equals("Capturemode") || mSensorMode.equals("CAMERA")
                || mSensorMode.equals("BURST") || mSensorMode.equals("TIMELAPSE");
	}

	/**
	 * Wraps a code in the "msg" bundle key that mCameraStatusHandler switches on.
	 */
	private Message buildMessage(int msg){
		Message m = mCameraStatusHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("msg", msg);
		m.setData(bundle);
		return m;
	}
	
	
	/**
	 * Parses one camera status string. The local mode shadows the static wheel field, which this
	 * method never changes. A new UI mode in the capture set ends preview; any other new mode
	 * stops the player and raises the mode-change dialog.
	 */
	public void Reception(String statusStr) {

		String mode = CameraSniffer.GetUIMode(statusStr);

		if (mode != null && !mode.equals(mUIMode)) {
			if (mode.equals("CAMERA") || mode.equalsIgnoreCase("BURST")
					|| mode.equalsIgnoreCase("TIMELAPSE")
					|| mode.equalsIgnoreCase("VIDEO")) {
				mSensorMode = "Videomode";
				Log.i("RESET", "=MODE Changed " + mode);
				endReached();
			} else {
				mSensorMode = "NotVideomode";
				stop();
				mCameraStatusHandler.sendMessage(buildMessage(MSG_MODE_CHANGE));
			}
			mUIMode = mode;
		}

		// Only a real change against mRecordStatus triggers a button update, so a repeated YES or
		// NO is ignored.
		String record = CameraSniffer.GetRecording(statusStr);
		if (record != null) {
			Log.i("STREAM", "===Get Record status " + record + " Recording "
					+ mRecordStatus);
			if (record.equals("YES") && (IsVideoRecording() == false))
				UpdateVideoButtonStatus("Recording");
			else if (record.equals("NO") && (IsVideoRecording() == true))
				UpdateVideoButtonStatus("Standby");
		}

		String ipAddr = CameraSniffer.GetIpAddr(statusStr);
		if (ipAddr != null) {
			Log.i("StreamPlayFragment", "===Get device IP Address " + ipAddr);
		}

		// Each recognised alarm value becomes a handler message, and the handler shows the toast
		// on its own thread.
		String ldwsAlarm = CameraSniffer.GetLdwsState(statusStr);
		if (ldwsAlarm != null) {
			// Notify UI to update Ldws
			if (ldwsAlarm.equals("LEFT")) {
				mCameraStatusHandler.sendMessage(buildMessage(MSG_MODE_LDWS_LEFT));
			} else if (ldwsAlarm.equals("RIGHT")) {
				mCameraStatusHandler.sendMessage(buildMessage(MSG_MODE_LDWS_RIGHT));
			}
		}

		String fcwsAlarm = CameraSniffer.GetFcwsState(statusStr);
		if (fcwsAlarm != null) {
			if (fcwsAlarm.equals("ALARM")) {
				mCameraStatusHandler.sendMessage(buildMessage(MSG_MODE_FCWS_ALARM));
			}
		}

		String sagAlarm = CameraSniffer.GetSagState(statusStr);
		if (sagAlarm != null) {
			if (sagAlarm.equals("ALARM")) {
				mCameraStatusHandler.sendMessage(buildMessage(MSG_MODE_SAG_ALARM));
			}
		}
	}

	/**
	 * Any string other than "Recording" counts as standby, e.g. "NO" or "". The static status is
	 * set at once; the UI follows when the handler runs the message.
	 */
	public void UpdateVideoButtonStatus(String recordState) {
		int what = MSG_VIDEO_STOP;
		if (recordState.equals("Recording")) {
			what = MSG_VIDEO_RECORD;
			mRecordStatus = "Recording";
		} else
			mRecordStatus = "Standby";

		Message m = mCameraStatusHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("msg", what);
		m.setData(bundle);

		mCameraStatusHandler.sendMessage(m);
	}

	/**
	 * Sends the camera's record toggle command; the URL parameters of execute are ignored.
	 */
	private class CameraVideoRecord extends
			AsyncTask<URL, Integer, String> {

		@Override
		protected void onPreExecute() {
			setWaitingState(true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(URL... params) {
			URL url = CameraCommand.commandCameraRecordUrl();

			if (url != null) {
				return CameraCommand.sendRequest(url);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			Activity a;
			a = getActivity();

			Log.d(TAG, "Video record response:" + result);
			// On success the current status is posted again. The real state is read by
			// GetRecordStatus, which runs below whatever the result was.
			if (result != null && result.contains("OK")) {
				if (a != null) {
					if (IsVideoRecording())
						UpdateVideoButtonStatus("Recording");
					else
						UpdateVideoButtonStatus("Standby");
				}// end if(a)
			} else {

				if (a != null) {
					// A reply containing "716" shows the SD card error; any other failure, or a
					// null reply, shows the generic failure toast.
					if (result != null && result.contains("716")) {
						Toast.makeText(
								a,
								a.getResources().getString(
										R.string.label_sd_error),
								Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(
								a,
								a.getResources().getString(
										R.string.message_command_failed),
								Toast.LENGTH_SHORT).show();
				}
			}

			setWaitingState(false);
			// The shutter button and inputs are re-enabled on every outcome.
			cameraStartButton.setEnabled(true);
			setInputEnabled(true);

			if (a != null) {
				new GetRecordStatus().execute(new URL[] {});
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Reuses the base request task with a caller-supplied Config.cgi URL, then parses the reply to
	 * update the resolution labels.
	 */
	private class CameraSettingsSendRequest extends
			CameraCommand.SendRequest {

		@Override
		protected void onPreExecute() {
			setWaitingState(true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {

			setWaitingState(false);
			super.onPostExecute(result);

			try {
				Log.e("", "CameraSettingsSendRequest result:" + result);
				// Only replies carrying the "0\nOK\n" status are parsed. The status and all
				// newlines are removed, leaving either nothing (a set reply) or a "property=value"
				// text.
				if (result != null && result.contains("0\nOK\n")) {
					result = result.replace("0\nOK\n", "");
					result = result.replace("\n", "");

					// An empty payload follows a set. After 300 ms the resolution for the current
					// mode is read back.
					if (result.isEmpty()) {
						Thread.sleep(300);
						if (mode == 1) {
							try {
								new CameraSettingsSendRequest()
										.execute(new URL(
												"http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.VideoRes"));
							} catch (MalformedURLException e) {

								e.printStackTrace();
							}
						} else if (mode == 0) {
							try {
								new CameraSettingsSendRequest()
										.execute(new URL(
												"http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.ImageRes"));
							} catch (MalformedURLException e) {
								e.printStackTrace();
							}
						}

					} else if ((result.startsWith("Camera.Menu.VideoRes="))
							&& (result.length() > 21)) {
						Videores = result.substring(21);
						if (Videores.equals("3.2K30"))
							Videores = "3.2K 30fps";
						else if (Videores.equals("2.5K30"))
							Videores = "2.5K 30fps";
						else if (Videores.equals("1080P60"))
							Videores = "FHD 60fps";
						else if (Videores.equals("1080P30"))
							Videores = "FHD 30fps";
						else if (Videores.equals("720P60"))
							Videores = "HD 60fps";
						else if (Videores.equals("720P30"))
							Videores = "HD 30fps";
						else if (Videores.equals("VGA"))
							Videores = "VGA 30fps";
						video_resolution_text.setText(Videores);
					} else if ((result.startsWith("Camera.Menu.ImageRes="))
							&& (result.length() > 21)) {
						// Besides VGA, the last character is dropped and " Pixels" is added; for
						// example, "Camera.Menu.ImageRes=12MP" gives "12M Pixels".
						if (result.equals("Camera.Menu.ImageRes=VGA")) {
							Imageres = "0.3M Pixels";
						} else {
							Imageres = result.substring(21, result.length() - 1)
									+ " Pixels";
						}
						video_resolution_text.setText(Imageres);
					}
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the busy button image while the shot is in flight; a reply with "OK" brings back the
	 * photo image.
	 */
	private class CameraSnapShot extends AsyncTask<URL, Integer, String> {

		@Override
		protected void onPreExecute() {
			setWaitingState(true);
			super.onPreExecute();
			cameraStartButton.setImageResource(R.drawable.btn_video);
		}

		@Override
		protected String doInBackground(URL... params) {
			URL url = CameraCommand.commandCameraSnapshotUrl();

			if (url != null) {
				try {
					// Waits 500 ms on the background thread before sending the snapshot command.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return CameraCommand.sendRequest(url);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			Activity a;
			a = getActivity();

			Log.d(TAG, "snapshot response:" + result);
			if (result != null && result.contains("OK")) {
				if (a != null) {
					cameraStartButton.setImageResource(R.drawable.btn_photo);
				}
			} else {
				if (a != null) {
					// On the SD card error the recording UI is also reset, as MSG_VIDEO_STOP does,
					// without going through the handler.
					if (result != null && result.contains("716")) {
						Toast.makeText(
								a,
								a.getResources().getString(
										R.string.label_sd_error),
								Toast.LENGTH_SHORT).show();

						if (recordTimeTask != null) {
							recordTimeTask.cancel();
						}
						isRecording = false;
						recordStr = "";
						record_time.setText(recordStr);
						
						cameraStartButton
								.setImageResource(R.drawable.btn_photo);
						msg_rl.setVisibility(View.VISIBLE);

					} else
						Toast.makeText(
								a,
								a.getResources().getString(
										R.string.message_command_failed),
								Toast.LENGTH_SHORT).show();
				}
			}

			setWaitingState(false);
			cameraStartButton.setEnabled(true);
			setInputEnabled(true);
			super.onPostExecute(result);
		}
	}

	/**
	 * Reads the camera's record state and mode and applies both, then continues the chain with
	 * GetCameraCamid.
	 */
	private class GetRecordStatus extends AsyncTask<URL, Integer, String> {
		@Override
		protected void onPreExecute() {
			setWaitingState(true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(URL... params) {
			URL url = CameraCommand.commandCameraStautsUrl();
			if (url != null) {
				return CameraCommand.sendRequest(url);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			Activity a;
			a = getActivity();

			if (result != null && result.contains("OK")) {

				// Takes the text after the key up to the line end; for example,
				// "...status.record=Recording\n" gives "Recording".
				String[] parts = result.split("Camera.Preview.MJPEG.status.record=");
				String value = parts[1].split(System
						.getProperty("line.separator"))[0];
				UpdateVideoButtonStatus(value);
				parts = result.split("Camera.Preview.MJPEG.status.mode=");
				mSensorMode = parts[1]
						.split(System.getProperty("line.separator"))[0];
				// Seeding mUIMode with the mode read here means the first sniffer report of the
				// same mode does not count as a mode change. In Reception a change would leave
				// this screen.
				mUIMode = CameraSniffer.GetUIMode(result);
				// If the mode is not a preview mode, the dialog is dismissed. GetAdasEnable starts
				// playback only while that dialog is showing, so no stream is started.
				if (IsCameraInPreviewMode() == false) {
					mCameraStatusHandler.sendMessage(buildMessage(MSG_MODE_WRONG));
					if (mProgressDialog != null
							&& mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				}

			} else {
				if (a != null)
					Toast.makeText(
							a,
							a.getResources().getString(
									R.string.message_fail_get_info),
							Toast.LENGTH_LONG).show();
			}

			setWaitingState(false);
			setInputEnabled(true);
			if (a != null) {
				new GetCameraCamid().execute(new URL[] {});
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Asks which camera source is active. The answer is only logged, and then the chain moves on
	 * to GetAdasEnable.
	 */
	private class GetCameraCamid extends AsyncTask<URL, Integer, String> {
		@Override
		protected void onPreExecute() {
			setWaitingState(true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(URL... params) {
			URL url = CameraCommand.commandCameraGetcamidUrl();
			if (url != null) {
				return CameraCommand.sendRequest(url);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			Activity a;
			a = getActivity();
			if (result != null) {
				// A reply starting with "703" is treated like the front camera.
				if (result.substring(0, 3).equals("703")) {
					Log.e("",
							getResources().getString(
									R.string.label_camera_switchtofront));
				} else if (result.contains("OK")) {
					String[] parts;
					parts = result.split("Camera.Preview.Source.1.Camid=");
					if (parts[1] != null && parts[0] != null && a != null) {
						if (parts[1].equals("front\n")) {
							Log.e("",
									getResources()
											.getString(
													R.string.label_camera_switchtofront));
						} else if (parts[1].equals("rear\n")) {
							Log.e("",
									getResources()
											.getString(
													R.string.label_camera_switchtorear));
						} else {
							Log.e("",
									getResources()
											.getString(
													R.string.label_camera_switchtofront));
						}
					} else {
						Log.e("",
								getResources().getString(
										R.string.label_camera_switchtofront));
					}
				}
			} else {
				if (a != null)
					Toast.makeText(
							a,
							a.getResources().getString(
									R.string.message_fail_get_info),
							Toast.LENGTH_LONG).show();
			}

			setWaitingState(false);
			setInputEnabled(true);
			if (a != null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Waits 100 ms on the thread running onPostExecute, then reads ADAS without asking
				// it to check the record status again.
				new GetAdasEnable().execute(new Integer(ADAS_RECORD_NOCHECK));
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends the ADAS region values held in ad_h, ad_roiy1 and ad_roiy2 with the "set" action. A
	 * reply containing "703", or no reply at all, shows the failure toast.
	 */
	private class SetAdasValue extends AsyncTask<URL, Integer, String> {
		@Override
		protected void onPreExecute() {
			setWaitingState(true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(URL... params) {
			URL url = CameraCommand.commandAdasRoiUrl(
					Integer.toString(ad_h), Integer.toString(ad_roiy1),
					Integer.toString(ad_roiy2), "set");
			if (url != null) {
				return CameraCommand.sendRequest(url);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			Activity a;
			a = getActivity();

			if (result != null) {
				if (result.contains("703")) {
					Toast.makeText(
							a,
							a.getResources().getString(
									R.string.message_command_failed),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (a != null)
					Toast.makeText(
							a,
							a.getResources().getString(
									R.string.message_command_failed),
							Toast.LENGTH_SHORT).show();
			}

			setWaitingState(false);
			setInputEnabled(true);
			super.onPostExecute(result);
		}
	}

	/**
	 * Writes a line with uptime and VideoViewer.getLostP() about every 33 ms to output.txt in the
	 * app directory, replacing the file. It runs until stopPlay, then closes the file.
	 */
	private class StreamLogThread extends Thread {

		FileWriter fw = null;
		boolean streamPlaying = true;
		BufferedWriter bw;

		@Override
		public void run() {
			Log.e(TAG, "TimeThread start");
			try {
				fw = new FileWriter(MainActivity.getAppDir() + "/" + "output.txt", false);
			} catch (IOException e1) {

				e1.printStackTrace();
			}
			try {
				bw = new BufferedWriter(fw);

				bw.write("Hello, Alex! Hello, Android!");
				bw.newLine();
			} catch (IOException e) {

				e.printStackTrace();
			}
			// Loops until stopPlay clears the flag, which onDestroy does.
			while (streamPlaying) {
				try {
					Thread.sleep(33);
				} catch (Exception e) {

					e.printStackTrace();
				}
				try {

					bw.write("time:" + SystemClock.uptimeMillis()
							+ ",   lost frame:" + VideoViewer.getLostP());
					bw.newLine();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
			try {
				if (bw != null)
					bw.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		public void stopPlay() {
			streamPlaying = false;
		}
	}

	/**
	 * Forwards each status text from the peeker to the given fragment's Reception.
	 */
	class MyPeeker extends CameraPeeker {
		StreamPlayerFragment theFrag;

		MyPeeker(StreamPlayerFragment frag) {
			theFrag = frag;
		}

		@Override
		public void Update(String cameraWebX) {
			theFrag.Reception(cameraWebX);
		}
	}
	
    /**
     * Receives status strings in msg.obj and hands them to Reception on this handler's thread.
     */
    private Handler  sfHandler = new Handler() {
        @Override
        public void
        handleMessage(Message data) {
            super.handleMessage(data);
            Log.e("Stream", "Get sniffer message = " + data.obj);
            Reception((String)data.obj);
        }
    };

    /**
     * Registers sfHandler with FunctionListFragment each time an instance is constructed, so any
     * string message delivered to sfHandler is passed to this instance's Reception.
     */
    public StreamPlayerFragment() {
        FunctionListFragment.setMenuHandler(sfHandler);
    }

	/**
	 * Reads the ADAS enable state and ROI values from the camera
	 */
	private class GetAdasEnable extends AsyncTask<Integer, Integer, String> {

		/**
		 * Set on the background thread from the argument and read in onPostExecute, which runs
		 * after doInBackground.
		 */
		boolean recCheck = false;

		@Override
		protected void onPreExecute() {
			setWaitingState(true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... param) {

			if (param[0].intValue() == ADAS_RECORD_CHECK)
				recCheck = true;
			URL url = CameraCommand.commandAdasEnableUrl();
			if (url != null) {
				return CameraCommand.sendRequest(url);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			Activity a;
			a = getActivity();

			// Values are parsed only when ADAS reports "Enable=1". Each one is the text after its
			// key up to the newline; for example, "Height=720\n" gives 720.
			if (result != null && result.contains("Enable=1")) {
				String[] parts;
				String value;
				parts = result.split("Height=");
				if (result.contains("Height=") && parts[1] != null) {
					value = parts[1].split("\n")[0];
					ad_h = Integer.parseInt(value);
					Log.d("ad_h", "ad_h=" + ad_h);
					parts = result.split("Yone=");
					value = parts[1].split("\n")[0];
					ad_y1 = Integer.valueOf(value);
					Log.d("ad_y1", "ad_y1=" + ad_y1);
					parts = result.split("Ytwo=");
					value = parts[1].split("\n")[0];
					ad_y2 = Integer.valueOf(value);
					Log.d("ad_y2", "ad_y2=" + ad_y2);
					mCameraStatusHandler.sendMessage(buildMessage(MSG_MODE_UPDATE_ADASROI_ON));
				} else {
					mCameraStatusHandler.sendMessage(buildMessage(MSG_MODE_UPDATE_ADASROI_OFF));
				}
			} else {
				if (a != null)
					mCameraStatusHandler.sendMessage(buildMessage(MSG_MODE_UPDATE_ADASROI_OFF));
			}

			setWaitingState(false);
			setInputEnabled(true);

			// The last step of the resume chain. Playback starts only while the loading dialog is
			// still up, which GetRecordStatus prevents for a camera outside preview mode.
			if (a != null && mProgressDialog != null
					&& mProgressDialog.isShowing()) {
				playLiveStream();
			}
			super.onPostExecute(result);

			if (recCheck)
				new GetRecordStatus().execute(new URL[] {});
		}
	}
	
	/**
	 * Reads the camera's clock and saves it, with the phone uptime, in the static pair. It then
	 * always runs GetRecordStatus.
	 */
	private class GetTimeStamp extends AsyncTask<URL, Integer, String> {

		@Override
		protected void onPreExecute() {
			setWaitingState(true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(URL... params) {

			URL url = CameraCommand.commandTimeStampUrl();
			if (url != null) {
				try {
					// Waits one second on the background thread before asking for the timestamp.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return CameraCommand.sendRequest(url);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			Activity a;
			a = getActivity();

			Log.d(TAG, "TimeStamp property " + result);
			if (result != null && result.contains("OK")) {
				String[] parts;

				parts = result
						.split("Camera.Preview.MJPEG.TimeStamp.year=");
				int year = Integer.valueOf(parts[1]
						.split(System.getProperty("line.separator"))[0]);
				parts = result
						.split("Camera.Preview.MJPEG.TimeStamp.month=");
				int month = Integer.valueOf(parts[1]
						.split(System.getProperty("line.separator"))[0]);
				parts = result
						.split("Camera.Preview.MJPEG.TimeStamp.day=");
				int day = Integer.valueOf(parts[1]
						.split(System.getProperty("line.separator"))[0]);
				parts = result
						.split("Camera.Preview.MJPEG.TimeStamp.hour=");
				int hour = Integer.valueOf(parts[1]
						.split(System.getProperty("line.separator"))[0]);
				parts = result
						.split("Camera.Preview.MJPEG.TimeStamp.minute=");
				int minute = Integer.valueOf(parts[1]
						.split(System.getProperty("line.separator"))[0]);
				parts = result
						.split("Camera.Preview.MJPEG.TimeStamp.second=");
				int second = Integer.valueOf(parts[1]
						.split(System.getProperty("line.separator"))[0]);

				// The six fields are padded to a fixed width that matches the parse pattern, with
				// a 24-hour hour field in the US locale.
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.US);
				try {
					String str = String.format(
							"%04d-%02d-%02d %02d:%02d:%02d", year, month,
							day, hour, minute, second);
					mCameraTime = format.parse(str);
					Log.i("GetTimeStamp", str);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				mCameraUptimeMills = SystemClock.uptimeMillis();

			} else {
				if (a != null)
					Toast.makeText(
							a,
							a.getResources().getString(
									R.string.message_fail_get_info),
							Toast.LENGTH_LONG).show();
			}

			setWaitingState(false);
			setInputEnabled(true);
			super.onPostExecute(result);
			
			// Runs even when the timestamp read failed, so the resume chain always goes on.
			new GetRecordStatus().execute(new URL[] {});
		}
	}


}
