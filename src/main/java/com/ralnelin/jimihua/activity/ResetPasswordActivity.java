/*
 * Second step of password reset: takes the phone number from the "phone" extra as the account
 * name, runs a resend countdown, and sends the code and new password with FindPasswordUtil.
 * Replies come back as messages on mUiHandler, and handleUiMessage routes them by their what code.
 * verificationTime is shared between the countdown ticks and the resend button. showLoading keeps
 * both buttons disabled until a reply arrives. A successful reset shows the server's text and
 * closes the screen.
 */
package com.ralnelin.jimihua.activity;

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
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.FindPasswordUtil;
import com.ralnelin.jimihua.logic.RegistCheckingCodeUtil;
import com.ralnelin.jimihua.util.PublicField;
import com.ralnelin.jimihua.util.StringUtils;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener
{

	@ViewInject(click = "onClick", id = R.id.tv_back)
	private TextView backTv;// 返回

	@ViewInject(click = "onClick", id = R.id.bt_getVerificationVode_again)
	private Button getVerificationCodeAgainBt;// 重新发送验证码

	@ViewInject(id = R.id.ed_verificationCode)
	private EditText verificationCodeEd;// 验证码

	@ViewInject(id = R.id.ed_password)
	private EditText passwordEd;// 密码

	@ViewInject(click = "onClick", id = R.id.bt_reset)
	private Button resetBt;// 重置

	@ViewInject(id = R.id.pb_loading, visibility = View.GONE)
	private ProgressBar loadingPb;

	public static final int VERIFICATION_CODE_TIME = 258;// 重新获取验证码倒计时消息
	/**
	 * Seconds left before a resend is allowed; a resend click only goes through once this is 1 or
	 * less.
	 */
	private int verificationTime = 59;
	private static final int VERIFICATION_TIME = 59;

	private String userName;
	private String verificationCode;
	private String password;

	private FindPasswordUtil findPasswordUtil;
	private RegistCheckingCodeUtil registCheckingCodeUtil;

	private Animation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		userName = getIntent().getStringExtra("phone");
		init();
	}

	private void init() {
		verificationTime = VERIFICATION_TIME;
		// A tick still pending from the last countdown is dropped, so only one countdown runs.
		mUiHandler.removeMessages(VERIFICATION_CODE_TIME);
		// The first tick comes after one second, and handleUiMessage schedules the later ones.
		mUiHandler.sendEmptyMessageDelayed(VERIFICATION_CODE_TIME, 1000);
	}

	public void resetPassword() {
		showLoading(true);
		// The code and password were stored by checkInput just before this call; the reply arrives
		// as FIND_PASSWORD.
		findPasswordUtil = new FindPasswordUtil(getmUiHandler(), userName, verificationCode, password);
		findPasswordUtil.execute();
	}

	/**
	 * 获取验证码
	 */
	private void getVerificationCode() {
		showLoading(true);
		// Requests a non-registration code type for the same phone; the reply arrives as
		// GET_REGIST_CHECKING_CODE.
		registCheckingCodeUtil = new RegistCheckingCodeUtil(mUiHandler, userName, PublicField.CHECKING_CODE_OTHER);
		registCheckingCodeUtil.execute();
	}

	private void refreshUI() {}

	/**
	 * Disabling both buttons while loading blocks a duplicate request until a reply message turns
	 * loading off.
	 */
	private void showLoading(boolean visibility) {
		loadingPb.setVisibility(visibility ? View.VISIBLE : View.GONE);
		getVerificationCodeAgainBt.setEnabled(!visibility);
		resetBt.setEnabled(!visibility);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			this.onBackPressed();
			break;
		case R.id.bt_getVerificationVode_again:
			// Clicks are ignored while the countdown still shows seconds left.
			if (verificationTime > 1)
				return;
			getVerificationCode();
			break;
		case R.id.bt_reset:
			if (checkInput()) {
				resetPassword();
				hideSoftInput(this);
			}
			break;
		default:
			break;
		}
	}

	private boolean checkInput() {
		boolean result = false;
		// The code is checked first, then the password. The first empty field is shaken and the
		// method returns false.
		verificationCode = verificationCodeEd.getText().toString();
		if (StringUtils.isEmpty(verificationCode)) {
			shakeView(verificationCodeEd);
		} else {
			password = passwordEd.getText().toString();
			if (StringUtils.isEmpty(password)) {
				shakeView(passwordEd);
			} else {
				result = true;
			}
		}
		return result;
	}

	private void shakeView(View... views) {
		for (int i = 0; i < views.length; i++) {
			View view = views[i];
			// The shake animation is loaded on first use and reused for every later shake.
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
			// Starting at 59, the ticks show 58 down to 1, one per second. The next tick restores
			// the get-code hint and stops rescheduling, which unlocks resends.
			if (verificationTime <= 1) {
				getVerificationCodeAgainBt.setHint(R.string.get_verification_code);
			} else {
				getVerificationCodeAgainBt.setHint(String.format(getString(R.string.verification_cade_time), --verificationTime));
				mUiHandler.sendEmptyMessageDelayed(VERIFICATION_CODE_TIME, 1000);
			}
			break;
		case RegistCheckingCodeUtil.GET_REGIST_CHECKING_CODE:
			showLoading(false);
			if (msg.obj != null) {
				Result result = (Result) msg.obj;
				if (result.success) {
					// Only a successful resend restarts the countdown. The server's content is
					// shown on success, its error message otherwise.
					init();
				}
				Toast.makeText(this, result.success ? result.content : result.errorMsg, Toast.LENGTH_SHORT).show();
			} else {
				// A null reply gets a generic failure toast.
				Toast.makeText(this, getString(R.string.get_verification_code_fail), Toast.LENGTH_SHORT).show();
			}
			break;
		case FindPasswordUtil.FIND_PASSWORD:
			showLoading(false);
			if (msg.obj != null) {
				Result result = (Result) msg.obj;
				// On success the server's text is shown and the screen closes. On failure it stays
				// open with the error shown.
				if (result.success) {
					showToast(result.content);
					onBackPressed();
				} else {
					showToast(result.errorMsg);
				}
			} else {
				// A null reply gets the local reset-failure text.
				showToast(R.string.reset_password_fail);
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
