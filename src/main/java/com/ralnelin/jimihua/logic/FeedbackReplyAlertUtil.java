/*
 * Checks with the server whether the logged-in user's feedback has new replies and reports the
 * Result to a Handler. doInBackground sends only the required parameters plus the encrypted user
 * id through getResultOnly. onPostExecute forwards the Result, or null, as
 * GET_FEEDBACK_REPLY_ALERT_CODE.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.util.Map;

public class FeedbackReplyAlertUtil extends CommonAsyncTask<Void, Void, Result> {

	public static final int GET_FEEDBACK_REPLY_ALERT_CODE = 1013;

	private Handler handler;

	public FeedbackReplyAlertUtil(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());
		// Nothing is cached or transformed; the caller reads the alert state straight from the
		// Result.
		return ApiUtil.getResultOnly(ApiUrl.URL_FEEDBACK_replyAlert, param);
	}

	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_FEEDBACK_REPLY_ALERT_CODE, result).sendToTarget();
	};

}
