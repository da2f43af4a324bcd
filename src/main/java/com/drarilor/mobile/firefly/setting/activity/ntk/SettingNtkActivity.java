/*
 * Shows the camera's settings as one list and lets the user change them over HTTP. On start a
 * worker thread reads the resolution list, the Wi-Fi passphrase, the device status map, the SD
 * card state and free space, and the firmware version, turning each raw value into a display
 * string held in fields. initData then builds, on the UI thread, three parallel lists: the rows,
 * the labels for each row's choice dialog and the matching command parameters. A tap dispatches by
 * row title to a choice dialog or to the format, restore, Wi-Fi name or password flow; each sends
 * its command on a new thread and posts the outcome back with runOnUiThread. The isClickPop flag
 * allows one open dialog at a time and is cleared when a dialog is dismissed or the activity
 * pauses.
 */
package com.drarilor.mobile.firefly.setting.activity.ntk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.entity.ParseRecSizeResult;
import com.drarilor.mobile.firefly.entity.ParseResult;
import com.drarilor.mobile.firefly.entity.SendCmdParseEntity;
import com.drarilor.mobile.firefly.start.MyApplication;
import com.drarilor.mobile.firefly.ui.BaseActivity;
import com.drarilor.mobile.firefly.util.MyHint;
import com.drarilor.mobile.firefly.util.MyResources;
import com.drarilor.mobile.firefly.util.ProfileItem;
import com.drarilor.mobile.firefly.util.StringNtkUtil;
import com.drarilor.mobile.firefly.util.Util;
import com.drarilor.mobile.firefly.util.WifiAdminTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingNtkActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Holds this activity, assigned in initialize. It is the Context for dialogs, toasts and
	 * resource lookups, including the lookups made from worker threads.
	 */
	private SettingNtkActivity mContext;
	private ListView listview;
	private LayoutInflater mInflater;
	/**
	 * listSetting, dialogList and dialogIndexList are index-aligned. initData appends one entry to
	 * each for every row, with null in both dialog lists when the row has no choice list. Later
	 * updates replace a row in place with remove and add at the same index. showSettingDialog
	 * reads all three lists by the clicked position, so a row added to one list but not the other
	 * two shifts every later row onto the wrong command and parameters.
	 */
	private List<SettingEntity> listSetting;
	/**
	 * Set by the first tap and checked at the top of onItemClick, so further taps are ignored. It
	 * is cleared by each dialog's dismiss listener, by the branches that open nothing, and by
	 * onPause.
	 */
	private boolean isClickPop;
	private int indexDialog;
	private List<List<String>> dialogList;// 用于存储弹出对话框中的数据
	private List<List<String>> dialogIndexList;// 用于存储弹出对话框中命令参数列表

	private SetListAdapter adapter;
	private String title = "";
	private String currentName = "";
	public static boolean isSet = false;
	/**
	 * Display strings for the settings. setDeviceStatus and getSdcardInfo write them on the worker
	 * thread, and initData reads them on the UI thread. A setting that is missing from the status
	 * reply leaves its field null.
	 */
	private String cyclicRecord, photoSize, wdr, motionDetect, frame, burst,
			autoBurst, audio, recSize, fast;
	private String autoRecord, selftime, fov, diving, dateTime;
	private String dual, awb, color;
	private String bireate, powerOff, tvOut, osd;

	private String quality, photoDateStamp, light, screen, led, hdmi, usb,
			longExposure;
	private String wifiSsid, wifiPsd, sdcard_state, sdcard_space, raw, btnVoice,
			tvFormat, videoTimelapse, version, language;
	private String night;
	/**
	 * Filled by checkRecSizeList. Case 2002 of setDeviceStatus reads these lists to turn the
	 * camera's current resolution parameter back into a label.
	 */
	private ArrayList<String> movie_res_indexList = new ArrayList<String>();
	private ArrayList<String> movie_res_infoList = new ArrayList<String>();

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the activity, so
	 * handleMessage runs on the UI thread. Only message code 3 is acted on: it refreshes the list
	 * and hides the loading indicator, and other codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				adapter.notifyDataSetChanged();
				hideLoadingUtil();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_ntk);
		initialize();
	}

	private void initialize() {
		mContext = this;
		// isSet is static, so it is shared by every instance of this activity. It is set here and
		// is not cleared anywhere in this class.
		isSet = true;
		mInflater = LayoutInflater.from(this);
		// Registers this activity with MyApplication. The Wi-Fi name and password flows later call
		// exitCameraActivity after they send their commands.
		MyApplication.addCameraActivity(this);
		initializeTitle(R.string.setting, 0);
		initSetup();
	}

	/**
	 * The three lists must exist before initListview hands listSetting to the adapter. The loading
	 * indicator stays up until initData, or the load's error path, hides it.
	 */
	private void initSetup() {
		listSetting = new ArrayList<SettingEntity>();
		dialogList = new ArrayList<List<String>>();
		dialogIndexList = new ArrayList<List<String>>();

		initListview();
		showLoadingUtil();
		checkRecSizeList();
	}

	/**
	 * Runs on the UI thread once loading ends. Each row is a SettingEntity built from a command
	 * code, a title, the current display value and false; header rows carry a null command and an
	 * empty value. The method calls wifiSsid.length(), so wifiSsid must be non-null. The error
	 * path in checkRecSizeList tests for that before calling it.
	 */
	private void initData() {
		// 添加视频设置
		listSetting.add(new SettingEntity(null, MyResources.getString(mContext,
				R.string.set_tab_video), "", false));

		// Header rows get null in both dialog lists only to keep the three lists aligned;
		// onItemClick never opens a dialog for them.
		dialogList.add(null);
		dialogIndexList.add(null);
		listSetting.add(new SettingEntity("2003", MyResources.getString(
				mContext, R.string.set_title_loop), cyclicRecord, false));
		dialogList.add(ProfileItem.list_cyclic_rec);
		dialogIndexList.add(ProfileItem.list_cyclic_rec_index);
		listSetting.add(new SettingEntity("2007", MyResources.getString(
				mContext, R.string.set_title_voice), audio, false));
		// The audio row (2007) and the button-voice row (8031) share the same BEEP label and
		// parameter lists.
		dialogList.add(ProfileItem.list_BEEP);
		dialogIndexList.add(ProfileItem.list_BEEP_index);
		
		listSetting.add(new SettingEntity("2008",
				MyResources.getString(mContext, R.string.set_title_datetime),
				dateTime, false));
		dialogList.add(ProfileItem.list_dateimprint);
		dialogIndexList.add(ProfileItem.list_dateimprint_index);

		listSetting.add(new SettingEntity("8018", MyResources.getString(
				mContext, R.string.set_title_diving), diving, false));
		dialogList.add(ProfileItem.list_Diving_mode);
		dialogIndexList.add(ProfileItem.list_Diving_mode_index);

		listSetting.add(new SettingEntity("8011",
				MyResources.getString(mContext, R.string.set_title_night),
				night, false));
		dialogList.add(ProfileItem.list_NIGHT_MODE);
		dialogIndexList.add(ProfileItem.list_NIGHT_MODE_index);
		
		listSetting.add(new SettingEntity("8003",
				MyResources.getString(mContext, R.string.set_title_fov), fov, false));
		dialogList.add(ProfileItem.list_FOV);
		dialogIndexList.add(ProfileItem.list_FOV_index);
		
		listSetting.add(new SettingEntity("8019",
				MyResources.getString(mContext, R.string.set_title_dual), dual, false));
		dialogList.add(ProfileItem.list_Dual_Files);
		dialogIndexList.add(ProfileItem.list_Dual_Files_index);
		
		listSetting.add(new SettingEntity("8007",
				MyResources.getString(mContext, R.string.set_title_frame), frame, false));
		dialogList.add(ProfileItem.list_FARME_FIRST);
		dialogIndexList.add(ProfileItem.list_FARME_FIRST_index);
		// 添加拍照设置
		listSetting.add(new SettingEntity(null, MyResources.getString(mContext,
				R.string.set_tab_photo), "", false));
		dialogList.add(null);
		dialogIndexList.add(null);
		
		listSetting.add(new SettingEntity("8024",
				MyResources.getString(mContext, R.string.set_title_quality),
				quality, false));
		dialogList.add(ProfileItem.list_Quality);
		dialogIndexList.add(ProfileItem.list_Quality_index);
		listSetting.add(new SettingEntity("8025",
				MyResources.getString(mContext, R.string.set_title_datetime_pic),
				photoDateStamp, false));
		dialogList.add(ProfileItem.list_photo_date_stamp);
		dialogIndexList.add(ProfileItem.list_photo_date_stamp_index);

		// 添加通用设置
		listSetting.add(new SettingEntity(null, MyResources.getString(mContext,
				R.string.set_tab_public), "", false));
		dialogList.add(null);
		dialogIndexList.add(null);
		listSetting.add(new SettingEntity("8027",
				MyResources.getString(mContext, R.string.light_freq), light, false));
		dialogList.add(ProfileItem.list_Light_Frequency);
		dialogIndexList.add(ProfileItem.list_Light_Frequency_index);
		listSetting.add(new SettingEntity("3007",
				MyResources.getString(mContext, R.string.auto_shutdown),
				powerOff, false));
		dialogList.add(ProfileItem.list_auto_power_off);
		dialogIndexList.add(ProfileItem.list_auto_power_off_index);
		
		listSetting.add(new SettingEntity("8030",
				MyResources.getString(mContext, R.string.screen_off),
				screen, false));
		dialogList.add(ProfileItem.list_Screen);
		dialogIndexList.add(ProfileItem.list_Screen_index);
		
		listSetting.add(new SettingEntity("8031",
				MyResources.getString(mContext, R.string.set_title_btn_voice),
				btnVoice, false));
		dialogList.add(ProfileItem.list_BEEP);
		dialogIndexList.add(ProfileItem.list_BEEP_index);
		
		listSetting.add(new SettingEntity("8008",
				MyResources.getString(mContext, R.string.set_title_hdmi),
				hdmi, false));
		dialogList.add(ProfileItem.list_HDMI_OUTPUT);
		dialogIndexList.add(ProfileItem.list_HDMI_OUTPUT_index);
		
		
		// The format row shows the card's free space as its value. Its dialog lists are null
		// because onItemClick routes it to sdcardFormat, which updates this row's value after a
		// successful format.
		listSetting.add(new SettingEntity("3010",
				MyResources.getString(mContext, R.string.set_title_format),
				sdcard_space, false));
		dialogList.add(null);
		dialogIndexList.add(null);
		listSetting.add(new SettingEntity("8009",
				MyResources.getString(mContext, R.string.set_title_open),
				fast, false));
		dialogList.add(ProfileItem.list_FAST_BOOT);
		dialogIndexList.add(ProfileItem.list_FAST_BOOT_index);
		listSetting.add(new SettingEntity("8010",
				MyResources.getString(mContext, R.string.set_title_usb),
				usb, false));
		dialogList.add(ProfileItem.list_USB_POWEROFF);
		dialogIndexList.add(ProfileItem.list_USB_POWEROFF_index);
		// The restore row has an empty value and no choice list; onItemClick sends it to
		// restoreSet.
		listSetting.add(new SettingEntity("3011",
				MyResources.getString(mContext, R.string.set_title_restore), "",
				false));
		dialogList.add(null);
		dialogIndexList.add(null);
		// 添加Wi-Fi设置
		if (wifiSsid.length() > 8 && wifiSsid.startsWith("Firefly8")) {
			// The two Wi-Fi rows are added only when the phone's SSID is longer than eight
			// characters and starts with the fixed eight-character prefix. wifiSsidSet relies on
			// this when it cuts the prefix off with substring(8).
			listSetting.add(new SettingEntity("3003",
					MyResources.getString(mContext, R.string.wifi_ssid_name),
					wifiSsid, false));
			dialogList.add(null);
			dialogIndexList.add(null);
			listSetting.add(new SettingEntity("3004",
					MyResources.getString(mContext, R.string.wifi_password),
					wifiPsd, false));
			dialogList.add(null);
			dialogIndexList.add(null);
		}
		listSetting.add(new SettingEntity("3012",
				MyResources.getString(mContext, R.string.sw_version), version,
				false));
		dialogList.add(null);
		dialogIndexList.add(null);
		// The adapter is told that listSetting changed only after every row has been added. The
		// indicator raised in initSetup is then hidden.
		adapter.notifyDataSetChanged();
		hideLoadingUtil();
	}

	private void initListview() {
		listview = (ListView) findViewById(R.id.setting_list);
		adapter = new SetListAdapter(listSetting, mContext);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A second tap while a dialog is pending is dropped here.
		if (isClickPop)
			return;
		isClickPop = true;
		// Reads the title and the current value of the tapped row. The title decides the branch
		// below, and the current value is passed to the Wi-Fi flows and to showSettingDialog.
		title = listSetting.get(position).getName();
		currentName = listSetting.get(position).getResult();
		// Rows are recognised by comparing their display title with resource strings, so two rows
		// with the same title take the same branch. Header rows and the version row open nothing,
		// so their branches clear the flag at once.
		if (title.equals(MyResources.getString(mContext, R.string.set_tab_video))
				|| title.equals(MyResources.getString(mContext,
						R.string.set_tab_photo))
				|| title.equals(MyResources.getString(mContext,
						R.string.set_tab_public))) {
			isClickPop = false;
		} else if (title.equals(MyResources.getString(mContext,
				R.string.set_title_restore))) {
			restoreSet();
		} else if (title.equals(MyResources.getString(mContext,
				R.string.wifi_ssid_name))) {
			wifiSsidSet(currentName);
		} else if (title.equals(MyResources.getString(mContext,
				R.string.wifi_password))) {
			wifiPsdSet(currentName);
		} else if (title.equals(MyResources.getString(mContext,
				R.string.sw_version))) {
			isClickPop = false;
		} else if (title.equals(MyResources.getString(mContext,
				R.string.set_title_format))) {
			// The position is passed on so that a successful format can replace this row's value.
			sdcardFormat(position);
		} else {
			// Every other row goes to its choice dialog, which is looked up by the same position
			// in the dialog lists.
			showSettingDialog(title, currentName, position);
		}
	}

	/**
	 * Runs on a worker thread. It reads the resolution list (command 3030) into two parallel
	 * lists: movie_res_indexList holds the parameter and movie_res_infoList the label at the same
	 * index. It then loads all other settings. Any exception in this chain is printed and ends the
	 * load; the rows are then listed with the values read so far, or, before the Wi-Fi name was
	 * read, only the loading indicator is hidden.
	 */
	private void checkRecSizeList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Sends command 3030 and parses the reply into resolution entries. This must
					// finish before setDeviceStatus runs, because its case 2002 looks values up in
					// the two lists filled here.
					List<ParseRecSizeResult> recSizeListResult = SendCmdParseEntity
							.qryRecSizeListResult(SendCmdParseEntity
									.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3030",
											3030));
					// Both lists are emptied before they are filled, so their indexes start
					// together at zero.
					movie_res_indexList.clear();
					movie_res_infoList.clear();
					for (int i = 0; i < recSizeListResult.size(); i++) {
						ParseRecSizeResult recsize=recSizeListResult.get(i);
						// The parameter is added before the name is checked, so a name that is
						// left out must remove it again to keep the lists the same length.
						movie_res_indexList.add(recsize.getIndex());
						String currentRecSize=recsize.getName();
						if(currentRecSize.contains("@")){
							// These three names get no label: their just-added parameter is
							// removed by its last index, so they never appear in the lists.
							if(currentRecSize.equals("4K@24FPS") || 
									currentRecSize.equals("720P@120FPS") ||
									currentRecSize.equals("VGA@240FPS")){
								int pos=movie_res_indexList.size()-1;
								movie_res_indexList.remove(pos);
							}else{
								// Any other name that contains "@" is used as its own label.
								movie_res_infoList.add(currentRecSize);
							}
						}else{
							if(!currentRecSize.equals("")){
								String temp="";
								// Known names map to fixed labels; for example 2560x1440P30
								// becomes "2K 30fps".
								if(currentRecSize.equals("2880x2160P24")){
									temp="4K 24fps";
								}else if(currentRecSize.equals("2560x1440P30")){
									temp="2K 30fps";
								}else if(currentRecSize.equals("848x480P30")){
									temp="WVGA P30";
								}else if(currentRecSize.equals("640x480P240")){
									temp="VGA P240";
								}else if(currentRecSize.equals("640x480P30")){
									temp="VGA P30";
								}else if(currentRecSize.equals("320x240P30")){
									temp="QVGA P30";
								}else{
									// Fallback: takes the text after "x" and adds a space after
									// each "P" and "fps" at the end. For example 1920x1080P60
									// becomes 1080P60, then "1080P 60", then "1080P 60fps". With
									// no "x", indexOf gives -1 and the whole name is used.
									temp=currentRecSize.substring(currentRecSize.indexOf("x")+1).replace("P", "P ")+"fps";
								}
								movie_res_infoList.add(temp);
							}else{
								// An empty name falls back to the entry's size value as the label.
								movie_res_infoList.add(recsize.getSize());
							}
						}
					}
					
					// Runs on the same worker thread, so any exception it throws also lands in the
					// catch below.
					setDeviceStatus();//加载所有的系统设置数据
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A null wifiSsid means the failure came before the SSID was read, and
							// initData would throw a NullPointerException on wifiSsid.length(). In
							// that case only the indicator is hidden.
							if (wifiSsid != null)
								initData();
							else
								hideLoadingUtil();
						}
					});
				}

			}
		}).start();
	}

	/**
	 * Runs on the worker thread and makes these requests in order: command 3029 for the
	 * passphrase, 3014 for the status map, the SD card queries, then 3012 for the version. Only
	 * after the last one does it post initData.
	 */
	private void setDeviceStatus() {
		ParseResult qryWifiResult = SendCmdParseEntity.qryWifiResult(SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3029",3029));
		// The SSID comes from the phone's current Wi-Fi connection through WifiAdminTool, not from
		// the camera's reply.
		WifiAdminTool wifi = new WifiAdminTool(SettingNtkActivity.this);
		wifiSsid = wifi.getSSID();
		// Any double quotes are removed so the prefix test in initData and the substring in
		// wifiSsidSet work on the bare name.
		if (wifiSsid.contains("\"")) {
			wifiSsid = wifiSsid.replace("\"", "");
		}
		wifiPsd = qryWifiResult.getPASSPHRASE();
		// Status entries are keyed by command code. If the reply repeats a code, HashMap.put keeps
		// the last value.
		Map<String,String> ntkStatus = new HashMap<String, String>();
		String json = SendCmdParseEntity.sendCommand(
				"http://" + Util.getDeciceIP() + "/?custom=1&cmd=3014",
				3014);
		List<ParseResult> statusList = SendCmdParseEntity
				.qryDeviceStatusListResult(json);
		for (int i = 0; i < statusList.size(); i++) {
			ParseResult result = statusList.get(i);
			ntkStatus.put(result.getCmd(), result.getStatus());
		}
		// HashMap gives no fixed iteration order. When one case throws, the fields already set
		// depend on that order, not on the order of the reply.
		Set<Map.Entry<String, String>> entrySet=ntkStatus.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			String cmd=entry.getKey();
			String value=entry.getValue();
			switch (cmd) {
			case "2003":
				// Status values are indexes into the ProfileItem lists. A non-numeric value, or an
				// index outside the list, throws here. That ends the whole load in
				// checkRecSizeList's catch, which lists the rows with the values read so far. Only
				// case 1002 checks the range first.
				cyclicRecord = StringNtkUtil.getRString(mContext, ProfileItem.list_cyclic_rec.get(Integer.valueOf(value)));
				break;
			case "2002":
				// The guard can never fire because the field is initialised when it is declared.
				// The loop looks for the parameter among the indexes and takes the label at the
				// same position, so for an index list [0,1] and labels [A,B] a value of 1 gives B.
				// With no match, recSize is left as it was.
				if(movie_res_indexList==null)
					break;
				for (int j = 0; j < movie_res_indexList.size(); j++) {
					
					if(value.equals(movie_res_indexList.get(j))){
						recSize=movie_res_infoList.get(j);
						break;
					}
				}
				break;
			case "1002":
				// Only index values below the list size are used; any other value leaves photoSize
				// unchanged.
				if (Integer.valueOf(value) < ProfileItem.list_capturesize.size()) {
					photoSize = ProfileItem.list_capturesize.get(Integer.valueOf(value));
				}
				break;
			case "2006":
				motionDetect = StringNtkUtil.getRString(mContext, ProfileItem.list_motion_det.get(Integer.valueOf(value)));
				break;
			case "8007":
				// In the on/off cases only the exact string "1" means on. Any other value,
				// including an empty one, shows off.
				if(value.equals("1")){
					frame = MyResources.getString(mContext, R.string.on);
				}else{
					frame = MyResources.getString(mContext, R.string.off);
				}
				break;
			case "8021":
				// Burst, auto-burst, self-timer, timelapse and white balance keep the raw status
				// value without any lookup.
				burst = value;
				break;
			case "8022":
				autoBurst = value;
				break;
			case "2007":
				if(value.equals("1")){
					audio = MyResources.getString(mContext, R.string.on);
				}else{
					audio = MyResources.getString(mContext, R.string.off);
				}
				break;
			case "2008":
				dateTime = StringNtkUtil.getRString(mContext, ProfileItem.list_dateimprint.get(Integer.valueOf(value)));
				break;
			case "8018":
				if(value.equals("1")){
					diving = MyResources.getString(mContext, R.string.on);
				}else{
					diving = MyResources.getString(mContext, R.string.off);
				}
				break;
			case "8011":
				if(value.equals("1")){
					night = MyResources.getString(mContext, R.string.on);
				}else{
					night = MyResources.getString(mContext, R.string.off);
				}
				break;
			case "8033":
				
				bireate = StringNtkUtil.getRString(mContext, ProfileItem.list_Bireate.get(Integer.valueOf(value)));
				break;
			case "8003":
				fov = StringNtkUtil.getRString(mContext, ProfileItem.list_FOV.get(Integer.valueOf(value)));
				break;
			case "8019":
				if(value.equals("1")){
					dual = MyResources.getString(mContext, R.string.on);
				}else{
					dual = MyResources.getString(mContext, R.string.off);
				}
				break;
			case "8009":
				if(value.equals("1")){
					fast = MyResources.getString(mContext, R.string.on);
				}else{
					fast = MyResources.getString(mContext, R.string.off);
				}
				break;
			case "8030":
				screen = StringNtkUtil.getRString(mContext, ProfileItem.list_Screen.get(Integer.valueOf(value)));
				break;
			case "8031":
				if(value.equals("1")){
					btnVoice = MyResources.getString(mContext, R.string.on);
				}else{
					btnVoice = MyResources.getString(mContext, R.string.off);
				}
				break;
			case "8032":
				if(value.equals("1")){
					led = MyResources.getString(mContext, R.string.on);
				}else{
					led = MyResources.getString(mContext, R.string.off);
				}
				
				
				
				break;
			case "8010":
				if(value.equals("1")){
					usb = MyResources.getString(mContext, R.string.on);
				}else{
					usb = MyResources.getString(mContext, R.string.off);
				}
				break;
			case "8024":
				quality = StringNtkUtil.getRString(mContext, ProfileItem.list_Quality.get(Integer.valueOf(value)));
				break;
			case "8023":
				if(value.equals("1")){
					raw = MyResources.getString(mContext, R.string.on);
				}else{
					raw = MyResources.getString(mContext, R.string.off);
				}
				break;
			case "8025":
				photoDateStamp = StringNtkUtil.getRString(mContext, ProfileItem.list_photo_date_stamp.get(Integer.valueOf(value)));
				break;
			case "8020":
				selftime = value;
				break;
			case "8017":
				videoTimelapse = value;
				break;
			case "3007":
				powerOff = StringNtkUtil.getRString(mContext, ProfileItem.list_auto_power_off.get(Integer.valueOf(value)));
				break;
			case "3009":
				tvFormat = StringNtkUtil.getRString(mContext,ProfileItem.list_tvformat.get(Integer.valueOf(value)));
				break;
			case "8029":
				if(value.equals("1")){
					tvOut = MyResources.getString(mContext, R.string.on);
				}else{
					tvOut = MyResources.getString(mContext, R.string.off);
				}
				break;
			case "8028":
				color = StringNtkUtil.getRString(mContext, ProfileItem.list_color.get(Integer.valueOf(value)));
				break;
			case "8006":
				 awb = value;
				break;
			case "3008":
				 language = StringNtkUtil.getRString(mContext, ProfileItem.list_language.get(Integer.valueOf(value)));
				break;
			case "8027":
				 light = StringNtkUtil.getRString(mContext, ProfileItem.list_Light_Frequency.get(Integer.valueOf(value)));
				 // the light frequency value is applied to the color setting as well
				 color = StringNtkUtil.getRString(mContext, ProfileItem.list_color.get(Integer.valueOf(value)));
				break;
			case "2004":
				if(value.equals("1")){
					wdr = MyResources.getString(mContext, R.string.on);
				}else{
					wdr = MyResources.getString(mContext, R.string.off);
				}
				break;
			case "2012":
				if(value.equals("1")){
					autoRecord = MyResources.getString(mContext, R.string.on);
				}else{
					autoRecord = MyResources.getString(mContext, R.string.off);
				}
				break;
			case "8026":
				if(value.equals("1")){
					osd = MyResources.getString(mContext, R.string.on);
				}else{
					osd = MyResources.getString(mContext, R.string.off);
				}
				break;
			case "8008":
				hdmi = StringNtkUtil.getRString(mContext, ProfileItem.list_HDMI_OUTPUT.get(Integer.valueOf(value)));
				break;
			case "8004":
				longExposure = StringNtkUtil.getRString(mContext, ProfileItem.list_LONG_EXPOSURE.get(Integer.valueOf(value)));
				break;
			default:
				break;
			}
		}
		try {
			// Waits half a second between the status query and the SD queries. An interruption
			// only prints the trace and carries on.
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Fills sdcard_state and sdcard_space on this thread before the version query. Its
		// exceptions, such as a non-numeric space value, also end in checkRecSizeList's catch.
		getSdcardInfo();
		
		//get firmware version
		json = SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3012", 3012);
		ParseResult response = SendCmdParseEntity.qryResultString(json);
		version=response.getString();
		// initData changes the list that the adapter shows, so it is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		});
	}
	/***
	 * 获取SD卡信息
	 */
	private void getSdcardInfo(){
		// Command 3024 returns a state code, which the switch maps to a label.
		String json = SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3024", 
				3024);
		ParseResult response = SendCmdParseEntity.qryResultValue(json);
		// A missing reply returns early and skips the space query too, so both SD fields keep
		// their earlier values.
		if(response==null || response.getValue()==null)
			return;
		String value = response.getValue();
		// Any code not listed below leaves sdcard_state unchanged.
		switch (value) {
		case "0":
			sdcard_state=Util.getString(mContext, R.string.sd_removed);
			break;
		case "1":
			sdcard_state=Util.getString(mContext, R.string.sd_inserted);
			break;
		case "2":
			sdcard_state=Util.getString(mContext, R.string.sd_locked);
			break;
		case "3024":
			sdcard_state=Util.getString(mContext, R.string.sd_diskerror);
			break;
		case "3025":
			sdcard_state=Util.getString(mContext, R.string.sd_unknownformat);
			break;
		case "3026":
			sdcard_state=Util.getString(mContext, R.string.sd_unformatted);
			break;
		case "3027":
			sdcard_state=Util.getString(mContext, R.string.sd_notinit);
			break;
		case "3028":
			sdcard_state=Util.getString(mContext, R.string.sd_initOK);
			break;
		case "3029":
			sdcard_state=Util.getString(mContext, R.string.sd_numFull);
			break;
		default:
			break;
		}
		// Command 3017 returns the free space, which is divided by 1024 three times.
		json = SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3017",
				3017);
		response = SendCmdParseEntity.qryResultValue(json);
		if(response==null || response.getValue()==null)
			return;
		// For example, 536870912 gives 524288 KB, 512 MB and 0.5 GB. With the GB branch this shows
		// "0.5 GB". Double.parseDouble throws NumberFormatException on a non-numeric reply.
		Double KB=Double.parseDouble(response.getValue())/1024;
		Double MB=KB/1024;
		Double GB=MB/1024;
		if(GB<0){
			if(MB<0){
				// The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 8.0
				// shows as "8".
				sdcard_space=new DecimalFormat("#.##").format(KB)+" KB";
			}else{
				sdcard_space=new DecimalFormat("#.##").format(MB)+" MB";
			}
		}else{
			sdcard_space=new DecimalFormat("#.##").format(GB)+" GB";
		}
	}
	/***
	 * 格式化SD卡
	 * @param id id:索引
	 */
	private void sdcardFormat(final int id) {
		// Asks for confirmation first. Only the OK button starts the format, on a new thread
		// behind the loading indicator.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(Util.getString(mContext, R.string.sd_format_msg));
		builder.setPositiveButton(Util.getString(mContext, R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showLoadingUtil();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// Sends command 3010 with par=1, with a 200 ms pause before and
								// after the request.
								String json = SendCmdParseEntity.sendCommand(
										"http://" + Util.getDeciceIP() + "/?custom=1&cmd=3010&par=1",
										3010);
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								String status = null;
								ParseResult response = SendCmdParseEntity
										.qryResult(json);
								if (response != null)
									status = response.getStatus();
								// No parseable status counts as failure. The toast appends the
								// last known sdcard_state, which this failed path does not
								// refresh.
								if (status == null) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											MyHint.showToast(
													mContext,
													MyResources.getString(
															mContext,
															R.string.set_fail)
															+ " SD卡:"
															+ sdcard_state);
											hideLoadingUtil();
										}
									});
								} else if (status.equals("0")) {
									// On status "0" the SD card values are read again on this
									// worker thread, so the row shown next carries the free space
									// after the format.
									getSdcardInfo();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											MyHint.showToast(
													mContext,
													MyResources.getString(
															mContext,
															R.string.set_success));
											// The edited entity is removed and put back at the
											// same index, so all three parallel lists stay
											// aligned.
											SettingEntity entity = listSetting
													.get(id);
											entity.setResult(sdcard_space);
											listSetting.remove(id);
											listSetting.add(id, entity);
											adapter.notifyDataSetChanged();
											hideLoadingUtil();
										}
									});
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											MyHint.showToast(
													mContext,
													MyResources.getString(
															mContext,
															R.string.set_fail)
															+ " SD卡:"
															+ sdcard_state);
											hideLoadingUtil();
										}
									});
								}
							}
						}).start();
					}
				});
		builder.setNegativeButton(Util.getString(mContext, R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		// Either button dismisses the dialog, so the flag is cleared as soon as the user answers,
		// while the format may still be running.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				isClickPop = false;
			}
		});
		builder.show();
	}

	/**
	 * The argument is the full current SSID. initData only adds this row when the name is longer
	 * than the eight-character prefix, so substring(8) cannot fail here.
	 */
	private void wifiSsidSet(String wifiSsid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(Util.getString(mContext, R.string.camera_wifi_new_name));
		LayoutInflater layoutInflate = LayoutInflater.from(mContext);
		final View myLoginView = layoutInflate.inflate(R.layout.wifi_set_ntk,null);
		final EditText editText = (EditText) myLoginView.findViewById(R.id.wifi_new);
		// Only the part after the prefix can be edited; the cursor is placed at the end of that
		// text.
		editText.setText(wifiSsid.substring(8));
		Editable etext = editText.getText();// 获取内容
		int position = etext.length();// 返回 EditText 的字符个数
		editText.setSelection(position); // 将光标置于 EditText 内容的末尾
		builder.setView(myLoginView);
		builder.setPositiveButton(Util.getString(mContext, R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// A second confirmation dialog shows input_new_wifi_hint before anything
						// is sent.
						AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
						builder1.setMessage(Util.getString(mContext, R.string.input_new_wifi_hint));
						builder1.setPositiveButton(Util.getString(mContext, R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
										showLoadingUtil();
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													Thread.sleep(200);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												String str = editText.getText().toString();
												try {
													// URLEncoder turns spaces into "+" and other
													// reserved characters into %XX escapes of their
													// ISO-8859-1 bytes, so the name fits in the query
													// string.
													str = URLEncoder.encode(str, "ISO-8859-1");
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												}
												// The fixed prefix is put back in front of the
												// edited text, so the camera gets the full name.
												// Editing the suffix to ABC sends the prefix
												// followed by ABC.
												SendCmdParseEntity.sendCommand(
														"http://" + Util.getDeciceIP() + "/?custom=1&cmd=3003&str=Firefly8" + str,
														3003);
												try {
													Thread.sleep(200);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												// Command 3018 follows the rename after a 200 ms
												// pause. Neither reply is read, and the flow waits a
												// further second before it goes on.
												SendCmdParseEntity
														.sendCommand(
																"http://" + Util.getDeciceIP() + "/?custom=1&cmd=3018",
																3018);
												try {
													Thread.sleep(1000);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														hideLoadingUtil();
														// Ends through MyApplication.exitCameraActivity,
														// whatever the camera replied.
														MyApplication.exitCameraActivity();
													}
												});
											}
										}).start();
									}
								});
						builder1.setNegativeButton(Util.getString(mContext, R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
									}
								});
						builder1.show();
					}
				});
		builder.setNegativeButton(Util.getString(mContext, R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				isClickPop = false;
			}
		});
		builder.show();
	}

	private void wifiPsdSet(String wifiPsd) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(Util.getString(mContext, R.string.camera_wifi_new_password));
		// The field starts empty instead of showing the current passphrase. The passed-in value is
		// not used.
		final EditText editText = new EditText(mContext);
		editText.setText("");
		builder.setView(editText);
		builder.setPositiveButton(Util.getString(mContext, R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String pwd = editText.getText().toString();
						// Accepts lengths from 8 to 16 inclusive: 7 or 17 characters only show the
						// limit toast and close the dialog, while 8 and 16 go on to the
						// confirmation.
						if(pwd.length() > 16 || pwd.length() < 8) {
							MyHint.showToast(mContext, MyResources.getString(mContext, R.string.password_limit_ntk));
						} else {
							AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
							builder1.setMessage(Util.getString(mContext, R.string.input_new_wifi_hint));
							builder1.setPositiveButton(Util.getString(mContext, R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
										showLoadingUtil();
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													Thread.sleep(200);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												String str = editText.getText().toString();
												try {
													str = URLEncoder.encode(str, "ISO-8859-1");
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												}
												// Sends command 3004 with the URL-encoded password;
												// the reply is parsed later on the UI thread.
												final String json = SendCmdParseEntity
														.sendCommand(
																"http://" + Util.getDeciceIP() + "/?custom=1&cmd=3004&str=" + str,
																3004);
												try {
													Thread.sleep(200);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														String status = null;
														ParseResult response = SendCmdParseEntity.qryResult(json);
														if (response != null)
															status = response.getStatus();
														if (status == null) {
															MyHint.showToast(mContext, MyResources.getString(mContext, R.string.set_fail));
														} else if (status.equals("0")) {
															MyHint.showToast(
																	mContext,
																	MyResources.getString(mContext, R.string.set_success));
														} else {
															MyHint.showToast(
																	mContext,
																	MyResources.getString(mContext, R.string.set_fail));
														}
														// Hides the loading indicator and calls
														// exitCameraActivity whatever the status was, after
														// the success or failure toast.
														hideLoadingUtil();
														MyApplication
																.exitCameraActivity();
													}
												});
											}
									}).start();
								}
					});
					builder1.setNegativeButton(Util.getString(mContext, R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
								}
							});
					builder1.show();
						}
					}
				});
		builder.setNegativeButton(Util.getString(mContext, R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				isClickPop = false;
			}
		});
		builder.show();
		
	}

	/**
	 * Asks for confirmation, then sends command 3011 on a new thread with 200 ms pauses around it.
	 * The reply is parsed on the UI thread.
	 */
	private void restoreSet() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(MyResources
				.getString(mContext, R.string.set_restore));
		builder.setPositiveButton(
				MyResources.getString(mContext, R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showLoadingUtil();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								final String json = SendCmdParseEntity
										.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3011",
												3011);
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										String status = null;
										ParseResult response = SendCmdParseEntity
												.qryResult(json);
										if (response != null)
											status = response.getStatus();
										if (status == null) {
											MyHint.showToast(
													mContext,
													MyResources
															.getString(
																	mContext,
																	R.string.set_fail));
										} else if (status.equals("0")) {
											MyHint.showToast(
													mContext,
													MyResources
															.getString(
																	mContext,
																	R.string.set_success));
											// Only a status of "0" closes this screen. A null or
											// other status shows the failure toast and leaves the
											// list as it is.
											finish();
										} else {
											MyHint.showToast(
													mContext,
													MyResources
															.getString(
																	mContext,
																	R.string.set_fail));
										}
										hideLoadingUtil();
									}
								});
							}
						}).start();
					}
				});
		builder.setNegativeButton(MyResources.getString(mContext, R.string.cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				isClickPop = false;
			}
		});
		builder.show();
	}

	/**
	 * 显示对话框
	 * 
	 * @param title
	 *            标题
	 * @param name
	 *            选项名称
	 * @param position
	 *            对应要显示的列表下标
	 */
	public void showSettingDialog(final String title, String name,
			final int position) {
		// Reads the labels, the parameters and the row entity at the same position. This works
		// only because the three lists are index-aligned.
		final List<String> list = dialogList.get(position);
		final List<String> listValue = dialogIndexList.get(position);
		final SettingEntity entity = listSetting.get(position);
		if (list != null) {
			// The stored entries are resource keys; getRString turns each one into the text shown
			// in the dialog.
			final String[] mListInfo = list.toArray(new String[list.size()]);
			String[] mListRs=new String[mListInfo.length];
			for (int i = 0; i < mListInfo.length; i++) {
				mListRs[i]=StringNtkUtil.getRString(mContext, mListInfo[i]);
			}
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(title);
			b.setItems(mListRs, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								final int whichButton) {
							showLoadingUtil();
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Builds the request from the row's command and the parameter
									// at the chosen index. For row 2003 and the third choice it
									// sends cmd=2003&par=list_cyclic_rec_index.get(2).
									final ParseResult response = SendCmdParseEntity
											.qryResult(SendCmdParseEntity
													.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd="
																	+ entity.getCmd()
																	+ "&par="
																	+ listValue.get(whichButton), 1));
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											String status = null;
											if (response != null) {
												status = response.getStatus();
											}
											// "0".equals handles a null status, so a missing or
											// unparseable reply also leads to the failure toast.
											if ("0".equals(status)) {
												// The row shows the label at the chosen index; the
												// entity is put back at the same position to keep
												// the lists aligned.
												entity.setResult(StringNtkUtil.getRString(mContext,list.get(whichButton)));
												listSetting.remove(position);
												listSetting.add(position,entity);
												adapter.notifyDataSetChanged();
											} else {
												MyHint.showToast(
														mContext,
														MyResources
																.getString(
																		mContext,
																		R.string.set_fail));
											}
											hideLoadingUtil();
										}
									});

								}
							}).start();
						}
					});
			AlertDialog ad = b.create();
			// Choosing an item dismisses the dialog, so the flag is cleared while the request is
			// still running; the loading indicator is shown during that time.
			ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					isClickPop = false;
				}
			});
			ad.show();
		} else {
			// A row with no choice list opens nothing, so the flag is cleared at once.
			isClickPop = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the flag so that a dialog left open when the activity paused does not block taps
		// when the user comes back.
		isClickPop = false;
	}

}
