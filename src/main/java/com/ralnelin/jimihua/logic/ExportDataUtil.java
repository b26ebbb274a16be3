/*
 * Asks the server to export the data belonging to one book and reports the outcome to a Handler.
 * doInBackground posts the id under book_id together with a caller-supplied rand value and the
 * encrypted user id. onPostExecute forwards the Result, or null, as EXPORT_DATA.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.util.Map;

/**
 * 根据书籍id导出数据
 */
public class ExportDataUtil extends CommonAsyncTask<Void, Void, Result> {

	public static final int EXPORT_DATA = 1035;

	private String dataId;
	/**
	 * An opaque value from the caller that is passed on as the rand parameter. This class never
	 * creates or reads it.
	 */
	private String rand;
	private Handler handler;

	public ExportDataUtil(Handler handler, String dataId, String rand) {
		this.handler = handler;
		this.dataId = dataId;
		this.rand = rand;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());
		param.put("book_id", dataId);
		// Sent unchanged, so two exports of the same book can differ only by this value.
		param.put("rand", rand);
		return ApiUtil.getResultByPost(ApiUrl.URL_EXPORT_DATA, param);
	}

	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		handler.obtainMessage(EXPORT_DATA, result).sendToTarget();
	};

}
