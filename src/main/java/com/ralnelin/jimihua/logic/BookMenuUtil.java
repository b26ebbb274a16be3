/*
 * Loads a book's chapter list through ApiUtil.getResultListByGetLimitTime and posts it to the
 * Handler as GET_MENU_LIST. The handler and GET_MENU_LIST_CACHE are passed in along with a cache
 * key built from the book id and the paging values.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.BookMenu;
import com.ralnelin.jimihua.common.CommonAsyncTask;

import java.util.List;
import java.util.Map;

/**
 * 书籍目录列表处理类
 * 
 * 
 */
public class BookMenuUtil extends CommonAsyncTask<Void, Void, List<BookMenu>> {

	public static final int GET_MENU_LIST = 1013;// 获得小说目录
	public static final int GET_MENU_LIST_CACHE = 1014;// 获得缓存小说目录

	private Handler handler;
	private String bookId;// 小说id
	private int pageNow;
	private int pageSize;

	public BookMenuUtil(Handler handler, String bookId, int pageNow,
			int pageSize) {
		this.handler = handler;
		this.bookId = bookId;
		this.pageNow = pageNow;
		this.pageSize = pageSize;
	}

	@Override
	protected List<BookMenu> doInBackground(Void... params) {
		// Paging values appear only in this key, not in the request. For example, bookId "42" with
		// page 1 and size 20 gives "book_menu_list_42_1_20".
		String cacheKey = "book_menu_list_" + bookId + "_" + pageNow + "_"
				+ pageSize;

		Map<String, Object> param = ApiUtil.addRequiredParam();
		// Only book_id is sent, so every page and size combination requests the same data and
		// differs only in its cache entry.
		param.put("book_id", bookId);

		return ApiUtil.getResultListByGetLimitTime(
				ApiUrl.URL_GET_MENU_LIST, param, cacheKey, handler,
				GET_MENU_LIST_CACHE, 1, BookMenu.class);
	}

	@Override
	protected void onPostExecute(List<BookMenu> result) {
		super.onPostExecute(result);
		// Message what is 1013 and obj is the list returned by ApiUtil.
		handler.obtainMessage(GET_MENU_LIST, result).sendToTarget();
	}

}
