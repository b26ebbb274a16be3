/*
 * Second step of registration: takes the phone number from the "phone" extra, starts a resend
 * countdown, and checks the code, nickname and password before sending them with RegistUtil. The
 * request helpers report back as messages on mUiHandler, and handleUiMessage routes them by their
 * what code. verificationTime is shared state: the countdown ticks lower it, and onClick reads it
 * to decide whether a resend is allowed. showLoading disables both buttons while a request is in
 * flight, and each reply message enables them again. On success the User goes back to the caller
 * in a RESULT_OK intent and the screen closes.
 */
package com.ralnelin.jimihua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.RegistCheckingCodeUtil;
import com.ralnelin.jimihua.logic.RegistUtil;
import com.ralnelin.jimihua.util.PublicField;
import com.ralnelin.jimihua.util.StringUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener
{

	private RegistUtil registUtil;

	@ViewInject(click = "onClick", id = R.id.tv_back)
	private TextView backTv;// 返回

	@ViewInject(click = "onClick", id = R.id.bt_getVerificationVode_again)
	private Button getVerificationCodeAgainBt;// 重新发送验证码

	@ViewInject(id = R.id.ed_verificationCode)
	private EditText verificationCodeEd;// 验证码

	@ViewInject(id = R.id.ed_userName)
	private EditText nickNameEd;// 昵称

	@ViewInject(id = R.id.ed_password)
	private EditText passwordEd;// 密码

	@ViewInject(click = "onClick", id = R.id.bt_regist)
	private Button registBt;// 注册

	@ViewInject(id = R.id.pb_loading, visibility = View.GONE)
	private ProgressBar loadingPb;

	public static final int VERIFICATION_CODE_TIME = 258;// 重新获取验证码倒计时消息
	/**
	 * Seconds left before a resend is allowed; onClick only lets a resend through once this is 1
	 * or less.
	 */
	private int verificationTime = 59;
	private static final int VERIFICATION_TIME = 59;

	private String phone;
	private String verificationCode;
	private String nickName;
	private String password;

	private RegistCheckingCodeUtil registCheckingCodeUtil;

	private Animation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_two);
		phone = getIntent().getStringExtra("phone");
		init();
	}

	private void init() {
		verificationTime = VERIFICATION_TIME;
		// A tick still pending from the last countdown is dropped, so only one countdown runs.
		mUiHandler.removeMessages(VERIFICATION_CODE_TIME);
		// Only the first tick is scheduled here; handleUiMessage schedules each later one while
		// time remains.
		mUiHandler.sendEmptyMessageDelayed(VERIFICATION_CODE_TIME, 1000);
	}

	public void regist() {
		showLoading(true);
		// The code, password and nickname fields were filled by checkInput, and onClick only calls
		// this after checkInput passes. The reply arrives as USER_REGIST_SUCCESS or
		// USER_REGIST_FAILED.
		registUtil = new RegistUtil(this, mUiHandler, verificationCode, phone, password, nickName);
		registUtil.execute();
	}

	/**
	 * 获取验证码
	 */
	private void getVerificationCode() {
		showLoading(true);
		// Requests a registration-type code for the same phone; the reply arrives as
		// GET_REGIST_CHECKING_CODE.
		registCheckingCodeUtil = new RegistCheckingCodeUtil(mUiHandler, phone, PublicField.CHECKING_CODE_REGISTER);
		registCheckingCodeUtil.execute();
	}

	private void refreshUI() {}

	/**
	 * Both buttons are disabled while loading, so a second request cannot start before the first
	 * one's reply hides the progress bar again.
	 */
	private void showLoading(boolean visibility) {
		loadingPb.setVisibility(visibility ? View.VISIBLE : View.GONE);
		getVerificationCodeAgainBt.setEnabled(!visibility);
		registBt.setEnabled(!visibility);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			this.onBackPressed();
			break;
		case R.id.bt_getVerificationVode_again:
			// While the countdown is still running, for example at 30, the click is ignored.
			if (verificationTime > 1)
				return;
			getVerificationCode();
			break;
		case R.id.bt_regist:
			if (checkInput()) {
				regist();
				hideSoftInput(this);
			}
			break;
		default:
			break;
		}
	}

	private boolean checkInput() {
		boolean result = false;
		// Fields are checked in order and checking stops at the first empty one, which is shaken.
		// Only a full pass leaves all three fields ready for regist.
		verificationCode = verificationCodeEd.getText().toString();
		if (StringUtils.isEmpty(verificationCode)) {
			shakeView(verificationCodeEd);
		} else {
			nickName = nickNameEd.getText().toString();
			if (StringUtils.isEmpty(nickName)) {
				shakeView(nickNameEd);
			} else {
				password = passwordEd.getText().toString();
				if (StringUtils.isEmpty(password)) {
					shakeView(passwordEd);
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	private void shakeView(View... views) {
		for (int i = 0; i < views.length; i++) {
			View view = views[i];
			// The shake animation is loaded once on first use and then reused for every later
			// shake.
			if (animation == null) {
				animation = AnimationUtils.loadAnimation(this, R.anim.shake);
				view.setAnimation(animation);
				view.startAnimation(animation);
			} else {
				view.startAnimation(animation);
			}
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case VERIFICATION_CODE_TIME:
			// Trace from 59: the first tick shows 58 and schedules the next one, and the tick at 2
			// shows 1. The following tick finds 1, switches to the get-code hint and schedules
			// nothing more, which lets resends through.
			if (verificationTime <= 1) {
				getVerificationCodeAgainBt.setHint(R.string.get_verification_code);
			} else {
				getVerificationCodeAgainBt.setHint(String.format(getString(R.string.verification_cade_time), --verificationTime));
				mUiHandler.sendEmptyMessageDelayed(VERIFICATION_CODE_TIME, 1000);
			}
			break;
		case RegistCheckingCodeUtil.GET_REGIST_CHECKING_CODE:
			showLoading(false);
			// A null reply gets a generic failure toast.
			if (msg.obj != null) {
				Result result = (Result) msg.obj;
				if (result.success) {
					// Only a successful send restarts the countdown from 59.
					init();
				}
				Toast.makeText(this, result.success ? result.content : result.errorMsg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.get_verification_code_fail), Toast.LENGTH_SHORT).show();
			}
			break;
		case RegistUtil.USER_REGIST_SUCCESS:
			showLoading(false);
			// A null user leaves the screen open, with loading already hidden.
			if (msg.obj != null) {
				Intent intent = new Intent();
				intent.putExtra("user", (User) msg.obj);
				setResult(RESULT_OK, intent);
				showToast(R.string.register_success);
				onBackPressed();
			}
			break;
		case RegistUtil.USER_REGIST_FAILED:
			showLoading(false);
			if (msg.obj != null) {
				Result result = (Result) msg.obj;
				// Falls back to the generic failure text when the server's error message is empty.
				Toast.makeText(this, StringUtils.isEmpty(result.errorMsg) ? getString(R.string.register_fail) : result.errorMsg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.register_fail, Toast.LENGTH_SHORT).show();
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
