/*
 * Static shortcuts for reading strings, colours and drawables from a Context's resources, plus a
 * parser for the camera list's time text.
 */
package com.drarilor.mobile.firefly.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MyResources {

	public static String getString(Context context, int id) {
		return context.getResources().getString(id);
	}

	public static int getColor(Context context, int id) {
		return context.getResources().getColor(id);
	}

	/** 也接受颜色资源id（如R.color.black），此时得到ColorDrawable */
	public static Drawable getDrawable(Context context, int id) {
		return context.getResources().getDrawable(id);
	}

	/**
	 * 把AMBA文件列表中的时间（"yyyy-MM-dd HH:mm:ss"）转成毫秒，无法解析时返回0
	 */
	public static long getMillionSeconds(String time) {
		// The text is read in the phone's default time zone, so the result is epoch milliseconds
		// for that local time. A new formatter per call avoids sharing one across threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			return format.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
