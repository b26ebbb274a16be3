/*
 * Shows and edits the signed-in user's account. onCreate loads the stored user with UserDbUtil and
 * builds a round-avatar display config that uses the default avatar image as its placeholder.
 * initUI then fills in the avatar, nickname, sex and sign-in binding rows. The avatar, nickname
 * and sex rows each open a dialog that receives the user and the activity's UI handler.
 * handleUiMessage answers their result codes by reloading the user from the database and running
 * initUI again. The exit button deletes the stored user and finishes with the EXIT_APP result
 * code.
 */
package com.ralnelin.jimihua.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.bitmap.BitmapDisplayConfig;
import com.ralnelin.jimihua.bitmap.FinalBitmap;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.dialog.ModificationAvatarDialog;
import com.ralnelin.jimihua.dialog.ModificationNicknameDialog;
import com.ralnelin.jimihua.dialog.ModificationPasswordDialog;
import com.ralnelin.jimihua.dialog.ModificationSexDialog;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.ModificationAvatarUtil;
import com.ralnelin.jimihua.logic.ModificationNicknameUtil;
import com.ralnelin.jimihua.logic.ModificationSexUtil;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.PublicField;

public class UserAccountActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Result code that cancelUser passes to setResult, so a caller that used
	 * startActivityForResult can tell an account deletion apart from a plain back press by
	 * comparing resultCode against it.
	 */
	public static final int EXIT_APP = 8448;
	
	@ViewInject(id = R.id.tv_back, click = "onClick")
	private TextView backTv;
	

	@ViewInject(id = R.id.rl_replace_avatar, click = "onClick")
	private RelativeLayout replaceAvatarRl;

	@ViewInject(id = R.id.rl_replace_nickname, click = "onClick")
	private RelativeLayout replaceNicknameRl;

	@ViewInject(id = R.id.rl_choose_sex, click = "onClick")
	private RelativeLayout chooseSexRl;

	@ViewInject(id = R.id.rl_modification_password, click = "onClick")
	private RelativeLayout modificationPasswordRl;

	@ViewInject(id = R.id.bt_user_exit, click = "onClick")
	private Button userExitBt;

	// 用户头像
	@ViewInject(id = R.id.iv_user_avatar)
	private ImageView userAvatarIv;

	// 用户昵称
	@ViewInject(id = R.id.tv_user_nickname)
	private TextView userNicknameTv;

	// 用户性别
	@ViewInject(id = R.id.tv_user_sex)
	private TextView userSexTv;

	/**
	 * Hidden when the view is injected; initUI shows this row only for users whose registerType is
	 * the QQ login type.
	 */
	@ViewInject(id = R.id.rl_binding_qq, visibility = View.GONE)
	private RelativeLayout bindingQQRl;

	// 绑定qq文字
	@ViewInject(id = R.id.tv_binding_qq)
	private TextView bindingQQTv;

	@ViewInject(id = R.id.iv_binding_qq)
	private ImageView bindingQQIv;

	/**
	 * Hidden when the view is injected; initUI shows this row only when registerType is the Sina
	 * login type.
	 */
	@ViewInject(id = R.id.rl_binding_sina, visibility = View.GONE)
	private RelativeLayout bindingSinaRl;

	// 绑定sina文字
	@ViewInject(id = R.id.tv_binding_sina)
	private TextView bindingSinaTv;

	@ViewInject(id = R.id.iv_binding_sina)
	private ImageView bindingSinaIv;

	/**
	 * Hidden when the view is injected, and no code in this class ever makes it visible.
	 */
	@ViewInject(id = R.id.rl_binding_weixin, visibility = View.GONE)
	private RelativeLayout bindingWeixinRl;

	// 绑定weixin文字
	@ViewInject(id = R.id.tv_binding_weixin)
	private TextView bindingWeixinTv;

	@ViewInject(id = R.id.iv_binding_weixin)
	private ImageView bindingWeixinIv;

	// 绑定账户
	@ViewInject(id = R.id.tv_binding_account)
	private TextView bindingAccountTv;

	/**
	 * Kept as a field, unlike the password dialog, because onActivityResult forwards results to
	 * it; it holds the dialog from the most recent avatar tap.
	 */
	private ModificationAvatarDialog modificationAvatarDialog;

	private ModificationNicknameDialog modificationNicknameDialog;

	private ModificationSexDialog modificationSexDialog;

	private FinalBitmap fb;

	private User user;

	private BitmapDisplayConfig bitmapDisplayConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_account);
		user = UserDbUtil.getCurrentUser(this);
		// 创建FinalBitmap
		fb = FinalBitmap.create(this);
		// The config has no animation and shows the default avatar both while the image loads and
		// when loading fails.
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(1);
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_default));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_default));
		// Must run after user, fb and bitmapDisplayConfig are set, because initUI reads all three.
		initUI();
	}

	private void initUI() {
		// With no stored user nothing is filled in, and the views keep their layout defaults.
		if (user != null) {
			fb.displayRound(userAvatarIv, user.avatar, bitmapDisplayConfig, true);
			userNicknameTv.setText(user.nickName);
			// A sex value of 1 shows male; any other value, including 0, shows female.
			userSexTv.setText(getString(user.sex == 1 ? R.string.sex_male : R.string.sex_female));
			// Exactly one of these branches runs. A QQ or Sina registration reveals only its own
			// row; any other registerType hides the account label and both rows.
			if (user.registerType == PublicField.LOGIN_TYPE_QQ) {
				bindingQQRl.setVisibility(View.VISIBLE);
				bindingQQTv.setText(getString(R.string.binding));
			} else if (user.registerType == PublicField.LOGIN_TYPE_SINA) {
				bindingSinaRl.setVisibility(View.VISIBLE);
				bindingSinaTv.setText(getString(R.string.binding));
			} else {
				bindingAccountTv.setVisibility(View.GONE);
				bindingQQRl.setVisibility(View.GONE);
				bindingSinaRl.setVisibility(View.GONE);
			}
		}
	}

	private void refreshUI() {

	}

	/**
	 * 账户注销
	 */
	private void cancelUser() {
		// 删除用户信息
		UserDbUtil.deleteUser(this, user);
		// 单独处理activity退出
		setResult(EXIT_APP);
		// setResult runs before finish, so EXIT_APP is the result the caller receives.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_back://返回
			onBackPressed();
			break;
		case R.id.rl_replace_avatar:
			// Each tap builds a new dialog and replaces the field. The dialog gets the current
			// user and the UI handler that handleUiMessage serves.
			modificationAvatarDialog = new ModificationAvatarDialog(this, user, getmUiHandler());
			modificationAvatarDialog.show();
			break;
		case R.id.rl_replace_nickname:
			modificationNicknameDialog = new ModificationNicknameDialog(this, user, getmUiHandler());
			modificationNicknameDialog.show();
			break;
		case R.id.rl_choose_sex:
			modificationSexDialog = new ModificationSexDialog(this, user, getmUiHandler());
			modificationSexDialog.show();
			break;
		case R.id.rl_modification_password:
			// A local dialog that gets only the context; this activity handles no result from it.
			ModificationPasswordDialog passwordDialog = new ModificationPasswordDialog(this);
			passwordDialog.show();
			break;
		case R.id.bt_user_exit:
			cancelUser();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.info("requestCode-->" + requestCode + " resultCode-->" + resultCode + " data-->" + data);
		// The field is null until the avatar row has been tapped once, so results that arrive
		// before then are only logged.
		if (modificationAvatarDialog != null) {
			modificationAvatarDialog.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		// All three result codes are handled the same way: the user is read again from the
		// database, not from msg.obj, and the whole screen is repainted.
		switch (msg.what) {
			case ModificationNicknameUtil.GET_MODIFICATION_NICKNAME_CODE:
				user = UserDbUtil.getCurrentUser(this);
				initUI();
				break;
			case ModificationSexUtil.GET_MODIFICATION_SEX_CODE:
				user = UserDbUtil.getCurrentUser(this);
				initUI();
				break;
			case ModificationAvatarUtil.GET_MODIFICATION_AVATAR_CODE:
				user = UserDbUtil.getCurrentUser(this);
				initUI();
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
