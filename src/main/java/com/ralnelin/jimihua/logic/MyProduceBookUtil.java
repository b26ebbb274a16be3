/*
 * Loads the user's own books from the local cache first. When online, it then merges the server's
 * list into the cache and returns the cache read afresh. A non-empty cache is posted at once under
 * GET_MY_PRODUCE_BOOK_LOCAL. onPostExecute later posts the merged list, or null when offline,
 * under GET_MY_PRODUCE_BOOK. Server entries are matched to cached ones by bookId: deleted ones are
 * removed, newer ones replace the cached copy, and unknown ones are added.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.common.AppContext;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.common.ReaderApplication;
import com.ralnelin.jimihua.db.dao.BookCacheUtil;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取我创作的书籍列表
 */
public class MyProduceBookUtil extends CommonAsyncTask<Void, Void, List<Book>> {

    public static final int GET_MY_PRODUCE_BOOK = 1013;
    public static final int GET_MY_PRODUCE_BOOK_LOCAL = 1014;
    private Handler handler;
    private int pageNow;
    private int pageSize;
    private SimpleDateFormat sdf;

    public MyProduceBookUtil(Handler handler, int pageNow, int pageSize) {
        this.handler = handler;
        this.pageNow = pageNow;
        this.pageSize = pageSize;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    protected List<Book> doInBackground(Void... voids) {
        List<Book> localList = BookCacheUtil.getInstance().queryAll();
        // A null or empty cache is not posted, so the caller may receive only the final message.
        if (localList != null && !localList.isEmpty()) {
            handler.obtainMessage(GET_MY_PRODUCE_BOOK_LOCAL, localList).sendToTarget();
        }

        if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            return null;
        }

        // Maps each cached bookId to its index in localList for a one-step lookup of the local
        // copy.
        Map<String, Integer> localId = getIdMap(localList);

        String key = "my_produce_book_" + pageNow + "_" + pageSize;

        Map<String, Object> param = ApiUtil.addRequiredParam();
        param.put("encryptId", UserDbUtil.getEcryptUid());
        // Always asks for page 1 with size 10000, whatever pageNow and pageSize hold, so the merge
        // covers up to 10000 books from one request.
        param.put(ApiUrl.PAGENOW, 1);
        param.put(ApiUrl.PAGESIZE, 10000);

        List<Book> netList = ApiUtil.getResultListByGet(ApiUrl.URL_MY_PRODUCE_NOVEL, param, Book.class);

        for (int i = 0; i < netList.size(); i++) {
            Book netBook = netList.get(i);
            if (netBook.isDel == 1) {
                // A deleted book is removed only if it is cached. Otherwise it is skipped and
                // never added.
                if (localId.containsKey(netBook.bookId)) {
                    BookCacheUtil.getInstance().delete(netBook);
                }
            } else {
                //比较时间。网络比本地时间靠后才更新数据
                if (localId.containsKey(netBook.bookId)) {
                    Book localBook = localList.get(localId.get(netBook.bookId));
                    // Only a strictly later server time wins. Example: cached 10:00:00 against
                    // server 10:00:00 keeps the cache, while server 10:00:01 replaces it. An
                    // unparseable time counts as 0, so a server copy with such a time never
                    // replaces a cached copy whose time parses.
                    if (getTimeMillis(netBook.editTime) > getTimeMillis(localBook.editTime)) {
                        netBook.hasBookId = true;
                        netBook.isNeedBackup = false;
                        netBook.isPublish = netBook.publishStatus == 1;
                        netBook.detail = StringUtils.replace(netBook.detail);

                        BookCacheUtil.getInstance().saveOrUpdate(netBook);
                    }
                } else {
                    netBook.hasBookId = true;
                    netBook.isNeedBackup = false;
                    netBook.isPublish = netBook.publishStatus == 1;
                    netBook.detail = StringUtils.replace(netBook.detail);

                    BookCacheUtil.getInstance().saveOrUpdate(netBook);
                }
            }
        }

        return BookCacheUtil.getInstance().queryAll();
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

    private Map<String, Integer> getIdMap(List<Book> list) {
        Map<String, Integer> localId = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            localId.put(list.get(i).bookId, i);
        }
        return localId;
    }

    @Override
    protected void onPostExecute(List<Book> result) {
        super.onPostExecute(result);
        handler.obtainMessage(GET_MY_PRODUCE_BOOK, result).sendToTarget();
    }
}
