/*
 * Sends a report request off the main thread and hands the server's reply back to the caller's
 * Handler. doInBackground builds the parameters from the stored user id and the chosen type.
 * onPostExecute then posts the Result, which may be null, under the INFORM code.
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
 * 举报
 */
public class InformUtil extends CommonAsyncTask<Void, Void, Result> {

    public static final int INFORM = 1007;
    private Handler handler;
    private int type;

    public InformUtil(Handler handler, int type) {
        this.handler = handler;
        this.type = type;
    }

    @Override
    protected Result doInBackground(Void... voids) {
        Map<String, Object> param = ApiUtil.addRequiredParam();
        param.put("encryptId", UserDbUtil.getEcryptUid());
        param.put("type", type);

        try {
            // Waits one second before the request. An interruption only prints its stack trace,
            // and the request is still sent.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return ApiUtil.getResultOnly(ApiUrl.URL_INFORM, param);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        handler.obtainMessage(INFORM, result).sendToTarget();
    }
}
