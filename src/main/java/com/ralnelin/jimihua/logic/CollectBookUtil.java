/*
 * Adds a book to the user's collection and hands the returned Book to a Handler. doInBackground
 * calls the add-collection endpoint with a GET, then sets several local flags on the parsed Book.
 * onPostExecute sends the Book, or null, as a COLLECT_BOOK message.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.util.StringUtils;

import java.util.Map;

public class CollectBookUtil extends CommonAsyncTask<Void, Void, Book> {

	public static final int COLLECT_BOOK = 1016;

	private Handler handler;
	/**
	 * Only its bookId field is read, and the server's copy replaces it as the returned value.
	 */
	private Book book;

	public CollectBookUtil(Handler handler, Book book) {
		this.handler = handler;
		this.book = book;
	}

	@Override
	protected Book doInBackground(Void... params) {
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());
		param.put("book_id", book.bookId);
		Book result = ApiUtil.getResultModelByGet(ApiUrl.URL_COLLECT_ADD_BOOK, param, Book.class);
		// The flags are set only when parsing produced a Book. For example, publishStatus 1 gives
		// isPublish true, while 0 or any other value gives false. A null Book skips this block and
		// is passed on as null.
		if (result != null) {
			result.hasBookId = true;
			result.isNeedBackup = false;
			result.detail = StringUtils.replace(result.detail);
			result.isPublish = (result.publishStatus == 1);
		}
		return result;
	}

	protected void onPostExecute(Book result) {
		super.onPostExecute(result);
		handler.obtainMessage(COLLECT_BOOK, result).sendToTarget();
	}

}
