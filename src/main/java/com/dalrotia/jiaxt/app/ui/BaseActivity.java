/*
 * Base for every screen. It keeps each activity in AppManager's stack and receives the login,
 * refresh and send broadcasts from onCreate to onDestroy. It also holds at most one floating
 * panel, which the back key or a login broadcast closes.
 */
package com.dalrotia.jiaxt.app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalrotia.jiaxt.app.AppManager;

/**
 * 应用程序Activity的基类：加入/移出AppManager的Activity栈，接收登录、刷新等应用内广播，
 * 并管理浮在界面上的面板（view）。
 */
public class BaseActivity extends Activity {

	/** 登录成功广播（extra "LOGIN" 为 true） */
	public final static String ACTION_LOGIN = "com.dalrotia.action.LOGIN";
	/** 数据变更后通知列表刷新 */
	public final static String ACTION_REFRESH = "com.dalrotia.jiaxt.action.REFRESH";
	/** 通知详情界面发送待发的内容 */
	public final static String ACTION_SEND = "com.dalrotia.jiaxt.action.SEND";

	/**
	 * 当前浮在界面上的面板（如分享面板），没有时为 null。返回键先关闭它。
	 */
	protected View view;

	/**
	 * Forwards every matched broadcast to onBaseReceiver, which subclasses override.
	 */
	private BroadcastReceiver baseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onBaseReceiver(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_LOGIN);
		filter.addAction(ACTION_REFRESH);
		filter.addAction(ACTION_SEND);
		// Registered here and unregistered in onDestroy; these two calls must stay paired, because
		// unregistering a receiver that was never registered throws.
		registerReceiver(baseReceiver, filter);
	}

	/**
	 * 收到应用内广播（登录、刷新、发送）。子类重写时先调用super：登录后原先浮着的面板已过时，这里关闭它。
	 */
	protected void onBaseReceiver(Intent intent) {
		Log.i(getClass().getSimpleName(), "onBaseReceiver " + intent.getAction());
		// Only an intent with LOGIN set to true closes the panel; refresh and send are just logged
		// here.
		if (intent.getBooleanExtra("LOGIN", false)) {
			closeView();
		}
	}

	/**
	 * 在当前界面上浮出一个面板，已有的面板先关闭
	 */
	public void showView(View panel) {
		// Closing first keeps at most one panel, so view always points to the one on screen.
		closeView();
		addContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view = panel;
	}

	/**
	 * 关闭浮着的面板
	 * @return 有面板被关闭时返回 true
	 */
	public boolean closeView() {
		if (view == null)
			return false;
		// The parent may be null if the panel was detached elsewhere; the reference is cleared
		// anyway.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null)
			parent.removeView(view);
		view = null;
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open panel and stays on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && closeView())
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered after super.onDestroy, so no broadcast reaches a destroyed screen's
		// handler.
		unregisterReceiver(baseReceiver);
		// 结束Activity&从堆栈中移除
		AppManager.getAppManager().removeActivity(this);
	}
}
