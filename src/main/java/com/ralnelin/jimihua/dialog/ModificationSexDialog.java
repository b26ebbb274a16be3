/*
 * Shows a two-choice dialog, male or female, and sends the picked value to the server through
 * ModificationSexUtil while a loading dialog is on screen. The choice is checked against the user
 * passed in, and picking the value that user already has only shows a toast. In handleMessage, a
 * successful reply replaces that user with the one parsed from the reply, stores it in preferences
 * and the database, closes the dialog and hands the same message to the activity's handler.
 */
package com.ralnelin.jimihua.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.common.SharePreferenceUtils;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.ModificationSexUtil;
import com.ralnelin.jimihua.widget.ReaderDialog;

/**
 * 修改用户性别
 */
public class ModificationSexDialog extends BaseDialog implements View.OnClickListener {

	private Context context;
	private ReaderDialog readerDialog;
	private Animation animation;
	private ModificationSexUtil modificationSexUtil;
	private Handler activityHandler;

	@ViewInject(id = R.id.tv_male, click = "onClick")
	private TextView maleTv;

	@ViewInject(id = R.id.tv_female, click = "onClick")
	private TextView femaleTv;

	private String nickname;

	/**
	 * Starts as 1, but the constructor overwrites it with the user's stored value; each click that
	 * sends a request sets it to the value sent.
	 */
	int sex = 1;
	private User user;

	public ModificationSexDialog(Context context, User user,
								 Handler activityHandler) {
		super(context, R.style.readerDialog);
		this.context = context;
		this.user = user;
		this.activityHandler = activityHandler;
		sex = user.sex;
	}




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(getContext(),
				R.layout.dialog_modification_sex, null);
		FinalActivity.initInjectedView(this, view);
		init();
		setContentView(view);
	}

	private void init() {

		// Built once and reused for every request; it is shown while the request runs and
		// dismissed at the top of handleMessage.
		readerDialog = new ReaderDialog(getContext(), R.style.readerDialog, ReaderDialog.DIALOG_LOADING_PROGRASSBAR,
				"");

	}

	/**
	 * 上传新的性别
	 */
	private void modificationSex(int sex){
		// The value is 1 for the male choice and 2 for the female one, as passed from onClick; the
		// reply is handled under GET_MODIFICATION_SEX_CODE in handleMessage.
		modificationSexUtil = new ModificationSexUtil(getHandler(),sex);
		modificationSexUtil.execute();
		readerDialog.show();
		readerDialog.setAsyncTask(modificationSexUtil);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_male:
			// Compares against user.getSex(), not the sex field, so only a real change sends a
			// request.
			if(user.getSex() == 1){
				showToast(R.string.select_male_again);
			}else{
				sex = 1;
				modificationSex(1);
			}
			break;
		case R.id.tv_female:
			if(user.getSex() ==2){
				showToast(R.string.select_female_again);
			}else{
				sex = 2;
				modificationSex(2);
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void handleMessage(Message msg) {
		// Dismissed before the message is checked, so the loading dialog closes on success and on
		// failure alike.
		if(readerDialog != null){
			readerDialog.dismiss();
		}
		switch (msg.what) {
		case ModificationSexUtil.GET_MODIFICATION_SEX_CODE:
			if(msg.obj == null || !(msg.obj instanceof Result)){
				showToast(R.string.modification_fail);
				return;
			}
			Result result = (Result) msg.obj;
			if(result.success){
				showToast(R.string.modification_success);
				// The reply's content is JSON for the whole updated user, and it replaces the user
				// held by this dialog.
				user = new Gson().fromJson(result.content,User.class);
				SharePreferenceUtils.putString(getContext(), "USER_CONFIG", "encryptId", user.encryptId);
				SharePreferenceUtils.putString(getContext(), "USER_CONFIG", "username", user.userName);
				UserDbUtil.saveOrUpdateUser(getContext(), user);
				dismiss();
				// Called directly rather than posted, so the activity handles the same message,
				// with the Result as obj, on this thread before this method returns.
				activityHandler.handleMessage(msg);

			}else{
				showToast(result.errorMsg);
			}
			break;

		default:
			break;
		}
	}
}
