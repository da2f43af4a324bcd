/*
 * Shows a sample screen with one text view: tapping it shows the app name as a toast and swaps the
 * text colour between black and blue. On creation the activity registers itself with
 * MyApplication.addCameraActivity, sets up the title and view, applies the first colour, then
 * sends HTTP command 2005 to the device IP through SendCmdParseEntity. The three camera message
 * callbacks have empty bodies.
 */
package com.drarilor.mobile.firefly.start;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.a12.connect.lib.AmbaCommandHelper;
import com.drarilor.mobile.firefly.a12.connect.lib.CameraMessage;
import com.drarilor.mobile.firefly.a12.connect.lib.CameraMessageCallback;
import com.drarilor.mobile.firefly.entity.SendCmdParseEntity;
import com.drarilor.mobile.firefly.ui.BaseActivity;
import com.drarilor.mobile.firefly.util.MyHint;
import com.drarilor.mobile.firefly.util.MyResources;
import com.drarilor.mobile.firefly.util.ProfileItem;
import com.drarilor.mobile.firefly.util.Util;

import org.json.JSONObject;

public class DemoActivity extends BaseActivity implements OnClickListener , CameraMessageCallback {

	private TextView tv_demo;
	
	private boolean	isClick	= false;
	private Context	mContext;
	private AmbaCommandHelper   mCommandHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo);
		initialize();
	}
	
	/** 初始化 **/
	private void initialize() {
		mContext = this;
		MyApplication.addCameraActivity(this);
		initializeTitle("标题", Color.TRANSPARENT);
		// initView must run before initSetup and refreshView, which both use tv_demo.
		initView();
		initSetup();
		refreshView();
		initNtk();
	}
	
	/** 实例化组件 **/
	private void initView() {
		tv_demo = (TextView) findViewById(R.id.tv_demo);
	}
	
	/** 控件的基本设置(如：得到焦点，添加监听器，设置滚动条等) **/
	private void initSetup() {
		tv_demo.setOnClickListener(this);
	}
	
	/** 刷新页面 **/
	private void refreshView() {
		// The colour follows isClick before the flip: the call from initialize sees false, paints
		// black and sets true, so the first tap paints blue and sets it back to false.
		if (isClick) {
			tv_demo.setTextColor(MyResources.getColor(mContext, R.color.blue));
		} else {
			tv_demo.setTextColor(MyResources.getColor(mContext, R.color.black));
		}
		isClick = !isClick;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_demo:
			MyHint.showToast(mContext, MyResources.getString(mContext, R.string.app_name));
			refreshView();
			break;

		default:
			break;
		}
	}

	@Override
	public void onReceiveMessage(CameraMessage msg, JSONObject json_message) {
		
	}

	@Override
	public void onReceiveErrorMessage(CameraMessage msg, JSONObject json_message) {
		
	}

	@Override
	public void onReceiveNotification(JSONObject jsonMessage) {
		
	}
	//ntk 测试命令
	private void initNtk(){
		ProfileItem pi=new ProfileItem();
		// The URL carries custom=1 and cmd=2005, and the same number 2005 is passed as the second
		// argument.
		String cmd = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2005";
		SendCmdParseEntity.sendCommand(cmd, 2005 );

	}
	
	private void initAmba(){
		mCommandHelper=new AmbaCommandHelper(this);
		mCommandHelper.startSession();
	}
}
