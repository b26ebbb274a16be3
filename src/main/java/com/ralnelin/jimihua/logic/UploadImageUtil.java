/*
 * Uploads one image file in the background and hands the parsed reply to a handler. doInBackground
 * adds the current user's encrypted id to the required parameters and sends the file as the
 * multipart part "images". onPostExecute then posts the Image result to the handler under
 * UPLOAD_IMAGE.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Image;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadImageUtil extends CommonAsyncTask<Void, Void, Image> {
	/**
	 * The receiving handler matches this in msg.what, and msg.obj carries the Image result.
	 */
	public static final int UPLOAD_IMAGE = 1015;
	private Handler handler;
	private File file;

	public UploadImageUtil(Handler handler, File file) {
		this.handler = handler;
		this.file = file;
	}

	@Override
	protected Image doInBackground(Void... params) {
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());

		Map<String, File> files = new HashMap<String, File>();
		files.put("images", file);

		return ApiUtil.getResultByPost(ApiUrl.URL_UPLOAD_IMAGE, param, files, Image.class);
	}

	@Override
	protected void onPostExecute(Image result) {
		super.onPostExecute(result);

		handler.obtainMessage(UPLOAD_IMAGE, result).sendToTarget();
	}
}
