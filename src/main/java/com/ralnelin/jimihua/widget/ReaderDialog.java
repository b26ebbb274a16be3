/*
 * A dialog whose layout and behavior are chosen by the type code given to its constructor.
 * Constructors only store their arguments. onCreate picks the layout for the type, and initUI then
 * fills in title and content and wires the buttons. The two-button layout reports ONCLICK_LEFT or
 * ONCLICK_RIGHT to an OnDialogClickListener. A CommonAsyncTask attached through setAsyncTask is
 * cancelled when the dialog is dismissed or cancelled, so work tied to the dialog ends with it.
 */
package com.ralnelin.jimihua.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.common.CommonAsyncTask;

/**
 * 阅读对话框
 * 
 */
public class ReaderDialog extends Dialog {

	// 1、加载对话框，有图片和文字
	public static final int DIALOG_LOADING_PROGRASSBAR = 1;
	// 2、单个按钮，显示文字。
	public static final int DIALOG_TEXT_ONE_BUTTON = 2;
	// 3、左右两个按钮，显示文字
	public static final int DIALOG_TEXT_TWO_BUTTON = 3;
	// 4、左右两个按钮，显示两行文字
	public static final int DIALOG_TEXT_TWO_TEXT_BUTTON = 4;
	// 5、加载APK对话框，有图片和文字
	public static final int DIALOG_LOADING_APK = 5;

	public static final int DIALOG_CAMERA_GALLERY = 6;// 相册or相机
	public static final int DIALOG_TITLE_CONTENT_TIP = 7;
	public static final int DIALOG_VIP_TIP = 8;// 开通VIP的Dialog
	public static final int DIALOG_GIFT_LIST = 9;
	public static final int DIALOG_TEXT_ONE_BUTTON_ONCLICK = 10;
	public static final int DIALOG_ATTEND_TIP = 11;
	public static final int DIALOG_LOADING_TEXT = 12;// 加载中,不要图片效果

	public static final int DIALOG_CONFIRM = 10001;// 确定
	public static final int DIALOG_CANCEL = 10002;// 取消

	/**
	 * Values passed to OnDialogClickListener.onDialogClick by the left and right buttons of the
	 * two-button layout.
	 */
	public static final int ONCLICK_LEFT = 1;// 左边被点击
	public static final int ONCLICK_RIGHT = 2;// 右边被点击

	/**
	 * Read by onCreate to choose the layout and by initUI to choose which views to fill.
	 */
	private int type;

	// 提示文本
	private String content;
	private Context context;
	private String title;
	private String title1;
	private String bt1;
	private String bt2;
	private ProgressBar download_pb;

	private int icon = 0;
	/**
	 * Invoked by the two-button layout's clicks; it may be null, in which case clicks do nothing.
	 */
	private OnDialogClickListener listener;
	private OnDialogClickListenerTwo listenerTwo;
	private Handler handler;
	/**
	 * Held only so dismiss and cancel can cancel it.
	 */
	private CommonAsyncTask task;
	private TextView content_tv;

	private int tipType = 0;
	private ProgressBar pb_attendance;
	private int which;

	private String[] dot = { "", ".", "..", "..." };
	private int i = 0;

