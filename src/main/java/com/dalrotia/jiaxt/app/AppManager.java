/*
 * Keeps a static stack of live activities so the app can close all of them at once. Activities
 * register when created and deregister when destroyed. finishAllActivity finishes every entry and
 * empties the stack. AppExit also finishes the given context if it is an activity.
 */
package com.dalrotia.jiaxt.app;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		// Created lazily on the first call, with no locking.
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈（在Activity创建时调用）
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 将Activity移出堆栈（在Activity销毁时调用）
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束指定的Activity并移出堆栈
	 */
	public void finishActivity(Activity activity) {
		removeActivity(activity);
		// The stack removal above accepts null, so the null check only guards the call to
		// finish().
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// The stack is cleared after the loop rather than inside it, because removing entries
		// during the for-each would break the iteration.
		activityStack.clear();
	}

	/**
	 * 退出应用程序：结束所有Activity（含传入的这个）。
	 * 不调用System.exit，进程交由系统回收。
	 */
	public void AppExit(Context context) {
		finishAllActivity();
		// The given activity is finished separately in case it never registered; the isFinishing
		// check skips it when finishAllActivity already closed it.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			((Activity) context).finish();
		}
	}
}
