/*
 * Formats the phone's current local time as text.
 */
package com.drarilor.mobile.firefly.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyGetDate {

	/** 手机当前时间，AMBA摄像头camera_clock设置所用的格式 */
	public static String getdate() {
		// A new formatter on each call, since a SimpleDateFormat is not thread-safe to share.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return format.format(new Date());
	}
}
