/*
 * Requests a verification code for a phone number and type, then posts the raw Result, or null, to
 * the handler.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.common.CommonAsyncTask;

import java.util.Map;

/**
 * 获取注册验证码
 * 
 * 
 */
public class RegistCheckingCodeUtil extends CommonAsyncTask<Void, Void, Result> {

	/**
	 * Same value as QuotesListUtil.GET_QUOTES_LIST and SigningUtil.SIGNING, so a screen that
	 * handles more than one must tell them apart some other way.
	 */
	public static final int GET_REGIST_CHECKING_CODE = 1013;

	private Handler handler;
	private String phone;
	private int type;

	public RegistCheckingCodeUtil(Handler handler, String phone, int type) {
		this.handler = handler;
		this.phone = phone;
		this.type = type;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("mobile", phone);
		param.put("type", type);
		return ApiUtil.getResultOnly(ApiUrl.URL_GET_CHECKING_CODE, param);
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_REGIST_CHECKING_CODE, result).sendToTarget();
	}
}
