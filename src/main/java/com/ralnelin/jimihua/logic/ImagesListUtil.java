/*
 * Fetches the current user's image list in the background and posts it to the Handler as
 * IMAGE_LIST.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Image;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.util.List;
import java.util.Map;

public class ImagesListUtil extends CommonAsyncTask<Void, Void, List<Image>> {
    public static final int IMAGE_LIST=1023;
    private Handler handler;

    public ImagesListUtil(Handler handler) {
        this.handler=handler;
    }

    @Override
    protected List<Image> doInBackground(Void... params) {
        // The key ends with the user's encryptId, so cached lists of different users are kept
        // apart.
        String cacheKey= "image_list"+ UserDbUtil.getEcryptUid();
        Map<String, Object> param= ApiUtil.addRequiredParam();
                 param.put("encryptId", UserDbUtil.getEcryptUid());
        return ApiUtil.getResultListByGet(ApiUrl.URL_PERSONAL_IMAGESLIST,param,cacheKey,Image.class);
    }

    @Override
    protected void onPostExecute(List<Image> result) {
        super.onPostExecute(result);
        // Posted without any check on the list, so receivers must handle whatever
        // getResultListByGet returned.
        handler.obtainMessage(IMAGE_LIST,result).sendToTarget();
    }
}
