/*
 * Plays one video from a URL given in the launching Intent in a PLVideoView, and offers download,
 * share and delete, each with a landscape and a portrait button chosen by orientation. Download
 * and share look for a local copy at Util.local_photo_path/name and otherwise run
 * DownloadFileFromURL, whose onPostExecute shows a result toast or, when isShare is set, opens
 * shareDialog. Returning from the settings screen that dialog opens starts the share chooser
 * through onActivityResult. Delete stops playback, confirms, sends a command to the device on a
 * worker thread, and handler message 102 finishes the activity when the status is "0".
 */
package com.drarilor.mobile.firefly.album.activity.ntk;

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
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.album.activity.MediaControllerCustom;
import com.drarilor.mobile.firefly.entity.ParseResult;
import com.drarilor.mobile.firefly.entity.SendCmdParseEntity;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class PLVideoViewActivity extends VideoPlayerBaseActivity {
    private static final String TAG = PLVideoViewActivity.class.getSimpleName();
    /**
     * The only message mHandler acts on: it reopens videoUrl after a network drop, and
     * sendReconnectMessage posts it with a 500 ms delay.
     */
    private static final int MESSAGE_ID_RECONNECTING = 0x01;

    private ImageView iv_back;
    private Toast mToast = null;
    private String videoUrl = null;
    /**
     * Index into the five display modes cycled by onClickSwitchScreen; it starts at 1, so the
     * first tap moves to mode 2.
     */
    private int mDisplayAspectRatio = 1;
    /**
     * True unless the Intent's liveStreaming extra is something other than 1; a missing extra
     * defaults to 1, so a video counts as live unless told otherwise.
     */
    private boolean mIsLiveStreaming = false;
    /**
     * Starts true and is set false only in onResume; while true, showToastTips shows nothing and a
     * reconnect message finishes the activity instead of retrying.
     */
    private boolean mIsActivityPaused = true;
    private MediaControllerCustom mMediaController;
    private TextView tv_name;
    private PLVideoView mVideoView;
    private View mCoverView = null;
    /**
     * Static, so the file name and device path of the last opened video are shared by every
     * instance; name builds the local file path used by download, share and the title, and path is
     * sent in the delete command.
     */
    private static String name = "";
    private static String path = "";

    private RelativeLayout deal_rl_land;
    private RelativeLayout deal_rl_port;

    private TextView downLand;
    private TextView deleteLand;
    private TextView shareLand;

    private TextView down;
    private TextView delete;
    private TextView share;

    private LinearLayout pro_ll;
    private ProgressBar progressBar;

    /**
     * Set by the share buttons and cleared by the download buttons, it tells
     * DownloadFileFromURL.onPostExecute whether to open shareDialog instead of the result toast.
     */
    private boolean isShare;

    private PLVideoViewActivity context;

    /**
     * Static result of the last delete request, true only when the device answered status "0"; it
     * is set before finish, and being static it outlives this activity.
     */
    public static boolean isDelete;
    private boolean isPause;
    private WifiAdminTool wifiAdmin;
    /**
     * Created without a Looper argument, so it runs on the thread that built the activity, the
     * main thread. Message 102 carries the delete status string from the worker thread in
     * showDeleteDialog: "0" means success, while anything else, including the "null" sent when no
     * result was parsed, shows delete_fail and keeps the activity open. Message 100 only sets
     * isPause.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    isPause = true;
                    break;

                case 102:
                    if(((String) msg.obj).equals("0")){
                        isDelete = true;
                        hideLoadingUtil();
                        finish();
                    }else{
                        isDelete = false;
                        MyHint.showToast(context, MyResources
                                .getString(context, R.string.delete_fail));
                        hideLoadingUtil();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view_buffer);
        showLoadingUtil();
        context = PLVideoViewActivity.this;
        wifiAdmin = new WifiAdminTool(context);
        MyApplication.addCameraActivity(context);

        pro_ll = (LinearLayout) findViewById(R.id.pro_ll);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        deal_rl_land = (RelativeLayout) findViewById(R.id.deal_rl_land);
        deal_rl_port = (RelativeLayout) findViewById(R.id.deal_rl_port);
        // Only one of the two button bars is shown; onConfigurationChanged repeats this choice
        // when the orientation changes, and any other orientation value leaves both bars as laid
        // out.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            deal_rl_port.setVisibility(View.GONE);
            deal_rl_land.setVisibility(View.VISIBLE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            deal_rl_land.setVisibility(View.GONE);
            deal_rl_port.setVisibility(View.VISIBLE);
        }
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
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused whichever branch follows; the download branch runs
                // DownloadFileFromURL with isShare true, so its completion opens shareDialog
                // instead of the toast.
                mMediaController.pause();
                File downFile = new File(Util.local_photo_path + "/" + name);
                if (downFile.exists()) {
                    shareDialog();
                } else {
                    isShare = true;
                    MyHint.showToast(context, MyResources.getString(context, R.string.downloading));
                    new DownloadFileFromURL().execute();
                }
            }
        });
        shareLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaController.pause();
                File downFile = new File(Util.local_photo_path + "/" + name);
                if (downFile.exists()) {
                    shareDialog();
                } else {
                    isShare = true;
                    MyHint.showToast(context, MyResources.getString(context, R.string.downloading));
                    new DownloadFileFromURL().execute();
                }
            }
        });

        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears isShare so a download started here ends with the result toast rather than
                // the share dialog; a file that already exists locally is not fetched again.
                isShare = false;
                File downFile = new File(Util.local_photo_path + "/" + name);
                if (downFile.exists()) {
                    MyHint.showToast(context, MyResources.getString(context, R.string.fileisdownover));
                } else {
                    MyHint.showToast(context, MyResources.getString(context, R.string.downloading));
                    mMediaController.pause();
                    new DownloadFileFromURL().execute();
                }
            }
        });
        downLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShare = false;
                File downFile = new File(Util.local_photo_path + "/" + name);
                if (downFile.exists()) {
                    MyHint.showToast(context, MyResources.getString(context, R.string.fileisdownover));
                } else {
                    MyHint.showToast(context, MyResources.getString(context, R.string.downloading));
                    mMediaController.pause();
                    new DownloadFileFromURL().execute();
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaController.pause();
                // Marks the activity paused and stops the player before the confirmation appears,
                // so playback does not continue behind the delete dialog.
                mIsActivityPaused = true;
                mVideoView.pause();
                mVideoView.stopPlayback();

                showDeleteDialog();
            }
        });
        deleteLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaController.pause();
                mIsActivityPaused = true;
                mVideoView.pause();
                mVideoView.stopPlayback();

                showDeleteDialog();
            }
        });

        mVideoView = (PLVideoView) findViewById(R.id.VideoView);

        mCoverView = (ImageView) findViewById(R.id.CoverView);
        mVideoView.setCoverView(mCoverView);

        // videoUrl is both the playback source and the download source used by
        // DownloadFileFromURL.
        videoUrl = getIntent().getStringExtra("videoUrl");
        mIsLiveStreaming = getIntent().getIntExtra("liveStreaming", 1) == 1;
        name = getIntent().getStringExtra("videoName");
        File downFile = new File(Util.local_photo_path + "/" + name);
        // Drops the last four characters, an extension such as ".mp4", to build the title; name
        // must be non-null and at least four characters long or this throws.
        tv_name.setText(name.substring(0, name.length() - 4));
        path = getIntent().getStringExtra("videoPath");
        int codec = getIntent().getIntExtra("mediaCodec", 0);
        // setOptions copies mIsLiveStreaming into the player options, so it has to run after that
        // flag is read from the Intent.
        setOptions(codec);
        mVideoView.setLooping(getIntent().getBooleanExtra("loop", false));

        // The controller is built after the Intent is read because it is told whether the stream
        // is live; setVideoPath comes last so the options, looping flag and controller are set
        // before the source is opened.
        mMediaController = new MediaControllerCustom(this, false, mIsLiveStreaming);

        mVideoView.setMediaController(mMediaController);

        mVideoView.setVideoPath(videoUrl);
    }

    /**
     * 方向变化
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the bar choice made in onCreate, reading the orientation from the current
        // resources rather than from newConfig.
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            deal_rl_port.setVisibility(View.GONE);
            deal_rl_land.setVisibility(View.VISIBLE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            deal_rl_land.setVisibility(View.GONE);
            deal_rl_port.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 分享dialog
     */
    private void shareDialog() {
        // The title appends the current SSID with its first and last characters removed, e.g. a
        // value "\"Home\"" shows as Home; an SSID shorter than two characters makes substring
        // throw.
        String negative = context.getString(R.string.share_change_flow);
        String ssid="";
        ssid=wifiAdmin.getSSID();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.share_current_wifi_hint)+ ssid.substring(1,ssid.length()-1))
                .setPositiveButton(context.getString(R.string.share_change), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons open a settings screen with request code 30; when the user
                        // comes back, onActivityResult takes its default branch and calls
                        // shareVideo.
                        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 30);
                    }
                }).setNegativeButton(negative, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Wi-Fi is turned off before the data roaming settings open, so the share
                        // that follows goes over the mobile connection.
                        wifiAdmin.closeWifi();
                        startActivityForResult(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS), 30);
                    }
                }).create();
        dialog.show();
        Button btnNeutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        btnNeutral.setTextColor(MyApplication.getAppResources().getColor(R.color.blue_text));
        MyApplication.setDialogTextColor(dialog);
    }

    /**
     * 处理网络切换回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the share chooser itself, so its return does nothing; any other
        // code, such as the 30 used by shareDialog, starts the share chooser.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                break;

            default:
                shareVideo();
                break;
        }
    }

    /**
     * On OK it shares when the mobile network is available and otherwise shows this same dialog
     * again, so it repeats until mobile data is available or the user cancels.
     */
    private void checkNetworkConnection() {
        final ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.share_change_flow_hint))
                .setPositiveButton(context.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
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
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create().show();
    }

    /**
     * Takes no arguments: the source is the videoUrl field and the target name is the static name,
     * so it must not start before onCreate has read the Intent. doInBackground returns "success"
     * or "error", which onPostExecute turns into a toast or the share dialog.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress bar and disables the back and all six action controls while the
            // download runs; onKeyDown also consumes keys while pro_ll is visible.
            pro_ll.setVisibility(View.VISIBLE);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            clickEnabled(false);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            File local = null;
            try {
                URL url = new URL(videoUrl);
                URLConnection connection = url.openConnection();
                // The first connection is used only to read the content length and is then closed;
                // the data itself is read through a second stream opened by url.openStream.
                connection.connect();
                // getting file length
                int lenghtOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                connection.getInputStream().close();
                InputStream input = new BufferedInputStream(url.openStream(),
                        8192);
                // Output stream to write file
                local = resolveLocalFile(name);
                // The target comes from resolveLocalFile, which throws for a name that resolves
                // outside Util.local_photo_path; that exception lands in the catch branch and the
                // task reports "error".
                OutputStream output = new FileOutputStream(local);
                long total = 0;
                byte data[] = new byte[1024];
                // Progress is bytes read times 100 over the reported length: with a length of
                // 2,000,000 and 512,000 bytes read, 51,200,000 / 2,000,000 publishes 25.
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
                // Tell the media scanner about the new file so that it is
                // immediately available to the user.
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{Util.local_photo_path + "/" + name}, null,
                        null);
                return "success";
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // A file cut short is not kept, so download and share fetch it again.
                if (local != null) {
                    local.delete();
                }
            }
            return "error";
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressBar.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task Dismiss the progress dialog
         */
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            pro_ll.setVisibility(View.GONE);
            // Buttons are re-enabled before any result handling, so they are usable again even
            // when the share dialog follows.
            clickEnabled(true);
            int stringId = R.string.downloadfail;
            int status = R.mipmap.icon_fail;
            // A successful download made for sharing goes straight to shareDialog and skips the
            // toast; otherwise the toast shows success, or on error downloadfail or downloadfail2.
            if (file_url != null) {
                if (file_url.equals("success")) {
                    stringId = R.string.downloadover;
                    status = R.mipmap.icon_succes;
                    if (isShare) {
                        shareDialog();
                        return;
                    }
                } else {
                    // Without the permission, the more specific downloadfail2 text is shown.
                    int check = context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
                    if (check != PackageManager.PERMISSION_GRANTED) {
                        stringId = R.string.downloadfail2;
                    }
                }
            }
            showResultDialog(status, stringId);
        }
    }

    /**
     * Resolves fileName under Util.local_photo_path and rejects it unless its canonical path
     * starts with the canonical base plus a separator. Canonicalizing removes ".." segments, so
     * "../x.mp4" resolves to the parent folder and throws IOException; the added separator also
     * stops a sibling folder named like the base plus "2" from passing the prefix check. A name
     * that resolves to the base folder itself fails as well, since its path lacks the trailing
     * separator.
     */
    private static File resolveLocalFile(String fileName) throws IOException {
        File base = new File(Util.local_photo_path + "/").getCanonicalFile();
        File target = new File(Util.local_photo_path + "/" + fileName).getCanonicalFile();
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!target.getPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return target;
    }

    /**
     * 将按钮置灰
     *
     * @param canClickStatus false 按钮置灰以及设置为无法点击；true 还原按钮状态
     */
    private void clickEnabled(boolean canClickStatus) {
        // Enabled and both focus flags change together for all seven controls, so a disabled
        // button can neither be tapped nor reached by keys; the media controller is not changed
        // here.
        iv_back.setEnabled(canClickStatus);
        iv_back.setFocusable(canClickStatus);
        iv_back.setFocusableInTouchMode(canClickStatus);

        down.setEnabled(canClickStatus);
        down.setFocusable(canClickStatus);
        down.setFocusableInTouchMode(canClickStatus);

        share.setEnabled(canClickStatus);
        share.setFocusable(canClickStatus);
        share.setFocusableInTouchMode(canClickStatus);

        delete.setEnabled(canClickStatus);
        delete.setFocusable(canClickStatus);
        delete.setFocusableInTouchMode(canClickStatus);

        downLand.setEnabled(canClickStatus);
        downLand.setFocusable(canClickStatus);
        downLand.setFocusableInTouchMode(canClickStatus);

        shareLand.setEnabled(canClickStatus);
        shareLand.setFocusable(canClickStatus);
        shareLand.setFocusableInTouchMode(canClickStatus);

        deleteLand.setEnabled(canClickStatus);
        deleteLand.setFocusable(canClickStatus);
        deleteLand.setFocusableInTouchMode(canClickStatus);
    }

    /**
     * 显示下载结果
     */
    private void showResultDialog(int icon, int text) {
        // Builds a centered short toast from the dialog_result layout, putting the icon resource
        // in iv_dear and the string resource in tv_dear; both arguments are resource ids, not
        // values.
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View titleView = LayoutInflater.from(context).inflate(R.layout.dialog_result, null);
        ImageView ivImage = (ImageView) titleView.findViewById(R.id.iv_dear);
        ivImage.setImageResource(icon);
        TextView tvText = (TextView) titleView.findViewById(R.id.tv_dear);
        tvText.setText(text);
        toast.setView(titleView);
        toast.show();
    }

    /**
     * 删除dialog
     */
    private void showDeleteDialog() {
        new AlertDialog.Builder(PLVideoViewActivity.this)
                .setTitle(R.string.hint_edit)
                .setMessage(R.string.msg_delete_video)
                .setPositiveButton(R.string.delete,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The loading indicator stays visible until handler receives
                                // message 102 from the thread below.
                                showLoadingUtil();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String encodePath = null;
                                        try {
                                            // Percent-encodes the device path with ISO-8859-1 for
                                            // the str parameter; for example a space becomes "+".
                                            encodePath = URLEncoder.encode(path,
                                                    "ISO-8859-1");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }

                                        // Command 4003 goes to the device IP both in the query and
                                        // as the code passed to sendCommand; qryResult parses the
                                        // reply, and a null parse result is reported to handler as
                                        // the status "null", which counts as failure.
                                        String str = "http://" + Util.getDeciceIP() + "/test.htm?custom=1&cmd=4003&str=" + encodePath;
                                        final ParseResult parseResult = SendCmdParseEntity
                                                .qryResult(SendCmdParseEntity
                                                        .sendCommand(str, 4003));
                                        if (parseResult == null) {
                                            MyHandler.sendMessage(102, "null",
                                                    handler);
                                        } else {
                                            final String status = parseResult
                                                    .getStatus();
                                            try {
                                                // A parsed status is sent after a 200 ms wait, while
                                                // a missing result is reported at once.
                                                Thread.sleep(200);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            MyHandler.sendMessage(102, status,
                                                    handler);
                                        }

                                    }
                                }).start();
                            }
                        })
                .setNegativeButton(R.string.cancle,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the download progress is shown, every key, including back, is consumed, so the
        // activity stays open until the task ends.
        if (pro_ll.getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void shareVideo() {
        Uri uri = Uri.parse("file://" + Util.local_photo_path + "/" + name);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setType("video/*");
        startActivityForResult(Intent.createChooser(share,
                context.getString(R.string.share)), 100);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the paused flag and starts playback on every resume, including the first one
        // after onCreate; with the flag cleared, showToastTips and the reconnect handler act
        // again.
        mIsActivityPaused = false;
        mVideoView.start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the reference means a toast still on screen is not cancelled by the next
        // showToastTips call.
        mToast = null;
        mIsActivityPaused = true;
        mMediaController.pause();
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.stopPlayback();
    }


    public void onClickSwitchScreen(View v) {
        // Cycles 0 to 4 and wraps: starting from 1, taps give 2, 3, 4, 0, 1. The toast text
        // follows the ratio the view reports after the change, not the requested value.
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
            default:
                break;
        }
    }

    private void setOptions(int codec) {
        AVOptions options = new AVOptions();

        // the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);
        // The live-streaming flag comes from mIsLiveStreaming; only non-live playback may use a
        // disk cache, and only when the cache extra is true, in a PLDroidPlayer folder on external
        // storage.
        options.setInteger("live-streaming", mIsLiveStreaming ? 1 : 0);

        // The codec value comes unchanged from the mediaCodec extra, which defaults to 0.
        options.setInteger("mediacodec", codec);

        boolean cache = getIntent().getBooleanExtra("cache", false);
        if (!mIsLiveStreaming) {
            if (cache) {
                options.setString("cache-dir",
                        Environment.getExternalStorageDirectory().getAbsolutePath()
                                + "/PLDroidPlayer");
            }
        }

        mVideoView.setAVOptions(options);
    }

    private void showToastTips(final String tips) {
        // Nothing is shown while paused; otherwise any toast still showing from an earlier call is
        // cancelled first, so repeated taps do not queue up.
        if (mIsActivityPaused) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(PLVideoViewActivity.this, tips, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });

    }

    /**
     * Bound to the main looper. On a reconnect message it finishes the activity when paused or
     * when live streaming is unavailable, retries every 500 ms while there is no network, and
     * otherwise reopens videoUrl and starts playback.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MESSAGE_ID_RECONNECTING:
                    if (mIsActivityPaused || !Utils.isLiveStreamingAvailable()) {
                        finish();
                        return;
                    }
                    if (!Utils.isNetworkAvailable(PLVideoViewActivity.this)) {
                        sendReconnectMessage();
                        return;
                    }

                    mVideoView.setVideoPath(videoUrl);
                    mVideoView.start();
                    break;

                default:
                    break;
            }
        }
    };

    private void sendReconnectMessage() {
        // Clears pending work before posting, so at most one reconnect is queued at a time;
        // removeCallbacksAndMessages(null) also drops anything else posted to mHandler.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 500);
    }
}
