/*
 * Loads another user's profile in the background, rewrites its text through StringUtils.replace,
 * and posts the result, possibly null, to the handler under GET_USER_DETAIL. ApiUtil also receives
 * a per-user cache key, the handler and GET_USER_DETAIL_CACHE.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.UserDetail;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.util.StringUtils;

import java.util.Map;

public class UserDetailUtil extends CommonAsyncTask<Boolean, Void, UserDetail> {
	public static final int GET_USER_DETAIL = 1001;
	public static final int GET_USER_DETAIL_CACHE = 1002;
	public static final String CKEY_USER_DETAIL = "user_detail_";
	private Handler handler;
	private String uid;

	public UserDetailUtil(Handler handler, String uid) {
		this.handler = handler;
		this.uid = uid;
	}

	@Override
	protected UserDetail doInBackground(Boolean... params) {
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("other_encryptId", uid);
		param.put("encryptId", UserDbUtil.getEcryptUid());
		// The cache key is the prefix plus the target id, so uid "u7" gives "user_detail_u7", and
		// each profile is cached under its own key.
		UserDetail userDetail = ApiUtil.getResultModelByGet(ApiUrl.URL_USER_DETAIL, param, CKEY_USER_DETAIL + uid,
				handler, GET_USER_DETAIL_CACHE, UserDetail.class);
		// Only the first book's detail is rewritten, while every idea's content is. The null and
		// empty checks skip both steps when no profile or list came back.
		if (userDetail != null && userDetail.book != null && !userDetail.book.isEmpty()) {
			userDetail.book.get(0).detail = StringUtils.replace(userDetail.book.get(0).detail);
		}
		if (userDetail != null && userDetail.idea != null && !userDetail.idea.isEmpty()) {
			for (int i = 0; i < userDetail.idea.size(); i++) {
				userDetail.idea.get(i).ideaContent = StringUtils.replace(userDetail.idea.get(i).ideaContent);
			}
		}
		return userDetail;
	}

	@Override
	protected void onPostExecute(UserDetail result) {
		super.onPostExecute(result);

		handler.obtainMessage(GET_USER_DETAIL, result).sendToTarget();
	}
}
