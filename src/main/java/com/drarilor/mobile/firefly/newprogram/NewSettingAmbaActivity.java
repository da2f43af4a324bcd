/*
 * Shows the camera's current settings as a list and sends the user's changes back over the camera
 * command channel. initSetup asks the camera for free space or for all settings, and each reply
 * reaches onReceiveMessage, which turns it into a numbered message for the handler so list and
 * dialog work runs on the handler's thread. The replies chain: free space (5) formats the card
 * text and then asks for all settings, and the settings reply (3) fills the list in a fixed key
 * order. Tapping a row opens a confirm dialog, a WiFi edit dialog, or fetches that setting's
 * options (9) for DialogActivity, whose pick comes back in onActivityResult as a set command; its
 * success (2) either reloads or exits. The fields title, currentName, WifiMsgSet and isClickPop
 * carry the tapped row's state across these steps.
 */
package com.drarilor.mobile.firefly.newprogram;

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
import com.drarilor.mobile.firefly.preview.activity.a12.PreviewAmbaActivity;
import com.drarilor.mobile.firefly.preview.activity.ntk.DialogActivity;
import com.drarilor.mobile.firefly.setting.activity.a12.SetListAdapter;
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

public class NewSettingAmbaActivity extends BaseActivity implements AdapterView.OnItemClickListener, CameraMessageCallback{
	/**
	 * True between onResume and onPause.
	 */
	private boolean isAlive;
	/**
	 * Lets only one pop-up open at a time; set on tap and cleared by header or read-only rows,
	 * dialog dismiss or cancel, and onActivityResult.
	 */
	private boolean isClickPop;
	/**
	 * Set when the options list opened is for video_resolution or photo_size; reset in initSetup.
	 */
	private boolean isSize;
	private LayoutInflater mInflater;
	private NewSettingAmbaActivity mContext;
	private AmbaCommandHelper mCommandHelper;
	private ListView listview;
	private SetListAdapter adapter;
	private List<SettingEntity> listSetting;
	/**
	 * Fixed display order of the list; the three section headers use their localized labels as
	 * keys.
	 */
	private List<String> listSetKey = new ArrayList<String>();
	private String title = "";//标题
	private String currentName = "";//当前选项
	/**
	 * Options from the last single-setting reply, passed to DialogActivity and searched in
	 * onActivityResult.
	 */
	private List<String> dialogList;
	Dialog dialog;
	/**
	 * 1 while editing the SSID, 2 while editing the password, set back to 0 after a non-WiFi
	 * setting succeeds.
	 */
	int WifiMsgSet ;
	private String wifiPwd;
	private String newCameraClock;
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
		mInflater = LayoutInflater.from(mContext);
		// Registers with the application's camera activities; the handler calls exitCameraActivity
		// after a WiFi or default-setting change.
		MyApplication.addCameraActivity(this);
		initializeTitle(R.string.setting, 0);
		initSetup();
		initListview();
	}
	
	private void initSetup() {
		isSize = false;
		// result is static, so it is reset for each new screen.
		result = "";
		listSetting = new ArrayList<SettingEntity>();
		dialogList = new ArrayList<String>();
		// Stays visible until case 3 of the handler has filled the list.
		showLoadingUtil();
		mCommandHelper = new AmbaCommandHelper(mContext);
		// With a card reported by either preview, space is read first so the format row can show
		// it; otherwise free stays "" and the settings are read at once.
		if(PreviewAmbaActivity.isOk||NewPreviewAmbaActivity.isOk){
			mCommandHelper.sendGetSpace("free");
		}else{
			MyHint.showToast(mContext, MyResources.getString(mContext, R.string.no_sdcard));
			mCommandHelper.sendGetAllCurrentSetting();
		}
	}

	private void initListview() {
		listview = (ListView) findViewById(R.id.setting_list);
		adapter = new SetListAdapter(listSetting, mContext);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
		// Ignores taps while an earlier tap's pop-up or request is still open.
		if(isClickPop)return;
		isClickPop = true;
		// The live view is stopped before any dialog, whichever row was tapped.
		mCommandHelper.sendStopVF();//关闭实时显示
		indexItem = position;
		title = listSetting.get(indexItem).getName();
		currentName = listSetting.get(indexItem).getResult();
		// Section header rows hold only a label, so the tap just releases the gate.
		if(title.equals(MyResources.getString(mContext, R.string.set_tab_video))
				||title.equals(MyResources.getString(mContext, R.string.set_tab_photo))
				||title.equals(MyResources.getString(mContext, R.string.set_tab_public))){
			isClickPop = false;
		}else{
			if(title.equals("wifi_ssid")){
				WifiMsgSet=1;
				showCameraConfigurationDialog(listSetting.get(indexItem).getResult());
			}else if(title.equals("wifi_password")){
				WifiMsgSet=2;
				showCameraConfigurationDialog(listSetting.get(indexItem).getResult());
			}else if(title.equals("default_setting")){
				// Confirmed via showConfirmDialog, which sends the reset command.
				showConfirmDialog(R.string.default_setting_hint);
			}else if(title.equals("sdcard_need_format")){
				// Formatting needs a card, judged by the same preview flags as initSetup.
				if(PreviewAmbaActivity.isOk||NewPreviewAmbaActivity.isOk){
					showConfirmDialog(R.string.sdcard_format_msg);
				}else{
					MyHint.showToast(mContext, MyResources.getString(mContext, R.string.no_sdcard));
					isClickPop = false;
				}
			}else if(title.equals("camera_clock")){
				isClickPop = false;
			}else if(title.equals("hw_version")){
				isClickPop = false;
			}else if(title.equals("sw_version")){
				isClickPop = false;
			}else if(title.equals("video_timelapse")){
				// Time-lapse is offered only when the stored resolution contains "30P" and not
				// "SuperView", e.g. "1080 30P" passes.
				if(ConnectActivity.setInfo.getVideo_resolution().contains("30P")&&!ConnectActivity.setInfo.getVideo_resolution().contains("SuperView")){
					mCommandHelper.sendGetSingleSettingOptions(title);
				}else{
					Toast.makeText(mContext, MyResources.getString(mContext, R.string.timelapse_limit), Toast.LENGTH_SHORT).show();
					isClickPop = false;
				}
			}else{
				// The options reply comes back as handler case 9.
				mCommandHelper.sendGetSingleSettingOptions(title);
			}
		}
	}

	/**
	 * indexItem is the tapped row; indexDialog is the chosen option's place in dialogList, -1 if
	 * absent.
	 */
	private int indexItem,indexDialog;
	/**
	 * strId both sets the message and picks which command OK sends.
	 */
	private void showConfirmDialog(final int strId) {
		Dialog dialog = new AlertDialog.Builder(mContext)
		.setMessage(MyResources.getString(mContext, strId))
		.setPositiveButton(MyResources.getString(mContext, R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface pop, int arg1) {
						// The loading view waits for the reply: a set reply leads to handler case
						// 2, a format reply to case 4.
						showLoadingUtil();
						switch (strId) {
						case R.string.default_setting_hint:
							mCommandHelper.sendSetSetting("default_setting", "on");
							break;
						case R.string.sdcard_format_msg:
							mCommandHelper.sendFormat("C");
							break;
						default:
							break;
						}
					}
				}).setNegativeButton(MyResources.getString(mContext, R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						isClickPop = false;
					}
				}).create();
		dialog.show();
		// Registered after show; clears the gate whether the dialog closed by OK, cancel or back.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				isClickPop = false;
			}
		});
	}
	
	/**
	 * 显示WIFI修改的Dialog
	 */
	private void showCameraConfigurationDialog(final String oldSsid) {
		// oldSsid is the row's current value and fills the password field too when WifiMsgSet is
		// 2.
		View view = LayoutInflater.from(this).inflate(
				R.layout.camera_name_password_set_2, null);
		LinearLayout ll_ssid = (LinearLayout) view
				.findViewById(R.id.wifi_name_ll);
		LinearLayout ll_pwd = (LinearLayout) view
				.findViewById(R.id.wifi_password_ll);
		final EditText txtoldSsid = (EditText) view
				.findViewById(R.id.camera_name);
		final EditText txtnewPwd = (EditText) view
				.findViewById(R.id.wifi_password);
		String title = "";
		// WifiMsgSet hides the half of the layout not being edited.
		if(WifiMsgSet == 1){
			ll_pwd.setVisibility(View.GONE);
			txtoldSsid.setText(oldSsid);
			title=MyResources.getString(mContext, R.string.camera_wifi_name_configuration);
		}else if(WifiMsgSet == 2){
			ll_ssid.setVisibility(View.GONE);
			txtnewPwd.setText(oldSsid);
			title=MyResources.getString(mContext, R.string.camera_wifi_pass_configuration);
		}
		// Stored in the field; inside the click listener the parameter named dialog is meant.
		dialog = new AlertDialog.Builder(this).setTitle(title).setView(view).setCancelable(true)
				.setPositiveButton(R.string.camera_configuration_set,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if(WifiMsgSet==1){
									String newSsid = txtoldSsid.getText().toString();
									// SSIDs of 1 to 18 characters are sent; an empty or
									// 19-character name only shows the limit toast.
									if(newSsid.length() > 18 || newSsid.length() < 1){
										MyHint.showToast(mContext, MyResources.getString(mContext, R.string.camera_name_limit_a12));
									}else{
										try {
											// Sets the private mShowing field of the dialog's
											// superclass to true before sending; if the field
											// lookup fails, the exception is printed and nothing
											// is sent.
											Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
											field.setAccessible(true);
											field.set(dialog, true);
											mCommandHelper.sendSetSetting("wifi_ssid", newSsid);
										}catch (Exception e) {
											e.printStackTrace();
										}
									}
								}else if(WifiMsgSet==2){
									String newpwd = txtnewPwd.getText().toString();
									// Passwords of 8 to 10 characters are sent, so 7 or 11
									// characters only show the limit toast.
									if(newpwd.length() > 10 || newpwd.length() < 8){
										MyHint.showToast(mContext, MyResources.getString(mContext, R.string.password_limit));
									}else{
										try {
											Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
											field.setAccessible(true);
											field.set(dialog, true);
											mCommandHelper.sendSetSetting("wifi_password", newpwd);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}).create();
		dialog.show();
		// Whatever closes the WiFi dialog, the next tap is allowed again.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				isClickPop = false;
			}
		});
	}

	/**
	 * Last option chosen in DialogActivity.
	 */
	public static String result;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		super.onActivityResult(requestCode, resultCode, arg2);
		isClickPop = false;
		// Only SELECT_OPTION_CODE carries a pick; any other result code just releases the gate.
		if(resultCode == AppConstant.SELECT_OPTION_CODE){
			result = arg2.getStringExtra(AppConstant.OPTION_KEY);
			indexDialog = dialogList.indexOf(result);
			// title still holds the tapped row's key, which is the setting name the camera
			// expects.
			mContext.mCommandHelper.sendSetSetting(title, result);
		}
	}

	@Override
	public void onReceiveMessage(CameraMessage message, JSONObject object) {
		// Replies without a JSON body are ignored.
		if (object != null) {
			switch (message.getCommand()) {
			case AmbaCommand.AMBA_SET_SETTING://设置成功
				MyHandler.sendMessage(2, null, handler);
				break;
			case AmbaCommand.AMBA_GET_ALL_CURRENT_SETTINGS://获取全部当前设置
				try {
					// Each element of param is expected to be a one-key object such as
					// {"Beep":"on"}.
					JSONArray jArray = object.optJSONArray("param");
					if(jArray != null){
						List<SettingEntity> lSetting = new ArrayList<SettingEntity>();
						List<String> lkey = new ArrayList<String>();
						List<SettingEntity> rows = new ArrayList<SettingEntity>();
						// The keys are cleared and the rows built anew, so a repeated reply
						// replaces the rows instead of adding to them.
						listSetKey.clear();
						// The whole array is also handed to Util.getAmbaCameraInfo.
						Util.getAmbaCameraInfo(jArray);
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject obj = jArray.optJSONObject(i);
							// Only the first key of each object is read, both as the name and to
							// fetch its value.
							String key = obj.keys().next().toString();
							String value = obj.optString(obj.keys().next().toString());
							lkey.add(key);
							// Resolutions are stored in their display form.
							if(key.equals("video_resolution")){
								value = Util.showResolution(value);
							}
							SettingEntity se = new SettingEntity("", key, value, false);
							lSetting.add(se);
						}
						// Rows follow this order, not the reply's: a key missing from the reply
						// gives no row, and reply keys not named here are not shown.
						listSetKey.add(MyResources.getString(mContext, R.string.set_tab_video));
						listSetKey.add("video_quality");
						listSetKey.add("Detection");
						listSetKey.add("Dual_Files");
						listSetKey.add("video_stamp");
						listSetKey.add("Loop_Record");
						listSetKey.add("Quick_Capture");
						listSetKey.add("Auto_DVR");
						listSetKey.add("Mic_Volume");
						listSetKey.add(MyResources.getString(mContext, R.string.set_tab_photo));
						listSetKey.add("photo_quality");
						listSetKey.add("Long_Exposure");
						listSetKey.add("photo_stamp");
						listSetKey.add(MyResources.getString(mContext, R.string.set_tab_public));
						listSetKey.add("Delay_OFF");
						listSetKey.add("TV_Mode");
						listSetKey.add("Light_Freq");
						listSetKey.add("Auto_Shutdown");
						listSetKey.add("Screen_OFF");
						listSetKey.add("Status_LED");
						listSetKey.add("Beep");
						listSetKey.add("camera_clock");
						listSetKey.add("date_format");
						listSetKey.add("Language");
						listSetKey.add("wifi_ssid");
						listSetKey.add("wifi_password");
						listSetKey.add("hw_version");
						for (int j = 0; j < listSetKey.size(); j++) {
							int indexSet = 0;
							String key = listSetKey.get(j);
							if(key.equals(MyResources.getString(mContext, R.string.set_tab_video))||
									key.equals(MyResources.getString(mContext, R.string.set_tab_photo))||
									key.equals(MyResources.getString(mContext, R.string.set_tab_public))){
								SettingEntity se = new SettingEntity("", key, "", false);
								rows.add(se);
							}else{
								indexSet = lkey.indexOf(key);
								if(indexSet >= 0){
									rows.add(lSetting.get(indexSet));
								}
							}
						}
						// Two rows follow the listed settings: the format row showing the
						// free-space text, then the default-settings row.
						SettingEntity se1 = new SettingEntity("", "sdcard_need_format", free, false);
						rows.add(se1);
						se1 = new SettingEntity("", "default_setting", "", false);
						rows.add(se1);
						MyHandler.sendMessage(3, rows, handler);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			case AmbaCommand.AMBA_GET_SINGLE_SETTING_OPTIONS://获取选项列表
				try {
					JSONArray jArray = object.optJSONArray("options");
					if(jArray != null){
						dialogList.clear();
						for (int i = 0; i < jArray.length(); i++) {
							String oneOption = jArray.opt(i).toString();
							// Resolutions are shown in display form, and long_exposure drops
							// "off", so ["off","2s"] lists only "2s".
							if(object.optString("param").equals("video_resolution")){
								dialogList.add(Util.showResolution(oneOption));
							}else if(object.optString("param").equals("long_exposure")){
								if(!oneOption.equals("off")){
									dialogList.add(oneOption);
								}
							}else{
								dialogList.add(oneOption);
							}
						}
					}
					// Sent even when no options array came, in which case dialogList keeps its
					// earlier contents.
					MyHandler.sendMessage(9, dialogList, handler);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			case AmbaCommand.AMBA_FORMAT:
				// A finished format leads to a new space read and, through case 5, a full reload.
				MyHandler.sendMessage(4, null, handler);
				break;
			case AmbaCommand.AMBA_GET_SPACE://剩余空间
				// The free-space value is read as a long, 0 when param is absent.
				MyHandler.sendMessage(5, Long.valueOf(object.optLong("param")), handler);
				break;
			default:
				break;
			}
		}
	}
	
	private void getSdText(Long free) {
		// free is read as kilobytes, and the integer division truncates before the float step. For
		// example, 3145728 gives mb 3072 and "3.0G". Any value under 1024 gives mb 0 and falls
		// to the "K" branch, so 500 gives "500.0K".
		float mb = free / 1024L;
		float gb = mb / 1024.0F;
		// For example 512000 gives mb 500 and gb 0.49, so "500.0M"; String.format uses the default
		// locale, so the decimal mark can differ.
		if (mb > 0) {
			if (gb >= 1) {
				NewSettingAmbaActivity.this.free = String.format("%.1f", gb)
						+ "G";
			} else {
				NewSettingAmbaActivity.this.free = String.format("%.1f", mb)
						+ "M";
			}
		} else {
			NewSettingAmbaActivity.this.free = String.format("%.1f", (float) free.longValue())
					+ "K";
		}
	}
	/**
	 * Shown in the format row; stays "" when space was never read.
	 */
	String free = "";
	/**
	 * The default constructor binds to the creating thread's looper, the activity's main thread
	 * here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent_dialog;
			switch (msg.what) {
			case 2:
				// After a WiFi change the connection is expected to drop, so the screen waits five
				// seconds and then exits the camera activities.
				if(title.equals("wifi_ssid")||title.equals("wifi_password")){
					if(WifiMsgSet>0){
						MyHint.showToast(mContext, MyResources.getString(mContext, R.string.wifi_change_ok_msg));//WIFI修改成功
						showLoadingUtil();
						new Thread(){
							@Override
							public void run() {
								try {
									sleep(5000);
									hideLoadingUtil();
									MyApplication.exitCameraActivity();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				}else{
					// After a reset to defaults the camera activities are exited rather than
					// reloaded.
					if(title.equals("default_setting")){
						MyApplication.exitCameraActivity();
					}else{
						// Any other setting success reloads every setting so dependent values
						// refresh.
						WifiMsgSet=0;
						showLoadingUtil();
						mCommandHelper.sendGetAllCurrentSetting();
						MyHint.showToast(mContext, MyResources.getString(mContext, R.string.set_success));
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
			case 4:
				// The new free space then reloads the list through case 5.
				mCommandHelper.sendGetSpace("free");
				break;	
			case 5:
				getSdText((Long)msg.obj);
				// Settings are read only after free is set, so the format row shows the new size.
				mCommandHelper.sendGetAllCurrentSetting();
				break;
			case 9:
				// isSize is set for the two size settings before the chooser opens.
				if(title.equals("video_resolution")||title.equals("photo_size")){
					isSize = true;
				}
				// DialogActivity gets the setting name, current value and options; its pick
				// returns to onActivityResult under request code 1.
				intent_dialog = new Intent(mContext, DialogActivity.class);
				intent_dialog.putExtra(AppConstant.OPTION_NAME_KEY, title);
				intent_dialog.putExtra(AppConstant.OPTION_CURRENT_KEY, currentName);
				intent_dialog.putExtra(AppConstant.SET_OPTION_KEY, (Serializable)dialogList);
				startActivityForResult(intent_dialog, 1);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		isAlive = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The gate and loading view are cleared so nothing is left showing after the activity
		// closes.
		isClickPop = false;
		hideLoadingUtil();
	}

	/**
	 * Error replies are not acted on in this screen.
	 */
	@Override
	public void onReceiveErrorMessage(CameraMessage message, JSONObject object) {
	
	}

	/**
	 * Camera notifications are not acted on in this screen.
	 */
	@Override
	public void onReceiveNotification(JSONObject object) {
		
	}
}