	/**
	 * Like the other constructors, this only stores values; no view exists until onCreate runs.
	 */
	public ReaderDialog(Context context, int theme, int type, int icon,
			String title, String content, String bt1,
			OnDialogClickListenerTwo listener, int which,
			ProgressBar download_pb) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.content = content;
		this.title = title;
		this.listenerTwo = listener;
		this.bt1 = bt1;
		this.icon = icon;
		this.which = which;
		this.download_pb = download_pb;
	}

	public ReaderDialog(Context context, int theme, int type, String title,
			int icon, String content, OnDialogClickListener listener) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.listener = listener;
		this.content = content;
		this.title = title;
		this.icon = icon;
	}

	public ReaderDialog(Context context, int theme, int type, String title,
			String content, OnDialogClickListener listener) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.listener = listener;
		this.content = content;
		this.title = title;
	}

	public ReaderDialog(Context context, int theme, int type, String title,
			String title1, String content) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.content = content;
		this.title = title;
		this.title1 = title1;
	}

	// 显示文字
	public ReaderDialog(Context context, int theme, int type, String content) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.content = content;
	}

	public ReaderDialog(Context context, int theme, int type, String title,
			String content) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.content = content;
		this.title = title;
	}

	public ReaderDialog(Context context, int theme, int type, String title,
			String content, String bt1, String bt2,
			OnDialogClickListener listener) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.content = content;
		this.title = title;
		this.bt1 = bt1;
		this.bt2 = bt2;
		this.listener = listener;
	}

	/**
	 * Takes a title and a tip code, with no content text.
	 */
	public ReaderDialog(Context context, int theme, int type, String title,
			int tipType) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.tipType = tipType;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Only these three type codes pick a layout here; the loading type and the loading-text
		// type share dialog_pb_text and differ only in initUI.
		switch (type) {
		case DIALOG_LOADING_PROGRASSBAR:
			setContentView(R.layout.dialog_pb_text);
			break;
		case DIALOG_TEXT_TWO_BUTTON:
			setContentView(R.layout.dialog_title_text_two_button);
			break;
		case DIALOG_LOADING_TEXT:
			setContentView(R.layout.dialog_pb_text);
			break;
		}

		// Must run after setContentView, because its findViewById lookups search the layout just
		// set.
		initUI();
	}

	/**
	 * 初始化UI
	 * 
	 */
	private void initUI() {
		if (type == DIALOG_LOADING_PROGRASSBAR) {
			((TextView) findViewById(R.id.dg_tips)).setText(content);
		} else if (type == DIALOG_LOADING_TEXT) {
			// Hiding the progress bar leaves the loading text without a spinner; GONE also frees
			// its space.
			findViewById(R.id.dg_pb).setVisibility(View.GONE);
			((TextView) findViewById(R.id.dg_tips)).setText(content);
		} else if (type == DIALOG_TEXT_TWO_BUTTON) {

			((TextView) findViewById(R.id.dg_title)).setText(title);
			((TextView) findViewById(R.id.dg_content)).setText(content);

			((Button) findViewById(R.id.dg_bt_left))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog does not close itself on click; the listener decides
							// whether to dismiss it.
							if (listener != null)
								listener.onDialogClick(ONCLICK_LEFT);
						}
					});

			// The right button mirrors the left one and reports ONCLICK_RIGHT.
			Button btn = (Button) findViewById(R.id.dg_bt_right);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onDialogClick(ONCLICK_RIGHT);
				}
			});
		}
	}

	/**
	 * Attach a running task so that closing the dialog by any route cancels it.
	 */
	public void setAsyncTask(CommonAsyncTask task) {
		this.task = task;
	}

	@Override
	public void dismiss() {
		// The dialog closes first, then the task is interrupted with cancel(true).
		super.dismiss();
		if (task != null) {
			task.cancel(true);
			// Clearing the reference means a later dismiss or cancel finds nothing to cancel
			// again.
			task = null;
		}
	}

	@Override
	public void cancel() {
		// Follows the same cancel-and-clear steps as dismiss, so a back press or outside touch
		// also stops the task.
		super.cancel();
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	/**
	 * dialog监听器
	 * 
	 */
	public interface OnDialogClickListener {
		/** 当被点击时，抛出参数为何时被点击 **/
		void onDialogClick(int which);
	}

	/**
	 * A click listener that passes a count and a ProgressBar along with which button was pressed.
	 */
	public interface OnDialogClickListenerTwo {
		/**
		 * 当被点击时，抛出参数为何时被点击
		 * 
		 * @param which
		 * @param senddays
		 * @param levels
		 **/
		void onDialogClick(int which, int senddays, ProgressBar levels);
	}

}
