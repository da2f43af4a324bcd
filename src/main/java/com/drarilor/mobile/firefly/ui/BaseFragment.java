/*
 * Fragment counterpart of the activity base: it has the same startActivity overloads and
 * waiting-indicator helpers, but every context comes from getActivity(). Before the fragment is
 * attached, getActivity() returns null, so these helpers need the fragment to be attached to an
 * activity.
 */
package com.drarilor.mobile.firefly.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.drarilor.mobile.firefly.util.LoadingUtil;
import com.drarilor.mobile.firefly.util.NetConnectionUtil;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment{

	private LoadingUtil loadingUtil;
	private FrameLayout loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 简化跳转无参数
	 * @param cls
	 */
	public void startActivity(Class<?> cls){
		Intent intent = new Intent(getActivity(), cls);
		startActivity(intent);
	}
	/**
	 * 简化跳转多参数
	 */
	public void startActivity(Class<?> cls,Bundle bundle){
		Intent intent = new Intent(getActivity(), cls);
		intent.putExtras(bundle);
		startActivity(intent);

	}
	/**
	 * 简化跳转单INT参数
	 * @param cls
	 * @param value
	 */
	public void startActivity(Class<?> cls,int value){
		Intent intent = new Intent(getActivity(), cls);
		// The value is stored under the extra name "key", as in the activity bases, so a receiver
		// reads it the same way whichever base started it.
		intent.putExtra("key", value);
		startActivity(intent);
	}

	/**
	 * 简化跳转单String参数
	 * @param cls
	 * @param value
	 */
	public void startActivity(Class<?> cls,String value){
		Intent intent = new Intent(getActivity(), cls);
		intent.putExtra("key", value);
		startActivity(intent);
	}

	/**
	 * 判断网络
	 *
	 * @return true可用 false不可用
	 */
	public boolean isNetwork() {
		// 网络可用 在AndroidMainfest.xml添加权限
		return NetConnectionUtil.isConn(getActivity());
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
	 * 隐藏进度条
	 */
	public void hideLoadingUtil() {
		// Does nothing if no show call has happened yet.
		if (loadingUtil != null)
			loadingUtil.hideWaiting();
	}

	/**
	 * 初始化进度条
	 */
	private void initializeLoadingUtil() {
		// The loader is bound to the activity that is current at the first show call and is kept
		// for all later calls.
		if (loadingUtil == null)
			loadingUtil = new LoadingUtil(getActivity());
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
