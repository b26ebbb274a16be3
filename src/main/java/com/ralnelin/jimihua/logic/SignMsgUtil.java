/*
 * Fetches the current user's sign-in info by GET with a per-user cache key and posts the result
 * under GET_SIGN_MSG. The handler and GET_SIGN_MSG_CACHE are also handed to ApiUtil together with
 * the key.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.SignMsg;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.util.Map;

/**
 * 签到信息
 * 
 *
 */
public class SignMsgUtil extends CommonAsyncTask<Void, Void, SignMsg> {

	public static final int GET_SIGN_MSG = 1016;
	public static final int GET_SIGN_MSG_CACHE = 1017;

	/**
	 * Built once when the object is created, from the user id at that moment, so a later change of
	 * user does not alter it.
	 */
	private String key = "sign_msg_" + UserDbUtil.getEcryptUid();

	private Handler handler;

	public SignMsgUtil(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected SignMsg doInBackground(Void... params) {
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());

		return ApiUtil.getResultModelByGet(ApiUrl.URL_USER_SIGN_MSG, param, key, handler, GET_SIGN_MSG_CACHE,
				SignMsg.class);
	}

	@Override
	protected void onPostExecute(SignMsg result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_SIGN_MSG, result).sendToTarget();
	}
}
