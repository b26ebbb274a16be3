/*
 * Downloads chapter text for one book in the background and stores it in the local chapter cache.
 * When a chapter is given, its text is fetched first. It is then reported to the Handler as
 * GET_MENU_CONTENT, carrying the chapter on success or null on failure. Next, every cached chapter
 * of bookId that has hasMenuId set but no stored text is fetched and saved in turn. These later
 * results are only logged and cached, never sent to the Handler.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.BookMenu;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.BookMenuCacheUtil;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.StringUtils;

import java.util.List;
import java.util.Map;

public class GetAllMenuContentUtil extends CommonAsyncTask<Void,Void,List<BookMenu>> {
    
    /**
     * What code for the message posted to handler. It is sent at most once per run, and only when
     * a chapter was given.
     */
    public static final int GET_MENU_CONTENT=1015;
    private Handler handler;
    private String bookId;
    private BookMenu bookMenu;
    
    public GetAllMenuContentUtil(Handler handler,String bookId,BookMenu bookMenu) {
        this.handler=handler;
        this.bookId=bookId;
        this.bookMenu=bookMenu;
    }
    
    @Override
    protected List<BookMenu> doInBackground(Void... params) {
        if(bookMenu!=null){ //先同步此目录的内容
            LogUtils.info("下载本章节内容--> bookId-->"+bookMenu.bookId+" menuId-->"+bookMenu.menuId);
            Map<String, Object> param=getParams(bookMenu);
            Result result=ApiUtil.getResultOnly(ApiUrl.URL_GET_MENU_CONTENT,param);
            if (result!=null && result.success) {
                // The downloaded text is stored on the chapter object itself, so the object posted
                // below carries it.
                bookMenu.menuContent= StringUtils.replace(result.content);
                BookMenuCacheUtil.getInstance().saveOrUpdateMenuContent(bookMenu.bookId,bookMenu.menuId,bookMenu.menuContent);
                // Posted before the sweep below, so the caller gets the requested chapter without
                // waiting for the missing ones. It is sent from the worker thread and delivered on
                // the Handler's thread.
                handler.obtainMessage(GET_MENU_CONTENT,bookMenu).sendToTarget();
                LogUtils.info("下载本章节内容成功，缓存本地 bookId-->"+bookMenu.bookId+" menuId-->"+bookMenu.menuId);
            }else{
                LogUtils.info("下载本章节内容失败 bookId-->"+bookMenu.bookId+" menuId-->"+bookMenu.menuId);
                handler.obtainMessage(GET_MENU_CONTENT,null).sendToTarget();
            }
        }
        List<BookMenu> bookMenus=BookMenuCacheUtil.getInstance().queryAll(bookId);
        LogUtils.info("开始检测章节内容是否缺失  size-->"+bookMenus.size());
        for (int i=0;i<bookMenus.size();i++){
            BookMenu tempMenu=bookMenus.get(i);
            // Only entries with hasMenuId set and no stored text are requested. A failed request
            // leaves the gap for a later run of this task to try again.
            if(tempMenu.hasMenuId && !BookMenuCacheUtil.getInstance().checkMenuContentExists(tempMenu)){
                LogUtils.info("章节内容缺失 bookId-->"+tempMenu.bookId+" menuId-->"+tempMenu.menuId);
                Map<String, Object> param=getParams(tempMenu);
                Result result=ApiUtil.getResultOnly(ApiUrl.URL_GET_MENU_CONTENT,param);
                if(result!=null && result.success){
                    BookMenuCacheUtil.getInstance().saveOrUpdateMenuContent(tempMenu.bookId,tempMenu.menuId,StringUtils.replace(result.content));
                    LogUtils.info("下载内容成功，缓存本地 bookId-->"+tempMenu.bookId+" menuId-->"+tempMenu.menuId);
                }else{
                    LogUtils.info("下载内容失败 bookId-->"+tempMenu.bookId+" menuId-->"+tempMenu.menuId);
                }
            }
        }
        // Always null: results reach the caller through the cache and the message above.
        return null;
    }

    /**
     * 获取参数列表
     * @param bookMenu
     * @return
     */
    private Map<String, Object> getParams(BookMenu bookMenu) {
        // Starts from the shared required parameters, then adds the user's encryptId and the
        // chapter's book_id and menu_id.
        Map<String, Object> param= ApiUtil.addRequiredParam();
                 param.put("encryptId", UserDbUtil.getEcryptUid());
                 param.put("book_id", bookMenu.bookId);
                 param.put("menu_id", bookMenu.menuId);
        return param;
    }

    @Override
    protected void onPostExecute(List<BookMenu> result) {
        super.onPostExecute(result);
    }
}
