/*
 * Submits a feedback message from the logged-in user and hands the server's Result to a Handler.
 * doInBackground URL-encodes the text as UTF-8, adds it to the required parameters with the
 * encrypted user id, and sends the request with getResultOnly. onPostExecute forwards the Result
 * as GET_FEEDBACK_ADD_CODE.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class FeedbackAddUtil extends CommonAsyncTask<Void, Void, Result> {

	public static final int GET_FEEDBACK_ADD_CODE = 1014;

	private Handler handler;
	private String content;

	public FeedbackAddUtil(Handler handler, String content) {
		this.handler = handler;
		this.content = content;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());
		try {
			// Encoding happens before the map is handed over, so a space becomes a plus sign and
			// non-ASCII text becomes percent escapes. If encoding throws, content is left out of
			// the map and the request is still sent.
			param.put("content", URLEncoder.encode(content, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ApiUtil.getResultOnly(ApiUrl.URL_FEEDBACK_ADD, param);
	}

	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_FEEDBACK_ADD_CODE, result).sendToTarget();
	};

}
