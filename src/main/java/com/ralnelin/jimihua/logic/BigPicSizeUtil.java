/*
 * Requests a value from the server with only the shared required parameters and posts the raw
 * Result to the Handler as GET_BIG_PIC_SIZE. The Context passed to the constructor is not kept.
 */
package com.ralnelin.jimihua.logic;

import android.content.Context;
import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.common.CommonAsyncTask;

import java.util.Map;

/**
 * 获得大图大小处理类
 * 
 * 
 */
public class BigPicSizeUtil extends CommonAsyncTask<Void, Void, Result> {

	public static final int GET_BIG_PIC_SIZE = 1006;// 获得大图大小

	private Handler handler;


	public BigPicSizeUtil(Context ctx, Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Result doInBackground(Void... objects) {
		Map<String, Object> params = ApiUtil.addRequiredParam();
		
		// getResultOnly returns the Result wrapper itself instead of parsing a model from it.
		return ApiUtil.getResultOnly(ApiUrl.URL_GET_BIG_PIC_SIZE, params);

	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// Message what is 1006 and obj is the Result.
		handler.obtainMessage(GET_BIG_PIC_SIZE, result).sendToTarget();
	}
}
