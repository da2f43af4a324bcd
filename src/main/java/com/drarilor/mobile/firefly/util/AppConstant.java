/*
 * Holds app-wide static values: color resource ids, preference and extra key names, request codes,
 * size unit suffixes and camera network paths. None of the top-level fields is final, so any code
 * can reassign them at run time.
 */
package com.drarilor.mobile.firefly.util;

import com.drarilor.mobile.firefly.R;

public class AppConstant {

	/**
	 * These hold resource ids, not color values, so they must be resolved through the resources
	 * before use.
	 */
	public static int TEXT_COLOR_SELECT = R.color.orange;
	public static int TEXT_COLOR_DEFAULT = R.color.gray_dark;
	public static String APPVersion = "V1.0";
	public static String APPBGCOLOR = "appbgcolor";
	public static String APPBGKEY = "appbgkey";
	public static String APPBGKEYLIGHT = "appbgkeylight"; // 高光

	/**
	 * Its constants are read as AppConstant.LocalActivityConstant.update_action, and no instance
	 * is needed.
	 */
	public class LocalActivityConstant {
		// 发送广播的action
		public static final String update_action = "updateUI";
		public static final String update_action_finish = "updateUIFinish";
	}

	// ============下载============
	public class DownloadServiceConstant {
		public static final String downOverAction = "down_over_action";
	}

	public static String CAMERAINFO = "camera_info";
	public static String IMAGE_CACHE = "image_cache";
	/**
	 * These four fields stay null until some code assigns them.
	 */
	public static String CAMERA_SDCARD;
	public static String CAMERA_MODE;
	public static String CAMERA_MENU;
	public static String CAMERA_KEYS;
	
	public static String OPTION_KEY = "option_key";
	public static String OPTION_COLOR_KEY = "option_color_key";
	public static String SET_OPTION_KEY = "set_option_key";
	public static String OPTION_INDEX = "option_index";
	public static String MODE_KEY = "mode_key";
	public static String OPTION_CURRENT_KEY = "option_current_key";
	public static String OPTION_NAME_KEY = "option_name_key";
	public static String WIFI_NAME_KEY = "wifi_name_key";
	public static String WIFI_PWD_KEY = "wifi_pwd_key";
	
	public static int SELECT_MODE_CODE = 100;
	public static int SELECT_OPTION_CODE = 200;
	public static int WIFI_SET_CODE = 300;
	
	public static String KB = "K";
	public static String MB = "M";
	public static String GB = "G";
	
	// 相机的视频播放地址
	public static String A12_IP = System.getProperty("a12.ip", "192.168.42.1");
	public static String UrlHeadA12 = "http://" + A12_IP + "/SD/AMBA/";
	public static String FileUrlHeadA12 = "C:\\AMBA";
	public static String PlayUrl = "rtsp://" + A12_IP + "/live";
	public static String FileHeadA12 = "/tmp/SD0/AMBA/";
	
	public static String FileDirectoryA12 = "/tmp/SD0/AMBA/";
	
	// 相机是否自动开始拍照
	public static boolean start_photo = false;
	public static boolean stop_photo = false;
}
