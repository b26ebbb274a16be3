/*
 * Base dialog that gives subclasses a main-looper Handler, @ViewInject binding after
 * setContentView(View), and toast helpers. Background work posts results through getHandler, and
 * the subclass receives them in handleMessage on the UI thread.
 */
package com.ralnelin.jimihua.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ralnelin.jimihua.fastview.FinalActivity;

/**
 * 对话框基类：主线程 Handler（消息交给 handleMessage）、设置内容视图后注入 @ViewInject 控件、提示工具
 */
public class BaseDialog extends Dialog {

	/**
	 * Messages are forwarded whether or not the dialog is showing.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			BaseDialog.this.handleMessage(msg);
		}
	};

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 返回对话框的 Handler，交给后台任务回传结果
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * 处理 Handler 消息，子类按需覆盖
	 */
	protected void handleMessage(Message msg) {
	}

	/**
	 * 设置内容视图后注入 @ViewInject 控件
	 */
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		// Injection runs after super, so the fields are bound to the views of the content just
		// set.
		FinalActivity.initInjectedView(this, view);
	}

	public void showToast(int resId) {
		Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
	}
}
