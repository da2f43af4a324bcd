/*
 * Reads the phone's current Wi-Fi connection and can switch Wi-Fi off. It tells which kind of
 * camera the phone is joined to by comparing the DHCP gateway with each camera type's address.
 */
package com.drarilor.mobile.firefly.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.drarilor.mobile.firefly.preview.activity.mstar.CameraCommand;

public class WifiAdminTool {
	private WifiManager mWifiManager;

	public WifiAdminTool(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** 当前连接的WIFI名称，带系统给出的引号 */
	public String getSSID() {
		return mWifiManager.getConnectionInfo().getSSID();
	}

	public String getBSSID() {
		return mWifiManager.getConnectionInfo().getBSSID();
	}

	public boolean isWifiEnabled() {
		return mWifiManager.isWifiEnabled();
	}

	public void closeWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	/**
	 * 判断连接的摄像头类型：7 AMBA，8 NTK，9 MSTAR，0 未知。
	 * 没有BSSID对照表，按当前WIFI的DHCP网关（即摄像头地址）区分：AppConstant.A12_IP AMBA，Util.getDeciceIP() NTK，
	 * CameraCommand.getCameraIp() MSTAR。
	 */
	public int isThiEYECamera(String bssid) {
		DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
		if (dhcpInfo == null) {
			return 0;
		}
		// Checked in the order AMBA, NTK, MSTAR, and the first equal address wins.
		String gateway = intToIp(dhcpInfo.gateway);
		if (gateway.equals(AppConstant.A12_IP)) {
			return 7;
		} else if (gateway.equals(Util.getDeciceIP())) {
			return 8;
		} else if (gateway.equals(CameraCommand.getCameraIp())) {
			return 9;
		}
		return 0;
	}

	private static String intToIp(int i) {
		// DhcpInfo stores the address low byte first, so 0x0100000A gives 10.0.0.1. Masking each
		// shift with 0xFF keeps sign extension out of the top byte.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
	}
}
