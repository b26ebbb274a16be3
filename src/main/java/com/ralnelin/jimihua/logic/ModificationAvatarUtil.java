/*
 * Uploads a new avatar image for the stored user in a background request. The image is sent as the
 * face_img file part alongside the usual parameters. The server's Result, which may be null, is
 * posted to the Handler under GET_MODIFICATION_AVATAR_CODE.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改头像
 */
public class ModificationAvatarUtil extends CommonAsyncTask<Void, Void, Result> {

    public static final int GET_MODIFICATION_AVATAR_CODE = 1015;
    private Handler handler;
    private File file;

    public ModificationAvatarUtil(Handler handler, File file) {
        this.handler = handler;
        this.file = file;
    }

    @Override
    protected Result doInBackground(Void... voids) {
        Map<String, Object> param = ApiUtil.addRequiredParam();
        param.put("encryptId", UserDbUtil.getEcryptUid());

        Map<String, File> files = new HashMap<>();
        files.put("face_img", file);

        return ApiUtil.getResultByPost(ApiUrl.URL_USER_MODIFICATION_FACEIMG, param, files);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        handler.obtainMessage(GET_MODIFICATION_AVATAR_CODE, result).sendToTarget();
    }

}
