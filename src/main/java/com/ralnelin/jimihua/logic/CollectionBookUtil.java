/*
 * Loads one page of the user's collected books and hands the list to a Handler. doInBackground
 * builds a per-user, per-page cache key, fetches the list by GET through ApiUtil with that key,
 * and rewrites each entry's newMenuContent using StringUtils.replaceChapter. onPostExecute sends
 * the list, which may be null or empty, as GET_COLLECTION_BOOK.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.BookCollect;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.util.StringUtils;

import java.util.List;
import java.util.Map;

public class CollectionBookUtil extends CommonAsyncTask<Void, Void, List<BookCollect>> {

	public static final int GET_COLLECTION_BOOK = 1013;
	private Handler handler;
	private int pageNow;
	private int pageSize;

	public CollectionBookUtil(Handler handler, int pageNow, int pageSize) {
		this.handler = handler;
		this.pageNow = pageNow;
		this.pageSize = pageSize;
	}

	@Override
	protected List<BookCollect> doInBackground(Void... params) {
		// No separator sits between the user id and pageNow. For example, user id ab with page 2
		// and size 10 gives collection_book_ab2_10.
		String cacheKey = "collection_book_" + UserDbUtil.getEcryptUid() + pageNow + "_"
				+ pageSize;
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());
		param.put(ApiUrl.PAGENOW, pageNow);
		param.put(ApiUrl.PAGESIZE, pageSize);
		List<BookCollect> bookCollects = ApiUtil.getResultListByGet(ApiUrl.URL_COLLECT_BOOK_LIST,
				param, cacheKey, BookCollect.class);
		// 替换内容中的标签
		if (bookCollects != null && !bookCollects.isEmpty()) {
			// Changes the entries in place, so the list that is returned, and whatever ApiUtil
			// kept of it, holds the rewritten text.
			for (int i = 0; i < bookCollects.size(); i++) {
				bookCollects.get(i).newMenuContent = StringUtils
						.replaceChapter(bookCollects.get(i).newMenuContent);
			}
		}
		return bookCollects;
	}

	// 更新界面
	protected void onPostExecute(List<BookCollect> result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_COLLECTION_BOOK, result).sendToTarget();
	}

}
