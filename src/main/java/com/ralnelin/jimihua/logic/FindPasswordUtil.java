/*
 * Resets a user's password with a verification code and reports the server's Result to a Handler.
 * doInBackground sends the user name, the code and the URL-encoded new password through
 * getResultOnly. onPostExecute forwards the Result as FIND_PASSWORD.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.common.CommonAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 更改密码
 */
public class FindPasswordUtil extends CommonAsyncTask<Void, Void, Result> {

	public static final int FIND_PASSWORD = 1007;

	private Handler handler;
	private String userName;
	private String code;
	private String newPassword;

	public FindPasswordUtil(Handler handler, String userName, String code, String password) {
		this.handler = handler;
		this.userName = userName;
		this.code = code;
		this.newPassword = password;
	}

	@Override
	protected Result doInBackground(Void... params) {
		// No encryptId is added, so this request does not depend on a stored login and can run
		// before the user signs in.
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("user_name", userName);
		param.put("code", code);
		try {
			// Only the password is URL-encoded. For example, a b becomes a+b, while the user name
			// and code are sent as given. If encoding throws, pass_word is missing from the
			// request.
			param.put("pass_word", URLEncoder.encode(newPassword, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ApiUtil.getResultOnly(ApiUrl.URL_USER_FIND_PASSWORD, param);
	}

	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		handler.obtainMessage(FIND_PASSWORD, result).sendToTarget();
	};

}
