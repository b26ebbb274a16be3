/*
 * Deletes one menu entry of a book for the logged-in user and reports the Result to a Handler.
 * doInBackground posts both the book id and the menu id, so the server can find the entry within
 * that book. onPostExecute sends the Result, null included, as DELETE_MENU.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.util.Map;

public class DelMenuUtil extends CommonAsyncTask<Void, Void, Result> {

	public static final int DELETE_MENU = 1025;

	private Handler handler;
	private String bookId;
	private String menuId;

	public DelMenuUtil(Handler handler, String bookId, String menuId) {
		this.handler = handler;
		this.bookId = bookId;
		this.menuId = menuId;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());
		param.put("book_id", bookId);
		param.put("menu_id", menuId);
		// Both ids are sent exactly as given. An empty or null id is not checked here and is left
		// for the server to reject.
		return ApiUtil.getResultByPost(ApiUrl.URL_MENU_DEL, param);
	}

	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		handler.obtainMessage(DELETE_MENU, result).sendToTarget();
	};

}
