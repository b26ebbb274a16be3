/*
 * A dialog that edits the user's nickname. init fills the field with the current nickname and
 * prepares a loading dialog. On submit, checkInput stores the trimmed-free text in the nickname
 * field, and only if the check passes does modificationNickname start a ModificationNicknameUtil
 * task that replies to this dialog's handler. On success handleMessage replaces the user from the
 * returned JSON, saves it to preferences and the database, closes the dialog and relays the
 * message to the caller's handler.
 */
package com.ralnelin.jimihua.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.common.SharePreferenceUtils;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.ModificationNicknameUtil;
import com.ralnelin.jimihua.util.StringUtils;
import com.ralnelin.jimihua.widget.ReaderDialog;

/**
 * 修改昵称对话框
 */
public class ModificationNicknameDialog extends BaseDialog implements View.OnClickListener {

	@ViewInject(id = R.id.tv_submit, click = "onClick")
	private TextView submitTv;
	@ViewInject(id = R.id.ed_nickname)
	private EditText nicknameEd;

	private Context context;

	private ModificationNicknameUtil modificationNicknameUtil;

	private Animation animation;

	private String nickname;
	private User user;
	private Handler activityHandler;

	private ReaderDialog readerDialog;

	public ModificationNicknameDialog(Context context, User user, Handler activityHandler) {
		super(context, R.style.readerDialog);

		this.context = context;
		this.user = user;
		this.activityHandler = activityHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(getContext(), R.layout.dialog_modification_nickname, null);
		FinalActivity.initInjectedView(this, view);
		init();
		setContentView(view);
	}

	private void init() {

		readerDialog = new ReaderDialog(getContext(), R.style.readerDialog, ReaderDialog.DIALOG_LOADING_PROGRASSBAR, "");

		// The current nickname is prefilled with the cursor placed at its end; user must be
		// non-null, since it is read here and in checkInput.
		nicknameEd.setText(user.nickName);
		nicknameEd.setSelection(nicknameEd.length());
	}

	private void modificationNickname(String nick) {
		modificationNicknameUtil = new ModificationNicknameUtil(getHandler(), nick);
		modificationNicknameUtil.execute();

		readerDialog.show();
		readerDialog.setAsyncTask(modificationNicknameUtil);
	}

	/**
	 * 抖动指定视图
	 */
	private void shakeView(View... views) {

		for (int i = 0; i < views.length; i++) {
			View view = views[i];

			// The shake animation is loaded once on first use and cached. Later calls, and later
			// views in the same call, reuse that same instance.
			if (animation == null) {
				animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
				view.setAnimation(animation);
				view.startAnimation(animation);
			} else {
				view.startAnimation(animation);
			}

		}
	}

	/**
	 * 检查输入数据
	 */
	public boolean checkInput() {
		boolean check = false;

		nickname = nicknameEd.getText().toString();
		// An empty field shakes, and an unchanged name shows a hint without a request. With a
		// current name of "Tom", typing "Tom" only shows the hint, while "Tom2" passes the check.
		if (StringUtils.isEmpty(nickname)) {
			shakeView(nicknameEd);
		} else if (nickname.equals(user.nickName)) {
			showToast(R.string.modification_nickname_hint);
		} else {
			check = true;
		}

		return check;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			if (checkInput()) {
				// The nickname sent here is the one checkInput just read into the field.
				modificationNickname(nickname);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void handleMessage(Message msg) {

		// The loading dialog closes for every message before the branch on what.
		if (readerDialog != null)
			readerDialog.dismiss();

		switch (msg.what) {
		case ModificationNicknameUtil.GET_MODIFICATION_NICKNAME_CODE:
			if (msg.obj != null && msg.obj instanceof Result) {
				Result result = (Result) msg.obj;
				if (result.success) {
					showToast(R.string.modification_success);
					Gson gson = new Gson();
					// The user field is updated too, so a later check in this dialog compares
					// against the new name.
					user = gson.fromJson(result.content, User.class);

					// 保存用户信息
					SharePreferenceUtils
							.putString(context, "USER_CONFIG", "encryptId", user.encryptId);
					SharePreferenceUtils.putString(context, "USER_CONFIG", "username",
							user.userName);

					// 持久化用户信息
					UserDbUtil.saveOrUpdateUser(context, user);
					dismiss(); // 关闭修改昵称对话框

					// This is a synchronous call with the same Message, so the caller receives the
					// Result whose content is the user JSON.
					activityHandler.handleMessage(msg); // 通知调用方更新昵称
				} else {
					showToast(result.errorMsg);
				}
			} else {
				showToast(R.string.modification_fail);
			}
			break;

		default:
			break;
		}

	}

}
