/*
 * Deletes one image from the user's personal images on the server and reports the outcome to a
 * Handler. doInBackground posts the image id under the plain key id, together with the encrypted
 * user id. onPostExecute sends the Result, or null, as DELETE_IMAGE.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.util.Map;

public class DelImageUtil extends CommonAsyncTask<Void, Void, Result> {

	public static final int DELETE_IMAGE = 1025;

	private Handler handler;
	private String imageId;

	public DelImageUtil(Handler handler, String imageId) {
		this.handler = handler;
		this.imageId = imageId;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());
		param.put("id", imageId);
		// The caller must pass the id the server uses for the image, because it is sent unchanged.
		return ApiUtil.getResultByPost(ApiUrl.URL_PERSONAL_IMAGES_DEL, param);
	}

	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		handler.obtainMessage(DELETE_IMAGE, result).sendToTarget();
	};

}
