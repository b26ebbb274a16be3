/*
 * Sends the chosen sex value for the stored user in a background request. The server's Result,
 * which may be null, is posted to the Handler under GET_MODIFICATION_SEX_CODE. The integer is
 * passed through unchanged, with no check on its range.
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
 * 修改性别
 */
public class ModificationSexUtil extends CommonAsyncTask<Void, Void, Result> {

    public static final int GET_MODIFICATION_SEX_CODE = 1014;
    private Handler handler;
    private int sex;

    public ModificationSexUtil(Handler handler, int sex) {
        this.handler = handler;
        this.sex = sex;
    }

    @Override
    protected Result doInBackground(Void... voids) {
        Map<String, Object> param = ApiUtil.addRequiredParam();
        param.put("encryptId", UserDbUtil.getEcryptUid());
        param.put("sex", sex);

        return ApiUtil.getResultOnly(ApiUrl.URL_USER_MODIFICATION_SEX, param);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        handler.obtainMessage(GET_MODIFICATION_SEX_CODE, result).sendToTarget();
    }

}
