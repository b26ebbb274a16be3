package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Idea;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.util.Map;

/**
 * idea发表工具类
 * 
 * 
 */
public class PublishIdeaUtil extends CommonAsyncTask<Void, Void, Idea> {

	public static final int PUBLISH_PRODUCE = 1014;

	private Handler handler;
	private Idea idea;

	public PublishIdeaUtil(Handler handler, Idea idea) {
		this.handler = handler;
		this.idea = idea;
	}

	@Override
	protected Idea doInBackground(Void... params) {
		Map<String, Object> param = ApiUtil.addRequiredParamByPost();

		param.put("idea_content", idea.ideaContent);
		param.put("tags", idea.tags);
		param.put("encryptId", UserDbUtil.getEcryptUid());

		param.put("copyright", idea.copyright);
		if (!idea.quoteIds.isEmpty()) {
			param.put("quote_ids", new Gson().toJson(idea.quoteIds));
		}
		if (!idea.imageList.isEmpty()) {
			// Only the image fields marked with Gson's @Expose are written into image_list, and
			// the key is omitted when the list is empty.
			GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
			param.put("image_list", gsonBuilder.create().toJson(idea.imageList));
		}
		param.put("word_count", idea.wordCount);
		param.put("idea_name", idea.ideaName);
		param.put("isPublish", idea.publishStatus);
		// idea_id is sent when the idea already has an id or is already published; otherwise the
		// request carries no id.
		if (idea.hasIDeaId || idea.isPublish) {
			param.put("idea_id", idea.ideaId);
		}
		return ApiUtil.getResultModelByPost(ApiUrl.URL_IDEA_PUBLISH, param, Idea.class);
	}

	@Override
	protected void onPostExecute(Idea result) {
		super.onPostExecute(result);
		handler.obtainMessage(PUBLISH_PRODUCE, result).sendToTarget();
	}
}
