/*
 * Holds process-wide state for the app: the application instance, shared paths and flags, lists of
 * open screens and a lazily built video cache proxy. onCreate runs once per process before any
 * activity. It stores the instance, starts crash reporting, creates the thumbnail and local photo
 * directories, applies a saved locale and loads the background setting. Static helpers then reach
 * this state from any screen, and exitCameraActivity finishes the tracked camera screens and ends
 * the process.
 */
package com.drarilor.mobile.firefly.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.util.AppConstant;
import com.drarilor.mobile.firefly.util.Util;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MyApplication extends Application {

    /**
     * Set at the start of onCreate. getContext and getAppContext return null until then.
     */
    private static MyApplication instance;
    /**
     * Camera screens registered with addCameraActivity, which prunes finished ones first so the
     * list keeps only live screens for exitCameraActivity.
     */
    private static List<Activity> cameraActivityList = new LinkedList<Activity>();

    /**
     * Written by the firmware screen before it asks the camera for a TCP link, and read again when
     * the session reply repeats that request.
     */
    public static String WiFiIP = "";
    public static String root_path = Environment.getExternalStorageDirectory().getAbsolutePath().toString();
    public static String thumbnail_path = root_path + "/DCIM/Hawkeye/THUMBNAIL";
    public static final String ThumbTempPath = "/mnt/sdcard/temp.jpg";
    public static final String UploadFileName = "hawkeyeupload";
    public static final String HttOperatUrl = "http://monitor.example:8088/AppMonitorBack/eqpCtrl/addMonitorOperation2.do";
    public static final String HttOperatParamName = "monitorOP";

    /**
     * Holds a resource id loaded in onCreate, with the app_bg drawable as the default when nothing
     * is saved.
     */
    public static int BgColor;

    // 是否第一次运行App
    public static boolean isFirst;
    public static boolean isPublish;
    public static boolean isA12;

    public static boolean isOpenMsgUpload;

    public static int MODE_PLAYBACK = 2;

    private static LinkedList<Activity> setWifiActivity = new LinkedList<Activity>();
    /**
     * Prunes finished screens before adding, so the list grows only with screens still open.
     */
    public static void addEventActivity(Activity activity) {
        dropFinished(setWifiActivity);
        setWifiActivity.add(activity);
    }

    /**
     * Forgets the activities that have finished, so a list keeps no closed screen.
     */
    private static void dropFinished(List<Activity> list) {
        // Removal goes through the iterator, because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        for (Iterator<Activity> it = list.iterator(); it.hasNext(); ) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so the static getters work for any code called later in this method.
        instance = this;
        isOpenMsgUpload = true;
        // bugly注册
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // create directory
        File thumbnail_default = new File(thumbnail_path);
        // mkdirs also creates missing parents; a failure returns false and is not checked here.
        if(!thumbnail_default.exists()) {
            thumbnail_default.mkdirs();
        }
        File file = new File(Util.local_photo_path);
        if(!file.exists()) {
            file.mkdirs();
        }
        // 检测系统语言
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);// 获取设置
        // zh-TW must be tested before the wider zh prefix, which maps every other Chinese tag,
        // such as zh-HK, to simplified China. Any bn tag becomes bn-IN, and other tags keep only
        // their language part, so fr-CA becomes fr.
        String language = settings.getString("set_locale", "");
        if (language != null && !language.equals("")) {
            Locale myLocale;
            if(language.equals("zh-TW")){
                //繁体
                myLocale = Locale.TRADITIONAL_CHINESE;
            } else if(language.startsWith("zh")){
                // 汉语系列
                myLocale = Locale.CHINA;
            }
            else if(language.equals("pt-BR")){
                //葡萄牙语 巴西
                myLocale = new Locale("pt", "BR");
            } else if(language.equals("bn-IN") || language.startsWith("bn")){
                //印度孟加拉
               myLocale = new Locale("bn", "IN");
            }
            else {
                // 其他语言只取语言代码部分
                if (language.contains("-")) {
                    language = language.substring(0, language.indexOf('-'));
                }
                myLocale = new Locale(language);
            }
            // The default locale and the base context's resource configuration are both changed,
            // so later lookups in this process use the chosen language.
            Locale.setDefault(myLocale);// 设置默认语言
            Configuration config = new Configuration();
            config.locale = myLocale;
            getBaseContext()
                    .getResources()
                    .updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());// 设置语言
        }
        // 再次读取语言设置并应用
        String languageWifi = PreferenceManager.getDefaultSharedPreferences(this).getString("set_locale", "");// 获取设置
        Locale myLocale_Wifi;
        // With a saved value this pass maps and applies it exactly as the pass above does; when
        // the key is empty it only assigns a local variable.
        if (languageWifi != null && !languageWifi.equals("")) {
            if(languageWifi.equals("zh-TW")){
                //繁体
                myLocale_Wifi = Locale.TRADITIONAL_CHINESE;
            } else if(languageWifi.startsWith("zh")){
                // 汉语系列
                myLocale_Wifi = Locale.CHINA;
            }
            else if(languageWifi.equals("pt-BR")){
                //葡萄牙语 巴西
                myLocale_Wifi = new Locale("pt", "BR");
            } else if(languageWifi.equals("bn-IN") || languageWifi.startsWith("bn")){
                //印度孟加拉
                myLocale_Wifi = new Locale("bn", "IN");
            }
            else {
                // 其他语言只取语言代码部分
                if (languageWifi.contains("-")) {
                    languageWifi = languageWifi.substring(0, languageWifi.indexOf('-'));
                }
                myLocale_Wifi = new Locale(languageWifi);
            }
            Locale.setDefault(myLocale_Wifi);// 设置默认语言
            Configuration config = new Configuration();
            config.locale = myLocale_Wifi;
            getBaseContext()
                    .getResources()
                    .updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());// 设置语言
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        else{
            // 语言为空, 默认在多国语言中
            myLocale_Wifi = Locale.TRADITIONAL_CHINESE;
        }

        SharedPreferences sharedPreferences = getSharedPreferences(
                AppConstant.APPBGCOLOR, Context.MODE_PRIVATE);
        // Falls back to the app_bg drawable id when no colour has been saved under APPBGKEY.
        BgColor = sharedPreferences.getInt(AppConstant.APPBGKEY,
                R.drawable.app_bg);
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Resources getAppResources() {
        return instance == null ? null : instance.getResources();
    }

    public static void addCameraActivity(Activity activity) {
        dropFinished(cameraActivityList);
        cameraActivityList.add(activity);
    }

    public static void removeCameraActivity(int index) {
        // Removes by position, so an index outside the list throws IndexOutOfBoundsException.
        cameraActivityList.remove(index);
    }

    public static List<Activity> getCameraActivity() {
        return cameraActivityList;
    }

    public static Activity getCameraActivity(int index) {
        return cameraActivityList.get(index);
    }

    /**
     * Finishes each tracked camera screen and then kills this process. All static state here,
     * including the lists, is gone afterwards.
     */
    public static void exitCameraActivity() {
        for (Activity activity : cameraActivityList) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * AlertDialog creates its buttons only once it is shown, so this must run after show.
     */
    public static void setDialogTextColor(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(getAppResources().getColor(R.color.blue_text));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(getAppResources().getColor(R.color.blue_text));
    }

    /**
     * Reads the dialog's private mAlert and then its mTitleView by reflection to colour the title.
     * Any failure there is swallowed, so the divider step still runs. If the divider id is not
     * found, the lookup yields no view and the null check skips it.
     */
    public static void dialogTitleLineColor(Dialog dialog, Context context) {

        try {
            @SuppressWarnings("rawtypes")
            Class alertDialogClass = AlertDialog.class;
            // 获得AlertController
            Field mTitle = alertDialogClass.getDeclaredField("mAlert");
            mTitle.setAccessible(true);
            Object alert = mTitle.get(dialog);
            Class mAlert = alert.getClass();
            // 根据字段名获得字段
            Field mTitleView = mAlert.getDeclaredField("mTitleView");
            mTitleView.setAccessible(true);
            TextView mddTitle = (TextView) mTitleView.get(alert);

            mddTitle.setTextColor(context.getResources().getColor(
                    R.color.yellow));

        } catch (Exception e) {
        }
        int dividerID = context.getResources().getIdentifier(
                "android:id/titleDivider", null, null);

        View divider = dialog.findViewById(dividerID);

        if (divider != null)
            divider.setBackgroundColor(context.getResources().getColor(
                    R.color.yellow));
    }


    /**
     * Built on first use by getProxy and then shared by every caller in this process.
     */
    private HttpProxyCacheServer proxy;

    public static HttpProxyCacheServer getProxy(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        // The first call builds the proxy and stores it on the application; later calls return the
        // same one. Any context works, because the application context is used.
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        // 1024 * 1024 * 1536 is 1,610,612,736 bytes, 1.5 GiB, which still fits in an int.
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1536)
                .build();
    }

}
