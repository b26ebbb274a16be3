/*
 * Deletes one of the user's books on the server and reports the Result to a Handler as
 * DELETE_BOOK. doInBackground posts the book id together with the encrypted user id. onPostExecute
 * forwards whatever Result came back, null included.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.util.Map;

public class DelBookUtil extends CommonAsyncTask<Void, Void, Result> {

	public static final int DELETE_BOOK = 1025;

	private Handler handler;
	private String bookId;

	public DelBookUtil(Handler handler, String bookId) {
		this.handler = handler;
		this.bookId = bookId;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());
		param.put("book_id", bookId);
		// getResultByPost sends the parameters and returns the parsed Result. On success the
		// caller still has to update its local lists itself.
		return ApiUtil.getResultByPost(ApiUrl.URL_BOOK_DEL, param);
	}

	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		handler.obtainMessage(DELETE_BOOK, result).sendToTarget();
	};

}
