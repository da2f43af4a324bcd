/*
 * Finds which kind of camera the phone's Wi-Fi is joined to, connects to it and opens the matching
 * preview screen. The home button maps the access point's BSSID to type 7, 8 or 9, then starts an
 * AMBA session, an NTK HTTP probe or an MSTAR request. Timeouts and bad replies arrive as
 * CONNECT_FAILED on mHandler, which tries the next type until three have failed. Success stores
 * the camera type and firmware fields in the "checkUpdate" preferences, fills the static upMsgC
 * report and opens a preview; later launches use those fields for a background firmware check that
 * sets the about icon.
 */
package com.drarilor.mobile.firefly.start;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.a12.connect.lib.AmbaCommand;
import com.drarilor.mobile.firefly.a12.connect.lib.AmbaCommandHelper;
import com.drarilor.mobile.firefly.a12.connect.lib.CameraMessage;
import com.drarilor.mobile.firefly.a12.connect.lib.CameraMessageCallback;
import com.drarilor.mobile.firefly.entity.FirmwareEntity;
import com.drarilor.mobile.firefly.entity.ParseResult;
import com.drarilor.mobile.firefly.entity.PreviewSetInfo;
import com.drarilor.mobile.firefly.entity.SendCmdParseEntity;
import com.drarilor.mobile.firefly.local.activity.LocalAlbumActivity;
import com.drarilor.mobile.firefly.newprogram.NewPreviewAmbaActivity;
import com.drarilor.mobile.firefly.preview.activity.a12.PreviewAmbaActivity;
import com.drarilor.mobile.firefly.preview.activity.mstar.CameraCommand;
import com.drarilor.mobile.firefly.preview.activity.mstar.MainActivity;
import com.drarilor.mobile.firefly.preview.activity.ntk.PreviewNtkActivity;
import com.drarilor.mobile.firefly.preview.activity.ntk.PreviewNtkNewActivity;
import com.drarilor.mobile.firefly.ui.BaseActivity;
import com.drarilor.mobile.firefly.util.MyGetDate;
import com.drarilor.mobile.firefly.util.MyHint;
import com.drarilor.mobile.firefly.util.MyResources;
import com.drarilor.mobile.firefly.util.PhoneUtil;
import com.drarilor.mobile.firefly.util.UploadCameraCollect;
import com.drarilor.mobile.firefly.util.UploadMsgCollect;
import com.drarilor.mobile.firefly.util.UploadPhoneCollect;
import com.drarilor.mobile.firefly.util.Util;
import com.drarilor.mobile.firefly.util.WifiAdminTool;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The suppression covers mHandler, an anonymous Handler subclass that keeps a reference to this
 * activity.
 */
@SuppressLint("HandlerLeak")
public class ConnectActivity extends BaseActivity implements CameraMessageCallback{

	Button mButton_home = null;
	private RelativeLayout mIcon_teach = null;
	private RelativeLayout mIcon_setting = null;
	private RelativeLayout mIcon_product = null;
	private RelativeLayout mIcon_about = null;
	private ImageView about = null;
	
	//是否允许点击主界面上的按钮
	private boolean allowClickButton = true; 
	boolean isAppInited = false;

	private TextView tvDownload;
	private ImageView btnBack;
	private TextView btnConnect;
	private TextView tvConnectInfo;
	private WifiAdminTool wifiAdmin;
	private AmbaCommandHelper mCommandHelper;
	
	private boolean wifiConnected = false; // 已连接WIFI
	private boolean cameraConnected = false; // 已连接摄像头WEB SERVER
	public static int cameraType; // 连接到的摄像头类型，0未知；7AMBA；8NTK；9MSTAR
	public static String curBSSID; // 摄像头BSSID
	public static boolean isRecording; // 摄像头是否录像
	public static FirmwareEntity entity;
	
	private AlertDialog dialog;
	/**已尝试重连的次数 */
	private int allTryCnt = 0;
	
