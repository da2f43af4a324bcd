/*
 * Reads device, telephony, network and memory details, mostly from Android system services and
 * /proc files. A single cached instance holds a TelephonyManager and the Activity passed to
 * getInstance. Instance methods use that Activity for settings, package data, display size and
 * Wi-Fi. The static methods take their own Context or read Build fields and need no instance.
 * getInstance must be called before any instance method, and a call with a different Activity
 * replaces the cached instance.
 */
package com.drarilor.mobile.firefly.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class PhoneUtil {

	/**
	 * Null when the service lookup returns null; the getters below then return null or 0 instead
	 * of calling it.
	 */
	private TelephonyManager tm;
	/**
	 * Shared by all callers and replaced whenever getInstance sees another Activity, so a
	 * reference kept from an earlier call may hold an older Activity than the cached one.
	 */
	private static PhoneUtil instance;
	private Activity act;

	private PhoneUtil(Activity act) {
		tm = (TelephonyManager) act.getSystemService(Activity.TELEPHONY_SERVICE);
		this.act = act;
	}
	
	/**
	 * Compares the Activity by reference, so only the same object reuses the instance; calling
	 * with A, then B, then A again builds three instances.
	 */
	public static PhoneUtil getInstance(Activity act) {
		if(instance==null){
			instance = new PhoneUtil(act);
		}else if(instance.act != act){
			instance = new PhoneUtil(act);
		}
		return instance;
	}

	public boolean isAirModeOpen() {
		boolean isAirMode = false;
		// Read as an integer with default 0, and only the value 1 counts as on; any other value,
		// including a missing setting, gives false.
		int status = Settings.System.getInt(act.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0);
		if (status == 1) {
			isAirMode = true;
		} else {
			isAirMode = false;
		}
		return isAirMode;
	}

	public String getPhoneNumber() {
		return (tm == null) ? null : tm.getLine1Number();
	}

	public int getNetWorkType() {
		// 0 is TelephonyManager.NETWORK_TYPE_UNKNOWN, so a missing service looks the same as an
		// unknown network.
		return (tm == null) ? 0 : tm.getNetworkType();
	}

	public String getIMSI() {
		return (tm == null) ? null : tm.getSubscriberId();
	}

	public String getIMEI() {
		return (tm == null) ? null : tm.getDeviceId();
	}

	public static String getModel() {
		return android.os.Build.MODEL;
	}

	public static String getBrand() {
		return android.os.Build.BRAND;
	}

	public static String getVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	public String getTotalMemory() {
		long memSize = 0L;
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
			// map:MemTotal: 1956824 kB
			String memInfo = localBufferedReader.readLine();
			String regex = "\\s+";
			String[] array = memInfo.split(regex);
			// tmp:1956824
			String tmp = array[1];
			// meminfo reports kB, so the figure is scaled to bytes for formatFileSize: 1956824 ×
			// 1024 = 2003787776 bytes. The 1024L literal makes the product a long, so sizes above
			// the int range still fit.
			memSize = Integer.valueOf(tmp).intValue() * 1024L;
			localBufferedReader.close();
		} catch (IOException e) {
		}
		// If the file cannot be read, memSize stays 0 and a formatted zero size is returned
		// instead of an error.
		return Formatter.formatFileSize(act, memSize);
	}

	public int getScreenWidth() {
		return act.getWindowManager().getDefaultDisplay().getWidth();
	}

	public int getScreenHeight() {
		return act.getWindowManager().getDefaultDisplay().getHeight();
	}
	
	public String getPackageName() {
		return act.getPackageName();
	}
	
	public String getMacAddress(){
		WifiManager wifi = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);   
        WifiInfo info = wifi.getConnectionInfo();   
		return info.getMacAddress();
	}
	
	/**
	 * Index 0 gets the tokens of the first /proc/cpuinfo line from the third token on, and index 1
	 * gets the third token of the second line. Both start empty, so an IOException partway through
	 * returns whatever was built so far.
	 */
	public String[] getCpuInfo() {
		String[] strArr = { "", "" };
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
			// name:ARMv7 Processor rev 0 (v7l)
			String key = localBufferedReader.readLine();
			String regex = "\\s+";
			String[] array = key.split(regex);
			// Starting at 2 drops the first two whitespace-separated tokens. For example
			// "Processor : ARMv7 rev 0" splits into Processor, :, ARMv7, rev, 0 and yields "ARMv7
			// rev 0 " with a trailing space.
			for (int i = 2; i < array.length; i++) {
				strArr[0] = strArr[0] + array[i] + " ";
			}
			// second line: third token is appended
			String cpuInfo = localBufferedReader.readLine();
			String[] array1 = cpuInfo.split(regex);
			strArr[1] += array1[2];
			localBufferedReader.close();
		} catch (IOException e) {
			return strArr;
		}
		return strArr;
	}
	
	public String getMetaData(String key) {
		String value = "";
		try {
			ApplicationInfo appInfo = act.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// Bundle.getString returns null for a key that is absent or not stored as a string, so
			// the result can be null as well as empty. Any exception, such as a null metaData
			// bundle or a failed package lookup, is logged and turned into an empty string.
			value = appInfo.metaData.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
			value = "";
		}
		return value;
	}

    public static String checkNetworkConnection(Context context) {
        ConnectivityManager cm = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Wi-Fi is tested first, so the result is "WiFi" when Wi-Fi and mobile data are both
        // connected. A null NetworkInfo is treated as not connected.
        if (info != null && info.isConnected()) {
            return "WiFi";
        }else if (mobNetInfo != null && mobNetInfo.isConnected()) {
            return "WWAN";
        }
        return "NotReachable";
    }

	public static String getWifiSsid(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getSSID();
	}

	public static boolean checkWifi(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ip = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
		// Counts Wi-Fi only when the radio is enabled and an address is assigned; an IP of 0 means
		// no address, and a null connection info is treated as 0.
		if (wifiManager.isWifiEnabled() && ip != 0) {
			return true;
		} else
			return false;
	}
}
