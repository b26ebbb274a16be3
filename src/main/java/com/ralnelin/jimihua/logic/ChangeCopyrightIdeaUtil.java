package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.util.Map;

public class ChangeCopyrightIdeaUtil extends CommonAsyncTask<Void, Void, Result> {

	public static final int CHANGE_COPYRIGHT_IDEA = 1045;

	private Handler handler;
	private String ideaId;
	private String copyright;

	public ChangeCopyrightIdeaUtil(Handler handler, String ideaId, String copyright) {
		this.handler = handler;
		this.ideaId = ideaId;
		this.copyright = copyright;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());
		// The idea id travels under the parameter name book_id, and URL_IDEA_CHANGE_COPYRIGHT
		// chooses the idea endpoint, so the server must read this key for ideas.
		param.put("book_id", ideaId);
		param.put("copyright", copyright);
		return ApiUtil.getResultByPost(ApiUrl.URL_IDEA_CHANGE_COPYRIGHT, param);
	}

	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// obtainMessage binds the message to this handler, and sendToTarget queues it there with
		// the Result as obj.
		handler.obtainMessage(CHANGE_COPYRIGHT_IDEA, result).sendToTarget();
	};

}
