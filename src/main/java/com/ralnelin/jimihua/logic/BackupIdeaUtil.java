/*
 * Uploads an idea with a POST and returns the server's copy through a Handler as BACKUP_IDEA. The
 * form carries content, tags, the user id and word count. idea_id is added only when the idea
 * already exists on the server, and references and images are added only when present, each as a
 * JSON string.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Idea;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.util.Map;

/**
 * 备份灵感
 * 
 * 
 */
public class BackupIdeaUtil extends CommonAsyncTask<Void, Void, Idea> {

    public static final int BACKUP_IDEA = 1013;// 备份灵感

    private Handler handler;
    private Idea idea;

    public BackupIdeaUtil(Handler handler, Idea idea) {
        this.handler = handler;
        this.idea = idea;
    }

    @Override
    protected Idea doInBackground(Void... params) {
        Map<String, Object> param = ApiUtil.addRequiredParamByPost();
        param.put("idea_content", idea.ideaContent);
        param.put("tags", idea.tags);
        if (idea.hasIDeaId) {// 如果已经在服务端存在
            param.put("idea_id", idea.ideaId);
        }
        param.put("encryptId", UserDbUtil.getEcryptUid());

        if (!idea.quoteIds.isEmpty()) {// 有参考
            // References are serialized with a plain Gson, so every field of the list is included.
            param.put("quote_ids", new Gson().toJson(idea.quoteIds));
        }

        if (!idea.imageList.isEmpty()) {// 有图片
            // Images use a Gson that writes only fields marked @Expose, so unannotated image
            // fields stay out of the request.
            param.put("image_list", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(idea.imageList));
        }

        param.put("word_count", idea.wordCount);

        // The server's copy, possibly null, is returned.
        return ApiUtil.getResultModelByPost(ApiUrl.URL_IDEA_HISTORY_ADD, param, Idea.class);
    }

    @Override
    protected void onPostExecute(Idea result) {
        super.onPostExecute(result);

        // Delivered with what == 1013 and the parsed Idea or null as obj.
        handler.obtainMessage(BACKUP_IDEA, result).sendToTarget();

    }
}
