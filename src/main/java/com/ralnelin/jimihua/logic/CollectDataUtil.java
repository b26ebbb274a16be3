/*
 * Stores a piece of content from an item as a collected entry and returns the Idea that the server
 * creates. doInBackground builds a POST parameter map holding the item id, its type, the text and
 * its location, logs the text, and parses the reply into an Idea. onPostExecute sends that Idea,
 * or null, to the handler under COLLECT_DATA_RESULT.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Idea;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.util.LogUtils;

import java.util.Map;

public class CollectDataUtil extends CommonAsyncTask<Void, Void, Idea> {

	public static final int COLLECT_DATA_RESULT = 1015;

	private Handler handler;
	private String dataId;
	private String dataType;
	private String content;
	private String contentLocation;

	public CollectDataUtil(Handler handler, String dataId, String dataType, String content,
			String contentLocation) {
		this.handler = handler;
		this.dataId = dataId;
		this.dataType = dataType;
		this.content = content;
		this.contentLocation = contentLocation;
	}

	@Override
	protected Idea doInBackground(Void... params) {
		// Uses addRequiredParamByPost rather than addRequiredParam because this request goes
		// through getResultModelByPost.
		Map<String, Object> param = ApiUtil.addRequiredParamByPost();
		param.put("encryptId", UserDbUtil.getEcryptUid());
		param.put("data_id", dataId);
		param.put("data_type", dataType);
		param.put("content_location", contentLocation);
		param.put("content", content);
		// Writes the full collected text to the log before sending, so long content shows up in
		// its entirety in the logs.
		LogUtils.info("content-->" + content);
		return ApiUtil.getResultModelByPost(ApiUrl.URL_COLLECT_ADD_DATA, param, Idea.class);
	}

	protected void onPostExecute(Idea result) {
		super.onPostExecute(result);
		handler.obtainMessage(COLLECT_DATA_RESULT, result).sendToTarget();
	};

}
