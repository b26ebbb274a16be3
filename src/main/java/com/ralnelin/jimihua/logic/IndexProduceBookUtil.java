/*
 * Syncs the user's own books from the server into the local book cache, then returns one page of
 * that cache to the Handler as GET_MY_PRODUCE_BOOK. doInBackground merges each server book by
 * bookId, deleting, replacing or adding it according to isDel and editTime. When the server
 * reports a changeSource, each book on the returned page also has its draft chapter list merged
 * through synchronizationChapter. That method then downloads the last chapter's text through
 * synchronizationChapterContent. All editTime comparisons go through getTimeMillis and the shared
 * sdf.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.been.BookMenu;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.common.AppContext;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.common.ReaderApplication;
import com.ralnelin.jimihua.db.dao.BookCacheUtil;
import com.ralnelin.jimihua.db.dao.BookMenuCacheUtil;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取我的作品列表，并与本地缓存同步
 */
public class IndexProduceBookUtil extends CommonAsyncTask<Void,Void,List<Book>> {
    
    public static final int GET_MY_PRODUCE_BOOK=1013;
    private Handler handler;
    private int pageNow;
    private int pageSize;
    private SimpleDateFormat sdf;

    public IndexProduceBookUtil(Handler handler,int pageNow,int pageSize) {
        this.handler=handler;
        this.pageNow=pageNow;
        this.pageSize=pageSize;
        // Pattern of every editTime string that getTimeMillis parses.
        sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
    
    /**
     * Fetches the user's books from the server, merges them into the local book cache, then
     * returns page pageNow (pageSize books) of the cache.
     */
    @Override
    protected List<Book> doInBackground(Void... params) {
        List<Book> results=null;
        // When offline, returns null at once, so the cache is left untouched and the Handler
        // receives null.
        if(AppContext.isNetworkConnected(ReaderApplication.getInstance())==false){
            return results;
        }
        try {
            // Waits two seconds before any request. An interrupt is only logged, and the sync
            // continues.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        String s="my_produce_book_" +pageNow+"_"+pageSize;

        Map<String, Object> param= ApiUtil.addRequiredParam();
                 param.put("encryptId", UserDbUtil.getEcryptUid());
                 param.put(ApiUrl.PAGENOW, pageNow);
                 param.put(ApiUrl.PAGESIZE, pageSize);
        List<Book> netList=ApiUtil.getResultListByGet(ApiUrl.URL_MY_PRODUCE_NOVEL,param, Book.class);
        LogUtils.info("获取同步数据 size-->"+netList.size());
        for (int i=0;i<netList.size();i++){
            Book netBook=netList.get(i);
            Book localBook=BookCacheUtil.getInstance().queryById(netBook.bookId);
            // Books marked isDel 1 are removed locally if present, and they are never saved.
            if(netBook.isDel==1){ //需要删除
                if(localBook!=null){
                    LogUtils.info("删除小说 bookId-->"+localBook.bookId);
                    BookCacheUtil.getInstance().delete(netBook);
                }
            }else{
                if(localBook!=null){
                    LogUtils.info("比较时间-->"+(getTimeMillis(netBook.editTime)>getTimeMillis(localBook.editTime))+" netTime-->"+netBook.editTime+" localBook.editTime-->"+localBook.editTime);
                    // The server copy wins only when it is strictly newer; equal times keep the
                    // local copy. An unparseable time counts as 0, so an unparseable server time
                    // never replaces a local copy that has a valid time.
                    if(getTimeMillis(netBook.editTime)>getTimeMillis(localBook.editTime)){
                        // Before saving, marks the server copy as already synced, and as published
                        // when publishStatus is 1.
                        netBook.hasBookId=true;
                        netBook.isNeedBackup=false;
                        netBook.isPublish=netBook.publishStatus==1;
                        netBook.detail=StringUtils.replace(netBook.detail);
                        //保存本地，并返回最新数据
                        BookCacheUtil.getInstance().saveOrUpdate(netBook);
                    }
                }else{
                    // Books not yet cached are added with the same flags, whatever their editTime.
                    netBook.hasBookId=true;
                    netBook.isNeedBackup=false;
                    netBook.isPublish=netBook.publishStatus==1;
                    netBook.detail=StringUtils.replace(netBook.detail);
                    //保存本地，并返回最新数据
                    BookCacheUtil.getInstance().saveOrUpdate(netBook);
                }
            }
        }
        // The page comes from the whole merged cache, so it also includes local books the server
        // did not return.
        List<Book> cachedBooks=BookCacheUtil.getInstance().queryAll();
        // Uses page pageNow of all cached books. For example, 25 cached with pageSize 10 gives
        // books 11 to 20 for page 2, and 4 cached gives all 4 for page 1. This is a view of
        // cachedBooks.
        results=cachedBooks.subList(Math.min((pageNow-1)*pageSize,cachedBooks.size()),Math.min(pageNow*pageSize,cachedBooks.size()));
        if (netList != null && netList.size() > 0) {
            for (int i = 0; i < results.size(); i++) {
                // The condition reads only the first server book's changeSource. So either every
                // book on the page gets its chapters synced or none does.
                if (netList.get(0).changeSource!=0) {
                    LogUtils.info("设备不一致，开始获取同步章节列表数据");
                    synchronizationChapter(results.get(i));
                }
            }
        }
        return results;
    }

    /**
     * Merges the server's draft chapter list for book into the chapter cache. It then fetches the
     * text of the chapter returned by queryLastBookMenuById. A null book does nothing.
     */
    public void synchronizationChapter(Book book) {
        if (book != null) {

            List<BookMenu> localList = BookMenuCacheUtil.getInstance().queryAll(book.bookId);

            // Maps each menuId to its position in localList. With duplicate menuIds, the later
            // position wins.
            Map<String, Integer> localId = getIdMap(localList);

            Map<String, Object> param = ApiUtil.addRequiredParam();
                                param.put("book_id", book.bookId);
                                param.put("is_draft", "1");

            List<BookMenu> netList = ApiUtil.getResultListByGet(ApiUrl.URL_GET_MENU_LIST,param,BookMenu.class);

            LogUtils.info( "bookId-->"+book.bookId+" bookName-->"+book.bookName+" menuList.size-->"+netList.size());
            for (int i=0;i<netList.size();i++){
                BookMenu netBookMenu=netList.get(i);
                LogUtils.info( "containsKey-->"+localId.containsKey(netBookMenu.menuId));

                if(localId.containsKey(netBookMenu.menuId)){

                    BookMenu localBookMenu=localList.get(localId.get(netBookMenu.menuId));

                    LogUtils.info( "compareTo-->"+(getTimeMillis(netBookMenu.editTime)-getTimeMillis(localBookMenu.editTime)>-2*60*1000)+"netBookMenu.editTime-->"+netBookMenu.editTime+" localBookMenu.editTime-->"+localBookMenu.editTime);

                    // The server chapter replaces the local one unless it is more than two minutes
                    // older. Example: local 10:05:00 and server 10:03:30 give -90000, which is
                    // above -120000, so it is saved. Server 10:02:00 gives -180000, so the local
                    // copy is kept.
                    if((getTimeMillis(netBookMenu.editTime)-getTimeMillis(localBookMenu.editTime))>-2*60*1000){
                        netBookMenu.hasMenuId=true;
                        netBookMenu.isNeedBackup=false;
                        netBookMenu.isPublish=netBookMenu.publishStatus==1;
                        BookMenuCacheUtil.getInstance().saveOrUpdate(netBookMenu);
                    }

                }else{
                    // Chapters missing locally are always added and marked as synced.
                    netBookMenu.hasMenuId=true;
                    netBookMenu.isNeedBackup=false;
                    netBookMenu.isPublish=netBookMenu.publishStatus==1;
                    BookMenuCacheUtil.getInstance().saveOrUpdate(netBookMenu);
                }
            }
            //获取最后一章内容
            synchronizationChapterContent(BookMenuCacheUtil.getInstance().queryLastBookMenuById(book.bookId));
        }
    }

    /**
     * Downloads one chapter's text and saves the whole chapter with it through saveOrUpdate. A
     * failed request or a null chapter leaves the cache unchanged.
     */
    public void synchronizationChapterContent(BookMenu bookMenu) {
        if(bookMenu!=null){

            LogUtils.info("同步章节内容 bookId-->"+bookMenu.bookId);

            Map<String, Object> param= ApiUtil.addRequiredParam();
                     param.put("encryptId", UserDbUtil.getEcryptUid());
                     param.put("book_id", bookMenu.bookId);
                     param.put("menu_id", bookMenu.menuId);

            Result result=ApiUtil.getResultOnly(ApiUrl.URL_GET_MENU_CONTENT,param);

            if(result!=null && result.success){
                bookMenu.menuContent= StringUtils.replace(result.content);
                BookMenuCacheUtil.getInstance().saveOrUpdate(bookMenu);
            }
        }
    }

    /**
     * Parses a time with sdf. A ParseException is logged and gives 0, so that value compares as
     * the oldest possible time.
     */
    private long getTimeMillis(String time){
        long millis;
        try {
            millis = sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            millis=0;
        }
        return millis;
    }

    private Map<String, Integer> getIdMap(List<BookMenu> list){
        Map<String, Integer> localId = new HashMap<>();

        for (int i=0;i<list.size();i++){
            localId.put(list.get(i).menuId,i);
        }

        return localId;
    }
    
    @Override
    protected void onPostExecute(List<Book> result) {
        super.onPostExecute(result);
        // result is null when offline; otherwise it is the requested page of the cache.
        handler.obtainMessage(GET_MY_PRODUCE_BOOK,result).sendToTarget();
    }
}
