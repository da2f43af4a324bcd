package com.drarilor.mobile.firefly.preview.activity.mstar;

import android.app.Fragment;
import android.os.Handler;
import android.os.Message;

/**
 * A fragment without a view that feeds the camera status to the menu handler. While the
 * activity is resumed and the live view is in front, it asks the camera for its status once a
 * second and sends each reply that differs from the one before to the handler as the Message's
 * obj, the way a camera reports its changes. The first reply is only kept: the live view reads the
 * starting state itself.
 */
public class FunctionListFragment extends Fragment {

	private static Handler mMenuHandler;
	private volatile boolean mRunning;
	private Thread mStatusThread;
	private String mLastStatus;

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
						if (status != null && mRunning && mLastStatus != null && !status.equals(mLastStatus)) {
							Message msg = handler.obtainMessage();
							msg.obj = status;
							handler.sendMessage(msg);
						}
						if (status != null)
							mLastStatus = status;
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
