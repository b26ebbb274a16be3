package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.util.Map;

public class ChangeCopyrightBookUtil extends CommonAsyncTask<Void, Void, Result> {

	/**
	 * Value of Message.what that the receiving handler checks to recognise the reply to this
	 * request.
	 */
	public static final int CHANGE_COPYRIGHT_BOOK = 1125;

	private Handler handler;
	private String bookId;
	private String copyright;

	public ChangeCopyrightBookUtil(Handler handler, String bookId, String copyright) {
		this.handler = handler;
		this.bookId = bookId;
		this.copyright = copyright;
	}

	@Override
	protected Result doInBackground(Void... params) {
		// Starts from the map that ApiUtil.addRequiredParam returns, then adds the encrypted id of
		// the user stored by UserDbUtil and the two request values.
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());
		param.put("book_id", bookId);
		param.put("copyright", copyright);
		return ApiUtil.getResultByPost(ApiUrl.URL_BOOK_CHANGE_COPYRIGHT, param);
	}

	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// The Result becomes the message's obj without any check, so a null Result reaches the
		// handler too.
		handler.obtainMessage(CHANGE_COPYRIGHT_BOOK, result).sendToTarget();
	};

}
