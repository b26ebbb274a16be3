/*
 * Publishes one chapter, but first sends every cached chapter of the same book that has a smaller
 * numeric menuId and is not yet published, in ascending id order. Each earlier reply is merged
 * into the cache through setMenuId, and the first failure ends the run with null. The target
 * chapter's reply is merged in onPostExecute on the UI thread and then posted to the handler.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.BookMenu;
import com.ralnelin.jimihua.common.AppContext;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.BookMenuCacheUtil;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.util.LogUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 作品章节发表
 *
 */
public class PublishChapterUtil extends CommonAsyncTask<Void, Void, BookMenu> {

    public static final int PUBLISH_CHAPTER = 1014;

    private Handler handler;
    private BookMenu bookMenu;

    public PublishChapterUtil(Handler handler, BookMenu bookMenu) {
        this.handler = handler;
        this.bookMenu = bookMenu;
    }

    @Override
    protected BookMenu doInBackground(Void... params) {
        // When offline, nothing is sent and null is posted.
        if (!AppContext.getInstance().isNetworkConnected()) {
            return null;
        }

        List<BookMenu> bookMenus = BookMenuCacheUtil.getInstance().queryAll(bookMenu.bookId);
        // Ascending order sends earlier chapters first: unpublished chapters 1 and 3 before target
        // 5 go out as 1, then 3, then 5.
        Collections.reverse(bookMenus);//将章节按章节ID由小到大排序

        int menuSize = bookMenus.size();
        for (int i = 0; i < menuSize; i++) {
            // menuId is a String parsed here, so a non-numeric id throws NumberFormatException and
            // ends the task.
            if (Integer.valueOf(bookMenus.get(i).menuId) < Integer.valueOf(bookMenu.menuId) && !bookMenus.get(i).isPublish) {//章节ID小于本章ID并且没有发布
                LogUtils.info("在本章节之前有未发表章节-->" + bookMenus.get(i).menuId);
                // The chapter is reloaded with its stored text, because that text is sent as
                // menu_content.
                BookMenu tempMenu = BookMenuCacheUtil.getInstance().queryContentById(bookMenus.get(i));
                LogUtils.info("正在发布  menuId-->" + tempMenu.menuId);
                Map<String, Object> param = getRequiredParamByPost(tempMenu);
                BookMenu backMenu = ApiUtil.getResultModelByPost(ApiUrl.URL_MENU_PUBLISH, param, BookMenu.class);
                // Stops before the target chapter, so the target is never sent after an earlier
                // chapter has failed.
                if (backMenu == null) {
                    LogUtils.info("出现发布失败，退出发布操作！");
                    return null;
                }
                LogUtils.info("发布前  menuId-->" + tempMenu.menuId);
                setMenuId(tempMenu, backMenu);
                tempMenu.menuContent = "";
                LogUtils.info("发布后  menuId-->" + tempMenu.menuId);
            }
        }

        Map<String, Object> param = getRequiredParamByPost(bookMenu);
        LogUtils.info("发布本章  menuId-->" + bookMenu.menuId);
        return ApiUtil.getResultModelByPost(ApiUrl.URL_MENU_PUBLISH, param, BookMenu.class);
    }

    /**
     * 数据库更新menuId
     *
     * @param bookMenu
     * @param backupMenu
     */
    public void setMenuId(BookMenu bookMenu, BookMenu backupMenu) {
        // When the server returns a different id, the cached row under the old id is deleted
        // before the menu is saved under the new one.
        if (!bookMenu.menuId.equals(backupMenu.menuId)) {
            BookMenuCacheUtil.getInstance().delete(bookMenu);
        }
        bookMenu.menuId = backupMenu.menuId;
        bookMenu.addTime = backupMenu.addTime;
        bookMenu.editTime = backupMenu.editTime;
        bookMenu.hasMenuId = true;
        bookMenu.publishStatus = backupMenu.publishStatus;
        // Later runs of doInBackground check isPublish to decide whether this chapter still needs
        // to be sent.
        bookMenu.isPublish = backupMenu.publishStatus == 1;
        bookMenu.isNeedBackup = false;
        BookMenuCacheUtil.getInstance().saveOrUpdate(bookMenu);
    }

    /**
     * 章节发布需要传的参数
     *
     * @param bookMenu
     * @return
     */
    public Map<String, Object> getRequiredParamByPost(BookMenu bookMenu) {
        Map<String, Object> param = ApiUtil.addRequiredParamByPost();

        param.put("menu_content", bookMenu.menuContent);
        param.put("menu_name", bookMenu.menuName);
        // Menus without a server id are sent without menu_id; hasMenuId stays false until
        // setMenuId runs.
        if (bookMenu.hasMenuId) {
            param.put("menu_id", bookMenu.menuId);
        }
        param.put("encryptId", UserDbUtil.getEcryptUid());
        param.put("book_id", bookMenu.bookId);
        param.put("isPublish", bookMenu.publishStatus);
        param.put("word_count", bookMenu.wordCount);
        return param;
    }

    @Override
    protected void onPostExecute(BookMenu result) {
        super.onPostExecute(result);
        if (result != null) {
            LogUtils.info("发布前  menuId-->" + bookMenu.menuId);
            setMenuId(bookMenu, result);
            LogUtils.info("发布后  menuId-->" + result.menuId);
        }
        handler.obtainMessage(PUBLISH_CHAPTER, result).sendToTarget();
    }
}
