/*
 * Entry point for a shared link: reads shareId and shareType from the intent's data URI and routes
 * to the matching screen. shareType "1" opens BookDetailActivity with the id as "bookId", and any
 * other type shows an unrecognized message. No layout is set, and the activity finishes in every
 * case.
 */
package com.ralnelin.jimihua.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.StringUtils;

public class ShareReadActivity extends BaseActivity implements View.OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri uri = intent.getData();
		String shareId = uri.getQueryParameter("shareId");
		String shareType = uri.getQueryParameter("shareType");
		LogUtils.info("shareId-->" + shareId + " shareType-->" + shareType);
		// If either parameter is empty, nothing is opened and the activity just finishes.
		if (!StringUtils.isEmpty(shareId) && !StringUtils.isEmpty(shareType)) {
			if (shareType.equals("1")) {// 书籍
				Intent readIntent = new Intent(this, BookDetailActivity.class);
				readIntent.putExtra("bookId", shareId);
				startActivity(readIntent);
			} else {
				showToast(R.string.Unrecognized);
			}
		}
		// Finishing right away means this screen never stays on the back stack, whatever the
		// outcome.
		finish();
	}

	private void initUI() {

	}

	private void requestData() {

	}

	private void refreshUI() {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
