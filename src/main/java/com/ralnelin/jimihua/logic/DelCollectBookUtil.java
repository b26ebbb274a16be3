/*
 * Removes a book from the user's collection and hands the Book the server returns to a Handler. It
 * mirrors CollectBookUtil but calls the delete-collection endpoint. The returned Book gets the
 * same local flags before it is sent as DEL_COLLECT_BOOK.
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

public class DelCollectBookUtil extends CommonAsyncTask<Void, Void, Book> {

	public static final int DEL_COLLECT_BOOK = 1017;

	private Handler handler;
	/**
	 * Only bookId is used to build the request.
	 */
	private Book book;

	public DelCollectBookUtil(Handler handler, Book book) {
		this.handler = handler;
		this.book = book;
	}

	@Override
	protected Book doInBackground(Void... params) {
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());
		param.put("book_id", book.bookId);
		Book result = ApiUtil.getResultModelByGet(ApiUrl.URL_COLLECT_DEL_BOOK, param, Book.class);
		// A null result skips this block. Otherwise hasBookId becomes true and isNeedBackup false,
		// detail is cleaned, and isPublish is true only when publishStatus equals 1.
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
		handler.obtainMessage(DEL_COLLECT_BOOK, result).sendToTarget();
	}

}
