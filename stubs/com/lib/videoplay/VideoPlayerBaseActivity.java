// Stand-in for the video player library's VideoPlayerBaseActivity: the base of the two file
// player activities. It gives them the loading overlay, shown and hidden through the app's
// LoadingUtil as ui.BaseActivity does.
package com.lib.videoplay;

import android.app.Activity;

import com.drarilor.mobile.firefly.util.LoadingUtil;

public class VideoPlayerBaseActivity extends Activity {
    /**
     * Created on the first show; hiding before any show does nothing.
     */
    private LoadingUtil loadingUtil;

    public void showLoadingUtil() {
        if (loadingUtil == null) {
            loadingUtil = new LoadingUtil(this);
        }
        loadingUtil.showWaiting(false);
    }

    public void hideLoadingUtil() {
        if (loadingUtil != null) {
            loadingUtil.hideWaiting();
        }
    }
}
