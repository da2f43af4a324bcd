package com.drarilor.mobile.firefly.preview.activity.mstar;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;

import com.drarilor.mobile.firefly.preview.activity.mstar.Viewer.StreamPlayerFragment;
import com.drarilor.mobile.firefly.start.MyApplication;
import com.drarilor.mobile.firefly.ui.BaseActivity;

/**
 * Host of the camera screens. It starts with the live view and shows each further screen in
 * place of the current one, so the back key returns to it.
 */
public class MainActivity extends BaseActivity {

	/**
	 * True while the live view is in front; the status feed polls the camera only then.
	 */
	public static boolean isPreview = false;
	private static Context mAppContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = getApplicationContext();
		MyApplication.addCameraActivity(this);
		// A restored activity gets its fragments back from the fragment manager.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(android.R.id.content, StreamPlayerFragment.newInstance(CameraCommand.getLiveStreamUrl()))
					.add(new FunctionListFragment(), "function_list")
					.commit();
		}
	}

	public static void addFragment(Fragment current, Fragment next) {
		isPreview = false;
		FragmentTransaction transaction = current.getFragmentManager().beginTransaction();
		transaction.replace(android.R.id.content, next);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Turns an address as WifiManager gives it, lowest byte first, into dotted form.
	 */
	public static String intToIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
				+ ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
	}

	public static Context getAppContext() {
		return mAppContext;
	}

	public static String getAppDir() {
		return mAppContext.getFilesDir().getAbsolutePath();
	}
}
