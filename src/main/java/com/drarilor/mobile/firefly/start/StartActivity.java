/*
 * Acts as the launch splash screen. It first shows a privacy notice, and only its positive button
 * starts a three-second fade-in of the logo. When the fade ends it requests storage and
 * fine-location permissions. On grant it opens ConnectActivity and, if
 * MyApplication.isOpenMsgUpload is set, starts a worker thread that reads saved records, posts
 * each one over HTTP with the string from getMobileIP attached, and deletes the local record file.
 * Denial shows a toast and finishes.
 */
package com.drarilor.mobile.firefly.start;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.ui.BaseActivity;
import com.drarilor.mobile.firefly.util.IPBean;
import com.drarilor.mobile.firefly.util.ReadFile;
import com.drarilor.mobile.firefly.util.UploadMsgCollect;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class StartActivity extends BaseActivity {

    private ImageView logo;
    private AlphaAnimation localAlphaAnimation;
    private Button btn_demo;
    public static boolean isFirst;
    private Context mContext;

    /**
     * The handler is created as a field, so it is bound to the main thread's looper; sendHttpReq
     * posts its completion message here from the worker thread, and every case only breaks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 666:
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置横竖屏显示

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 隐藏Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 隐藏系统时间和电量
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_logo);
        mContext = this;
        // initBg must follow setContentView because it looks up app_logo in that layout.
        initBg();
        // The dialog's button reads logo and localAlphaAnimation only when it is pressed, which
        // happens after onCreate has assigned both below.
        showNormalDialog();
        logo = (ImageView) findViewById(R.id.logo);

        // The alpha runs from 0.1 to 1.0 over 3000 ms, so the logo is faintly visible at the start
        // instead of invisible.
        localAlphaAnimation = new AlphaAnimation(0.1F, 1.0F);
        localAlphaAnimation.setDuration(3000L);
        localAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // All three permissions are requested in one call, and permissionGranted is the
                // only path that leads on to ConnectActivity.
                PermissionsUtil.requestPermission(StartActivity.this, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permissions) {
                        startActivity(ConnectActivity.class);
                        if (MyApplication.isOpenMsgUpload){
                            initUploadMsg();
                        }else {
                            finish();
                        }
                        finish();
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permissions) {
                        Toast.makeText(StartActivity.this, "用户拒绝权限", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);

            }
        });

        MyApplication.addCameraActivity(this);
    }
    private void showNormalDialog(){
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("隐私声明");
        normalDialog.setMessage("Hawkeye Firefly连接WIFI后将在后台持续获位置信息，除此功能外不会在其他任何地方使用您的位置信息");

        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logo.startAnimation(localAlphaAnimation);
                    }
                });
        // 显示
        normalDialog.show();
    }
    public void initBg() {
        RelativeLayout appLogo = (RelativeLayout) findViewById(R.id.app_logo);
        appLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.first_logo));

    }

    //开启上传采集信息线程
    private void initUploadMsg() {
        // Network calls are not allowed on the main thread, so reading, uploading and the final
        // finish call all run on this thread.
        Thread thread = new Thread() {

            @Override
            public void run() {
                super.run();
                ReadFile readFile = new ReadFile();
                List<UploadMsgCollect> isCollectList = readFile.readFile(StartActivity.this, "hawkeyeupload");
                Log.e("", "UploadFileList isCollectList = " + isCollectList);
                sendHttpReq(isCollectList);
                finish();
            }
        };
        thread.start();
    }

    public void sendHttpReq(List<UploadMsgCollect> isCollectList) {
        try {
            UploadMsgCollect operatCollect = null;
            // A null list throws inside the try and is caught below, so nothing is sent and the
            // record file is kept; null entries in the list are skipped.
            for (int i = 0; i < isCollectList.size(); i++) {
                operatCollect = isCollectList.get(i);
                if (operatCollect != null) {
                    // getMobileIP makes its own HTTP request, so each record costs one lookup plus
                    // one post; a failed lookup stores an empty string.
                    operatCollect.getUpPhotoC().setPhoneMAC(getMobileIP());
                    Map<String, Object> params = new HashMap<String, Object>();
                    // The record's toString output is sent as the only form parameter, monitorOP.
                    params.put("monitorOP", operatCollect.toString());
                    String HttOperatUrl = "http://erp.vendor.example:8088/AppMonitorBack/eqpCtrl/addMonitorOperation2.do";
                    String json = HttpReqUtils.handleHttpPostReq(
                            HttOperatUrl, params, null);
                    Log.e("", "JSON HttOperatUrl = " + json);
                }
            }
            // The file hawkeyeupload.txt at the external storage root is deleted only after every
            // record has been posted; any exception in the loop jumps to the catch and leaves the
            // file in place for a later run.
            String sdDir = Environment.getExternalStorageDirectory().getPath(); // 获取根目录
            File testFile = new File(sdDir + "/hawkeyeupload.txt");
            if (testFile.isFile()) {
                testFile.delete();
            }
            Message message = mHandler.obtainMessage();
            message.what = 666;
            mHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("", "JSON Exception = " + e.getMessage());
        }
    }

    public String getMobileIP() {
        IPBean ipBean = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http://ip.chinaz.com/getip.aspx");
            connection = (HttpURLConnection) url.openConnection();
            // The whole response body is read as one string; an empty body skips parsing, so the
            // method returns an empty string.
            String json = readInStream(new BufferedInputStream(connection.getInputStream()));
            if (!json.isEmpty()) {
                Gson gson = new Gson();
                ipBean = gson.fromJson(json, IPBean.class);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }
        return ipBean == null ? "" : ipBean.getIp();
    }

    private String readInStream(InputStream is) {
        // The \\A delimiter matches only at the start of input, so the single token returned by
        // next() is the entire stream, and an empty stream gives an empty string.
        Scanner s = new Scanner(is).useDelimiter("\\A");

        if (s.hasNext()) {
            return s.next();
        } else {
            return "";
        }
    }
}
