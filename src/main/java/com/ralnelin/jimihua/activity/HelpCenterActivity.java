/*
 * Shows the server help page, at ApiUrl.URL_DOMAIN plus URL_HELP_CENTER, inside this screen; both
 * the back label and the back key leave with the same exit animation.
 */
package com.ralnelin.jimihua.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.fastview.ViewInject;

/**
 * 帮助中心，在 WebView 中显示服务器的帮助页面
 */
public class HelpCenterActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(click = "onClick", id = R.id.tv_back)
	private TextView backTv;// 返回

	@ViewInject(id = R.id.webView)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_center);
		initUI();
	}

	/**
	 * Runs after setContentView, which has filled webView and backTv through injection.
	 */
	private void initUI() {
		// Links inside the help page open in this WebView rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(ApiUrl.URL_DOMAIN + ApiUrl.URL_HELP_CENTER);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		// No UI messages are used here, so every what value is ignored.
		switch (msg.what) {}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Placed after super.onBackPressed finishes the activity, so the custom exit animation
		// replaces the default one.
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}
}
