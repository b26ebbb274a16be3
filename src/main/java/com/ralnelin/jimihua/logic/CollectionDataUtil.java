/*
 * Loads one page of the user's collected content entries and hands the list to a Handler.
 * doInBackground fetches the list by GET under a per-user, per-page cache key, then cleans each
 * entry's content with StringUtils.replace. onPostExecute forwards the list, or null, as
 * GET_COLLECTION_DATA.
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

public class CollectionDataUtil extends CommonAsyncTask<Void, Void, List<BookCollect>> {

	public static final int GET_COLLECTION_DATA = 1013;
	private Handler handler;
	private int pageNow;
	private int pageSize;

	public CollectionDataUtil(Handler handler, int pageNow, int pageSize) {
		this.handler = handler;
		this.pageNow = pageNow;
		this.pageSize = pageSize;
	}

	@Override
	protected List<BookCollect> doInBackground(Void... params) {
		// Same layout as the collected-book key but with the collection_data_ prefix. For example,
		// user ab with page 1 and size 20 gives collection_data_ab1_20.
		String cacheKey = "collection_data_" + UserDbUtil.getEcryptUid() + pageNow + "_"
				+ pageSize;
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());
		param.put(ApiUrl.PAGENOW, pageNow);
		param.put(ApiUrl.PAGESIZE, pageSize);
		List<BookCollect> bookCollects = ApiUtil.getResultListByGet(ApiUrl.URL_COLLECT_DATA_LIST,
				param, cacheKey, BookCollect.class);
		// Only null is excluded here. An empty list simply runs the loop zero times.
		if (bookCollects != null) {
			for (int i = 0; i < bookCollects.size(); i++) {
				bookCollects.get(i).content = StringUtils.replace(bookCollects.get(i).content);
			}
		}
		return bookCollects;
	}

	// 更新界面
	protected void onPostExecute(List<BookCollect> result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_COLLECTION_DATA, result).sendToTarget();
	}

}
