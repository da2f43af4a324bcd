/*
 * Uploads a firmware file from the phone to a connected camera, then tells the camera to apply it.
 * A click on the bottom button starts a chain of requests through AmbaCommandHelper. Each reply
 * with a known command arrives in onReceiveMessage and picks the next request. The end of the file
 * transfer arrives as a notification, which is passed to the handler so the screen changes on the
 * main thread. The productModel value in the checkUpdate preferences picks the firmware file at
 * each step, and the isUpload flag links two of the replies.
 */
package com.drarilor.mobile.firefly.start;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.a12.connect.lib.AmbaCommand;
import com.drarilor.mobile.firefly.a12.connect.lib.AmbaCommandHelper;
import com.drarilor.mobile.firefly.a12.connect.lib.CameraMessage;
import com.drarilor.mobile.firefly.a12.connect.lib.CameraMessageCallback;
import com.drarilor.mobile.firefly.ui.BaseActivity;
import com.drarilor.mobile.firefly.util.MyHandler;
import com.drarilor.mobile.firefly.util.MyResources;
import com.drarilor.mobile.firefly.util.Util;

import java.io.File;

import org.json.JSONObject;

/**
 * 固件升级
 */
public class FirmwareUpdateActivity extends BaseActivity implements CameraMessageCallback {

    /**
     * Created with this activity as its callback and sends every request of the upload, so replies
     * come back to onReceiveMessage and errors to onReceiveErrorMessage.
     */
    private AmbaCommandHelper mCommandHelper;

    /**
     * Kept so the anonymous listener and the handler can reach resources and show toasts without
     * qualifying the outer class.
     */
    private Context mContext;

    // 升级/返回按钮
    private TextView updating_now;
    // 最新版本
    private TextView updating_soon;
    // 固件升级建议
    private TextView updating_suggest;
    // 固件升级图标
    private ImageView update_icon;
    // 底部按钮
    private RelativeLayout updating_btn_rl;
    // 固件上传进度
    private RelativeLayout updating_progress_rl;
    // 固件升级警告提示
    private TextView updating_hint;
    // 固件上传进度
    private ProgressBar progressBar;
    // 固件上传百分比
    private TextView down_progress;

    // 本地存储
    private SharedPreferences mSharedPreferences;
    // 固件信息
    private SharedPreferences.Editor editor;

    // 上传标志
    private boolean isUpload;

