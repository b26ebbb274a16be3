/*
 * Fetches one page of comments for a book or an idea and sends the list to a Handler. The caller
 * chooses the target with BOOK_COMMENT or IDEA_COMMENT. doInBackground sends that choice as
 * rid_type with the id and paging values, and uses a cache key built from all four. onPostExecute
 * delivers the list, or null, as GET_COMMENT_LIST.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Comment;
import com.ralnelin.jimihua.common.CommonAsyncTask;

import java.util.List;
import java.util.Map;

/**
 * 获得评论列表
 */
public class CommentListUtil extends CommonAsyncTask<Void, Void, List<Comment>> {

	public static final int GET_COMMENT_LIST = 1013;

	/**
	 * These two values are what the type argument should hold. Each is sent to the server
	 * unchanged as rid_type.
	 */
	public static final int BOOK_COMMENT = 0;
	public static final int IDEA_COMMENT = 1;

	private Handler handler;
	private String id;
	private int type;
	private int pageNow;
	private int pageSize;

	public CommentListUtil(Handler handler, String id, int type, int pageNow, int pageSize) {
		this.handler = handler;
		this.id = id;
		this.type = type;
		this.pageNow = pageNow;
		this.pageSize = pageSize;
	}

	@Override
	protected List<Comment> doInBackground(Void... params) {
		// Example: book 7, page 1, size 20 gives "comment_list_0_7_1_20", so each item's comments
		// are cached apart.
		String cacheKey = "comment_list_" + type + "_" + id + "_" + pageNow + "_" + pageSize;
		Map<String, Object> param = ApiUtil.addRequiredParam();
		// No encryptId is added here, unlike the user-specific tasks, so the request is the same
		// whichever account is logged in.
		param.put("rid", id);
		param.put("rid_type", type);
		param.put(ApiUrl.PAGENOW, pageNow);
		param.put(ApiUrl.PAGESIZE, pageSize);
		return ApiUtil.getResultListByGet(ApiUrl.URL_COMMENT_LIST, param, cacheKey, Comment.class);
	}

	protected void onPostExecute(List<Comment> result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_COMMENT_LIST, result).sendToTarget();
	};

}
