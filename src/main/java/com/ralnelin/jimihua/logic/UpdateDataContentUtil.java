/*
 * Fetches one collected item by id for the current user, rewrites its content by data type on the
 * UI thread, and posts it, or null, under the what value chosen by the caller.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.BookCollect;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.util.StringUtils;

import java.util.Map;

/**
 * 更新数据内容
 * 
 * 
 */
public class UpdateDataContentUtil extends CommonAsyncTask<Void, Void, BookCollect> {

	public static final int COLLECT_UPDATE_DATA = 1007;
	/**
	 * Equal to COLLECT_UPDATE_DATA, so the handler sees the cancel case and the plain case as the
	 * same message.
	 */
	public static final int COLLECT_UPDATE_DATA_CANCEL = 1007;
	public static final int COLLECT_UPDATE_DATA_SUBMIT = 1008;

	/**
	 * This default is always overwritten by the only constructor.
	 */
	private int handlerWhat = COLLECT_UPDATE_DATA;
	private Handler handler;
	private String id;

	public UpdateDataContentUtil(Handler handler, int handlerWhat, String id) {
		this.handler = handler;
		this.handlerWhat = handlerWhat;
		this.id = id;
	}

	@Override
	protected BookCollect doInBackground(Void... params) {
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());
		param.put("id", id);

		return ApiUtil.getResultModelByGet(ApiUrl.URL_COLLECT_UPDATE_DATA, param, BookCollect.class);
	}

	@Override
	protected void onPostExecute(BookCollect result) {
		super.onPostExecute(result);
		if (result != null) {
			// Type 1 content goes through replaceChapter and type 2 through replace; any other
			// type keeps its content unchanged.
			switch (result.dataType) {
			case 1:
				result.content = StringUtils.replaceChapter(result.content);
				break;
			case 2:
				result.content = StringUtils.replace(result.content);
				break;
			}
		}
		handler.obtainMessage(handlerWhat, result).sendToTarget();
	}
}
