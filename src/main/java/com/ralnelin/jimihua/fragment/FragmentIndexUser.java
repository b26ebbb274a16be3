/*
 * Shows the signed-in user's profile and a menu of account entries. Views are bound from the
 * inflated layout by FinalActivity.initInjectedView. onViewCreated then sets up the round avatar
 * loader and calls requestData, which shows the locally stored user at once and starts a
 * background login with the stored credentials. Its success message arrives in handleUiMessage,
 * which re-reads the user and redraws. Once the first onResume has cleared isFirst, each later
 * resume or return to visibility re-reads the user and the feedback flag, and menu rows open their
 * screens in onClick.
 */
package com.ralnelin.jimihua.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.activity.AttentionListActivity;
import com.ralnelin.jimihua.activity.CollectionActivity;
import com.ralnelin.jimihua.activity.FeedbackActivity;
import com.ralnelin.jimihua.activity.HelpCenterActivity;
import com.ralnelin.jimihua.activity.IndexActivity;
import com.ralnelin.jimihua.activity.MyProduceActivity;
import com.ralnelin.jimihua.activity.UserAccountActivity;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.bitmap.BitmapDisplayConfig;
import com.ralnelin.jimihua.bitmap.FinalBitmap;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.dialog.ModificationPasswordDialog;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.LoginUtil;
import com.ralnelin.jimihua.util.PublicField;

/**
 * @description 个人中心
 */
public class FragmentIndexUser extends BaseFragment implements View.OnClickListener {
	@ViewInject(id = R.id.iv_user_image)
	private ImageView userImageIv;
	@ViewInject(id = R.id.tv_phone, visibility = View.GONE)
	private TextView phoneTv;
	@ViewInject(id = R.id.tv_user_nick)
	private TextView userNickTv;
	@ViewInject(id = R.id.tv_feedback_count, visibility = View.GONE)
	private TextView feedbackCountTv;
	// 个人信息
	@ViewInject(id = R.id.rl_userInfo, click = "onClick")
	private RelativeLayout userInfoRl;

	@ViewInject(id = R.id.rl_notification, visibility = View.GONE, click = "onClick")
	private RelativeLayout notificationRl;
	// 作品中心
	@ViewInject(id = R.id.rl_produce, click = "onClick")
	private RelativeLayout produceRl;
	// 我的书架
	@ViewInject(id = R.id.rl_added, visibility = View.GONE, click = "onClick")
	private RelativeLayout addedRl;
	// 我的订阅
	@ViewInject(id = R.id.rl_attention, visibility = View.GONE, click = "onClick")
	private RelativeLayout attentionRl;
	// 我的收藏
	@ViewInject(id = R.id.rl_collection, click = "onClick")
	private RelativeLayout collectionRl;
	// 账户管理
	@ViewInject(id = R.id.rl_account, click = "onClick")
	private RelativeLayout accountRl;
	// 修改密码
	@ViewInject(id = R.id.rl_modification, click = "onClick", visibility = View.GONE)
	private RelativeLayout modificationRl;
	// 帮助中心
	@ViewInject(id = R.id.rl_help, click = "onClick")
	private RelativeLayout helpRl;
	// 意见反馈
	@ViewInject(id = R.id.rl_feedback, click = "onClick")
	private RelativeLayout feedbackRl;

