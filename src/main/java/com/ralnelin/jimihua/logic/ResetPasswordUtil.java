/*
 * Sends the current user's encryptId in a reset-password request after a one-second pause and
 * posts the Result, or null, under RESET_PASSWORD.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.util.Map;

/**
 * 重置密码
 * 
 * 
 */
public class ResetPasswordUtil extends CommonAsyncTask<Void, Void, Result> {

	public static final int RESET_PASSWORD = 1007;

	private Handler handler;

	public ResetPasswordUtil(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());

		try {
			// Blocks the background thread for one second before the request; an interrupt only
			// prints the trace, and the request still goes out.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return ApiUtil.getResultOnly("XXX", param);// TODO 重置密码接口缺少，需完善
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		handler.obtainMessage(RESET_PASSWORD, result).sendToTarget();
	}
}
