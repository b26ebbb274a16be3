/*
 * Error prompt screen showing a user avatar image. Tapping the avatar opens UserDetailActivity and
 * closes this screen. Back uses the alpha_in and push_right_out transition, and the other hooks
 * are empty.
 */
package com.ralnelin.jimihua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.fastview.ViewInject;

/**
 * 出错提示界面
 */
public class ErrorPromptActibity extends BaseActivity implements View.OnClickListener {

	/**
	 * The click attribute names onClick, where R.id.iv_user_avatar is handled below.
	 */
	@ViewInject(id = R.id.iv_user_avatar, click = "onClick")
	private ImageView userAvatarIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_prompt);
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
		case R.id.iv_user_avatar:
			Intent intent = new Intent(this, UserDetailActivity.class);
			// Passes an encryptId extra to the detail screen.
			intent.putExtra("encryptId", "");
			startActivity(intent);
			// finish() after startActivity takes this prompt off the back stack, so Back from the
			// detail screen does not return here.
			finish();
			break;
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
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

}
