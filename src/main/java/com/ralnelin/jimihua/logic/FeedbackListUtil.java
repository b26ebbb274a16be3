/*
 * Loads the logged-in user's feedback history and hands it to a Handler. doInBackground fetches
 * the list by GET under a per-user cache key, then cleans each entry's content with
 * StringUtils.replace. onPostExecute sends the list, which may be null or empty, as
 * GET_FEEDBACK_LIST.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Feedback;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.util.StringUtils;

import java.util.List;
import java.util.Map;

public class FeedbackListUtil extends CommonAsyncTask<Void, Void, List<Feedback>> {

	public static final int GET_FEEDBACK_LIST = 1013;
	private Handler handler;

	public FeedbackListUtil(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected List<Feedback> doInBackground(Void... params) {
		// The cache key is per user, so accounts on one phone never see each other's cached list.
		String cacheKey = "feedback_list_" + UserDbUtil.getEcryptUid();
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());
		// getResultListByGet is given the cache key next to the parameters, and it returns the
		// parsed Feedback list or null.
		List<Feedback> list = ApiUtil.getResultListByGet(ApiUrl.URL_FEEDBACK_LIST, param, cacheKey,
				Feedback.class);
		// 替换内容中的标签
		if (list != null && !list.isEmpty()) {
			// Rewrites each entry in place, so the handler receives already-cleaned text.
			for (int i = 0; i < list.size(); i++) {
				list.get(i).content = StringUtils.replace(list.get(i).content);
			}
		}
		return list;
	}

	protected void onPostExecute(List<Feedback> result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_FEEDBACK_LIST, result).sendToTarget();
	};

}
