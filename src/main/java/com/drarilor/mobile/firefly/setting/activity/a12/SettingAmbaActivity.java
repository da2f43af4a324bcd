/*
 * Shows an action-camera settings list and changes settings over the camera connection through
 * AmbaCommandHelper. Replies arrive in onReceiveMessage, which turns each command reply into a
 * numbered message for the main-thread handler, and the handler updates the list, opens option
 * pickers or sends the next request. At start, when a card is reported, free space is fetched
 * first and then all current settings, so the format row can show the space. Tapping a row sets
 * the shared title and currentName fields, which the option picker result, the Wi-Fi dialogs and
 * the success handling read later. Formatting runs the same space-then-settings sequence again to
 * refresh the list.
 */
package com.drarilor.mobile.firefly.setting.activity.a12;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.a12.connect.lib.AmbaCommand;
import com.drarilor.mobile.firefly.a12.connect.lib.AmbaCommandHelper;
import com.drarilor.mobile.firefly.a12.connect.lib.CameraMessage;
import com.drarilor.mobile.firefly.a12.connect.lib.CameraMessageCallback;
import com.drarilor.mobile.firefly.newprogram.NewPreviewAmbaActivity;
import com.drarilor.mobile.firefly.preview.activity.a12.PreviewAmbaActivity;
import com.drarilor.mobile.firefly.preview.activity.ntk.DialogActivity;
import com.drarilor.mobile.firefly.setting.activity.ntk.SettingEntity;
import com.drarilor.mobile.firefly.start.ConnectActivity;
import com.drarilor.mobile.firefly.start.MyApplication;
import com.drarilor.mobile.firefly.ui.BaseActivity;
import com.drarilor.mobile.firefly.util.AppConstant;
import com.drarilor.mobile.firefly.util.MyHandler;
import com.drarilor.mobile.firefly.util.MyHint;
import com.drarilor.mobile.firefly.util.MyResources;
import com.drarilor.mobile.firefly.util.Util;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingAmbaActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, CameraMessageCallback {

	/**
	 * Holds the last option string chosen in the picker, and is sent as the new value for the row
	 * in title.
	 */
	public static String result;
	private LayoutInflater mInflater;
	private List<SettingEntity> listSetting;
	/**
	 * Display order of rows, rebuilt on each settings reply: three section headers, each followed
	 * by camera keys.
	 */
	private List<String> listSetKey = new ArrayList<String>();
	private List<String> dialogList;

	/**
	 * 1 while the Wi-Fi name is being edited, 2 for the Wi-Fi password, and set back to 0 after
	 * any other setting succeeds.
	 */
	int WifiMsgSet;

	Dialog dialog;
	private ListView listview;
	private SetListAdapter adapter;
	private String title = "", currentName = "";
	private String wifiPwd, newCameraClock;
	private int indexDialog, indexItem;
	/**
	 * isClickPop blocks further row taps while a dialog, picker or request started by a tap is
	 * still open. It is cleared on cancel, on dismiss, on the picker result, and for rows that do
	 * nothing.
	 */
	private boolean isSize, isAlive, isClickPop;

	private SettingAmbaActivity mContext;
	private AmbaCommandHelper mCommandHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_ntk);
		initialize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isAlive = true;
	}

	private void initialize() {
		mContext = this;
		mInflater = LayoutInflater.from(this);
		MyApplication.addCameraActivity(SettingAmbaActivity.this);
		initializeTitle(R.string.setting, 0);
		initSetup();
		initListview();
	}

	/**
	 * The settings request is sent only after the space reply arrives (message 5), so with a card
	 * the format row gets a size. Without one, free keeps its empty initial value.
	 */
	private void initSetup() {
		isSize = false;
		result = "";
		listSetting = new ArrayList<SettingEntity>();
		dialogList = new ArrayList<String>();
		showLoadingUtil();
		mCommandHelper = new AmbaCommandHelper(SettingAmbaActivity.this);
		if (PreviewAmbaActivity.isOk || NewPreviewAmbaActivity.isOk) {
			mCommandHelper.sendGetSpace("free");
		} else {
			MyHint.showToast(mContext,
					MyResources.getString(mContext, R.string.no_sdcard));
			mCommandHelper.sendGetAllCurrentSetting();
		}
	}

	private void initListview() {
		listview = (ListView) findViewById(R.id.setting_list);
		adapter = new SetListAdapter(listSetting, mContext);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	/**
	 * Runs on the main thread, and each message code matches one reply type posted from
	 * onReceiveMessage.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent;
			switch (msg.what) {
			// A setting was accepted. A Wi-Fi name or password change shows a notice, waits 5
			// seconds on a background thread and then closes the camera activities. A factory
			// reset closes them at once. Any other setting reloads all settings to refresh the
			// list.
			case 2:
				if (title.equals("wifi_ssid") || title.equals("wifi_password")) {
					if (WifiMsgSet > 0) {
						MyHint.showToast(
								mContext,
								MyResources.getString(mContext,
										R.string.wifi_change_ok_msg));
						showLoadingUtil();
						new Thread() {
							public void run() {
								try {
									Thread.sleep(5000);
									hideLoadingUtil();
									MyApplication.exitCameraActivity();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				} else {
					if (title.equals("default_setting")) {
						MyApplication.exitCameraActivity();
					} else {
						WifiMsgSet = 0;
						showLoadingUtil();
						mCommandHelper.sendGetAllCurrentSetting();
						MyHint.showToast(mContext,
								MyResources.getString(mContext,
										R.string.set_success));
					}

				}
				break;
			case 3:
				// The rows built on the reply thread replace the listed ones here, on the main thread.
				listSetting.clear();
				listSetting.addAll((List<SettingEntity>) msg.obj);
				adapter.notifyDataSetChanged();
				hideLoadingUtil();
				break;
			// A format finished, so free space is queried again, which then leads to a full
			// settings reload through message 5.
			case 4:
				mCommandHelper.sendGetSpace("free");
				break;
			case 5:
				// The space reply value is turned into the free text first, so the settings rows
				// built next carry it on the format row.
				getSdText((Long) msg.obj);
				mCommandHelper.sendGetAllCurrentSetting();
				break;
			// Opens the option picker for the tapped row, passing its key, current value and the
			// options just received. The choice comes back in onActivityResult with request code
			// 1.
			case 9:
				if (title.equals("video_resolution")
						|| title.equals("photo_size")) {
					isSize = true;
				}
				intent = new Intent(mContext, DialogActivity.class);
				intent.putExtra(AppConstant.OPTION_NAME_KEY, title);
				intent.putExtra(AppConstant.OPTION_CURRENT_KEY, currentName);
				intent.putExtra(AppConstant.SET_OPTION_KEY,
						(Serializable) dialogList);
				startActivityForResult(intent, 1);
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isClickPop)
			return;
		isClickPop = true;
		indexItem = position;
		mCommandHelper.sendStopVF();
		title = listSetting.get(indexItem).getName();
		currentName = listSetting.get(indexItem).getResult();
		if (title.equals(MyResources.getString(mContext,
				R.string.set_tab_video))
				|| title.equals(MyResources.getString(mContext,
						R.string.set_tab_photo))
				|| title.equals(MyResources.getString(mContext,
						R.string.set_tab_public))) {
			isClickPop = false;
			return;
		}
		if (title.equals("wifi_ssid")) {
			WifiMsgSet = 1;
			showCameraConfigurationDialog(listSetting.get(indexItem).getResult());
			return;
		}
		if (title.equals("wifi_password")) {
			WifiMsgSet = 2;
			showCameraConfigurationDialog(listSetting.get(indexItem).getResult());
			return;
		}
		if (title.equals("default_setting")) {
			showConfirmDialog(R.string.default_setting_hint);
			return;
		}
		// Formatting is offered only when one of the preview screens reported a card; otherwise a
		// no-card notice is shown and the lock is released.
		if (title.equals("sdcard_need_format")) {
			if (PreviewAmbaActivity.isOk || NewPreviewAmbaActivity.isOk) {
				showConfirmDialog(R.string.sdcard_format_msg);
			} else {
				MyHint.showToast(mContext,
						MyResources.getString(mContext, R.string.no_sdcard));
				isClickPop = false;
			}
			return;
		}
		if (title.equals("camera_clock")) {
			isClickPop = false;
			return;
		}
		if (title.equals("hw_version")) {
			isClickPop = false;
			return;
		}
		if (title.equals("sw_version")) {
			isClickPop = false;
			return;
		}
		// Time-lapse options are requested only when the current video resolution text contains
		// "30P" and not "SuperView". Otherwise a limit notice is shown.
		if(title.equals("video_timelapse")){
			if (ConnectActivity.setInfo.getVideo_resolution().contains("30P") && !ConnectActivity.setInfo.getVideo_resolution().contains("SuperView")) {
				mCommandHelper.sendGetSingleSettingOptions(title);
			} else {
				Toast.makeText(mContext,  MyResources.getString(mContext, R.string.timelapse_limit), Toast.LENGTH_SHORT).show();
				isClickPop=false;
			}
		} else {
			mCommandHelper.sendGetSingleSettingOptions(title);
		}
	}

	/**
	 * strId both provides the message text and selects the action on OK: reset sends
	 * default_setting=on, and format sends format for "C". The command reply then drives the
	 * handler.
	 */
	private void showConfirmDialog(int strId) {
		String message = MyResources.getString(mContext, strId);
		Dialog builder = new AlertDialog.Builder(mContext)
				.setMessage(message)
				.setPositiveButton(
						MyResources.getString(mContext, R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								showLoadingUtil();
								switch (strId) {
								case R.string.default_setting_hint:
									mCommandHelper.sendSetSetting(
											"default_setting", "on");
									break;
								case R.string.sdcard_format_msg:
									mCommandHelper.sendFormat("C");
									break;
								}
							}
						})
				.setNegativeButton(
						MyResources.getString(mContext, R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								isClickPop = false;
							}
						}).create();
		builder.show();
		// The dismiss listener releases the tap lock however the dialog closes, including when OK
		// is pressed.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				isClickPop = false;
			}
		});
	}

	/**
	 * The local title is the dialog heading and hides the field of the same name. WifiMsgSet
	 * decides which of the two input rows stays visible and which field is filled with the current
	 * value.
	 */
	private void showCameraConfigurationDialog(String old_result) {
		String title = "";
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.camera_name_password_set_2, null);
		LinearLayout wifi_name_ll = (LinearLayout) textEntryView
				.findViewById(R.id.wifi_name_ll);
		LinearLayout wifi_password_ll = (LinearLayout) textEntryView
				.findViewById(R.id.wifi_password_ll);
		final EditText txtoldSsid = ((EditText) textEntryView
				.findViewById(R.id.camera_name));
		final EditText txtnewPwd = ((EditText) textEntryView
				.findViewById(R.id.wifi_password));
		if (WifiMsgSet == 1) {
			wifi_password_ll.setVisibility(View.GONE);
			txtoldSsid.setText(old_result);
			title = MyResources.getString(mContext,
					R.string.camera_wifi_name_configuration);
		} else if (WifiMsgSet == 2) {
			wifi_name_ll.setVisibility(View.GONE);
			txtnewPwd.setText(old_result);
			title = MyResources.getString(mContext,
					R.string.camera_wifi_pass_configuration);
		}
		dialog = new AlertDialog.Builder(SettingAmbaActivity.this)
				.setTitle(title)
				.setView(textEntryView)
				.setCancelable(true)
				.setPositiveButton(R.string.camera_configuration_set,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								String wifiName, wifiPassword;
								switch (WifiMsgSet) {
								case 1:
									wifiName = txtoldSsid.getText().toString();
									// Wi-Fi names must be 1 to 18 characters; for example, an
									// empty name is rejected with a notice and nothing is sent.
									if (wifiName.length() > 18 || wifiName.length() < 1) {
										MyHint.showToast(mContext,
												MyResources.getString(mContext,
														R.string.camera_name_limit_a12));
										return;
									}
									try {
										// Sets the field named mShowing, declared in the
										// superclass of the clicked dialog's class, to true by
										// reflection before sending the new name. Any failure
										// there is only printed, and the command is then not sent.
										Field mShowing = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										mShowing.setAccessible(true);
										mShowing.set(dialog, true);
										mCommandHelper.sendSetSetting("wifi_ssid", wifiName);
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								case 2:
									wifiPassword = txtnewPwd.getText().toString();
									// Passwords must be 8 to 10 characters; for example, "abc123"
									// has 6 and is rejected with a notice.
									if (wifiPassword.length() > 10 || wifiPassword.length() < 8) {
										MyHint.showToast(mContext,
												MyResources.getString(mContext,
														R.string.password_limit));
										return;
									}
									try {
										Field mShowing = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										mShowing.setAccessible(true);
										mShowing.set(dialog, true);
										mCommandHelper.sendSetSetting("wifi_password", wifiPassword);
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								}
							}
						}).create();
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				isClickPop = false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isClickPop = false;
		// Only the picker's select result code sends a change. Any other result just releases the
		// tap lock, leaving the setting as it was.
		if (resultCode == AppConstant.SELECT_OPTION_CODE) {
			result = data.getStringExtra(AppConstant.OPTION_KEY);
			// indexOf returns -1 when the returned text is not in the current option list.
			indexDialog = dialogList.indexOf(result);
			mContext.mCommandHelper.sendSetSetting(title, result);
		}
	}

	@Override
	public void onReceiveErrorMessage(CameraMessage pMsg, JSONObject reply) {

	}

	@Override
	public void onReceiveNotification(JSONObject reply) {
	}

	@Override
	public void onReceiveMessage(CameraMessage message, JSONObject reply) {
		if (reply == null) {
			return;
		}
		int msgId = message.getCommand();

		switch (msgId) {
		case AmbaCommand.AMBA_SET_SETTING:
			MyHandler.sendMessage(2, null, handler);
			break;
		case AmbaCommand.AMBA_GET_ALL_CURRENT_SETTINGS:
			try {
				// Each element of param is an object whose first key is the setting name and whose
				// value is its current value. Video resolution values are converted for display
				// before the rows are built.
				JSONArray array = reply.optJSONArray("param");
				if (array != null) {
					List<SettingEntity> list = new ArrayList<SettingEntity>();
					List<String> list_key = new ArrayList<String>();
					List<SettingEntity> rows = new ArrayList<SettingEntity>();
					listSetKey.clear();
					Util.getAmbaCameraInfo(array);
					String key = "", value = "";
					JSONObject obj;
					for (int i = 0; i < array.length(); i++) {
						obj = array.optJSONObject(i);
						key = obj.keys().next().toString();
						value = obj.optString(obj.keys().next().toString());
						list_key.add(key);
						if (key.equals("video_resolution")) {
							value = Util.showResolution(value);
						}
						list.add(new SettingEntity("", key, value, false));
					}
					key =MyResources.getString(mContext, R.string.set_tab_video);
					listSetKey.add(key);
					listSetKey.add("video_quality");
					listSetKey.add("detection");
					listSetKey.add("dual_files");
					listSetKey.add("video_stamp");
					listSetKey.add("loop_record");
					listSetKey.add("quick_capture");
					listSetKey.add("auto_dvr");
					listSetKey.add("mic_volume");
					value = MyResources.getString(mContext,
							R.string.set_tab_photo);										
					listSetKey.add(value);
					listSetKey.add("photo_quality");
					listSetKey.add("long_exposure");
					listSetKey.add("photo_stamp");
					value= MyResources.getString(mContext,
							R.string.set_tab_public);
					listSetKey.add(value);
					listSetKey.add("delay_off");
					listSetKey.add("tv_mode");
					listSetKey.add("light_freq");
					listSetKey.add("auto_shutdown");
					listSetKey.add("screen_off");
					listSetKey.add("status_led");
					listSetKey.add("beep");
					listSetKey.add("date_format");
					listSetKey.add("language");
					listSetKey.add("wifi_ssid");
					listSetKey.add("wifi_password");
					listSetKey.add("hw_version");
					// Rows follow the listSetKey order. Headers get an empty value, and keys the
					// camera did not report are left out, so the list shrinks to what the camera
					// supports.
					for (int i = 0; i < listSetKey.size(); i++) {
						key = listSetKey.get(i);
						if (key.equals(MyResources.getString(mContext,
								R.string.set_tab_video))
								|| key.equals(MyResources.getString(mContext,
										R.string.set_tab_photo))
								|| key.equals(MyResources.getString(mContext,
										R.string.set_tab_public))) {
							rows.add(new SettingEntity("", key, "", false));
						} else {
							int index = list_key.indexOf(key);
							if (index >= 0) {
								rows.add(list.get(index));
							}
						}
					}
					// Format and reset rows are always appended last. The format row shows the
					// free-space text from the latest space reply.
					rows.add(new SettingEntity("", "sdcard_need_format",free, false));
					rows.add(new SettingEntity("", "default_setting","", false));
					// The new rows go to the handler rather than into listSetting here, so the
					// adapter's list only changes on the main thread.
					MyHandler.sendMessage(3,rows, handler);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
		case AmbaCommand.AMBA_FORMAT:
			MyHandler.sendMessage(4, null, handler);
			break;
		case AmbaCommand.AMBA_GET_SPACE:
			MyHandler.sendMessage(5,
					reply.optLong("param"), handler);
			break;
		case AmbaCommand.AMBA_GET_SINGLE_SETTING_OPTIONS:
			try {
				// Builds the picker choices from options. Resolution entries are converted for
				// display, so onActivityResult sends the displayed text back.
				JSONArray array = reply.optJSONArray("options");
				if (array != null) {
					dialogList.clear();
					String string;
					for (int i = 0; i < array.length(); i++) {
						string = array.opt(i).toString();
						if (reply.optString("param").equals("video_resolution")) {
							dialogList.add(Util.showResolution(string));
						} else if (reply.optString("param").equals("long_exposure")
								&& string.equals("off")) {
							// "off" is not offered for long exposure
						} else {
							dialogList.add(string);
						}
					}
				}
				// Sent even when options is missing, in which case the list keeps its previous
				// entries.
				MyHandler.sendMessage(9,
						dialogList, handler);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Set by getSdText; read when the format row is built.
	 */
	String free = ""; // 剩余空间

	/**
	 * free / 1024 is whole-number long division, so M drops fractions. For 3145728, M is 3072 and
	 * G is 3.0, giving "3.0G". For 1536, M is 1 and G is below 1, giving "1.0M". Values under 1024
	 * give M 0 and are shown as-is with "K", for example "512.0K".
	 */
	private void getSdText(Long free) {
		float M = 0, G = 0;
		M = free / 1024;
		G = M / 1024;
		if (M > 0) {
			if (G >= 1) {
				this.free = String.format("%.1f", G) + "G";
			} else {
				this.free = String.format("%.1f", M) + "M";
			}
		} else {
			this.free = String.format("%.1f", (float) free) + "K";
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isAlive = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isClickPop = false;
		hideLoadingUtil();
	}
}
