/*
 * Fetches the current user's sign-in ranking by GET from the sign-rank endpoint and posts the
 * result under GET_SIGN_RESULT_MSG. The handler, GET_SIGN_RESULT_MSG_CACHE and a per-user key are
 * also passed to ApiUtil.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.SignResult;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.util.Map;

/**
 * 签到结果
 * 
 *
 */
public class SignResultUtil extends CommonAsyncTask<Void, Void, SignResult> {

	/**
	 * Uses the same values, 1016 and 1017, as SignMsgUtil's constants, so one handler serving both
	 * cannot tell them apart by what.
	 */
	public static final int GET_SIGN_RESULT_MSG = 1016;
	public static final int GET_SIGN_RESULT_MSG_CACHE = 1017;

	private String key = "sign_result_msg_" + UserDbUtil.getEcryptUid();

	private Handler handler;

	public SignResultUtil(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected SignResult doInBackground(Void... params) {
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());

		return ApiUtil.getResultModelByGet(ApiUrl.URL_USER_SIGN_RANK, param, key, handler,
				GET_SIGN_RESULT_MSG_CACHE, SignResult.class);
	}

	@Override
	protected void onPostExecute(SignResult result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_SIGN_RESULT_MSG, result).sendToTarget();
	}
}
