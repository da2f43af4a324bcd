package com.drarilor.mobile.firefly.preview.activity.mstar;

import android.app.Fragment;
import android.os.Handler;
import android.os.Message;

/**
 * A fragment without a view that feeds the camera status to the menu handler. While the
 * activity is resumed and the live view is in front, it asks the camera for its status once a
 * second and sends each reply to the handler as the Message's obj.
 */
public class FunctionListFragment extends Fragment {

	private static Handler mMenuHandler;
	private volatile boolean mRunning;
	private Thread mStatusThread;

	public static void setMenuHandler(Handler handler) {
		mMenuHandler = handler;
	}

	@Override
	public void onResume() {
		super.onResume();
		mRunning = true;
		mStatusThread = new Thread() {
			@Override
			public void run() {
				while (mRunning) {
					Handler handler = mMenuHandler;
					if (MainActivity.isPreview && handler != null) {
						String status = CameraCommand.sendRequest(CameraCommand.commandCameraStautsUrl());
						if (status != null && mRunning) {
							Message msg = handler.obtainMessage();
							msg.obj = status;
							handler.sendMessage(msg);
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		mStatusThread.start();
	}

	@Override
	public void onPause() {
		mRunning = false;
		mStatusThread.interrupt();
		super.onPause();
	}
}
