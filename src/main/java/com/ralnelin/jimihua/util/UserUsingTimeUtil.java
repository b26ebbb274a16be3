/*
 * Submits in the background how many minutes the app was used, together with the disk-cached
 * "ggid" value, then ends the app's process. The submission counts as true only for a non-null
 * Result with success set.
 */
package com.ralnelin.jimihua.util;

import android.os.Handler;
import android.os.Process;

import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.cache.CacheUtils;
import com.ralnelin.jimihua.common.CommonAsyncTask;

import java.util.Map;

/**
 * 提交用户使用时长
 */
public class UserUsingTimeUtil extends CommonAsyncTask<Void, Void, Boolean> {
	public static final int SUBMIT_USER_USING_TIME = 1001;
	private String minutes;
	private Handler handler;

	public UserUsingTimeUtil(String minutes, Handler handler) {
		this.minutes = minutes;
		this.handler = handler;
	}

	@Override
	protected Boolean doInBackground(Void... param) {
		// The submission runs to completion before the process is killed, so the request goes out
		// even though the app is closing.
		boolean result = getResponse();

		// 退出程序
		Process.killProcess(Process.myPid());
		System.exit(0);

		return result;
	}

	private boolean getResponse() {
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("time", minutes);
		params.put("ggid", CacheUtils.getInstance().getDiskCache("ggid"));
		Result result = ApiUtil.getResultOnly("未有接口", params);
		return result != null && result.success;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

        handler.sendEmptyMessage(SUBMIT_USER_USING_TIME);
	}
}
