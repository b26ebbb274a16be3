/*
 * Shows the activity_edit_quote layout, with empty setup, data, refresh, click and UI-message
 * hooks. Going back swaps in the alpha_in and push_right_out animations.
 */
package com.ralnelin.jimihua.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.ralnelin.jimihua.R;

/**
 * 编辑引言
 */
public class EditQuoteActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_quote);
		initUI();
	}

	private void initUI() {

	}

	private void requestData() {

	}

	private void refreshUI() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed() so these animations replace the default transition of
		// the activity that is finishing.
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}
	

}
