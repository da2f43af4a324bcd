/*
 * Plays one camera video in a PLVideoView from the "videoUrl" extra and offers download, share and
 * delete from a landscape bar and a portrait bar, one shown per orientation. Download and share
 * both run DownloadFileFromURL, which copies the URL into Util.local_photo_path under the
 * "videoName" file name; isShare then decides whether a result toast or shareDialog follows.
 * shareDialog sends the user to Wi-Fi or data-roaming settings with request code 30, and coming
 * back calls shareVideo, whose chooser uses code 100 so its own return is ignored. Delete stops
 * playback, sends a camera command for "videoPath" through CameraDeleteFile, and handler message
 * 102 then sets the static isDelete and closes the screen. mIsActivityPaused follows the lifecycle
 * and gates reconnecting and toasts.
 */
package com.drarilor.mobile.firefly.album.activity.mstar;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.album.activity.MediaControllerCustom;
import com.drarilor.mobile.firefly.album.activity.ntk.PLVideoViewActivity;
import com.drarilor.mobile.firefly.preview.activity.mstar.CameraCommand;
import com.drarilor.mobile.firefly.start.MyApplication;
import com.drarilor.mobile.firefly.util.MyHandler;
import com.drarilor.mobile.firefly.util.MyHint;
import com.drarilor.mobile.firefly.util.MyResources;
import com.drarilor.mobile.firefly.util.Util;
import com.drarilor.mobile.firefly.util.WifiAdminTool;
import com.lib.videoplay.Utils;
import com.lib.videoplay.VideoPlayerBaseActivity;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.PLVideoView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class PLVideoViewMstarActivity extends VideoPlayerBaseActivity {
	private static final String TAG = PLVideoViewActivity.class.getSimpleName();

	/**
	 * Static; set in onCreate from the "videoPath" extra and read only by CameraDeleteFile to
	 * build the camera delete URL.
	 */
	private static String path = "";// 文件路径

	private Toast mToast = null;
	private String videoUrl = null;
	// 1 = fit parent
	private int mDisplayAspectRatio = 1;
	private PLVideoView mVideoView;
	private MediaControllerCustom mMediaController;

	/**
	 * From the "liveStreaming" extra, true when the extra is 1 or absent; it is passed to
	 * AVOptions and MediaControllerCustom and turns off the on-disk cache in setOptions.
	 */
	private boolean mIsLiveStreaming = false;//是否是直播流
	private boolean isPause = false;//是否播放暂停
	/**
	 * Starts true and is false only from onResume until onPause or a confirmed delete; while true,
	 * the reconnect handler finishes the activity instead of retrying and showToastTips shows
	 * nothing.
	 */
	private boolean mIsActivityPaused = true;//Activity是否暂停
	private View mCoverView = null;

	/**
	 * Static, set from the file part of the "videoName" extra. It names the local copy used by
	 * download, share and the title.
	 */
	private static String name = "";// 文件名
	private WifiAdminTool wifiAdmin;

	/**
	 * Public and static; set true by message 102 when the camera delete task ends, just before
	 * finishing, and never reset in this class.
	 */
	public static boolean isDelete = false; // 判读是否删除预览照片

	private RelativeLayout deal_rl_land;
	private RelativeLayout deal_rl_port;

	private TextView downLand;
	private TextView deleteLand;
	private TextView shareLand;

	private TextView down;
	private TextView delete;
	private TextView share;

	private TextView tv_name;
	private ImageView iv_back;

	private PLVideoViewMstarActivity context;
	/**
	 * Progress Dialog
	 * */
	private ProgressBar progressBar;
	/**
	 * Holds progressBar; visible only while DownloadFileFromURL runs.
	 */
	private LinearLayout pro_ll;

	/**
	 * Share buttons set it true and download buttons set it false before a download starts;
	 * onPostExecute reads it to choose between shareDialog and the result toast.
	 */
	private boolean isShare;// 是否分享

	/**
	 * Background Async Task to download file
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pro_ll.setVisibility(View.VISIBLE);
			progressBar.setMax(100);
			progressBar.setProgress(0);
			// clickEnabled covers the back arrow and the portrait bar only; the landscape buttons
			// stay enabled during the download.
			clickEnabled(false);
		}

		/**
		 * Downloading file in background thread
		 */
		@Override
		protected String doInBackground(String... f_url) {
			// Stays "success" unless an exception is caught; onPostExecute compares it to pick the
			// icon and text.
			String flag = "success";
			try {
				// Reads the videoUrl field; the f_url arguments are ignored, and every call site
				// passes none.
				URL url = new URL(videoUrl);
				URLConnection connection = url.openConnection();
				connection.connect();

				// this will be useful so that you can show a tipical 0-100%
				// progress bar
				int lenghtOfFile = connection.getContentLength();

				// Close the stream opened only to read the length.
				connection.getInputStream().close();

				// download the file
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);
				// name comes from File.getName and holds no "/", so lastIndexOf gives -1 and str
				// is the whole name, e.g. "clip.MOV"; the written file is the same path the
				// buttons test with exists().
				String str = name.substring(name.lastIndexOf("/") + 1);
				// Output stream
				OutputStream output = new FileOutputStream(Util.local_photo_path+"/"+str);
				byte[] data = new byte[1024];
				long total = 0;
				int count;
				// Percent is computed in long, so total*100 cannot overflow for large files; e.g.
				// 512000 of 1024000 bytes gives 50, and a reported length of 0 throws
				// ArithmeticException into the catch.
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					// After this onProgressUpdate will be called
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();
				// Asks the media scanner to index the finished file so media apps can list it; no
				// callback is given, so the result is not awaited.
				MediaScannerConnection.scanFile(getApplicationContext(),
						new String[]{Util.local_photo_path+"/"+name},
						null, null);

			} catch (Exception e) {
				// Any failure, including a bad URL, a write error or a zero length, is reported as
				// "error", and a partial local copy is removed so it is not taken as downloaded.
				new File(Util.local_photo_path + "/" + name).delete();
				Log.e("Error: ", e.getMessage());
				flag = "error";
			}

			return flag;
		}

		/**
		 * Updating progress bar
		 */
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			progressBar.setProgress(Integer.parseInt(progress[0]));
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String flag) {
			// dismiss the dialog after the file was downloaded
			pro_ll.setVisibility(View.GONE);
			// Buttons are re-enabled first; the failure text and icon are the default and are
			// replaced only on "success".
			clickEnabled(true);
			int textRes = R.string.downloadfail;
			int imageRes = R.mipmap.icon_fail;

			if (flag != null) {
				if (flag.equals("success")) {
					imageRes = R.mipmap.icon_succes;
					textRes = R.string.downloadover;
					// A download started from a share button goes on to the Wi-Fi choice dialog,
					// and no toast is shown.
					if (isShare) {
						shareDialog();
						return;
					}
				}
			} else {
				if (context
						.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					textRes = R.string.downloadfail2;
				}
			}

			// Shown as a centred custom toast, not a dialog.
			showResultDialog(imageRes, textRes);

		}

	}

	/**
	 * Main-thread messages: 100 only sets isPause; 102, posted by CameraDeleteFile, records the
	 * deletion in the static isDelete, hides the loading view and closes the screen.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				isPause = true;
				break;
			case 102:
				isDelete = true;
				hideLoadingUtil();
				finish();
				break;
			}
		}
	};

	private static final int MESSAGE_ID_RECONNECTING = 0x01;

	/**
	 * Reconnect loop: while resumed and Utils.isLiveStreamingAvailable(), it re-posts itself every
	 * 500 ms until Utils.isNetworkAvailable is true, then reopens videoUrl and starts; in any
	 * other case it finishes the activity.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_ID_RECONNECTING:
					if (!mIsActivityPaused && Utils.isLiveStreamingAvailable()) {
						if (!Utils.isNetworkAvailable(context)) {
							sendReconnectMessage();
						} else {
							mVideoView.setVideoPath(videoUrl);
							mVideoView.start();
						}
					} else {
						finish();
					}
					break;
			}
		}
	};

	/**
	 * Called from onCreate before setVideoPath: 10 s timeout, live flag as 1 or 0, and the
	 * "mediaCodec" extra as decoder choice.
	 */
	private void setOptions(int codec) {
		AVOptions options = new AVOptions();

		// the unit of timeout is ms
		options.setInteger("timeout", 10 * 1000);
		options.setInteger("live-streaming", mIsLiveStreaming ? 1
				: 0);
		options.setInteger("mediacodec", codec);
		boolean cache = getIntent().getBooleanExtra("cache", false);
		// A cache directory is set only for non-live playback with the "cache" extra true; live
		// streams never cache.
		if (!mIsLiveStreaming && cache) {
			String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PLDroidPlayer";
			options.setString("cache-dir", dir);
		}

		mVideoView.setAVOptions(options);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view_buffer);
		context = this;
		wifiAdmin = new WifiAdminTool(context);
		MyApplication.addCameraActivity(context);

		pro_ll = (LinearLayout) findViewById(R.id.pro_ll);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		deal_rl_land = (RelativeLayout) findViewById(R.id.deal_rl_land);
		deal_rl_port = (RelativeLayout) findViewById(R.id.deal_rl_port);
		// Shows exactly one action bar for the current orientation; onConfigurationChanged repeats
		// the same test so a rotation swaps the bars.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			deal_rl_port.setVisibility(View.GONE);
			deal_rl_land.setVisibility(View.VISIBLE);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			deal_rl_land.setVisibility(View.GONE);
			deal_rl_port.setVisibility(View.VISIBLE);
		}

		// 横屏
		downLand = (TextView) findViewById(R.id.down_land);
		deleteLand = (TextView) findViewById(R.id.delete_land);
		shareLand = (TextView) findViewById(R.id.share_land);

		down = (TextView) findViewById(R.id.down);
		delete = (TextView) findViewById(R.id.delete);
		share = (TextView) findViewById(R.id.share);

		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Landscape share: pauses, then shares the local copy at once if it exists; otherwise
		// downloads with isShare set, and onPostExecute opens shareDialog when the download
		// succeeds.
		shareLand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMediaController.pause();
				File file = new File(Util.local_photo_path + "/" + name);
				if (file.exists()) {
					shareDialog();
				} else {
					isShare = true;
					MyHint.showToast(context,
							MyResources.getString(context, R.string.downloading));
					new DownloadFileFromURL().execute();
				}
			}
		});
		// Portrait share, same steps as the landscape one.
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMediaController.pause();
				File file = new File(Util.local_photo_path + "/" + name);
				if (file.exists()) {
					shareDialog();
				} else {
					isShare = true;
					MyHint.showToast(context,
							MyResources.getString(context, R.string.downloading));
					new DownloadFileFromURL().execute();
				}
			}
		});

		// Portrait download: clears isShare so success ends in the result toast; an existing local
		// copy only gives a toast and is not fetched again.
		down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isShare = false;
				File file = new File(Util.local_photo_path + "/" + name);
				if (file.exists()) {
					MyHint.showToast(context,
							MyResources.getString(context, R.string.fileisdownover));
				} else {
					MyHint.showToast(context,
							MyResources.getString(context, R.string.downloading));
					mMediaController.pause();
					new DownloadFileFromURL().execute();
				}
			}
		});

		// Landscape download, same steps as the portrait one.
		downLand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isShare = false;
				File file = new File(Util.local_photo_path + "/" + name);
				if (file.exists()) {
					MyHint.showToast(context,
							MyResources.getString(context, R.string.fileisdownover));
				} else {
					MyHint.showToast(context,
							MyResources.getString(context, R.string.downloading));
					mMediaController.pause();
					new DownloadFileFromURL().execute();
				}
			}
		});

		// Delete pauses first and acts only after the confirmation dialog.
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mMediaController.pause();
				showDeleteDialog();
			}

		});

		deleteLand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mMediaController.pause();
				showDeleteDialog();
			}

		});

		mVideoView = (PLVideoView) findViewById(R.id.VideoView);

		mCoverView = (ImageView) findViewById(R.id.CoverView);
		mVideoView.setCoverView(mCoverView);
		videoUrl = getIntent().getStringExtra("videoUrl");

		// Any value other than 1 selects non-live; a missing extra counts as live.
		mIsLiveStreaming = getIntent().getIntExtra("liveStreaming", 1) == 1;
		// getName keeps the last path segment, e.g. "/SD/Normal/F/clip.MOV" becomes "clip.MOV"; a
		// missing "videoName" extra makes new File(null) throw NullPointerException.
		name = new File(getIntent().getStringExtra("videoName")).getName();

		File file = new File(Util.local_photo_path + "/" + name);
		// The title drops the last four characters for a three-letter extension, "clip.MOV"
		// showing "clip"; a name shorter than four characters throws
		// StringIndexOutOfBoundsException.
		tv_name.setText(name.substring(name.lastIndexOf("/") + 1, name.length() - 4));

		path = getIntent().getStringExtra("videoPath");
		// Decoder type defaults to 0 when the extra is absent.
		int decodingType = getIntent().getIntExtra("mediaCodec", 0);
		setOptions(decodingType);

		mVideoView
				.setLooping(getIntent().getBooleanExtra("loop", false));

		mMediaController = new MediaControllerCustom(this, false,
				mIsLiveStreaming);
		mVideoView.setMediaController(mMediaController);

		// Only sets the source here; playback starts in onResume, which follows onCreate.
		mVideoView.setVideoPath(videoUrl);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			deal_rl_port.setVisibility(View.GONE);
			deal_rl_land.setVisibility(View.VISIBLE);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			deal_rl_land.setVisibility(View.GONE);
			deal_rl_port.setVisibility(View.VISIBLE);
		}
	}

	// 更换wifi
	private void shareDialog() {
		// The title appends the SSID with its first and last characters removed, so a quoted
		// "\"Home\"" shows Home; an SSID shorter than two characters would throw.
		String changeFlowText = context.getString(R.string.share_change_flow);
		String currSSID = wifiAdmin.getSSID();
		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.share_current_wifi_hint)
						+ currSSID.substring(1, currSSID.length() - 1))
				.setPositiveButton(context.getString(R.string.share_change),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Request code 30, like any code but 100, makes onActivityResult
								// call shareVideo when the user returns from settings.
								startActivityForResult(
										new Intent(
												android.provider.Settings.ACTION_WIFI_SETTINGS),
										30);
							}
						})
				.setNegativeButton(changeFlowText,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Wi-Fi is turned off before opening data-roaming settings, so the
								// share on return can use mobile data.
								wifiAdmin.closeWifi();
								startActivityForResult(new Intent(
												"android.settings.DATA_ROAMING_SETTINGS"),
										30);
							}
						}).create();
		alertDialog.show();
		alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(
				MyApplication.getAppResources().getColor(R.color.blue_text));
		MyApplication.setDialogTextColor(alertDialog);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 is the share chooser's own return and is ignored so sharing does not start
		// again; every other code, including 30, starts shareVideo.
		switch (requestCode) {
		case 100:

			break;
		default:
			shareVideo();
			break;
		}

	}

	// 流量分享
	private void checkNetworkConnection() {
		final ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setMessage(context.getString(R.string.share_change_flow_hint))
				.setPositiveButton(context.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// OK shares when the mobile network reports available; otherwise
								// the same dialog is shown again, until mobile data is up or the
								// user cancels.
								if (connMgr.getNetworkInfo(
										ConnectivityManager.TYPE_MOBILE)
										.isAvailable()) {
									shareVideo();
								} else {
									checkNetworkConnection();
								}
							}
						})
				.setNegativeButton(context.getString(R.string.cancle),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		alertDialog.show();
	}

	// 设置按键是否可以点击
	private void clickEnabled(boolean is) {

		iv_back.setEnabled(is);
		iv_back.setFocusable(is);
		iv_back.setFocusableInTouchMode(is);

		down.setEnabled(is);
		down.setFocusable(is);
		down.setFocusableInTouchMode(is);

		share.setEnabled(is);
		share.setFocusable(is);
		share.setFocusableInTouchMode(is);

		delete.setEnabled(is);
		delete.setFocusable(is);
		delete.setFocusableInTouchMode(is);
	}

	private void showResultDialog(int imageRes, int msg) {
		// Short toast centred on screen, with the dialog_result layout as its view holding the
		// given icon and text.
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_result, null);
		ImageView iv_dear = (ImageView) view.findViewById(R.id.iv_dear);
		TextView tv_dear = (TextView) view.findViewById(R.id.tv_dear);

		iv_dear.setImageResource(imageRes);
		tv_dear.setText(msg);

		toast.setView(view);
		toast.show();
	}

	// 删除提示框
	private void showDeleteDialog() {
		new AlertDialog.Builder(context)
				.setTitle(R.string.hint_edit)
				.setMessage(R.string.msg_delete_video)
				.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Playback is paused, stopped and marked paused before the camera
								// command is sent, so a pending reconnect message finishes instead
								// of restarting the stream.
								showLoadingUtil();
								mToast = null;
								mIsActivityPaused = true;
								mMediaController.pause();
								mVideoView.pause();
								mVideoView.stopPlayback();
								new CameraDeleteFile().execute();
							}
						})

				.setNegativeButton(R.string.cancle,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	}

	private class CameraDeleteFile extends AsyncTask<URL, Integer, String> {

		/** 任务启动，运行在主UI线程 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/** 非主UI线程，处理耗时操作 */
		@Override
		protected String doInBackground(URL... urls) {
			// 请求连接，获取返回值
			String result = null;
			// With a null URL no request is sent and the result stays null.
			URL url = CameraCommand.commandSetdeletesinglefileUrl(path);
			if (url != null) {
				result = CameraCommand.sendRequest(url);
			}
			return result;
		}

		/** 运行在主UI线程，通知删除完成 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Message 102 is posted whatever the result, so the screen closes and isDelete becomes
			// true even when the camera gave no answer.
			MyHandler.sendMessage(102, null, handler);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void shareVideo() {
		Uri uri = Uri.parse("file://" + Util.local_photo_path + "/" + name);
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.setType("video/*");
		startActivityForResult(Intent.createChooser(shareIntent, context.getString(R.string.share)),
				100);

	}

	@Override
	protected void onResume() {
		super.onResume();

		mIsActivityPaused = false;
		// Also resumes the stream after onPause, since the activity is visible again.
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Dropping mToast and setting the paused flag stops tips and turns a pending reconnect
		// into finish().
		mToast = null;
		mIsActivityPaused = true;
		mMediaController.pause();
		mVideoView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the player once the activity is being destroyed.
		mVideoView.stopPlayback();
	}

	public void onClickSwitchScreen(View v) {
		// Cycles 0 to 4 and wraps, e.g. 4 gives 0 "Origin mode"; the switch reads the mode back
		// from the view, so the tip shows the mode actually applied.
		mDisplayAspectRatio = (mDisplayAspectRatio + 1) % 5;
		mVideoView.setDisplayAspectRatio(mDisplayAspectRatio);
		switch (mVideoView.getDisplayAspectRatio()) {
			case 0:
				showToastTips("Origin mode");
				break;
			case 1:
				showToastTips("Fit parent !");
				break;
			case 2:
				showToastTips("Paved parent !");
				break;
			case 3:
				showToastTips("16 : 9 !");
				break;
			case 4:
				showToastTips("4 : 3 !");
				break;
		}

	}

	private void showToastTips(final String tips) {
		// No tips while paused.
		if (mIsActivityPaused) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The previous tip is cancelled so quick taps replace it rather than queue behind
				// it.
				if (mToast != null) {
					mToast.cancel();
				}
				mToast = Toast.makeText(context, tips, Toast.LENGTH_SHORT);
				mToast.show();
			}
		});
	}

	private void sendReconnectMessage() {
		// Clears every pending message on mHandler first, so at most one reconnect is queued, 500
		// ms ahead.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 500);
	}
}
