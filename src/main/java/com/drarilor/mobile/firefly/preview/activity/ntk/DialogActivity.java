/*
 * Shows a wheel picker for one setting and returns the chosen option to the activity that started
 * it. initSetup reads the title key, the raw option keys and the current key from the launching
 * intent, translates them for display and places the wheel on the current option. selectPos is the
 * state the methods share: setup sets it, onScrollingFinished updates it, and the confirm click
 * reads it in getSelectParam. That method returns the index and raw key through setResult with
 * SELECT_OPTION_CODE, then finishes. For the video resolution dialog, while
 * ConnectActivity.setInfo is present, some choices are refused with a toast instead.
 */
package com.drarilor.mobile.firefly.preview.activity.ntk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.start.ConnectActivity;
import com.drarilor.mobile.firefly.start.MyApplication;
import com.drarilor.mobile.firefly.ui.BaseActivity;
import com.drarilor.mobile.firefly.util.AppConstant;
import com.drarilor.mobile.firefly.util.LanguageStringUtil;
import com.drarilor.mobile.firefly.util.MyResources;
import com.lib.Wheel.AbstractWheel;
import com.lib.Wheel.ArrayWheelAdapter;
import com.lib.Wheel.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

public class DialogActivity extends BaseActivity implements OnWheelScrollListener {

	private DialogActivity mContext;
	private TextView dialog_title;
	private AbstractWheel wheel_view;
	private TextView wheel_confim;

	private List<String> dialogList;
	private List<String> displayList;
	private int selectPos;
	private int diaplayHeight = 240;
	/**
	 * Raw option-name key from the intent, as opposed to its translated title; it is sent back as
	 * the "name" extra.
	 */
	private String getTitle = "";//判断要显示的内容

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_activity);
		initialize();
	}

	private void initialize() {
		mContext = this;
		MyApplication.addEventActivity(mContext);
		initView();
		initSetup();
	}

	private void initView() {
		RelativeLayout app_bg = (RelativeLayout) findViewById(R.id.app_bg);
		app_bg.setBackgroundColor(getResources().getColor(
				R.color.black_light));
		dialog_title = (TextView) findViewById(R.id.wheel_title);
		wheel_confim = (TextView) findViewById(R.id.wheel_confim);
		wheel_view = (AbstractWheel) findViewById(R.id.wheel_view);
	}

	private void initSetup() {
		displayList = new ArrayList<String>();
		Intent intent = getIntent();
		getTitle = intent.getStringExtra(AppConstant.OPTION_NAME_KEY);
		String title_str = LanguageStringUtil.getRString(mContext, getTitle);
		// An empty translation falls back to the raw key, so an untranslated key still shows as
		// text.
		dialog_title.setText(title_str.equals("")?getTitle:title_str);

		// The launching intent must carry this list under SET_OPTION_KEY, because the loop below
		// dereferences it at once.
		dialogList = (List<String>) intent.getSerializableExtra(AppConstant.SET_OPTION_KEY);
		for (int i = 0; i < dialogList.size(); i++) {
			String itemName = dialogList.get(i);
			String str = LanguageStringUtil.getRString(mContext, itemName);
			// displayList holds the display text and dialogList holds the raw keys. Their indexes line
			// up, so selectPos indexes both.
			displayList.add(str.equals("")?itemName:str);
		}

		String [] options_array = new String[displayList.size()];
		displayList.toArray(options_array);

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(mContext, options_array, 2);
		adapter.setItemResource(R.layout.vertical_wheel_text_centered);
		adapter.setItemTextResource(R.id.text);
		wheel_view.setViewAdapter(adapter);

		wheel_view.addScrollingListener(this);
		String currentName = intent.getStringExtra(AppConstant.OPTION_CURRENT_KEY);
		// Matched against the raw keys. If the current value is not one of them, indexOf yields
		// -1, the wheel stays on its first item and selectPos follows it.
		selectPos = dialogList.indexOf(currentName);
		wheel_view.setCurrentItem(selectPos);
		selectPos = wheel_view.getCurrentItem();

		wheel_confim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getSelectParam();
			}
		});
	}

	/**
	 * Tells the video resolution dialog apart by comparing the displayed, translated title with
	 * the translation of "video_resolution", not by the raw key in getTitle.
	 */
	private void getSelectParam() {

		Intent intent = new Intent();
		String title = this.dialog_title.getText().toString();
		if (title.trim().equals(LanguageStringUtil.getRString(mContext, "video_resolution"))) {
			if (ConnectActivity.setInfo != null){

				// The pick is accepted when timelapse is "off", or when the raw key contains "30P"
				// and not "SuperView". For example, with timelapse on, a key "4K30P" is returned,
				// while "4K60P" or "SuperView30P" only shows the toast and the dialog stays open.
				if (ConnectActivity.setInfo.getVideo_timelapse().equals("off") || (!ConnectActivity.setInfo.getVideo_timelapse().equals("off") && dialogList.get(selectPos).contains("30P") && !dialogList.get(selectPos).contains("SuperView"))) {
					intent.putExtra(AppConstant.OPTION_INDEX, selectPos);
					intent.putExtra(AppConstant.OPTION_KEY, dialogList.get(selectPos));

					setResult(AppConstant.SELECT_OPTION_CODE, intent);
					finish();
				} else {
					Toast.makeText(mContext, MyResources.getString(mContext, R.string.video_resolution_limit), Toast.LENGTH_SHORT).show();
				}
			} else {
				// With no camera settings loaded, any resolution is accepted and no timelapse
				// check is made.
				intent.putExtra(AppConstant.OPTION_INDEX, selectPos);
				intent.putExtra(AppConstant.OPTION_KEY, dialogList.get(selectPos));
				intent.putExtra("name", getTitle);

				setResult(AppConstant.SELECT_OPTION_CODE, intent);
				finish();
			}

		} else {
			intent.putExtra(AppConstant.OPTION_INDEX, selectPos);
			intent.putExtra(AppConstant.OPTION_KEY, dialogList.get(selectPos));
			intent.putExtra("name", getTitle);

			setResult(AppConstant.SELECT_OPTION_CODE, intent);
			finish();
		}
	}

	@Override
	public void onScrollingStarted(AbstractWheel wheel) {

	}

	@Override
	public void onScrollingFinished(AbstractWheel wheel) {
		// selectPos changes only when a scroll settles, so the confirm click always uses the last
		// settled item.
		selectPos = wheel.getCurrentItem();
	}

}
