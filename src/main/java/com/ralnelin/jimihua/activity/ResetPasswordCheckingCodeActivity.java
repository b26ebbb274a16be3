/*
 * First step of the code flow: reads a phone number, asks RegistCheckingCodeUtil for a code of the
 * configured type, and on success opens the next step with that phone number. The layout, code
 * type and next screen come from the constructor, so subclasses can reuse the same flow. Whatever
 * result the next screen returns is passed on to this screen's caller, and this screen closes.
 */
package com.ralnelin.jimihua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.RegistCheckingCodeUtil;
import com.ralnelin.jimihua.util.PublicField;
import com.ralnelin.jimihua.util.StringUtils;

public class ResetPasswordCheckingCodeActivity extends BaseActivity implements View.OnClickListener
{

	@ViewInject(click = "onClick", id = R.id.tv_back)
	private TextView backTv;// 返回

	@ViewInject(click = "onClick", id = R.id.bt_getVerificationCode)
	private Button getVerificationCodeBt;// 获取验证码

	@ViewInject(id = R.id.ed_phone)
	private EditText phoneEd;// 手机号

	@ViewInject(id = R.id.pb_loading, visibility = View.GONE)
	private ProgressBar loadingPb;

	private String phone;

	private RegistCheckingCodeUtil registCheckingCodeUtil;

	/** The registration step (RegistCheckingCodeActivity) differs only in these. */
	private final int layoutResID;
	private final int codeType;
	private final Class<?> nextStep;

	/**
	 * The no-argument form the system uses sets up the password-reset variant.
	 */
	public ResetPasswordCheckingCodeActivity() {
		this(R.layout.activity_reset_password_checking_code, PublicField.CHECKING_CODE_OTHER, ResetPasswordActivity.class);
	}

	/**
	 * Subclasses pass their own layout, code type and next activity here.
	 */
	protected ResetPasswordCheckingCodeActivity(int layoutResID, int codeType, Class<?> nextStep) {
		this.layoutResID = layoutResID;
		this.codeType = codeType;
		this.nextStep = nextStep;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutResID);
		initUI();

	}

	private void initUI() {

	}

	/**
	 * 获取验证码
	 */
	private void getVerificationCode() {
		showLoading(true);
		registCheckingCodeUtil = new RegistCheckingCodeUtil(mUiHandler, phone, codeType);
		registCheckingCodeUtil.execute();
	}

	private void refreshUI() {}

	private void showLoading(boolean visibility) {
		loadingPb.setVisibility(visibility ? View.VISIBLE : View.GONE);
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
			// Only a value that StringUtils.isPhone accepts triggers a request; anything else
			// shows the phone-format error.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the next screen, whatever its request code, is forwarded to this
		// screen's caller unchanged, and this screen then closes.
		setResult(resultCode, data);
		onBackPressed();
	}

	@Override
	public void handleUiMessage(Message msg) {
		// Loading is turned off for every message, before the switch on its code.
		showLoading(false);
		switch (msg.what) {
		case RegistCheckingCodeUtil.GET_REGIST_CHECKING_CODE:
			if (msg.obj != null) {
				Result result = (Result) msg.obj;
				if (result.success) {
					Intent intent = new Intent(this, nextStep);
					intent.putExtra("phone", phone);
					// The phone number goes along as the "phone" extra, which the next screens
					// read. Request code 101 is never checked when the result comes back.
					startActivityForResult(intent, 101);
					showToast(result.content);
				} else {
					showToast(result.errorMsg);
				}
			} else {
				// A null reply gets a generic failure toast.
				Toast.makeText(this, getString(R.string.get_verification_code_fail), Toast.LENGTH_SHORT).show();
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
