/*
 * Short wrappers for a short Toast and for a log line.
 */
package com.drarilor.mobile.firefly.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class MyHint {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLog(String tag, String msg) {
		// Every message is logged at error level, whatever it says.
		Log.e(tag, msg);
	}
}
