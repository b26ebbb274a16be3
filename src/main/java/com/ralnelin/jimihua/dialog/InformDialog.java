/*
 * Lets the user report a comic under one of four categories. Each category row calls inform with a
 * type code. inform shows a progress overlay and starts an InformUtil task that posts its result
 * to this dialog's handler. handleMessage reads the Result: success closes the dialog and failure
 * hides the overlay so the user can retry, with a toast either way. Closing the dialog cancels the
 * latest task.
 */
package com.ralnelin.jimihua.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.InformUtil;

/**
 * 漫画举报的对话框
 * 
 * @note 用户可以得到的提示：提交进度，提交失败，提交成功；
 */
public class InformDialog extends BaseDialog implements View.OnClickListener {

	@ViewInject(id = R.id.tv_inform_advertisement, click = "onClick")
	private TextView advertisementTv;

	@ViewInject(id = R.id.tv_inform_pornographic, click = "onClick")
	private TextView pornographicTv;

	@ViewInject(id = R.id.tv_inform_statute, click = "onClick")
	private TextView statuteTv;

	@ViewInject(id = R.id.tv_inform_other, click = "onClick")
	private TextView otherTv;

	/**
	 * Starts hidden through injection and is visible only while a request is running; its clicks
	 * fall into onClick's default branch and do nothing.
	 */
	@ViewInject(id = R.id.rl_progressBar, click = "onClick", visibility = View.GONE)
	private RelativeLayout progressBarRl;

	private Context context;

	private InformUtil informUtil;

	public InformDialog(Context context) {
		super(context, R.style.readerDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = View.inflate(context, R.layout.dialog_inform, null);
		FinalActivity.initInjectedView(this, view);
		setContentView(view);

	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Only the most recent task is held, so only that one is cancelled. A successful result
		// also passes through here, since it closes the dialog.
		if (informUtil != null) {
			informUtil.cancel(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_inform_advertisement:
			// The type codes 0 to 3 follow the order in inform's doc comment: advertisement,
			// pornographic, statute, other.
			inform(0);
			break;
		case R.id.tv_inform_pornographic:
			inform(1);
			break;
		case R.id.tv_inform_statute:
			inform(2);
			break;
		case R.id.tv_inform_other:
			inform(3);
			break;

		default:
			break;
		}

	}

	/**
	 * 漫画举报
	 * 
	 * @param type
	 *            : 0广告，1色情，2法律 ， 3其它
	 */
	public void inform(int type) {
		showProgress();

		// Each tap replaces informUtil without cancelling the earlier task, so two quick taps
		// leave the first task running.
		informUtil = new InformUtil(getHandler(), type);
		informUtil.execute();

	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case InformUtil.INFORM:
			// A null result is treated as failure and shows the fixed inform_fail text instead of
			// server content.
			if (msg.obj != null) {
				Result result = (Result) msg.obj;
				// On success the dialog closes and the overlay goes with it. On failure the dialog
				// stays open with the overlay hidden, so another category can be tried.
				if (result.success) {
					dismiss();
				} else {
					hideProgress();
				}
				showToast(result.content);

			} else {

				hideProgress();

				showToast(R.string.inform_fail);
			}
			break;

		default:
			break;
		}
	}

	private void showProgress() {
		progressBarRl.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		progressBarRl.setVisibility(View.GONE);
	}

}