	/**
	 * Stays true until the first onResume, so the first showing relies on requestData and only
	 * later showings call resume().
	 */
	private boolean isFirst = true;
	/**
	 * Last user read from UserDbUtil; null when nobody is stored, in which case refreshUI leaves
	 * the views as they are.
	 */
	private User user;
	private FinalBitmap fb;
	private BitmapDisplayConfig bitmapDisplayConfig;
	private Activity activity;
	private LoginUtil loginUtil;
	private View mainView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mainView is kept so onViewCreated can pass it to setContentView; the view returned here
		// is the base class's own.
		mainView = inflater.inflate(R.layout.fragment_user, container, false);
		FinalActivity.initInjectedView(this, mainView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setContentView(mainView);
		fb = FinalBitmap.create(getActivity());
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(BitmapDisplayConfig.ANIMATION_TYPE_FADE_IN);
		// The loading and the failure image are both the default avatar, so a slow or broken
		// avatar address still shows a placeholder.
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.user_default));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.user_default));
		requestData();
	}

	private void refreshUI() {
		if (user != null) {
			userNickTv.setText(user.nickName);
			phoneTv.setText(user.telephone);
			fb.displayRound(userImageIv, user.avatar, bitmapDisplayConfig, true);
		}
	}

	private void requestData() {
		user = UserDbUtil.getCurrentUser(getActivity());
		refreshUI();
		if (user != null) {
			// The stored user name, password and encryptId let LoginUtil sign in again in the
			// background; the reply reaches handleUiMessage through mUiHandler as
			// USER_LOGIN_SUCCESS.
			loginUtil = new LoginUtil(getActivity(), mUiHandler,
					user.userName, user.password, user.encryptId, true);
			loginUtil.execute();
			refreshUI();
		}
	}

	public void refreshDot(){
		// refreshDot is public and can run before onCreateView has injected the views, while
		// feedbackCountTv is still null; the check skips the update then. The dot shows only when
		// the FEEDBACK_STATUS preference is true, and it is hidden when the preference is unset.
		if (feedbackCountTv != null)
			feedbackCountTv.setVisibility(AppConfig.getAppConfig(getActivity())
					.getBooleanPref(PublicField.FEEDBACK_STATUS, false)?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Reads only the local database, not the network, so it can run on every resume and every
	 * visibility change.
	 */
	private void resume() {
		user = UserDbUtil.getCurrentUser(getActivity());
		refreshUI();
		refreshDot();
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case LoginUtil.USER_LOGIN_SUCCESS:
			// The user is read back from the database rather than taken from the message, so the
			// screen matches what is stored.
			user = UserDbUtil.getCurrentUser(getActivity());
			refreshUI();
			break;

		default:
			break;
		}
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Ignored before the first onResume, since a pager may deliver this hint before the views
		// and the avatar loader from onViewCreated exist.
		if (!isFirst && isVisibleToUser) {
			resume();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFirst) {
			isFirst = false;
		} else {
			resume();
		}
	}

	@Override
	protected void showData() {
		setContentShown(true);
		requestData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 我的作品
		case R.id.rl_produce:
			Intent intent = new Intent(activity, MyProduceActivity.class);
			activity.startActivity(intent);
			break;
		// 我的收藏
		case R.id.rl_collection:
			intent = new Intent(activity, CollectionActivity.class);
			activity.startActivity(intent);
			break;
		// 我的订阅
		case R.id.rl_attention:
			intent = new Intent(activity, AttentionListActivity.class);
			activity.startActivity(intent);
			break;
		// 修改密码
		case R.id.rl_modification:
			ModificationPasswordDialog dialog = new ModificationPasswordDialog(
					getActivity());
			dialog.show();
			break;
		// 账户管理
		case R.id.rl_userInfo:
		// The profile header row and the account row both lead to the same account screen.
		case R.id.rl_account:
			intent = new Intent(activity, UserAccountActivity.class);
			// Started from the host activity, so the REQUEST_ACCOUNT result goes to that
			// activity's onActivityResult, not to this fragment.
			activity.startActivityForResult(intent, IndexActivity.REQUEST_ACCOUNT);
			break;
		// 帮助中心
		case R.id.rl_help:
			intent = new Intent(activity, HelpCenterActivity.class);
			startActivity(intent);
			break;
		// 意见反馈
		case R.id.rl_feedback:
			intent = new Intent(activity, FeedbackActivity.class);
			startActivity(intent);
			break;
		}
	}
}
