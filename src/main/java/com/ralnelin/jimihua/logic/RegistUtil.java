/*
 * Registers an account with a verification code, user name, password and nickname. On success it
 * stores the returned user's encryptId in preferences and the user in the local database, then
 * posts USER_REGIST_SUCCESS. Any failure posts USER_REGIST_FAILED with the last Result, which may
 * be null.
 */
package com.ralnelin.jimihua.logic;

import android.content.Context;
import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.common.SharePreferenceUtils;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.util.StringUtils;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 注册工具类
 * 
 * 
 */
public class RegistUtil extends CommonAsyncTask<String, Void, User> {

	public static final int USER_REGIST_SUCCESS = 22;
	public static final int USER_REGIST_FAILED = 23;
	private Handler handler;
	private Context context;

	private String verificationCode;
	private String userName;
	private String password;
	private String nickName;

	/**
	 * Kept as a field so onPostExecute can pass the server's reply to the handler on failure.
	 */
	private Result result;

	public RegistUtil(Context context, Handler handler, String verificationCode, String userName, String password,
			String nickName) {
		this.handler = handler;
		this.context = context;
		this.verificationCode = verificationCode;
		this.userName = userName;
		this.password = password;
		this.nickName = nickName;
	}

	@Override
	protected User doInBackground(String... params) {
		return regist();
	}

	@Override
	protected void onPostExecute(User user) {
		super.onPostExecute(user);
		if (user != null) {
			handler.obtainMessage(USER_REGIST_SUCCESS, user).sendToTarget();
		} else {
			handler.obtainMessage(USER_REGIST_FAILED, result).sendToTarget();
		}
	}

	private User regist() {
		User user = null;
		try {
			Map<String, Object> params = ApiUtil.addRequiredParam();
			params.put("user_name", userName);
			// Password and nickname are URL-encoded as UTF-8; user name and code are sent as
			// given.
			params.put("pass_word", URLEncoder.encode(password, "utf-8"));
			params.put("code", verificationCode);
			params.put("nick_name", URLEncoder.encode(nickName, "utf-8"));
			result = ApiUtil.getResultOnly(ApiUrl.URL_REGISTER, params);
			// A user is built only when the reply succeeded and has non-empty content, and it is
			// stored here on the background thread.
			if (result != null && result.success && !StringUtils.isEmpty(result.content)) {
				user = gson.fromJson(result.content, User.class);
				SharePreferenceUtils.putString(context, "USER_CONFIG", "encryptId", user.encryptId);
				UserDbUtil.saveOrUpdateUser(context, user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
}