    /**
     * The helper is created and registered before initView wires the button, so no request can go
     * out before replies and notifications have somewhere to land.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);

        // 上下文
        mContext = this;

        // 初始化命令助手
        mCommandHelper = new AmbaCommandHelper(this);
        // 心跳应答没有回调，上传结果的通知也要送到本页
        mCommandHelper.registerNotificationHandler(this);

        // productModel chooses the firmware path and name; FWVersion is read after a successful
        // upload, and versionType and version are written back into the same file through editor.
        mSharedPreferences = getSharedPreferences("checkUpdate", Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();

        // 初始化布局
        initView();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // 升级/返回按钮
        updating_now = (TextView) findViewById(R.id.updating_now);
        // 最新版本
        updating_soon = (TextView) findViewById(R.id.updating_soon);
        // 固件升级建议
        updating_suggest = (TextView) findViewById(R.id.updating_suggest);
        // 固件升级图标
        update_icon = (ImageView) findViewById(R.id.update_icon);
        // 底部按钮
        updating_btn_rl = (RelativeLayout) findViewById(R.id.updating_btn_rl);
        // 固件上传进度
        updating_progress_rl = (RelativeLayout) findViewById(R.id.updating_progress_rl);
        // 固件升级警告提示
        updating_hint = (TextView) findViewById(R.id.updating_hint);
        // 固件上传进度
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // 固件上传百分比
        down_progress = (TextView) findViewById(R.id.down_progress);

        // With a maximum of 100, the percent carried by the handler's case 5 can be set directly
        // as progress.
        progressBar.setMax(100);
        progressBar.setProgress(0);

        // One button does two jobs, and its label decides which: before an upload it starts the
        // transfer, and after a successful one the handler relabels it go_home.
        updating_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the shown text with the localized go_home string, so both must come
                // from the same resources and locale for the exit branch to be taken.
                if (updating_now.getText().toString().equals(MyResources.getString(mContext, R.string.go_home))) {
                    // The file is deleted off the main thread, and only the exit and finish are
                    // posted back with runOnUiThread.
                    new Thread() {
                        public void run() {
                            super.run();
                            // 获取删除固件
                            File file = null;
                            // A model other than the three listed leaves file null, so nothing is
                            // deleted but the app still exits.
                            if (mSharedPreferences.getString("productModel", "").equals("FireFly8SE")) {
                                file = new File(Util.firmwarePath8SE);
                            } else if (mSharedPreferences.getString("productModel", "").equals("Firefly_X")) {
                                file = new File(Util.firmwarePathX);
                            } else if (mSharedPreferences.getString("productModel", "").equals("Firefly_XS")) {
                                file = new File(Util.firmwarePathXS);
                            }
                            if (file != null && file.exists()) {
                                file.delete();
                            }

                            FirmwareUpdateActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Finishes every tracked camera screen and kills the process,
                                    // so the finish after it may never get to run.
                                    MyApplication.exitCameraActivity();
                                    finish();
                                }
                            });
                        }
                    }.start();
                } else {
                    // Puts the screen into its uploading state. Hiding the button stops a second
                    // click, and showing the progress area also makes onKeyDown swallow keys.
                    updating_soon.setText(R.string.version_updete);// 最新版本
                    updating_suggest.setText(R.string.updating_upload); // 固件升级建议
                    updating_suggest.setTextColor(MyResources.getColor(mContext, R.color.black));// 固件升级建议
                    update_icon.setImageResource(R.drawable.icon_shangchuan); // 固件升级图标
                    updating_btn_rl.setVisibility(View.GONE); // 底部按钮
                    updating_progress_rl.setVisibility(View.VISIBLE); // 固件上传进度
                    // Stored in a static field because the AMBA_START_SESSION reply sends the same
                    // request again with this address.
                    MyApplication.WiFiIP = getLocalIpAddress();
                    // 请求链接
                    mCommandHelper.sendGetThumbTcp("TCP", MyApplication.WiFiIP);
                }
            }
        });
    }

    /**
     * Replies without data are ignored. The command of each reply chooses the next request: the
     * session reply repeats the TCP request, 261 changes to /tmp/SD0, the directory reply asks to
     * put the model's file, 1286 arms isUpload and reports fw_uploading, and 1543 streams the
     * file.
     */
    @Override
    public void onReceiveMessage(CameraMessage message, JSONObject data) {
        if (data != null) {
            switch (message.getCommand()) {
                // 向摄像机发送端口
                case AmbaCommand.AMBA_START_SESSION:
                    mCommandHelper.sendGetThumbTcp("TCP", MyApplication.WiFiIP);
                    break;
                // 切换到SD卡目录
                case 261:
                    mCommandHelper.sendChangeDirectory("/tmp/SD0");
                    break;
                // 目录已切换,请求上传固件
                case AmbaCommand.AMBA_CD:
                    // An unknown productModel sends no put request here, so the chain stops and
                    // the progress screen stays up.
                    if (mSharedPreferences.getString("productModel", "").equals("FireFly8SE")) {
                        mCommandHelper.sendPutFIle(new File(Util.firmwarePath8SE), Util.firmwareName8SE);
                    } else if (mSharedPreferences.getString("productModel", "").equals("Firefly_X")) {
                        mCommandHelper.sendPutFIle(new File(Util.firmwarePathX), Util.firmwareNameX);
                    } else if (mSharedPreferences.getString("productModel", "").equals("Firefly_XS")) {
                        mCommandHelper.sendPutFIle(new File(Util.firmwarePathXS), Util.firmwareNameXS);
                    }
                    break;
                // 请求上传升级固件
                case 1286:
                    // Arms the flag that lets exactly one later 1543 reply start the file
                    // transfer.
                    isUpload = true;
                    mCommandHelper.sendFirmwareUploading("fw_uploading");
                    break;
                // 上传局域网固件
                case 1543:
                    // The flag is cleared before sending, so a repeated 1543 reply cannot start a
                    // second transfer until another 1286 reply re-arms it. The handler is passed
                    // along, and its case 5 shows the percent.
                    if (isUpload) {
                        isUpload = false;
                        if (mSharedPreferences.getString("productModel", "").equals("FireFly8SE")) {
                            mCommandHelper.sendFile(new File(Util.firmwarePath8SE), handler);
                        } else if (mSharedPreferences.getString("productModel", "").equals("Firefly_X")) {
                            mCommandHelper.sendFile(new File(Util.firmwarePathX), handler);
                        } else if (mSharedPreferences.getString("productModel", "").equals("Firefly_XS")) {
                            mCommandHelper.sendFile(new File(Util.firmwarePathXS), handler);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * For any notification type the camera is also sent exit, and the type is forwarded as message
     * 100. The handler acts only on put_file_complete and put_file_fail, so other types end the
     * session without changing the screen.
     */
    @Override
    public void onReceiveNotification(JSONObject data) {
        if (data.optString("type").equals("put_file_complete")) {
            mCommandHelper.sendFirmwareUploading("fw_upload_ok"); // 局域网正常上传
        } else if (data.optString("type").equals("put_file_fail")) {
            mCommandHelper.sendFirmwareUploading("fw_upload_err"); // 局域网上传失败
        }
        mCommandHelper.sendFirmwareUploading("exit");
        MyHandler.sendMessage(100, data.optString("type"), handler);
    }

    /**
     * An error reply to a step of the upload ends it as the camera's put_file_fail does.
     */
    @Override
    public void onReceiveErrorMessage(CameraMessage message, JSONObject data) {
        MyHandler.sendMessage(100, "put_file_fail", handler);
    }

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may change views even when messages come from network callbacks.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    // Case 5 expects a Long percent in obj. For example, 42 sets the bar to 42 of
                    // 100 and the label to "42%".
                    long progress = (Long) msg.obj;
                    progressBar.setProgress((int) progress);
                    down_progress.setText(progress + "%");
                    break;
                case 100:
                    String type = (String) msg.obj;
                    // On success the screen shows the update hint and the relabelled button. The
                    // next click therefore takes the delete-and-exit branch.
                    if (type.equals("put_file_complete")) { // 上传成功
                        Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
                        updating_soon.setText(R.string.version_updete);// 最新版本
                        updating_suggest.setText(R.string.updating); // 固件升级建议
                        updating_suggest.setTextColor(MyResources.getColor(mContext, R.color.red));// 固件升级建议
                        update_icon.setImageResource(R.drawable.icon_shengji); // 固件升级图标
                        updating_now.setText(R.string.go_home);
                        updating_hint.setVisibility(View.VISIBLE); // 固件升级警告提示
                        updating_progress_rl.setVisibility(View.GONE); // 固件上传进度
                        updating_btn_rl.setVisibility(View.VISIBLE); // 底部按钮

                        // The update command is sent only after the screen has switched, once the
                        // camera has confirmed it has the whole file.
                        mCommandHelper.sendFirmwateUpdate();

                        // A version starting with S loses its first two characters and one
                        // starting with X loses its first. For example, X1.2 stores versionType X
                        // and version 1.2. Any other value, including an empty one, writes neither
                        // key.
                        String version = mSharedPreferences.getString("FWVersion", "");
                        if (version.startsWith("S")) {
                            editor.putString("versionType", "S");
                            editor.putString("version", version.substring(2));
                        } else if (version.startsWith("X")) {
                            editor.putString("versionType", "X");
                            editor.putString("version", version.substring(1));
                        }
                        // commit writes synchronously on the main thread, so the stored version is
                        // in place before the handler returns.
                        editor.commit();

                    } else if (type.equals("put_file_fail")) { // 上传失败
                        // A failed transfer or an error reply closes this screen, and the firmware
                        // file stays on the phone.
                        Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate so notifications stop reaching this activity
        // once it is destroyed.
        mCommandHelper.unRegisterNotificationHandler(this);
    }

    /**
     * 获取手机ip
     */
    public String getLocalIpAddress() {
        // The application context is used for WifiManager so the service is not tied to this
        // activity.
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(mContext.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            // 如果wifi没启动，启动它
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        // If the phone has no address yet, the value is 0 and intToIp returns 0.0.0.0.
        return intToIp(wifiinfo.getIpAddress());
    }

    /**
     * Reads the four bytes from lowest to highest, so the low-order byte becomes the first field.
     * For example, 0x04030201 gives 1.2.3.4.
     */
    public static String intToIp(int i) {
        return (((i >> 0) & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, not only back, is consumed while the progress area is visible, so the
        // transfer can't be left midway by key presses.
        if (updating_progress_rl.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
