/*
 * Wraps WifiManager to read the phone's hotspot state and to list the devices in the kernel's ARP
 * table. getWifiApState calls a hidden method by reflection and maps its integer onto
 * WIFI_AP_STATE. checkDeviceConnect scans on a new thread and reports through FinishScanListener
 * on that same thread, not the main one. getDeviceMac reads the connected BSSID.
 */
package com.drarilor.mobile.firefly.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * 手机热点状态，以及在热点下查找已连上的设备
 */
public class WifiAPUtil {

	/** 与WifiManager中热点状态值的顺序一致 */
	public enum WIFI_AP_STATE {
		WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
	}

	private WifiManager mWifiManager;

	public WifiAPUtil(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** 通过反射调用隐藏的WifiManager.getWifiApState，失败时返回WIFI_AP_STATE_FAILED */
	public WIFI_AP_STATE getWifiApState() {
		try {
			Method method = mWifiManager.getClass().getMethod("getWifiApState");
			// Any failure, from a missing method to a rejected call, is caught below and reported
			// as WIFI_AP_STATE_FAILED.
			int tmp = ((Integer) method.invoke(mWifiManager));
			// Android 4.0以后状态值为10~14
			if (tmp >= 10) {
				tmp = tmp - 10;
			}
			// A lookup by ordinal: 13 becomes 3, which is WIFI_AP_STATE_ENABLED. A value past the
			// last constant throws and also ends as FAILED.
			return WIFI_AP_STATE.class.getEnumConstants()[tmp];
		} catch (Exception e) {
			e.printStackTrace();
			return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
		}
	}

	/**
	 * 在子线程中读取/proc/net/arp，找出连上热点的设备。
	 * 先回调onFinishScan(全部设备)，再回调onDeviceConnect(mac对应的IP，找不到为null)。
	 *
	 * @param mac 要查找的设备MAC
	 * @param onlyReachables 是否只要能ping通的设备
	 */
	public void checkDeviceConnect(final String mac, final boolean onlyReachables,
			final FinishScanListener finishListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<ClientScanResult> result = new ArrayList<ClientScanResult>();
				String deviceIp = null;
				BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader("/proc/net/arp"));
					String line;
					while ((line = br.readLine()) != null) {
						// IP address, HW type, Flags, HW address, Mask, Device
						String[] splitted = line.split(" +");
						// Keeps rows whose fourth column has the shape of a colon-separated MAC.
						// This skips the header row, whose fourth field is a word.
						if (splitted.length >= 6 && splitted[3].matches("..:..:..:..:..:..")) {
							// Each probe can block for up to 500 ms, so a long table makes the
							// scan slow.
							boolean isReachable = InetAddress.getByName(splitted[0]).isReachable(500);
							if (!onlyReachables || isReachable) {
								result.add(new ClientScanResult(splitted[0], splitted[3], splitted[5], isReachable));
								// The match ignores case and is made only among kept rows, so with
								// onlyReachables an unreachable camera gives null. A later
								// matching row overwrites an earlier one.
								if (splitted[3].equalsIgnoreCase(mac)) {
									deviceIp = splitted[0];
								}
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Both callbacks still run after an IOException, with the rows read before it, and
				// in this order on this background thread.
				finishListener.onFinishScan(result);
				finishListener.onDeviceConnect(deviceIp);
			}
		}).start();
	}

	/** 手机连在摄像头WIFI上时，摄像头的MAC（即当前连接的BSSID） */
	public String getDeviceMac() {
		return mWifiManager.getConnectionInfo().getBSSID();
	}
}
