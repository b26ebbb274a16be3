/*
 * Logs a user in on a background thread and reports the outcome through a Handler, optionally
 * reporting a cached account first. login runs inside doInBackground and keeps the server reply in
 * the result field. onPostExecute reads that field together with the returned user to choose a
 * success or failure message. A successful server login writes the account id and name to the
 * USER_CONFIG preferences and saves the user to the local database.
 */
package com.ralnelin.jimihua.logic;

import android.content.Context;
import android.os.Handler;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.api.ApiClient;
import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.common.AppException;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.common.SharePreferenceUtils;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 登录
 */
public class LoginUtil extends CommonAsyncTask<String, Void, User> {

    public static final int USER_LOGIN_SUCCESS = 1000;
    public static final int USER_LOGIN_FAILED = 1001;
    private String userName;
    private String password;
    private String encryptUid;
    private Handler handler;
    /**
     * Written by login on the worker thread and read later by onPostExecute. It stays null when
     * the request throws AppException.
     */
    private Result result;
    private Context context;
    /**
     * When false, a cached user matching encryptUid is reported before the network call is made.
     */
    private boolean onlynet;

    public LoginUtil(Context context, Handler handler, String userName, String password, String encryptUid, boolean onlynet) {
        this.context = context;
        this.handler = handler;
        this.userName = userName;
        this.password = password;
        this.onlynet = onlynet;
        this.encryptUid = encryptUid;
    }

    private User login() {
        Map<String, Object> params = ApiUtil.addRequiredParam();
        params.put("user_name", userName);
        try {
            // If encoding throws, the exception is only printed and pass_word is left out of the
            // request, which is still sent.
            params.put("pass_word", URLEncoder.encode(password, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("encryptId", encryptUid);

        //先在数据库中查找用户并加载
        User user = UserDbUtil.queryUserByEncryptId(context, encryptUid);

        // With a cached user, the Handler can get USER_LOGIN_SUCCESS twice. The first comes from
        // here on the worker thread, and the second from onPostExecute if the server login also
        // succeeds.
        if (!onlynet && user != null) {
            SharePreferenceUtils.putString(context, "USER_CONFIG", "encryptId", user.encryptId);
            handler.obtainMessage(LoginUtil.USER_LOGIN_SUCCESS, user).sendToTarget();
        }

        try {
            result = ApiClient.http_get(ApiUrl.URL_LOGIN, params, false, true);
        } catch (AppException e) {
            e.printStackTrace();
        }


        if (result == null) {
            return null;
        }

        User netUser = null;
        // A successful reply with empty content leaves netUser null, which onPostExecute reports
        // as a parse failure.
        if (result.success && !StringUtils.isEmpty(result.content)) {
            netUser = gson.fromJson(result.content, User.class);

            SharePreferenceUtils.putString(context, "USER_CONFIG", "encryptId", netUser.encryptId);
            SharePreferenceUtils.putString(context, "USER_CONFIG", "username", netUser.userName);

            UserDbUtil.saveOrUpdateUser(context, netUser);
        }
        return netUser;
    }

    @Override
    protected User doInBackground(String... params) {
        return login();
    }

    @Override
    protected void onPostExecute(User user) {
        super.onPostExecute(user);

        // There are three outcomes. A server success gives either the user or the parse-failure
        // string, a server refusal passes errorMsg, and no reply at all gives the network-failure
        // string.
        if (result != null && result.success) {
            if (user != null) {
                handler.obtainMessage(LoginUtil.USER_LOGIN_SUCCESS, user).sendToTarget();
            } else {
                handler.obtainMessage(LoginUtil.USER_LOGIN_FAILED, context.getResources().getString(R.string.parse_data_failed)).sendToTarget();
            }
        } else if (result != null && !result.success) {
            handler.obtainMessage(LoginUtil.USER_LOGIN_FAILED, result.errorMsg).sendToTarget();
        } else {
            handler.obtainMessage(LoginUtil.USER_LOGIN_FAILED, context.getResources().getString(R.string.network_request_failed)).sendToTarget();
        }
    }
}
