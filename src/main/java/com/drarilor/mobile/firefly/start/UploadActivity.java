package com.drarilor.mobile.firefly.start;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.ui.BaseActivity;
import com.drarilor.mobile.firefly.util.HttpReqUtils;
import com.drarilor.mobile.firefly.util.PhoneUtil;
import com.drarilor.mobile.firefly.util.ReadFile;
import com.drarilor.mobile.firefly.util.UploadMsgCollect;
import com.drarilor.mobile.firefly.util.WifiAdminTool;
import com.drarilor.mobile.firefly.util.WriteFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Final step of the upload flow: appends the current record to the upload file, sends every stored
 * record when a usable network is present, then closes.
 */
public class UploadActivity extends BaseActivity {
	
	private Context mContext;
	private WifiAdminTool wifiAdmin;
	
	/**
	 * Created with no Looper argument, so it runs on the thread that builds the activity. Code
	 * 666 is posted by sendHttpReq only after all records are sent and the file is deleted.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 666:
				hideLoadingUtil();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		
		mContext = UploadActivity.this;
		wifiAdmin = new WifiAdminTool(mContext);
		
		// Every exit path of uploadMsgWrite hides this loading view again.
		showLoadingUtil(); // 显示进度条
		uploadMsgWrite(); // 将上传信息进行记录以及上传
	}

	/**
	 * Returns true when wifi is available and PhoneUtil.checkWifi is false, or when wifi is
	 * unavailable and mobile data is available. Otherwise returns false.
	 */
	private boolean checkNetworkConnection(Context context) {
		boolean connected = false;
		ConnectivityManager manger = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manger.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Check for network connections
		NetworkInfo info2 = manger.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info.isAvailable() || info2.isAvailable()) {
			if (info.isAvailable()) {
				connected = !PhoneUtil.checkWifi(context);
			} else {
				connected = true;
			}
		} else {
			connected = false;
		}
		return connected;
	}
	
	/**
	 * Runs on the worker thread from uploadMsgWrite. The list read back already holds the record
	 * appended there. sendHttpReq catches its own exceptions, so the closing steps always run.
	 */
	private void initUploadMsg() {
		// 获取寸写在SD卡中的上传文件
		// 判断上传文件集合中的信息并向服务器发送信息
		ReadFile readFile = new ReadFile();
		List<UploadMsgCollect> UploadFileList = readFile.readFile(mContext,
				"hawkeyeupload");
		Log.e("", "UploadFileList isCollectList = " + UploadFileList);
		sendHttpReq(UploadFileList);
		
		hideLoadingUtil();
		MyApplication.exitCameraActivity();
		finish();
	}
	
	/**
	 * Sends one POST per record, in list order, with mc.toString() in the form field "monitorOP".
	 * A non-200 reply returns "" without throwing, so it still counts as sent. Any exception,
	 * including a null list, skips the file deletion and the 666 message, so the file stays on
	 * disk.
	 */
	public void sendHttpReq(List<UploadMsgCollect> UploadFileList) {
		try {
			for (int i = 0; i < UploadFileList.size(); i++) {
				UploadMsgCollect mc = UploadFileList.get(i);
				
				// 向服务器发送请求
				String HttOperatUrl = "http://erp.vendor.example:8088/AppMonitorBack/eqpCtrl/addMonitorOperation2.do";
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("monitorOP", mc.toString());
				String HttOperatRes = HttpReqUtils.handleHttpPostReq(HttOperatUrl, map, null);
				Log.e("", "JSON HttOperatUrl = " + HttOperatRes);
			}
			
			String sdpath = Environment.getExternalStorageDirectory().getPath();
			File file = new File(sdpath + "/hawkeyeupload.txt");
			// 判断文件是不是存在
			if (file.isFile()) {
				// 删除上传文件信息
				file.delete();
			}
			
			// 滞后结束加载框
			Message msg = mHandler.obtainMessage();
			msg.what = 666;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("", "JSON Exception = " + e.getMessage());
		}
	}
	
	/**
	 * If uploads are disabled, nothing is recorded and the process is killed at once. Otherwise
	 * the file and network work runs on a new thread.
	 */
	private void uploadMsgWrite() {
		if (!MyApplication.isOpenMsgUpload) { // 判读是否允许上传
			hideLoadingUtil();
			finish();
			//系统退出方式
			Process.killProcess(Process.myPid());
			return;
		}
		Thread mThread = new Thread() {
			public void run() {
				super.run();
				// 创建读取文件的读取器对象
				ReadFile readFile = new ReadFile();
				// 读取上传的文件
				List<UploadMsgCollect> isCollectList = readFile.readFile(
						mContext, "hawkeyeupload");
				Log.e("", "UploadFileList isCollectList = " + isCollectList);
				// 判断文件是否为空
				if (isCollectList == null) {
					isCollectList = new ArrayList<UploadMsgCollect>();
				}
				// 添加上传文件
				isCollectList.add(ConnectActivity.upMsgC);
				// 创建写文件的写入器对象
				WriteFile wf = new WriteFile();
				// 写入上传文件
				wf.writeFile(mContext, isCollectList, "hawkeyeupload");
				// The record is saved before the network check, so it is kept when the offline
				// branch kills the process.
				Log.e("", "UploadFileList isCollectList = " + isCollectList);

				// 判断是不是连接到了网络
				if (checkNetworkConnection(mContext)) {
					// 连接到了可用的网络
					// 读取文件并判断文件中的信息作出相应的处理
					initUploadMsg();
				} else {
					// 没有可用网络，直接退出
					hideLoadingUtil();
					// With no usable network, the saved records stay in the file.
					finish();
					//系统退出方式
					Process.killProcess(Process.myPid());
				}
			}
		};
		// 启动线程
		mThread.start();
	}
}
