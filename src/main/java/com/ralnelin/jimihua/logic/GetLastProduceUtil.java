/*
 * Fetches the current user's latest creation info off the main thread and hands the raw Result to
 * the Handler under GET_LAST_PRODUCE_INFO.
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
 * 获取最近的创作信息
 */
public class GetLastProduceUtil extends CommonAsyncTask<Void,Void,Result>{

    public static final int GET_LAST_PRODUCE_INFO =1007;
    private Handler handler;

    public GetLastProduceUtil(Handler handler){
        this.handler=handler;
    }

    @Override
    protected Result doInBackground(Void... params) {
        // Only the required parameters and the user's encryptId are sent. The Result is returned
        // unchecked, so a failed or null response still reaches onPostExecute.
        Map<String, Object> param=ApiUtil.addRequiredParam();
                 param.put("encryptId", UserDbUtil.getEcryptUid());
        return ApiUtil.getResultOnly(ApiUrl.URL_INDEX_LAST_PRODUCE_INFO,param);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // Sent under GET_LAST_PRODUCE_INFO whether or not the request succeeded, so the receiver
        // must check the Result itself.
        handler.obtainMessage(GET_LAST_PRODUCE_INFO,result).sendToTarget();
    }

}
