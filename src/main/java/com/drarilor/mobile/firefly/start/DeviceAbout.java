/*
 * Shows the app's about screen and runs a firmware update flow for a connected device. onCreate
 * shows the app version, binds the update views through checkUpdate() and wires buttons for a shop
 * page, a version toast and cache clearing. Firmware data lives in the static entity imported from
 * ConnectActivity: the four-argument checkUpdate fills it over HTTP on a worker thread and reports
 * through handler, and a click on update_rl then shows either the details panel firmware_rl or a
 * result panel. firmware_now starts DownloadFileFromURL, which writes the file under
 * Util.local_photo_path and saves FWVersion in the "checkUpdate" preferences. While firmware_rl,
 * downloadManager or downloadResult is visible, the back, shop, version, cache and update buttons
 * ignore clicks.
 */
package com.drarilor.mobile.firefly.start;

import static com.drarilor.mobile.firefly.start.ConnectActivity.entity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.ui.BaseActivity;
import com.drarilor.mobile.firefly.util.DataCleanManager;
import com.drarilor.mobile.firefly.util.MyHandler;
import com.drarilor.mobile.firefly.util.MyHint;
import com.drarilor.mobile.firefly.util.MyResources;
import com.drarilor.mobile.firefly.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceAbout extends BaseActivity {

    private Button mBack = null;
    private TextView app_version;
    private TextView update_version;
    private RelativeLayout update_rl;
    private ImageView update_icon;

    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Progress dialog shown while the cache is cleared. It is created on the UI thread and
     * dismissed from runOnUiThread after the worker thread finishes.
     */
    private ProgressDialog ku_dialog;

    private RelativeLayout firmware_rl;
    private TextView firmware_version;
    private TextView firmware_size;
    private TextView firmware_feature;
    private TextView firmware_now;
    /**
     * The download task that is running, or null. The firmware_now and down_cancle handlers cancel
     * it and clear it, so at most one task started from this screen is kept here.
     */
    DownloadFileFromURL downloadFileFromURL;
    private RelativeLayout downloadResult;
    private RelativeLayout downloadManager;
    private ProgressBar progressBar;
    private RelativeLayout down_cancle;
    private TextView down_progress;
    private TextView down_status;
    private RelativeLayout down_ok;
    private TextView down_hint;

    /**
     * Receives results from worker threads on the UI thread. What 100 carries the network check
     * result, and what 102 marks the end of the cancel cleanup. Both first hide the loading
     * indicator that the caller showed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    hideLoadingUtil();
                    // true means chekFirmWareUsingHTTP returned without throwing. It does not mean
                    // the server reported a newer firmware; entity.isSuccess() decides that.
                    boolean bool = (boolean) msg.obj;
                    if(bool){//成功
                        if(entity!=null && entity.isSuccess()){
                            update_rl.setVisibility(View.VISIBLE);
                            update_icon.setVisibility(View.VISIBLE);
                        }else{
                            // The request worked but the server gave no update, so only a toast is
                            // shown and update_rl keeps its current visibility.
                            MyHint.showToast(mContext, MyResources.getString(mContext, R.string.new_hint));
                        }
                    }else{
                        // The request threw (network, HTTP or JSON failure). The result panel
                        // shows a failure text, and its OK button does not retry because the hint
                        // is not hint_check.
                        downloadResult.setVisibility(View.VISIBLE);
                        down_status.setText(MyResources.getString(mContext,R.string.hint));
                        down_hint.setText(MyResources.getString(mContext,R.string.check_fial));
                    }
                    break;
                case 102:
                    hideLoadingUtil();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 1);

        // Views must be inflated before checkUpdate() looks them up. The click guards below read
        // firmware_rl, downloadManager and downloadResult, which only checkUpdate() assigns.
        setContentView(R.layout.activity_about);
        mContext = this;
        // All update state is read from the private "checkUpdate" preferences file. FWVersion is
        // also written back to it after a successful download.
        mSharedPreferences = getSharedPreferences("checkUpdate", MODE_PRIVATE);
        editor = mSharedPreferences.edit();
        app_version = findViewById(R.id.app_version);
        app_version.setText(getVersion());
        update_version = findViewById(R.id.update_version);
        checkUpdate();


        mBack = (Button) findViewById(R.id.back);
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes the screen when no firmware panel is open, so a dialog-like
                // panel cannot be skipped by this button.
                if(firmware_rl.getVisibility() !=View.VISIBLE && downloadManager.getVisibility()!=View.VISIBLE && downloadResult.getVisibility()!=View.VISIBLE)
                    finish();
            }
        });
        MyApplication.addCameraActivity(DeviceAbout.this);


        findViewById(R.id.store_rl).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(firmware_rl.getVisibility() !=View.VISIBLE && downloadManager.getVisibility()!=View.VISIBLE && downloadResult.getVisibility()!=View.VISIBLE) {
                    Uri uri = Uri.parse("http://www.shop-vendor.example");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.ll_check_version).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the same "already the newest" toast on every click and does not query the
                // server. The guard has no braces, so it covers only the toast call.
                if(firmware_rl.getVisibility() !=View.VISIBLE && downloadManager.getVisibility()!=View.VISIBLE && downloadResult.getVisibility()!=View.VISIBLE)
                    //表示已是最新版本
                MyHint.showToast(DeviceAbout.this,MyResources.getString(mContext,R.string.new_hint));
            }
        });

        findViewById(R.id.ll_clear_cache).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(firmware_rl.getVisibility() !=View.VISIBLE && downloadManager.getVisibility()!=View.VISIBLE && downloadResult.getVisibility()!=View.VISIBLE) {
                    // Glide's memory cache is cleared here on the UI thread, which Glide requires.
                    // The disk work is done in the thread below.
                    Glide.get(mContext).clearMemory();
                    ku_dialog = ProgressDialog.show(mContext, MyResources.getString(
                            mContext, R.string.please_wait), MyResources.getString(
                            mContext, R.string.clearing), true);
                    Drawable d = getResources().getDrawable(
                            R.drawable.progressbar);
                    ku_dialog.setIndeterminateDrawable(d);
                    new Thread() {
                        public void run() {
                            super.run();
                            try {
                                DataCleanManager.clearAllCache(mContext);
                                // The pause keeps the progress dialog on screen long enough to be
                                // seen before the thumbnail folder is wiped.
                                sleep(800);
                                // Any exception from the cache or thumbnail clearing reaches the
                                // catch below, which still dismisses the dialog but shows
                                // oper_fail.
                                DeviceAbout.this.deleteAllFiles(new File(MyApplication.thumbnail_path));
                                DeviceAbout.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                                mContext,
                                                MyResources.getString(mContext, R.string.clear_over),
                                                Toast.LENGTH_SHORT).show();
                                        ku_dialog.dismiss();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                DeviceAbout.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                                mContext,
                                                MyResources.getString(mContext, R.string.oper_fail),
                                                Toast.LENGTH_SHORT).show();
                                        ku_dialog.dismiss();
                                    }
                                });
                            }

                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Returns the installed versionName with a "V" prefix, for example "V2.1" for versionName
     * "2.1". On any lookup failure it returns an empty string.
     */
    public String getVersion() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            return "V"+packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Binds the firmware panel views, decides whether update_rl is shown from the saved device
     * data and the last check result, and installs the update, download, cancel and OK handlers.
     */
    private void checkUpdate(){
        firmware_rl = (RelativeLayout)findViewById(R.id.firmware_rl);
        firmware_version = (TextView)findViewById(R.id.firmware_version);
        firmware_size = (TextView)findViewById(R.id.firmware_size);
        firmware_feature = (TextView)findViewById(R.id.firmware_feature);
        firmware_now= (TextView)findViewById(R.id.firmware_now);
        downloadManager = (RelativeLayout)findViewById(R.id.downloadManager);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        down_cancle = (RelativeLayout)findViewById(R.id.down_cancle);
        down_progress = (TextView)findViewById(R.id.down_progress);
        downloadResult = (RelativeLayout)findViewById(R.id.downloadResult);
        down_status = (TextView)findViewById(R.id.down_status);
        down_hint = (TextView)findViewById(R.id.down_hint);
        down_ok = (RelativeLayout)findViewById(R.id.down_ok);
        update_rl = (RelativeLayout)findViewById(R.id.update_rl);
        update_icon = (ImageView)findViewById(R.id.update_icon);

        // Device details read from preferences. Missing keys become empty strings, which the
        // checks below treat as unknown. The final values are later captured by the down_ok retry.
        final String project = mSharedPreferences.getString("project","");
        final String productModel = mSharedPreferences.getString("productModel","");
        final String version = mSharedPreferences.getString("version","");
        final String versionType = mSharedPreferences.getString("versionType","");

        String type = mSharedPreferences.getString("type","");

        // A saved type of "NTK" always hides the firmware row, whatever the other values are.
        if(type.equals("NTK")){
            update_rl.setVisibility(View.GONE);
        }else{
            update_version.setText(version);//当前版本号

            // Without project, model and current version no request can be formed, so the row is
            // hidden. versionType may be empty.
            if(project.equals("") || productModel.equals("") || version.equals("")){
                update_rl.setVisibility(View.GONE);
            }else{//没问题
                // When all three are present, the row and its badge are only made visible if an
                // earlier check already found an update. Otherwise the layout's own visibility is
                // kept.
                if(entity!=null && entity.isSuccess()){
                    update_rl.setVisibility(View.VISIBLE);
                    update_icon.setVisibility(View.VISIBLE);
                }
            }
        }

        update_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the click while any firmware panel is already open, so panels never
                // stack.
                if(firmware_rl.getVisibility() ==View.VISIBLE || downloadManager.getVisibility()==View.VISIBLE || downloadResult.getVisibility()==View.VISIBLE)
                    return;
                if(entity!=null && entity.isSuccess()){
                    // FWVersion is saved only after a finished download. If it matches the server
                    // version and the firmware file for its prefix is on disk, the finished
                    // message is shown instead of offering the download again.
                    String s = mSharedPreferences.getString("FWVersion","");
                    // The leading letter of the saved version picks which file to check. "V", "S"
                    // and "X" each map to one path, while "U" is accepted if either firmwarePathU
                    // or firmwarePath8SE exists.
                    if(s.equals(entity.getVersion()) &&((s.startsWith("V") && new File(Util.firmwarePath).exists()) ||
                            (s.startsWith("U") && new File(Util.firmwarePathU).exists())||
                            (s.startsWith("U") && new File(Util.firmwarePath8SE).exists())||
                            (s.startsWith("S") && new File(Util.firmwarePathXS).exists())||
                            (s.startsWith("X") && new File(Util.firmwarePathX).exists()))
                            ){
                        //恭喜您升级固件兼安装成功
                        downloadResult.setVisibility(View.VISIBLE);
                        down_status.setText(MyResources.getString(mContext,R.string.firmware_finish));
                        down_hint.setText(MyResources.getString(mContext,R.string.firmware_finish_hint));
                    }else{//有最新固件
                        firmware_rl.setVisibility(View.VISIBLE);
                        firmware_version.setText(entity.getVersion());
                        // Release notes are chosen by UI language: Chinese or Russian text for
                        // "zh" or "ru", and English for anything else.
                        String language = getResources().getConfiguration().locale.getLanguage();
                        if(language.equals("zh"))
                            firmware_feature.setText(entity.getLanguageCN());
                        else if(language.equals("ru"))
                            firmware_feature.setText(entity.getLanguageRU());
                        else
                            firmware_feature.setText(entity.getLanguageEN());
                        NumberFormat nf = new DecimalFormat( "0.0");
                        // Converts bytes to megabytes with one decimal. For example, 5,242,880
                        // bytes / 1024 = 5120, and 5120 / 1024 = 5.0, shown as "5.0M".
                        double res = entity.getFileSize()/1024;
                        firmware_size.setText(nf.format(res /1024) + "M");
                    }


                }else{
                    // No update data is available. The hint_check text shown here is what the
                    // down_ok handler looks for to start a new server check.
                    downloadResult.setVisibility(View.VISIBLE);
                    down_status.setText(MyResources.getString(mContext,R.string.hint));
                    down_hint.setText(MyResources.getString(mContext,R.string.hint_check));
                }

            }
        });
        firmware_now.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the details panel and replaces any earlier task, so only the new download
                // updates the progress bar.
                firmware_rl.setVisibility(View.GONE);
                //开始下载固件
                if (downloadFileFromURL != null) {
                    downloadFileFromURL.cancel(true);
                    downloadFileFromURL = null;
                }
                downloadFileFromURL = new DownloadFileFromURL();
                // execute() is called with no arguments, so doInBackground takes its URL and
                // target file from entity and not from params.
                downloadFileFromURL.execute();

                downloadManager.setVisibility(View.VISIBLE);
            }
        });

        down_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel(true) interrupts the worker thread, and the reference is cleared so a
                // later start builds a new task.
                if (downloadFileFromURL != null) {
                    downloadFileFromURL.cancel(true);
                    downloadFileFromURL = null;
                }

                downloadManager.setVisibility(View.GONE);
                showLoadingUtil(MyResources.getString(mContext,R.string.cancleing));

                new Thread() {
                    public void run() {
                        super.run();
                        try {
                            sleep(500);

                            // Removes the partly written file chosen by the saved FWVersion
                            // prefix. Only the "S" and "X" names are handled here; for other
                            // prefixes nothing is deleted.
                            String s = mSharedPreferences.getString("FWVersion","");
                            if(s.startsWith("S")){
                                File file = new File(Util.local_photo_path + "/" + Util.firmwareNameXS);
                                file.delete();
                            }else if(s.startsWith("X")){
                                File file = new File(Util.local_photo_path + "/" + Util.firmwareNameX);
                                file.delete();
                            }
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Runs after the cleanup whether or not the sleep was interrupted, so the
                        // loading indicator is always hidden.
                        MyHandler.sendMessage(102, null, handler);
                    }
                }.start();
            }
        });

        down_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadResult.setVisibility(View.GONE);
                // The result panel is reused for several messages. Only the hint_check message (no
                // update data) starts a new server check with the saved values.
                if(down_hint.getText().toString().equals(MyResources.getString(mContext,R.string.hint_check))){
                    checkUpdate(project,productModel,version,versionType);
                }
            }
        });

    }



    /**
     * Runs the server check on a new thread behind a loading indicator. It always ends by sending
     * what 100 to handler: true if the request and parsing finished, false if anything threw.
     */
    private void checkUpdate(final String project,final String productModel,final String version,final String versionType){
        showLoadingUtil(MyResources.getString(mContext,R.string.checking));
        new Thread(){
            public void run(){
                try {
                    sleep(800);
                    chekFirmWareUsingHTTP(project,productModel,version,versionType);
                    MyHandler.sendMessage(100, true, handler);
                } catch (Exception e) {
                    e.printStackTrace();
                    MyHandler.sendMessage(100, false, handler);
                }
            }
        }.start();
    }

    /**
     * Sends the device details as a JSON string in the form field "firmwareInfo" and copies the
     * response into the shared entity. Missing keys take optJSON defaults (false, "" or 0). entity
     * must be non-null before this runs.
     */
    public void chekFirmWareUsingHTTP(String project,String productModel,String version,String versionType) throws Exception {
        String url = "http://erp.firmware-vendor.example:8088/AppMonitorBack/firmwareCtrl/checkVersion.do";
        // The JSON is built by joining strings without escaping. A value that contains a quote or
        // backslash would produce invalid JSON.
        String firmwareInfo = "{\"project\":\""+project+"\",\"productModel\":\""+productModel+"\",\"version\":\""+version+"\",\"versionType\":\""+versionType+"\"}";
        Map<String,Object> mapParam  = new HashMap<String,Object>();
        mapParam.put("firmwareInfo", firmwareInfo);

        String returnStr = HttpReqUtils.handleHttpPostReq(url,mapParam,null);
        Log.e("","returnStr:"+returnStr);
        JSONObject jsonObject = new JSONObject(returnStr);
        entity.setSuccess(jsonObject.optBoolean("success"));
        entity.setMessage(jsonObject.optString("message"));
        entity.setVersion(jsonObject.optString("version"));
        entity.setProject(jsonObject.optString("project"));
        entity.setProductModel(jsonObject.optString("productModel"));
        entity.setProgramme(jsonObject.optString("programme"));
        entity.setLanguageCN(jsonObject.optString("languageCN"));
        entity.setLanguageEN(jsonObject.optString("languageEN"));
        entity.setLanguageRU(jsonObject.optString("languageRU"));
        entity.setFileSize(jsonObject.optLong("fileSize"));
        entity.setDownloadPath(jsonObject.optString("downloadPath"));
    }

    /**
     * Deletes everything below root but leaves root itself. A missing or non-directory root lists
     * as null and nothing happens. Each delete failure is swallowed, so a partial clear still
     * counts as success.
     */
    private void deleteAllFiles(File root) throws Exception {
        File files[] = root.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否为文件夹
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) { // 判断是否存在
                        // For a plain file this recursive call does nothing, because listFiles()
                        // returns null for it. The delete below then removes the file.
                        deleteAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a download or its result is on screen, every key is consumed, including Back, so
        // the user must leave through down_cancle or down_ok. An open firmware_rl is not covered
        // here.
        if (downloadManager.getVisibility() == View.VISIBLE || downloadResult.getVisibility() == View.VISIBLE) {
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /************
     * 后台异步下载
     ************/
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setMax(100);
            progressBar.setProgress(0);
        }

        @Override
        protected String doInBackground(String... params) {
            File file = null;
            // Only three model names map to a target file. For any other model the target stays
            // null here and the task later returns "", which onPostExecute reports as a failed
            // download.
            if(entity.getProductModel().equals("FireFly8SE")){
                file = new File(Util.local_photo_path + "/" + Util.firmwareName8SE);
            }else if(entity.getProductModel().equals("Firefly_X")){
                file = new File(Util.local_photo_path + "/" + Util.firmwareNameX);
            }else if(entity.getProductModel().equals("Firefly_XS")){
                file = new File(Util.local_photo_path + "/" + Util.firmwareNameXS);
            }


            // An old copy is removed first so a failed download cannot leave an earlier file that
            // looks complete.
            if (file != null && file.exists()) {
                try {
                    file.delete();
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            String temp = "error";
            try {
                URL url = new URL(entity.getDownloadPath());
                URLConnection conexion = url.openConnection();
                conexion.connect();

                // The first connection is used only to read the content length. Its stream is
                // closed at once, and the data is read from a second request made by openStream.
                int lenghtOfFile = conexion.getContentLength();
                InputStream inputt = conexion.getInputStream();
                long total = 0;
                inputt.close();

                InputStream input = new BufferedInputStream(url.openStream(),8192);

                OutputStream output = null;

                if(entity.getProductModel().equals("FireFly8SE")){
                    output = new FileOutputStream(Util.local_photo_path + "/" + Util.firmwareName8SE);

                }else if(entity.getProductModel().equals("Firefly_X")){
                    output = new FileOutputStream(Util.local_photo_path + "/" + Util.firmwareNameX);

                }else if(entity.getProductModel().equals("Firefly_XS")){
                    output = new FileOutputStream(Util.local_photo_path + "/" + Util.firmwareNameXS);

                }else{
                    return "";
                }

                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The percentage is based on the length from the first connection. For
                    // example, 512 bytes read of 2048 gives (512 * 100) / 2048 = 25. total is a
                    // long, so total * 100 does not overflow for large files.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                temp = "success";
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {}
            return temp;
        }

        /**
         * Runs on the UI thread with the integer percentage text sent by publishProgress.
         */
        protected void onProgressUpdate(String... progress) {
            progressBar.setProgress(Integer.parseInt(progress[0]));
            down_progress.setText(Integer.parseInt(progress[0]) + "%");
        }

        @Override
        protected void onPostExecute(String result) {
            downloadManager.setVisibility(View.GONE);
            downloadResult.setVisibility(View.VISIBLE);

            // Only an exact "success" counts. Both "error" and the "" from an unknown model show
            // the failure message.
            if (result.equals("success")) {
                //恭喜！固件下载成功！
                down_status.setText(MyResources.getString(mContext,R.string.firmware_finish));
                down_hint.setText(MyResources.getString(mContext,R.string.firmware_finish_hint));
                //保存最新版本，但是仍然需要安装成功
                editor.putString("FWVersion",entity.getVersion());
                // commit() writes synchronously, so the next update_rl click sees the new
                // FWVersion and shows the finished message.
                editor.commit();


            } else {
                down_status.setText(MyResources.getString(mContext,R.string.firmware_down_fail));
                down_hint.setText(MyResources.getString(mContext,R.string.firmware_down_fail_hint));
            }
        }

    }
}
