/*
 * Base activity that removes the window title, fills a custom title bar from the layout, adds
 * startActivity overloads that build an explicit Intent to a given class, and keeps one lazily
 * made LoadingUtil for a waiting indicator. Subclasses must call super.onCreate before
 * setContentView, because the title feature can only be requested before content is set.
 * initializeTitle then needs that layout to hold title_text and title_back.
 */
package com.drarilor.mobile.firefly.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.util.LoadingUtil;
import com.drarilor.mobile.firefly.util.NetConnectionUtil;

/**
 * activity基类
 */
public class BaseActivity extends Activity {
	private LoadingUtil loadingUtil;
	private FrameLayout loadingView;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 初始化TITLE
	 * 
	 * @param msg
	 *            标题显示文字
	 * @param visible
	 *            显示状态：是否返回
	 */
	public void initializeTitle(String msg, int visible) {
		// The title view is looked up once and cached, but the back button is looked up again on
		// every call.
		if (title == null) {
			title = (TextView) findViewById(R.id.title_text);// 初始化title
		}
		title.setText(msg);// 设置标题

		// The view with id title_back must be a Button here, or this cast throws
		// ClassCastException.
		Button back = (Button) findViewById(R.id.title_back);// 即title的返回按钮
		back.setVisibility(visible);// 是否显示
		// A click listener that finishes the activity is set only for View.VISIBLE. With INVISIBLE
		// or GONE the button is hidden but keeps any listener set by an earlier call.
		if (visible == View.VISIBLE) {// 显示
			back.setOnClickListener(new View.OnClickListener() {// 设置点击事件

						@Override
						public void onClick(View v) {
							BaseActivity.this.finish();
						}
					});

		}

	}

	/**
	 * 初始化TITLE
	 * 
	 * @param msg
	 *            标题显示文字
	 * @param visible
	 *            显示状态：是否返回
	 */
	public void initializeTitle(int msg, int visible) {
		// The id is resolved through the activity's resources, so an unknown id throws
		// Resources.NotFoundException before the title changes.
		initializeTitle(this.getResources().getString(msg), visible);
	}

	/**
	 * 简化跳转无参数
	 * 
	 * @param cls
	 */
	public void startActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	/**
	 * 简化跳转多参数
	 * 
	 * @param cls
	 * @param bundle
	 */
	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 简化跳转单INT参数
	 * 
	 * @param cls
	 * @param value
	 */
	public void startActivity(Class<?> cls, int value) {
		Intent intent = new Intent(this, cls);
		// The value goes under the fixed extra name "key", so the started activity reads it with
		// getIntExtra("key", default).
		intent.putExtra("key", value);
		startActivity(intent);
	}

	/**
	 * 简化跳转单String参数
	 * 
	 * @param cls
	 * @param value
	 */
	public void startActivity(Class<?> cls, String value) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("key", value);
		startActivity(intent);
	}

	/**
	 * 判断网络
	 * 
	 * @return true可用 false不可用
	 */
	public boolean isNetwork() {
		// 检测网络状态
		// 网络可用 在AndroidMainfest.xml添加权限
		return NetConnectionUtil.isConn(this);
	}

	/**
	 * 显示进度条
	 */
	public void showLoadingUtil() {
		initializeLoadingUtil();
		loadingUtil.showWaiting(false);
	}

	/**
	 * 显示进度条
	 * 
	 * @param msg
	 *            进度条显示文字
	 */
	public void showLoadingUtil(String msg) {
		initializeLoadingUtil();
		loadingUtil.showWaiting(false, msg);
	}

	/**
	 * 判断进度条是否在显示
	 * 
	 * @return true显示 false不显示
	 */
	public boolean isLoading() {
		// Returns false until a show call has created the loader.
		if (loadingUtil != null) {
			return loadingUtil.isShowWaiting();
		}
		return false;
	}

	/**
	 * 隐藏进度条
	 */
	public void hideLoadingUtil() {
		if (loadingUtil != null) {
			loadingUtil.hideWaiting();
		}
	}

	/**
	 * 初始化进度条
	 */
	private void initializeLoadingUtil() {
		if (loadingUtil == null)
			loadingUtil = new LoadingUtil(this);
	}

	/**
	 * 判断进度条是否显示
	 * 
	 * @return true显示 false不显示
	 */
	public boolean isShowLoadingUtil() {
		if (loadingUtil != null) {
			return loadingUtil.isShowWaiting();
		}
		return false;
	}
}
