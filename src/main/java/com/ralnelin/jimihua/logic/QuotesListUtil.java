/*
 * Loads the collected items for a string of quote ids with a GET request and posts the list, or
 * null, to the handler.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.BookCollect;
import com.ralnelin.jimihua.common.CommonAsyncTask;

import java.util.List;
import java.util.Map;

/**
 * 按引用id加载列表
 * 
 * 
 */
public class QuotesListUtil extends CommonAsyncTask<Void, Void, List<BookCollect>> {

	public static final int GET_QUOTES_LIST = 1013;

	private Handler handler;
	private String quoteIds;

	public QuotesListUtil(Handler handler, String quoteIds) {
		this.handler = handler;
		this.quoteIds = quoteIds;
	}

	@Override
	protected List<BookCollect> doInBackground(Void... params) {
		// The cache key contains the whole quoteIds string, so each id set is cached separately,
		// and the same ids in another order get a different key.
		String cacheKey = "my_produce_novel_" + quoteIds;
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("quote_ids", quoteIds);

		return ApiUtil.getResultListByGet(ApiUrl.URL_COLLECT_QUOTES_INFO, param, cacheKey, handler, GET_QUOTES_LIST,
				BookCollect.class);
	}

	@Override
	protected void onPostExecute(List<BookCollect> result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_QUOTES_LIST, result).sendToTarget();
	}
}
