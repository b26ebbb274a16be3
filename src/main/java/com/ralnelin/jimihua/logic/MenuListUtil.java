/*
 * Loads a book's chapter list from the local cache first. When online, it then merges the server
 * list into the cache and returns the cache read afresh. The cached list is posted at once under
 * GET_MENU_LIST_LOCAL. The merged list, or null when offline, follows from onPostExecute under
 * GET_MENU_LIST. Chapters are matched by menuId and compared by edit time.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.BookMenu;
import com.ralnelin.jimihua.common.AppContext;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.common.ReaderApplication;
import com.ralnelin.jimihua.db.dao.BookMenuCacheUtil;
import com.ralnelin.jimihua.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取目录列表
 */
public class MenuListUtil extends CommonAsyncTask<Void, Void, List<BookMenu>> {

    public static final int GET_MENU_LIST = 1023;
    public static final int GET_MENU_LIST_LOCAL = 1024;
    private Handler handler;
    private String bookId;
    private int pageNow;
    private int pageSize;
    /**
     * Parses edit times written as yyyy-MM-dd HH:mm:ss. It is created per task and used only
     * through getTimeMillis inside doInBackground.
     */
    private SimpleDateFormat sdf;


    public MenuListUtil(Handler handler, String bookId, int pageNow, int pageSize) {
        this.handler = handler;
        this.bookId = bookId;
        this.pageNow = pageNow;
        this.pageSize = pageSize;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    protected List<BookMenu> doInBackground(Void... voids) {
        List<BookMenu> localList = BookMenuCacheUtil.getInstance().queryAll(bookId);
        // Posted every time, even for an empty list, and before the network check.
        handler.obtainMessage(GET_MENU_LIST_LOCAL, localList).sendToTarget();
        if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            return null;
        }

        // Maps each cached menuId to its index in localList, so a server chapter finds its local
        // copy in one lookup. A duplicate menuId keeps the last index.
        Map<String, Integer> localId = getIdMap(localList);

        String key = "menu_list_" + bookId + "_" + pageNow + "_" + pageSize;

        Map<String, Object> param = ApiUtil.addRequiredParam();
        param.put("book_id", bookId);
        param.put("is_draft", "1");


        List<BookMenu> netList = ApiUtil.getResultListByGet(ApiUrl.URL_GET_MENU_LIST, param, BookMenu.class);

        for (int i = 0; i < netList.size(); i++) {
            BookMenu netBookMenu = netList.get(i);
            LogUtils.info("containsKey-->" + (localId.containsKey(netBookMenu.menuId)));
            if (localId.containsKey(netBookMenu.menuId)) {
                BookMenu localBookMenu = localList.get(localId.get(netBookMenu.menuId));
                LogUtils.info("compareTo-->" + (getTimeMillis(netBookMenu.editTime) - getTimeMillis(localBookMenu.editTime) > (0 - 120 * 1000)) + "netBookMenu.editTime-->" + netBookMenu.editTime + " localBookMenu.editTime-->" + localBookMenu.editTime);
                // The server copy replaces the local one unless it is more than 120 seconds older.
                // Example: local 10:00:00 and server 09:59:00 give -60000 ms, which is above
                // -120000, so the server copy is saved. Server 09:57:00 gives -180000, so the
                // local copy stays.
                if (getTimeMillis(netBookMenu.editTime) - getTimeMillis(localBookMenu.editTime) > (0 - 120 * 1000)) {
                    // Marks the chapter as known to the server and not awaiting backup. A
                    // publishStatus of 1 sets isPublish.
                    netBookMenu.hasMenuId = true;
                    netBookMenu.isNeedBackup = false;
                    netBookMenu.isPublish = netBookMenu.publishStatus == 1;

                    BookMenuCacheUtil.getInstance().saveOrUpdate(netBookMenu);
                }
            } else {
                netBookMenu.hasMenuId = true;
                netBookMenu.isNeedBackup = false;
                netBookMenu.isPublish = netBookMenu.publishStatus == 1;

                BookMenuCacheUtil.getInstance().saveOrUpdate(netBookMenu);
            }
        }

        return BookMenuCacheUtil.getInstance().queryAll(bookId);
    }

    private long getTimeMillis(String time) {
        // An unparseable time returns 0, so it compares as the epoch.
        long millis = 0;
        try {
            millis = sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    private Map<String, Integer> getIdMap(List<BookMenu> list) {
        Map<String, Integer> localId = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            localId.put(list.get(i).menuId, i);
        }
        return localId;
    }

    @Override
    protected void onPostExecute(List<BookMenu> result) {
        super.onPostExecute(result);
        handler.obtainMessage(GET_MENU_LIST, result).sendToTarget();
    }
}
