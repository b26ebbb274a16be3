/*
 * Loads one idea's details by ideaId in the background and posts the parsed Idea to the Handler as
 * GET_IDEA_INFO.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Idea;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.util.Map;

/**
 * 获取灵感详情
 */
public class IdeaDetailUtil extends CommonAsyncTask<Boolean,Void,Idea>{

    public static final int GET_IDEA_INFO=1001;
    public static final int GET_IDEA_INFO_CACHE=1002;
    /**
     * Prefix for the cache key. The full key is this plus ideaId, so each idea has its own cache
     * entry.
     */
    public static final String CKEY_IDEAINFO="ideainfo_";
    private Handler handler;
    private String ideaId;

    public IdeaDetailUtil(Handler handler,String ideaId){
        this.handler=handler;
        this.ideaId=ideaId;
    }

    @Override
    protected Idea doInBackground(Boolean... params) {
        Map<String, Object> param=ApiUtil.addRequiredParam();
                 param.put("idea_id", ideaId);
                 param.put("encryptId", UserDbUtil.getEcryptUid());
        // The Handler and GET_IDEA_INFO_CACHE go to ApiUtil along with the cache key, so receivers
        // should be ready for that code as well as GET_IDEA_INFO.
        return ApiUtil.getResultModelByGet("Idea/getContent",param, CKEY_IDEAINFO+ideaId,handler,GET_IDEA_INFO_CACHE,Idea.class);
    }

    @Override
    protected void onPostExecute(Idea result) {
        super.onPostExecute(result);
        handler.obtainMessage(GET_IDEA_INFO,result).sendToTarget();
    }

}
