// Stand-in for Bugly's CrashReport: the crash reporting service MyApplication starts. There is no
// service here, so starting it only notes the call in the log.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i(TAG, "crash reporting not available, app id " + appId);
    }
}
