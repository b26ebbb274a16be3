/*
 * A skeleton BaseDialog in the readerDialog style. onCreate inflates a layout, sets it as the
 * content and runs annotation injection, while init, onClick and dismiss are empty hooks or plain
 * pass-throughs left to be filled in.
 */
package com.ralnelin.jimihua.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.fastview.FinalActivity;

/**
 * 通用的Dialog模板
 */

public class DialogTemplate extends BaseDialog implements View.OnClickListener {

	private View mainView;

	public DialogTemplate(Context context) {
		super(context, R.style.readerDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainView = View.inflate(getContext(), R.layout.dialog_sign_success, null);
		setContentView(mainView);
		FinalActivity.initInjectedView(this, mainView);
		init();
	}

	private void init() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		default:
			break;
		}

	}

	@Override
	public void dismiss() {

		super.dismiss();
	}

}