	public static final int SEARCHING_WIFI = 0; // 搜索wifi中
	public static final int SEARCH_FAILED = -1; //
	public static final int CONNECTING_CAMERA = 2; //
	/**
	 * mHandler handles CONNECT_SUCCESS and CONNECT_FAILED from the connect paths, and the literal
	 * code 100 from the firmware check.
	 */
	public static final int CONNECT_SUCCESS = 1; //
	public static final int CONNECT_FAILED = -2; //
	/**
	 * Replaced with a fresh object when the AMBA set-setting reply arrives, read for hardware and
	 * software versions after the all-settings reply, and read again by connectionSuccess.
	 */
	public static PreviewSetInfo setInfo;
	/**
	 * Written by the AMBA callback and the NTK worker thread, and read by the Timer thread; once
	 * true, the countdown stops reporting a timeout.
	 */
	private boolean isSuccess; //是否连接成功
	public static String hwVersion;
	/**
	 * Reset to 0 at each start and incremented once per two-second tick; the AMBA path fails when
	 * it passes 2, the NTK path when it passes 1.
	 */
	private int reconnectTime = 0; //重连计数，超过次数时连接失败
	private int connectTimes = 0;
	
	/**
	 * At most one countdown exists at a time, because each start method calls stopConnectTimer
	 * before creating a new Timer.
	 */
	private Timer connectTimer;
	private TimerTask task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 1);
		setContentView(R.layout.activity_main);
		
		// 6.0动态检测申请权限
		if (Build.VERSION.SDK_INT >= 23) {
			try {
				// 检查写SD卡权限是否已被允许
				int hasWriteSdStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (hasWriteSdStoragePermission != PackageManager.PERMISSION_GRANTED) {
					// 没有允许写SD卡权限，向系统请求允许
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
				}
			} catch (Exception e) {
				e.printStackTrace();
				MyHint.showToast(this, "Permission denied");
			}
		}
		// Runs after the permission request is issued, without waiting for the user's answer.
		init();
		
	}
	
	private void init() {
		// This activity is passed as the CameraMessageCallback, and the AMBA handshake replies are
		// handled in onReceiveMessage.
		mCommandHelper = new AmbaCommandHelper(this);
		mButton_home = (Button) findViewById(R.id.button_home);
		mIcon_teach = (RelativeLayout) findViewById(R.id.icon_teach);
		mIcon_setting = (RelativeLayout) findViewById(R.id.icon_setting);
		mIcon_product = (RelativeLayout) findViewById(R.id.icon_product);
		mIcon_about = (RelativeLayout) findViewById(R.id.icon_about);
		about = (ImageView) findViewById(R.id.about);

		// The same preferences file is written by onReceiveMessage, the NTK path and the MSTAR
		// task, so values read here come from the last successful connection.
		mSharedPreferences = getSharedPreferences("checkUpdate",Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		// A new empty entity is published on each init; the firmware check thread fills it later.
		entity = new FirmwareEntity();
		
		//初始化固件升级的版本（sp）
		String project = mSharedPreferences.getString("project", "");
		String productModel = mSharedPreferences.getString("productModel", "");
		String version = mSharedPreferences.getString("version", "");
		String versionType = mSharedPreferences.getString("versionType", "");
		Log.e("456", "project:"+project+",productModel:"+productModel+",version:"+version+",versionType:"+versionType);
		// The check is skipped until a camera has stored all three values, for example on first
		// launch, or after an A12 reply whose software version has no hyphen (both stored fields
		// are then empty).
		if (!project.equals("") && !productModel.equals("") && !version.equals("")) {
			checkUpdate(project,productModel,version,versionType);
		} 
		
		mButton_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLoading(true);
				// Clearing the count lets the retry cycle run through three types again on each
				// tap.
				allTryCnt = 0;
				
				// 取得BSSID，连接对应的设备
				curBSSID = (wifiAdmin.getBSSID() == null ? ""
						: wifiAdmin.getBSSID().toUpperCase(Locale.getDefault()));
				// Any result other than 7, 8 or 9 goes straight to the failure dialog, with no
				// retry cycle.
				cameraType = wifiAdmin.isThiEYECamera(curBSSID);
				// The BSSID is read before this check, but nothing is sent while Wi-Fi is off; the
				// user is only told to enable it.
				if (!wifiAdmin.isWifiEnabled()) {//判断WIFI开关是否打开
					setLoading(false);
					connectDialog();
				} else {
					if (cameraType == 7) { // AMBA
						MyApplication.isFirst = true;
						startConnectCameraAmba();
					} else if (cameraType == 8) { // NTK
						MyApplication.isFirst = true;
						startConnectCameraNtk();
					} else if(cameraType == 9){ // MSTAR
						MyApplication.isFirst = true;
						// 发送请求
						CameraSettingsSendRequest CameraSettingsSendRequest = new CameraSettingsSendRequest();
						// MSTAR has no countdown timer, so its outcome comes only from
						// CameraSettingsSendRequest.onPostExecute.
						CameraSettingsSendRequest.execute(new URL[]{CameraCommand.commandFindCameraUrl()});
					}else{
						Faileddialog();
					}
				}
			}
		});

		mIcon_teach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(RemoteTeach.class);
			}
		});

		mIcon_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  startActivity(LocalAlbumActivity.class);
			}
		});

		mIcon_product.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ProductSort.class);
			}
		});

		mIcon_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(DeviceAbout.class);
			}
		});
		
	}
	private void checkUpdate(final String project,final String productModel,final String version,final String versionType){
		//检测固件升级信息
		new Thread(){
			public void run() {
				try {
					chekFirmWareUsingHTTP(project,productModel,version,versionType);
					mHandler.obtainMessage(100).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	};
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor editor;
	//检测固件升级
		public void chekFirmWareUsingHTTP(String project,String productModel,String version,String versionType) throws Exception {
			
			String url="http://erp.vendor.example:8088/AppMonitorBack/firmwareCtrl/checkVersion.do";
			
			JSONObject firmwareJson = new JSONObject();
			firmwareJson.put("project", project);
			firmwareJson.put("productModel", productModel);
			firmwareJson.put("version", version);
			firmwareJson.put("versionType", versionType);
			String firmwareInfo=firmwareJson.toString();
			// The four values travel as one JSON string in the single form field firmwareInfo.
			Map<String,Object> requestParamsMap = new HashMap<String,Object>();
			requestParamsMap.put("firmwareInfo", firmwareInfo);
			String returnStr=HttpReqUtils.handleHttpPostReq(url, requestParamsMap, null);
			Log.e("", "returnStr:"+returnStr);
			
			// A reply that is not JSON throws here. For missing keys the opt getters give false,
			// an empty string or 0, so a reply without "success" counts as no update.
			JSONObject json=new JSONObject(returnStr);
			entity.setSuccess(json.optBoolean("success"));
			entity.setMessage(json.optString("message"));
			entity.setVersion(json.optString("version"));
			entity.setProject(json.optString("project"));
			entity.setProductModel(json.optString("productModel"));
			entity.setProgramme(json.optString("programme"));
			entity.setLanguageCN(json.optString("languageCN"));
			entity.setLanguageEN(json.optString("languageEN"));
			entity.setLanguageRU(json.optString("languageRU"));
			entity.setFileSize(json.optLong("fileSize"));
			entity.setDownloadPath(json.optString("downloadPath"));
		}

	/**
	 * Must match the code passed to requestPermissions in onCreate for the result to reach the
	 * first case below.
	 */
	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
		case REQUEST_CODE_ASK_PERMISSIONS:
			// A denial only shows a hint; the activity keeps running without the permission.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				return;
			} else {
				Toast.makeText(this, MyResources.getString(this, R.string.pre_hint), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	private void connectDialog(){
		
		android.content.DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		// OK only dismisses the prompt; the user must tap the home button again after enabling
		// Wi-Fi.
		AlertDialog dialog = new AlertDialog.Builder(ConnectActivity.this)
 		.setPositiveButton(R.string.ok, l).setMessage(R.string.open_wifi)
 		.create();
		dialog.show();
	}
	
	/**
	 * 设置加载状态条可见性
	 * 
	 * @param isLoading
	 *            true显示，false隐藏
	 */
	private void setLoading(final boolean isLoading) {
		// Posting to the UI thread lets the NTK worker thread and the MSTAR task call this safely
		// alongside UI code.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isLoading) {
					findViewById(R.id.video_loading).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.video_loading).setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	private void startConnectCameraAmba() {
		//每隔两秒检查是否连接成功，超过两次仍未成功提示连接失败
		isSuccess = false;
		// The session request goes out before the countdown starts; the reply is handled in
		// onReceiveMessage.
		startSession();
		
		reconnectTime = 0;
		stopConnectTimer();
		connectTimer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				reconnectTime++;
				// With ticks at 0, 2 and 4 seconds, the count reaches 3 on the third tick, so the
				// AMBA attempt fails after about four seconds without a session reply.
				if (!isSuccess && reconnectTime > 2) {
					stopConnectTimer();
					mHandler.obtainMessage(CONNECT_FAILED).sendToTarget();
				}
			}
		};
		connectTimer.schedule(task, 0, 2000);
	}
	
	private void startSession() {
		mCommandHelper.startSession();
		Log.e("session", "------------Session started------------");
	}
	
	/**
	 * 关闭重连的定时器
	 */
	private void stopConnectTimer() {
		// Both the task and the Timer are cancelled and cleared, so repeated calls do nothing and
		// the start methods can create a new timer.
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (connectTimer != null) {
			connectTimer.cancel();
			connectTimer = null;
		}
	}
	
	/**
	 * 连接摄像头成功后处理
	 */
	private void connectionSuccess() {
		
		// The report object must exist before the two collect methods run, because both store
		// their parts into upMsgC.
		upMsgC = new UploadMsgCollect();
		collectPhoneMsg();
		// Relies on setInfo and hwVersion having been set by the all-settings reply before
		// CONNECT_SUCCESS was posted.
		collectCameraMsg("AMBA", setInfo.getSw_version(), "1");
		setLoading(false);
		
		// The prefix also matches "Firefly_XS", so X and XS models both open the new preview.
		if (hwVersion.startsWith("Firefly_X")) {
			startActivity(NewPreviewAmbaActivity.class);
		} else {
			startActivity(PreviewAmbaActivity.class);
		}
		
	}
	
	public static UploadMsgCollect upMsgC ;

	/**
	 * 收集手机信息
	 */
	private void collectPhoneMsg(){

		UploadPhoneCollect PhoneC = new UploadPhoneCollect();
		PhoneUtil phoneUtil = PhoneUtil.getInstance(this);
		PhoneC.setBrand(PhoneUtil.getBrand());  //brand
		PhoneC.setModel(PhoneUtil.getModel()); //model
		PhoneC.setVersion(PhoneUtil.getVersion()); //androidVersion
		PhoneC.setResolution(phoneUtil.getScreenWidth()+" x "+phoneUtil.getScreenHeight()); //resolution
		PhoneC.setOs(Build.VERSION.RELEASE); //os
		// The phone MAC is always sent as an empty string.
		PhoneC.setPhoneMAC(""); //phoneMac
		PhoneC.setBundleID(getPackageName()); //bundleID（包名）
		PackageManager pmanager = getPackageManager();
		PackageInfo info;
		try {
			// If the lookup fails, the app version fields stay unset and the rest of the report is
			// still filled.
			info = pmanager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			PhoneC.setAppVersion(info.versionName);  //appVersion
			PhoneC.setBundleVersion(info.versionCode+""); //bundleVersion
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		PhoneC.setBundleDisplayName((String) getPackageManager().getApplicationLabel(getApplicationInfo())); //bundleDisplayName
		PhoneC.setNetworkStatus(PhoneUtil.checkNetworkConnection(this)); //networkStatus
		upMsgC.setUpPhotoC(PhoneC);
	}
	
	/**
	 * 收集摄像头信息
	 * 
	 * @param model
	 * 			  摄像头型号
	 * @param fireVersion
	 * @param connectState
	 * 			  连接状态，连接上为1，未连接上为0
	 */
	private void collectCameraMsg(String model, String fireVersion, String connectState) {
		// The access point's BSSID is sent as the camera MAC, upper-cased the same way as
		// curBSSID.
		String mac = (wifiAdmin.getBSSID() == null ? ""
				: wifiAdmin.getBSSID().toUpperCase(Locale.getDefault()));
		
		UploadCameraCollect cameraC = new UploadCameraCollect();
		cameraC.setCameraMAC(mac);  //cameraMac 
		cameraC.setFirewareVersion(fireVersion);  //firewareVersion
		cameraC.setModel(model); //model 摄像头型号"
		
		String cameraWifiName = wifiAdmin.getSSID();
		// Removes the quotes around the network name, so "\"CAM\"" is stored as CAM.
		if (cameraWifiName.contains("\"")) cameraWifiName = cameraWifiName.replace("\"", "");
		cameraC.setWifiName(cameraWifiName); //wifiName
		cameraC.setConnectState(connectState);  //connectState
		
		upMsgC.setUpCameraC(cameraC);
	}
	/*************************************************NTK*********************************/

	
	private void startConnectCameraNtk() {
		//每隔两秒检查是否连接成功，超过一次仍未成功提示连接失败
		isSuccess = false;
		// This countdown fails on its second tick, about two seconds after the start, unless the
		// worker thread has set isSuccess or stopped the timer.
		reconnectTime = 0;
		stopConnectTimer();
		connectTimer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				reconnectTime++;
				if (!isSuccess && reconnectTime > 1) {
					stopConnectTimer();
					mHandler.obtainMessage(CONNECT_FAILED).sendToTarget();
				}
			}
		};
		connectTimer.schedule(task, 0, 2000);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				String status = null;
				//Firefly8开头的WIFI直接进入新版预览，其余先发送心跳确认连接
				
				if (wifiAdmin.getSSID().replace("\"","").startsWith("Firefly8")){
					// The type is stored before the camera answers, so it stays "NTK" even if this
					// attempt fails.
					editor.putString("type", "NTK");
					editor.commit();
					// The string in the reply to command 3012 is what later gets reported as the
					// firmware version; a null result means the camera did not answer.
					ParseResult versionResult = SendCmdParseEntity.qryResultString(SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3012", 3012));
					// Stopping the countdown here leaves the outcome to this thread instead of the
					// timeout.
					stopConnectTimer();
					if (versionResult == null) { // 摄像头无应答
						mHandler.obtainMessage(CONNECT_FAILED).sendToTarget();
						return;
					}
					final String version = versionResult.getString();
					isSuccess = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							upMsgC = new UploadMsgCollect();
							collectPhoneMsg();
							collectCameraMsg("NTK-8s", version, "1");
							
							setLoading(false);
							Intent intent = new Intent();	
							intent.setClass(ConnectActivity.this, PreviewNtkNewActivity.class);
							startActivity(intent);
						}
					});
					
				}else{
					
					try {
						// Any exception during the probe leaves status null, and that is treated
						// as a failure below.
						String sR = SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3001&par=1", 3001);
						status = SendCmdParseEntity.qryResult(sR).getStatus();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Only a missing status or the exact value "fail" counts as failure; any other
					// status counts as connected.
					if (status == null || status.equals("fail")) {
						stopConnectTimer();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mHandler.obtainMessage(CONNECT_FAILED).sendToTarget();
							}
						});
					}
					else {
						isSuccess = true;
						stopConnectTimer();
						editor.putString("type", "NTK");
						editor.commit();
						// A second request fetches the version string after the probe succeeded.
						final String version =SendCmdParseEntity.qryResultString(SendCmdParseEntity.sendCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3012", 3012)).getString();
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								upMsgC = new UploadMsgCollect();
								collectPhoneMsg();
								collectCameraMsg("NTK", version, "1");
								
								setLoading(false);
								Intent intent = new Intent();	
								intent.setClass(ConnectActivity.this, PreviewNtkActivity.class);
								startActivity(intent);
							}
						});
						
					}
				}
				
			}
		}).start();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The home button handler uses wifiAdmin, which is recreated on every start; onStart
		// always runs before the user can tap.
		wifiAdmin = new WifiAdminTool(this);
	}
	
	
	private void Faileddialog(){
		// Showing a dialog for a finishing activity would fail, so no dialog is shown then.
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ConnectActivity.this);
			builder.setMessage(MyResources.getString(this, R.string.recon_hint));
			builder.setTitle(MyResources.getString(this, R.string.connect_fail));
			builder.setPositiveButton(MyResources.getString(this, R.string.next_step), new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The sleep blocks the UI thread for half a second before the dialog closes
					// and the tutorial opens.
					SystemClock.sleep(500);
					dialog.dismiss();
					startActivity(RemoteTeach.class);
				}
			});
			builder.create().show();
		}
		
	}
		
		/**
		 * 连接结果处理
		 */
		private Handler mHandler = new Handler() {
			// Runs on the main thread, because the Handler is created during construction of the
			// activity without an explicit Looper; Timer and worker threads post here instead of
			// touching views.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CONNECT_SUCCESS:
					connectionSuccess();
					break;
				case CONNECT_FAILED: // 连接失败
					// With allTryCnt starting at 0, the first and second failures each try the
					// next type (the count becomes 1, then 2), and the third failure shows the
					// dialog; a start from type 7, for example, tries AMBA, NTK and MSTAR.
					if (allTryCnt > 1 ){
						wifiConnected = false;
						// Stops any countdown still running and resets the count, so the next tap
						// starts a fresh cycle.
						cameraWifiList.clear();
						stopConnectTimer();
						allTryCnt = 0;
						setLoading(false);
						Faileddialog();
					}else{
						startTryNextConnect();
					}
					break;
				case 100: // 固件升级检测完成，更新about图标
					// The new-version icon appears only when the server reported success and the
					// last stored camera type is A12; the NTK and MSTAR paths overwrite that type.
					if (entity != null && entity.isSuccess() &&
							mSharedPreferences.getString("type", "").equals("A12")) {
						about.setImageResource(R.drawable.icon_about_new);
					} else {
						about.setImageResource(R.drawable.icon_about);
					}
					break;
				default:
					break;
				}
			}
		};

	    @Override  
	    protected void onPause() {
	        super.onPause();
	        // Cancels the countdown so that no timeout is posted from it while another screen is
	        // in front.
	        stopConnectTimer();
	    }
		
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    	// Cleared whenever this screen is shown again; each connect attempt sets it back to
	    	// true.
	    	MyApplication.isFirst = false;
	    }
	    
		@Override
		public void onStop() {
	        super.onStop();
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
		}

	@Override
	public void onReceiveMessage(CameraMessage msg, JSONObject json) {
		if (json != null) {
			// The AMBA handshake runs in three steps: the session reply sends the camera clock,
			// the set-setting reply asks for all settings, and the all-settings reply finishes the
			// connection.
			if (msg.getCommand() == AmbaCommand.AMBA_START_SESSION) { // 会话已建立
				isSuccess = true;
				stopConnectTimer();
				Log.e("", "------------Camera Connect Success------------");
				mCommandHelper.sendSetSetting("camera_clock",MyGetDate.getdate());
			}
			
			if (msg.getCommand() == AmbaCommand.AMBA_GET_ALL_CURRENT_SETTINGS){ // 获取全部当前设置
				try {
					JSONArray ja = json.optJSONArray("param");
					if(ja != null){
						Util.getAmbaCameraInfo(ja);
						// The versions are read from setInfo after Util.getAmbaCameraInfo has run
						// on the parameter array.
						hwVersion=setInfo.getHw_version();
						String swVersion=setInfo.getSw_version();
						
						// XS must be tested first, because "Firefly_XS" also starts with
						// "Firefly_X". For example, software version "ABS_1.2" gives productModel
						// "ABS" and version "1.2", skipping the one character after S.
						if (hwVersion.startsWith("Firefly_XS")) {
							int indexS=swVersion.indexOf("S");
							editor.putString("type", "A12");
							editor.putString("project", "Hawkeye");
							editor.putString("productModel", swVersion.substring(0, indexS+1));
							editor.putString("version", swVersion.substring(indexS+2));
							editor.putString("versionType", "S");
						} else if (hwVersion.startsWith("Firefly_X")) {
							// For example, "ABX_2.1" gives indexX 2, so productModel is "ABX" and
							// version is "2.1".
							int indexX=swVersion.indexOf("X");
							editor.putString("type", "A12");
							editor.putString("project", "Hawkeye");
							editor.putString("productModel", swVersion.substring(0, indexX+1));
							editor.putString("version", swVersion.substring(indexX+2));
							editor.putString("versionType", "X");
						} else {//A12
							// For example, "AB-V3.0" gives hyphenIndex 2, so productModel is "AB"
							// and version starts two characters later, at "3.0"; with no hyphen
							// both values are empty.
							int hyphenIndex=swVersion.indexOf("-");
							editor.putString("type", "A12");
							editor.putString("project", "Hawkeye");
							editor.putString("productModel", hyphenIndex < 0 ? "" : swVersion.substring(0, hyphenIndex));
							editor.putString("version", hyphenIndex < 0 ? "" : swVersion.substring(hyphenIndex+2));
							editor.putString("versionType", "U");
						}
						// The values are committed before success is posted, so they are stored
						// even if the preview screen opens right away.
						editor.commit();
						MyHint.showLog("SharedPreferences", "数据成功写入SharedPreferences！");
						mHandler.obtainMessage(CONNECT_SUCCESS).sendToTarget();
					}
				} catch (NumberFormatException e){
					e.printStackTrace();
					Log.e("", "Exception0 " + e.getMessage());
				}
			
			} else if (msg.getCommand() == AmbaCommand.AMBA_SET_SETTING) { // 进入设置
				// setInfo starts empty here, before the all-settings reply fills it.
				setInfo = new PreviewSetInfo();
				mCommandHelper.sendGetAllCurrentSetting();
			}

		}
	}

	@Override
	public void onReceiveErrorMessage(CameraMessage msg, JSONObject json) {
		
	}

	@Override
	public void onReceiveNotification(JSONObject json) {

	}
	
	//MSTAR
	/**
	 * 摄像机设置发送请求内部类
	 */
	private class CameraSettingsSendRequest extends CameraCommand.SendRequest {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("", "CameraSettingsSendRequest result:" + result);
			// Only a reply containing "0\nOK\n" counts as an answer; anything else, including
			// null, is reported as a failed attempt.
			if (result != null && result.contains("0\nOK\n")) {
				
				result = result.replace("0\nOK\n", "").replace("\n", "");
				if (!result.isEmpty()) {
					editor.putString("type", "MSTAR");
					editor.commit();
					upMsgC = new UploadMsgCollect();
					collectPhoneMsg();
					// Characters from index 22 on are sent as the firmware version; replies of 22
					// characters or fewer report an empty version.
					if (result.length()>22) {
						collectCameraMsg("MSTAR", result.substring(22), "1");
					}else{
						collectCameraMsg("MSTAR", "", "1");
					}
					setLoading(false);
					startActivity(MainActivity.class);
				} else {
					try {
						// An empty payload triggers a second request for the firmware version
						// property, handled again by this same method; a second empty payload
						// requests it once more.
						CameraSettingsSendRequest CameraSettingsSendRequest = new CameraSettingsSendRequest();
						CameraSettingsSendRequest.execute(new URL[]{new URL("http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.FWversion")});
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			}else {
				mHandler.obtainMessage(CONNECT_FAILED).sendToTarget();
			}
		}
	}
	
	/**
	 * Cleared when the final failure dialog is shown.
	 */
	private List<ScanResult> cameraWifiList = new ArrayList<ScanResult>(); //摄像头WIFI列表
	private boolean hasSearchedDev = false; // 搜索过WIFI？
	
	/**
	 * 依次尝试下一种摄像头类型：AMBA→NTK→MSTAR→AMBA
	 */
	private void startTryNextConnect(){
		// Each call counts one more attempt, so mHandler can stop after three types.
		MyApplication.isFirst = true;
		allTryCnt++;
		// The order cycles AMBA to NTK to MSTAR and back to AMBA; any other type starts nothing.
		switch (cameraType) {
		case 7: // AMBA
			cameraType = 8;
			startConnectCameraNtk();
			break;
		case 8: // NTK
			cameraType = 9;
			CameraSettingsSendRequest CameraSettingsSendRequest = new CameraSettingsSendRequest();
			CameraSettingsSendRequest.execute(new URL[]{CameraCommand.commandFindCameraUrl()});
			break;
		case 9: // MSTAR
			cameraType = 7;
			startConnectCameraAmba();
			break;

		default:
			break;
		}
	}
	
    // App Indexing 的页面动作
    public Action getIndexApiAction() {
        // Builds an App Indexing view action with completed status for a page named "Connect
        // Page".
        Thing object = new Thing.Builder()
                .setName("Connect Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }
}
