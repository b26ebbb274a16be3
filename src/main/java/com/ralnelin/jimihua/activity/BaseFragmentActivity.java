/*
 * Works like BaseActivity but is built on the support FragmentActivity, so subclasses can host
 * support fragments. It keeps AppManager registration across onCreate and onDestroy and sends
 * main-thread Handler messages to handleUiMessage. It also injects @ViewInject fields after
 * setContentView(int) and offers the same toast and keyboard helpers.
 */
package com.ralnelin.jimihua.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ralnelin.jimihua.common.AppManager;
import com.ralnelin.jimihua.fastview.FinalActivity;

import java.util.ArrayList;

/**
 * 承载 support Fragment 的 Activity 基类，与 BaseActivity 相同：主线程 Handler（消息交给
 * handleUiMessage）、setContentView 后注入 @ViewInject 控件、提示与软键盘工具
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements IActivity {

	/**
	 * UI Handler，绑定主线程，每条消息都交给 handleUiMessage
	 */
	protected Handler mUiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleUiMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added after super.onCreate, so the activity is in AppManager's stack for App_Exit from
		// creation on.
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Taken out only once destroyed; App_Exit copes with entries whose finish is already under
		// way.
		AppManager.getAppManager().removeActivity(this);
	}

	/**
	 * 设置布局后注入 @ViewInject 控件
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Views are injected only after this overload has inflated the layout; fields stay null if
		// content is set through another overload.
		FinalActivity.initInjectedView(this);
	}

	public Handler getmUiHandler() {
		return mUiHandler;
	}

	public void sendEmptyUiMessageDelayed(int what, long delayMillis) {
		// Delivered to handleUiMessage on the main thread after delayMillis; pending messages are
		// not cleared when the activity is destroyed.
		mUiHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInput(Activity activity) {
		// The token must come from a focused view; with none, the call does nothing.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void handleBroadcast(Context context, Intent intent) {
	}

	@Override
	public void setupActions(ArrayList<String> actions) {
	}
}
