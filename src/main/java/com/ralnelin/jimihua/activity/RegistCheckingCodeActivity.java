package com.ralnelin.jimihua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.RegistCheckingCodeUtil;
import com.ralnelin.jimihua.util.PublicField;
import com.ralnelin.jimihua.util.StringUtils;

/**
 * First registration step. It validates the phone number and requests a code. When that
 * succeeds, it opens RegisterActivity for a result and hands that result back to its caller.
 */
public class RegistCheckingCodeActivity extends BaseActivity implements View.OnClickListener
{

	/** Request code for RegisterActivity. */
	private static final int REGISTER_REQUEST = 0x103;

	@ViewInject(click = "onClick", id = R.id.tv_back)
	private TextView backTv;// 返回

	@ViewInject(click = "onClick", id = R.id.bt_getVerificationCode)
	private Button getVerificationCodeBt;// 获取验证码

	@ViewInject(id = R.id.ed_phone)
	private EditText phoneEd;// 手机号

	@ViewInject(id = R.id.pb_loading, visibility = View.GONE)
	private ProgressBar loadingPd;

	private String phone;

	private RegistCheckingCodeUtil registCheckingCodeUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
	}

	/**
	 * 获取注册验证码
	 */
	private void getVerificationCode() {
		showLoading(true);
		registCheckingCodeUtil = new RegistCheckingCodeUtil(mUiHandler, phone, PublicField.CHECKING_CODE_REGISTER);
		registCheckingCodeUtil.execute();
	}

	private void showLoading(boolean visibility) {
		loadingPd.setVisibility(visibility ? View.VISIBLE : View.GONE);
		getVerificationCodeBt.setEnabled(!visibility);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			this.onBackPressed();
			break;
		case R.id.bt_getVerificationCode:
			phone = phoneEd.getText().toString();
			// Only a number that passes StringUtils.isPhone triggers a request. Anything else just
			// shows a toast.
			if (StringUtils.isPhone(phone)) {
				getVerificationCode();
				hideSoftInput(this);
			} else {
				showToast(R.string.phone_error);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * RegisterActivity's result (RESULT_OK with the "user" extra once registered) becomes this
	 * screen's result, and this screen closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		setResult(resultCode, data);
		onBackPressed();
	}

	@Override
	public void handleUiMessage(Message msg) {
		// Runs for every message, so the loading state always clears, even for unhandled ones.
		showLoading(false);
		switch (msg.what) {
		case RegistCheckingCodeUtil.GET_REGIST_CHECKING_CODE:
			if (msg.obj != null) {
				Result result = (Result) msg.obj;
				if (result.success) {
					Intent intent = new Intent(this, RegisterActivity.class);
					// Forwards the phone that was read at click time.
					intent.putExtra("phone", phone);
					startActivityForResult(intent, REGISTER_REQUEST);
					showToast(result.content);
				} else {
					showToast(result.errorMsg);
				}
			} else {
				showToast(R.string.get_verification_code_fail);
			}
			break;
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
