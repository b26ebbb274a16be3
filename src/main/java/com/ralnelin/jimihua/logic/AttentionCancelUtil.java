/*
 * Sends a GET request that unfollows another user and hands the reply to a Handler. The request
 * carries the current user's id from UserDbUtil and the target uid. The parsed UserDetail is
 * posted as message ATTENTION_CANCEL, so the receiver can tell it apart from the follow reply,
 * which uses 1016.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.UserDetail;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.util.Map;

/**
 * 取消关注处理类
 * 
 * 
 */
public class AttentionCancelUtil extends
        CommonAsyncTask<Void, Void, UserDetail> {

    public static final int ATTENTION_CANCEL = 1017;

    private Handler handler;
    private String uid;

    public AttentionCancelUtil(Handler handler, String uid) {
        this.handler = handler;
        this.uid = uid;
    }

    @Override
    protected UserDetail doInBackground(Void... params) {
        // Uses the same two ids as the follow request; only the URL differs.
        Map<String, Object> param = ApiUtil.addRequiredParam();
        param.put("encryptId", UserDbUtil.getEcryptUid());
        param.put("other_encryptId", uid);
        return ApiUtil
                .getResultModelByGet(ApiUrl.URL_ATTENTION_CANCEL,
                        param, UserDetail.class);
    }

    @Override
    protected void onPostExecute(UserDetail result) {
        super.onPostExecute(result);
        // Message what is 1017 and obj is the parsed result.
        handler.obtainMessage(ATTENTION_CANCEL, result).sendToTarget();
    }

}
