/*
 * Process-wide stack of live activities, fed by the base activities' onCreate and onDestroy so
 * that App_Exit can finish them all. It holds strong references until each activity is removed.
 */
package com.ralnelin.jimihua.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理：BaseActivity、BaseFragmentActivity 创建时入栈、销毁时出栈，退出应用时逐一关闭
 */
public class AppManager {

	private static final AppManager instance = new AppManager();

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return instance;
	}

	/**
	 * 添加 Activity 到栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 从栈中移除 Activity
	 */
	public void removeActivity(Activity activity) {
		// Removes the first matching entry; an activity that is not in the stack is ignored.
		activityStack.remove(activity);
	}

	/**
	 * 退出应用：关闭栈中所有 Activity 后结束进程
	 */
	public void App_Exit() {
		// 遍历副本：finish 可能触发 onDestroy 而出栈
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
		// The process is killed right after the finish calls, so their onDestroy callbacks may
		// never run; the stack was already cleared.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
