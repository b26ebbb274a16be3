/*
 * Signs in the current user with an uncached GET to the sign-in endpoint and posts the returned
 * SignMsg, or null, under SIGNING.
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
 * 签到
 * 
 *
 */
public class SigningUtil extends CommonAsyncTask<Void, Void, SignMsg> {

	public static final int SIGNING = 1013;

	private Handler handler;

	public SigningUtil(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected SignMsg doInBackground(Void... params) {
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());
		// Unlike SignMsgUtil, no cache key or handler is passed, so the result reaches the handler
		// only through onPostExecute.
		return ApiUtil.getResultModelByGet(ApiUrl.URL_USER_SIGN_IN, param, SignMsg.class);
	}

	@Override
	protected void onPostExecute(SignMsg result) {
		super.onPostExecute(result);
		handler.obtainMessage(SIGNING, result).sendToTarget();
	}
}
