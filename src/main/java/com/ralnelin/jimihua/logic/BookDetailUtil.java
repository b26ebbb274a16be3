/*
 * Fetches a book's details by id with a GET and posts the Book to the Handler as GET_BOOK_INFO.
 * ApiUtil also receives the handler, a cache key built from CKEY_BOOKINFO plus the id, and
 * GET_BOOK_INFO_CACHE. A book that comes back is marked as already on the server and not needing
 * backup, and its publish flag is derived from publishStatus.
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

/**
 * 获得小说详情
 * 
 * 
 */
public class BookDetailUtil extends CommonAsyncTask<Boolean, Void, Book> {

	public static final int GET_BOOK_INFO = 1001;// 获得小说详情
	public static final int GET_BOOK_INFO_CACHE = 1002;// 获得小说详情缓存
	
	/**
	 * The book id is appended to this prefix, for example "bookinfo_42" for id 42.
	 */
	public static final String CKEY_BOOKINFO = "bookinfo_";//小说信息

	private Handler handler;
	private String bookId;// 小说id


	public BookDetailUtil(Handler handler, String bookId) {
		this.handler = handler;
		this.bookId = bookId;
	}

	@Override
	protected Book doInBackground(Boolean... params) {
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("book_id", bookId);
		param.put("encryptId", UserDbUtil.getEcryptUid());
		Book book = ApiUtil.getResultModelByGet(ApiUrl.URL_BOOK_DETAIL, param, CKEY_BOOKINFO + bookId,
				handler, GET_BOOK_INFO_CACHE, Book.class);
		// A null reply skips these updates and reaches the handler as null.
		if (book != null) {// 在服务端存在小说
			book.hasBookId = true;
			book.isNeedBackup = false;
			// The detail text is passed through StringUtils.replace before anyone sees it.
			book.detail = StringUtils.replace(book.detail);
			// Only publishStatus 1 counts as published.
			book.isPublish = (book.publishStatus == 1);
		}
		return book;
	}

	@Override
	protected void onPostExecute(Book result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_BOOK_INFO, result).sendToTarget();
	}

}
