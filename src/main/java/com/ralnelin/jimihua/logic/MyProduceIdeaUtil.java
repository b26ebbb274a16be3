/*
 * Loads the user's own ideas from the local cache first. When online, it then merges the server's
 * list into the cache and returns the cache read afresh. A non-empty cache is posted at once under
 * GET_MY_PRODUCE_IDEA_LOCAL. onPostExecute later posts the merged list, or null when offline,
 * under GET_MY_PRODUCE_IDEA. Server entries are matched to cached ones by ideaId: deleted ones are
 * removed, newer ones replace the cached copy, and unknown ones are added, with their content
 * passed through StringUtils.replaceBr.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Idea;
import com.ralnelin.jimihua.common.AppContext;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.common.ReaderApplication;
import com.ralnelin.jimihua.db.dao.IdeaCacheUtil;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取我创作的寄语列表
 */
public class MyProduceIdeaUtil extends CommonAsyncTask<Void, Void, List<Idea>> {

    public static final int GET_MY_PRODUCE_IDEA = 1013;
    public static final int GET_MY_PRODUCE_IDEA_LOCAL = 1014;
    private Handler handler;
    private int pageNow;
    private int pageSize;
    private SimpleDateFormat sdf;


    public MyProduceIdeaUtil(Handler handler, int pageNow, int pageSize) {
        this.handler = handler;
        this.pageNow = pageNow;
        this.pageSize = pageSize;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    protected List<Idea> doInBackground(Void... voids) {
        List<Idea> localList = IdeaCacheUtil.getInstance().queryAll();
        // A null or empty cache is not posted, so the caller may receive only the final message.
        if (localList != null && !localList.isEmpty()) {
            handler.obtainMessage(GET_MY_PRODUCE_IDEA_LOCAL, localList).sendToTarget();
        }

        if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            return null;
        }

        // Maps each cached ideaId to its index in localList. A duplicate id keeps the last index.
        Map<String, Integer> localId = getIdMap(localList);

        String key = "my_produce_idea_" + pageNow + "_" + pageSize;

        Map<String, Object> param = ApiUtil.addRequiredParam();
        param.put("encryptId", UserDbUtil.getEcryptUid());
        // Always asks for page 1 with size 10000, whatever pageNow and pageSize hold, so the merge
        // covers up to 10000 ideas from one request.
        param.put(ApiUrl.PAGENOW, 1);
        param.put(ApiUrl.PAGESIZE, 10000);

        List<Idea> netList = ApiUtil.getResultListByGet(ApiUrl.URL_MY_PRODUCE_IDEA, param, Idea.class);

        for (int i = 0; i < netList.size(); i++) {
            Idea netIdea = netList.get(i);
            if (netIdea.isDel == 1) {
                // A deleted idea is removed only if it is cached. Otherwise it is skipped and
                // never added.
                if (localId.containsKey(netIdea.ideaId)) {
                    IdeaCacheUtil.getInstance().delete(netIdea);
                }
            } else {
                //比较时间。网络比本地时间靠后才更新数据
                if (localId.containsKey(netIdea.ideaId)) {
                    Idea localIdea = localList.get(localId.get(netIdea.ideaId));
                    // Only a strictly later server time wins. Example: cached 08:30:00 against
                    // server 08:30:00 keeps the cache, while server 08:30:05 replaces it. An
                    // unparseable time counts as 0, so a server copy with such a time never
                    // replaces a cached copy whose time parses.
                    if (getTimeMillis(netIdea.editTime) > getTimeMillis(localIdea.editTime)) {
                        netIdea.hasIDeaId = true;
                        netIdea.isNeedBackup = false;
                        netIdea.isPublish = netIdea.publishStatus == 1;
                        // The same content conversion is applied on both the update and the insert
                        // paths, so every cached idea from the server has passed through
                        // replaceBr.
                        netIdea.ideaContent = StringUtils.replaceBr(netIdea.ideaContent);

                        IdeaCacheUtil.getInstance().saveOrUpdate(netIdea);
                    }
                } else {
                    netIdea.hasIDeaId = true;
                    netIdea.isNeedBackup = false;
                    netIdea.isPublish = netIdea.publishStatus == 1;
                    netIdea.ideaContent = StringUtils.replaceBr(netIdea.ideaContent);

                    IdeaCacheUtil.getInstance().saveOrUpdate(netIdea);
                }
            }
        }

        return IdeaCacheUtil.getInstance().queryAll();
    }


    private long getTimeMillis(String time) {
        long millis = 0;
        try {
            millis = sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    private Map<String, Integer> getIdMap(List<Idea> list) {
        Map<String, Integer> localId = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            localId.put(list.get(i).ideaId, i);
        }
        return localId;
    }

    @Override
    protected void onPostExecute(List<Idea> result) {
        super.onPostExecute(result);
        handler.obtainMessage(GET_MY_PRODUCE_IDEA, result).sendToTarget();
    }
}
