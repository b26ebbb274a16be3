/*
 * Changes the stored user's nickname through a background request. The server's Result, null or
 * not, is posted to the Handler under GET_MODIFICATION_NICKNAME_CODE. The nickname is URL-encoded
 * as UTF-8 before it goes into the parameters.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 修改昵称
 */
public class ModificationNicknameUtil extends CommonAsyncTask<Void, Void, Result> {

    public static final int GET_MODIFICATION_NICKNAME_CODE = 1013;
    private Handler handler;
    private String nickname;

    public ModificationNicknameUtil(Handler handler, String nickname) {
        this.handler = handler;
        this.nickname = nickname;
    }

    @Override
    protected Result doInBackground(Void... voids) {
        Map<String, Object> param = ApiUtil.addRequiredParam();
        param.put("encryptId", UserDbUtil.getEcryptUid());

        try {
            // If encoding throws, the exception is only printed and nick_name is left out, yet the
            // request is still sent.
            param.put("nick_name", URLEncoder.encode(nickname, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ApiUtil.getResultOnly(ApiUrl.URL_USER_MODIFICATION_NICKNAME, param);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        handler.obtainMessage(GET_MODIFICATION_NICKNAME_CODE, result).sendToTarget();
    }
}
