/*
 * Builds a vertical pane of two check boxes in code, with no layout file, and ties each to a
 * stored preference. Each box is read once when the view is created and written back as soon as it
 * is toggled. The two values live in different stores: a private file holds a boolean, and the
 * default preferences hold an int.
 */
package com.drarilor.mobile.firefly.preview.activity.mstar.Control;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.drarilor.mobile.firefly.R;

/**
 * The live view's settings: whether the camera clock is set to the phone's when the live view
 * starts ("auto_toggle" isSync), and whether the stream is logged (default preferences
 * _stream_log, 1 on and 0 off).
 */
public class CameraSettingsFragment extends Fragment {

	public CameraSettingsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final SharedPreferences syncPref = getActivity().getSharedPreferences("auto_toggle", Activity.MODE_PRIVATE);
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		CheckBox sync = new CheckBox(getActivity());
		sync.setText(R.string.camera_clock);
		// When the app has never stored isSync, the box starts unchecked.
		sync.setChecked(syncPref.getBoolean("isSync", false));
		sync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit() writes to disk before returning, so a screen that reads isSync right
				// afterwards sees the new value.
				syncPref.edit().putBoolean("isSync", isChecked).commit();
			}
		});
		layout.addView(sync);

		CheckBox streamLog = new CheckBox(getActivity());
		streamLog.setText("Stream log");
		// Only the stored value 1 checks the box; 0, a missing key or any other number leaves it
		// unchecked.
		streamLog.setChecked(pref.getInt("_stream_log", 0) == 1);
		streamLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				pref.edit().putInt("_stream_log", isChecked ? 1 : 0).commit();
			}
		});
		layout.addView(streamLog);
		return layout;
	}
}
