/*
 * Loads one page of home-page hot items through ApiUtil and posts the list to the Handler as
 * GET_INDEX_HOT. Each page is cached under its own key. When isRefresh is set, the background work
 * is padded to last at least one second.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Hot;
import com.ralnelin.jimihua.common.CommonAsyncTask;

import java.util.List;
import java.util.Map;

/**
 * 获取首页热门
 */
public class IndexHotUtil extends CommonAsyncTask<Void,Void,List<Hot>> {
    
    public static final int GET_INDEX_HOT=1013;
    public static final int GET_INDEX_HOT_CACHE=1014;
    private Handler handler;
    private int pageNow;
    private int pageSize;
    private boolean isRefresh;

    public IndexHotUtil(Handler handler,int pageNow,int pageSize,boolean isRefresh) {
        this.handler=handler;
        this.pageNow=pageNow;
        this.pageSize=pageSize;
        this.isRefresh=isRefresh;
    }
    
    @Override
    protected List<Hot> doInBackground(Void... params) {
        // The key includes both page number and page size, so page 2 with size 10 and page 2 with
        // size 20 are cached separately.
        String cacheKey="index_hot_"+pageNow+"_"+pageSize;
        Map<String, Object> param= ApiUtil.addRequiredParam();
                 param.put(ApiUrl.PAGENOW, pageNow);
                 param.put(ApiUrl.PAGESIZE, pageSize);
        // Only the request is timed, from here until it returns.
        long time=System.currentTimeMillis();
        List<Hot> hots=ApiUtil.getResultListByGet(ApiUrl.URL_INDEX_HOT,param,cacheKey,Hot.class);
        if(isRefresh){
            long gapTime=System.currentTimeMillis()-time;
            // Example: a request taking 300 ms sleeps 700 ms more, while one taking 1200 ms does
            // not sleep. An interrupt ends the wait early, and the list is still returned.
            if(gapTime<1000){
                try {
                    Thread.sleep(1000-gapTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return hots;
    }
    
    @Override
    protected void onPostExecute(List<Hot> result) {
        super.onPostExecute(result);
        handler.obtainMessage(GET_INDEX_HOT,result).sendToTarget();
    }
}
