/*
 * A dialog that changes the password. checkInput reads the old password and the two new entries in
 * turn, shaking the first empty field, or both new fields with a toast when they differ. Only when
 * all checks pass does modificationPassword start a ModificationPasswordUtil task while a loading
 * dialog shows. handleMessage closes the loader, then toasts the server's text and closes on
 * success, or toasts the error and stays open.
 */
package com.ralnelin.jimihua.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.ModificationPasswordUtil;
import com.ralnelin.jimihua.util.StringUtils;
import com.ralnelin.jimihua.widget.ReaderDialog;

/**
 * 修改密码对话框
 */
public class ModificationPasswordDialog extends BaseDialog implements View.OnClickListener {

	@ViewInject(id = R.id.tv_submit, click = "onClick")
	private TextView submitTv;
	@ViewInject(id = R.id.ed_old_password)
	private EditText oldPasswordEd;
	@ViewInject(id = R.id.ed_new_password1)
	private EditText newPasswordEd1;
	@ViewInject(id = R.id.ed_new_password2)
	private EditText newPasswordEd2;

	private ModificationPasswordUtil modificationPasswordUtil;

	private Animation animation;

	/**
	 * Set as a side effect of checkInput and read by onClick right after it passes.
	 */
	private String oldPassword, newPassword1, newPassword2;

	private ReaderDialog readerDialog;

	public ModificationPasswordDialog(Context context) {
		super(context, R.style.readerDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(getContext(), R.layout.dialog_modification_password, null);
		FinalActivity.initInjectedView(this, view);
		init();
		setContentView(view);
	}

	private void init() {

		readerDialog = new ReaderDialog(getContext(), R.style.readerDialog, ReaderDialog.DIALOG_LOADING_PROGRASSBAR, "");

	}

	private void modificationPassword(String oldPass, String newPassword) {
		modificationPasswordUtil = new ModificationPasswordUtil(getHandler(), oldPass, newPassword);
		modificationPasswordUtil.execute();

		readerDialog.show();
		readerDialog.setAsyncTask(modificationPasswordUtil);
	}

	/**
	 * 抖动指定视图
	 */
	private void shakeView(View... views) {

		for (int i = 0; i < views.length; i++) {
			View view = views[i];

			if (animation == null) {
				animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
				view.setAnimation(animation);
				view.startAnimation(animation);
			} else {
				view.startAnimation(animation);
			}

		}
	}

	/**
	 * 检查输入数据
	 */
	public boolean checkInput() {
		boolean check = false;

		oldPassword = oldPasswordEd.getText().toString();
		// Checking stops at the first empty field, so fields after it are not read or checked.
		if (StringUtils.isEmpty(oldPassword)) {
			shakeView(oldPasswordEd);
		} else {
			newPassword1 = newPasswordEd1.getText().toString();
			if (StringUtils.isEmpty(newPassword1)) {
				shakeView(newPasswordEd1);
			} else {
				newPassword2 = newPasswordEd2.getText().toString();
				if (StringUtils.isEmpty(newPassword2)) {
					shakeView(newPasswordEd2);
				} else if (!newPassword1.equals(newPassword2)) {
					shakeView(newPasswordEd1, newPasswordEd2);
					showToast(R.string.new_password_different);
				} else {
					check = true;
				}
			}

		}

		return check;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			if (checkInput()) {
				// Only newPassword1 is sent, since the check has already made it equal to
				// newPassword2.
				modificationPassword(oldPassword, newPassword1);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void handleMessage(Message msg) {

		// The loading dialog closes for every reply, including failures, so the user can edit and
		// submit again.
		if (readerDialog != null)
			readerDialog.dismiss();

		switch (msg.what) {
		case ModificationPasswordUtil.MODIFICATION_PASSWORD:
			if (msg.obj != null && msg.obj instanceof Result) {
				Result result = (Result) msg.obj;
				if (result.success) {
					// On success the toast shows the server's content text rather than a fixed
					// string.
					showToast(result.content);
					dismiss(); // 关闭修改密码对话框
				} else {
					showToast(result.errorMsg);
				}
			} else {
				showToast(R.string.modification_fail);
			}
			break;

		default:
			break;
		}

	}

}
