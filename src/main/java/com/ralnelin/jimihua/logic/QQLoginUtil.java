/*
 * Logs a user in through a third-party account: either QQ login data and user info, or a Weibo
 * user copied into the same QQ holder objects, are posted to the QQ-login endpoint together with
 * register_type. On success the returned User's encryptId is saved to preferences, the user is
 * stored in the local database and LoginUtil.USER_LOGIN_SUCCESS is sent. Otherwise QQ_LOGIN_FAILED
 * carries the network-failure string.
 */
package com.ralnelin.jimihua.logic;

import android.content.Context;
import android.os.Handler;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.been.qq.QQLoginInfo;
import com.ralnelin.jimihua.been.qq.QQUserInfo;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.common.SharePreferenceUtils;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.util.Map;
import java.util.Random;

/**
 * qq登录工具类
 * 
 */
public class QQLoginUtil extends CommonAsyncTask<String, Void, User> {

	public static final int QQ_LOGIN_SUCCESS = 1002;
	public static final int QQ_LOGIN_FAILED = 1003;
	private Handler handler;
	private Context context;

	private QQLoginInfo qqLoginInfo;
	private QQUserInfo qqUserInfo;

	private Result result;

	/**
	 * Set by whichever constructor is used and sent unchanged as register_type.
	 */
	private int registerType = 1;// 1QQ登录,2微博登录

	public QQLoginUtil(Context context, Handler handler, QQLoginInfo qqLoginInfo, QQUserInfo qqUserInfo) {
		this.context = context;
		this.handler = handler;
		this.qqLoginInfo = qqLoginInfo;
		this.qqUserInfo = qqUserInfo;
		registerType = 1;
	}

	/**
	 * Maps the Weibo fields onto the QQ holders: idstr becomes the openid, screen_name the
	 * nickname and avatar_hd the face image.
	 */
	public QQLoginUtil(Context context, Handler handler, com.ralnelin.jimihua.been.weibo.User weiboUser) {
		this.context = context;
		this.handler = handler;
		this.qqLoginInfo = new QQLoginInfo();
		qqLoginInfo.setOpenid(weiboUser.idstr);

		qqUserInfo = new QQUserInfo();
		qqUserInfo.setNickname(weiboUser.screen_name);
		qqUserInfo.setGender(weiboUser.gender);
		qqUserInfo.setFigureurl_qq_2(weiboUser.avatar_hd);
		registerType = 2;
	}

	private User login() {
		Map<String, Object> params = ApiUtil.addRequiredParamByPost();

		params.put("openid", qqLoginInfo.getOpenid());
		params.put("nick_name", qqUserInfo.getNickname());
		params.put("sex", qqUserInfo.getGender());
		params.put("face_img", qqUserInfo.getFigureurl_qq_2());
		params.put("register_type", registerType);
		// A fresh random int is added under ApiUrl.RANDOM on every call.
		params.put(ApiUrl.RANDOM, "" + new Random().nextInt());
		result = ApiUtil.getResultByPost(ApiUrl.URL_USER_QQ_LOGIN, params);
		User user = null;
		if (result != null) {
			// Any non-null Result is parsed as a User; no success flag is checked here.
			user = gson.fromJson(result.content, User.class);
		}

		return user;
	}

	@Override
	protected User doInBackground(String... param) {
		return login();
	}

	@Override
	protected void onPostExecute(User user) {
		super.onPostExecute(user);
		if (user != null) {
			SharePreferenceUtils.putString(context, "USER_CONFIG", "encryptId", user.encryptId);
			UserDbUtil.saveOrUpdateUser(context, user);
			handler.obtainMessage(LoginUtil.USER_LOGIN_SUCCESS, user).sendToTarget();
		} else {
			handler.obtainMessage(QQ_LOGIN_FAILED, context.getResources().getString(R.string.network_request_failed))
					.sendToTarget();
		}
	}
}
