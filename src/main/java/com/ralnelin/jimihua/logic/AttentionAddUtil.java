/*
 * Runs a single GET request that follows another user, then reports the outcome to the caller's
 * Handler. doInBackground sends the current user's id together with the target uid, and
 * onPostExecute posts the returned UserDetail as message ATTENTION_ADD.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.UserDetail;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.util.Map;

/**
 * 添加关注处理类
 * 
 * 
 */
public class AttentionAddUtil extends
		CommonAsyncTask<Void, Void, UserDetail> {

	public static final int ATTENTION_ADD = 1016;

	private Handler handler;
	private String uid;

	public AttentionAddUtil(Handler handler, String uid) {
		this.handler = handler;
		this.uid = uid;
	}

	@Override
	protected UserDetail doInBackground(Void... params) {
		// Starts from the shared required parameters and adds the caller's id from UserDbUtil and
		// the target's id as other_encryptId.
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());
		param.put("other_encryptId", uid);
		return ApiUtil
				.getResultModelByGet(ApiUrl.URL_ATTENTION_ADD,
						param, UserDetail.class);
	}

	@Override
	protected void onPostExecute(UserDetail result) {
		super.onPostExecute(result);
		// The result, whatever ApiUtil returned, becomes msg.obj; the receiver tells this reply
		// apart by what == 1016.
		handler.obtainMessage(ATTENTION_ADD, result).sendToTarget();
	}

}
