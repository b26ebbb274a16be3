/*
 * Deletes one idea for the logged-in user and passes the server's Result to a Handler.
 * doInBackground posts the idea id under idea_id along with the encrypted user id. onPostExecute
 * delivers the Result as DELETE_IDEA, even when it is null.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.util.Map;

public class DelIdeaUtil extends CommonAsyncTask<Void, Void, Result> {

	public static final int DELETE_IDEA = 1025;

	private Handler handler;
	private String ideaId;

	public DelIdeaUtil(Handler handler, String ideaId) {
		this.handler = handler;
		this.ideaId = ideaId;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());
		param.put("idea_id", ideaId);
		// Uses the idea-deletion URL; the reply is parsed into a Result and nothing else is
		// changed locally.
		return ApiUtil.getResultByPost(ApiUrl.URL_IDEA_DEL, param);
	}

	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// 发通知执行结果
		handler.obtainMessage(DELETE_IDEA, result).sendToTarget();
	};

}
