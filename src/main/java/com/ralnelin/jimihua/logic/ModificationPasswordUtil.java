/*
 * Changes the stored user's password through a background request that carries both the old and
 * the new password, each URL-encoded as UTF-8. The server's Result, which may be null, is posted
 * to the Handler under MODIFICATION_PASSWORD.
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
 * 修改密码
 */
public class ModificationPasswordUtil extends CommonAsyncTask<Void, Void, Result> {

    public static final int MODIFICATION_PASSWORD = 1007;
    private Handler handler;
    private String oldPassword;
    private String newPassword;

    public ModificationPasswordUtil(Handler handler, String oldPassword, String newPassword) {
        this.handler = handler;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    protected Result doInBackground(Void... voids) {
        Map<String, Object> param = ApiUtil.addRequiredParam();
        param.put("encryptId", UserDbUtil.getEcryptUid());
        try {
            // Both puts share one try block. If encoding the old password throws, new_pass_word is
            // never added either, and the request is still sent without both fields.
            param.put("pass_word", URLEncoder.encode(oldPassword, "utf-8"));
            param.put("new_pass_word", URLEncoder.encode(newPassword, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ApiUtil.getResultOnly(ApiUrl.URL_USER_MODIFICATION_PASSWORD, param);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        handler.obtainMessage(MODIFICATION_PASSWORD, result).sendToTarget();
    }
}
