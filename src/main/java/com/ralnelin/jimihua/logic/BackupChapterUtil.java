/*
 * Backs up one chapter to the server, first pushing any earlier chapters that still carry local
 * temporary ids of 10000 or more. doInBackground reads every cached chapter of the book, uploads
 * each unsynced one in order, and writes the server id back through setMenuId. If the requested
 * chapter was among them, that upload's reply is the result; otherwise the chapter is posted on
 * its own afterwards. onPostExecute sends the result, or null on no network or any failed upload,
 * to the Handler as BACKUP_CHAPTER.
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
import com.ralnelin.jimihua.util.DateUtil;
import com.ralnelin.jimihua.util.LogUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 备份章节
 * 
 * 
 */
public class BackupChapterUtil extends CommonAsyncTask<Void, Void, BookMenu> {

    public static final int BACKUP_CHAPTER = 1013;// 备份章节

    private Handler handler;
    private BookMenu bookMenu;

    public BackupChapterUtil(Handler handler, BookMenu bookMenu) {
        this.handler = handler;
        this.bookMenu = bookMenu;
    }

    @Override
    protected BookMenu doInBackground(Void... params) {
        // With no connection, nothing is read or sent and the handler receives null.
        if (!AppContext.getInstance().isNetworkConnected()) {
            return null;
        }

        boolean isBackup = false;// 是否备份当前章节
        BookMenu result = null;
        // menuId values must parse as integers. Integer.valueOf throws NumberFormatException
        // otherwise.
        List<BookMenu> list = BookMenuCacheUtil.getInstance().queryAll(bookMenu.bookId);
        Collections.reverse(list);// 倒序，最新的章节在后面
        int listSize = list.size();

        // 最后一章为本地临时id（>= 10000）时，表示有章节未同步，重新全部同步
        if (!list.isEmpty() && Integer.valueOf(list.get(listSize - 1).menuId) >= 10000) {
            LogUtils.info("有未同步章节-->" + list.toString());

            BookMenu tempMenu;
            for (int i = 0; i < listSize; i++) {
                // 跳过已同步的章节
                if (list.get(i).hasMenuId || Integer.valueOf(list.get(i).menuId) < 10000) {
                    continue;
                }

                // Loads the full stored content for this entry before uploading, since the list
                // from queryAll is passed in separately here.
                tempMenu = BookMenuCacheUtil.getInstance().queryContentById(list.get(i));
                LogUtils.info("正在同步  menuId-->" + tempMenu.menuId);
                Map<String, Object> param = getRequiredParamByPost(tempMenu);
                BookMenu backMenu = ApiUtil.getResultModelByPost(ApiUrl.URL_MENU_HISTORY_ADD, param, BookMenu.class);
                // A single failed upload aborts the whole backup. Chapters synced earlier in this
                // loop keep their new ids, but the requested chapter is not uploaded.
                if (backMenu == null) {
                    LogUtils.info("出现同步失败，退出同步操作！");
                    return null;
                }

                // 当前章节已在此同步
                if (bookMenu.menuId.equals(tempMenu.menuId)) {
                    isBackup = true;
                    result = backMenu;
                    LogUtils.info("同步了本章");
                }
                LogUtils.info("同步前  menuId-->" + tempMenu.menuId);
                setMenuId(tempMenu, backMenu);
                // The record was already saved by setMenuId, so clearing the field afterwards only
                // affects this in-memory object.
                tempMenu.menuContent = "";// 释放空间
                LogUtils.info("同步后  menuId-->" + tempMenu.menuId);
            }
        }

        // If the catch-up loop was skipped or never reached this chapter, it is uploaded using its
        // own hasMenuId and menuId.
        if (!isBackup) {// 本章未在上面同步，正常备份
            Map<String, Object> param = getRequiredParamByPost(bookMenu);
            result = ApiUtil.getResultModelByPost(ApiUrl.URL_MENU_HISTORY_ADD, param, BookMenu.class);
        }

        return result;
    }

    /**
     * 设置menuId、isPublish到数据库
     * 
     * @param oldMenu
     * @param backupMenu
     */
    public void setMenuId(BookMenu oldMenu, BookMenu backupMenu) {
        // 如果oldMenuId与新的不一样，则删除旧表数据
        if (!oldMenu.menuId.equals(backupMenu.menuId)) {
            // The cached row is stored under the old id. Deleting it before saving avoids leaving
            // a copy under the temporary id next to the new one.
            BookMenuCacheUtil.getInstance().delete(oldMenu);
        }
        // The server reports publishing as a number; only 1 counts as published.
        oldMenu.isPublish = backupMenu.publishStatus == 1;
        oldMenu.menuId = backupMenu.menuId;
        oldMenu.editTime = DateUtil.getTime(null);
        // Marks the chapter as known to the server, so later uploads through
        // getRequiredParamByPost include menu_id.
        oldMenu.hasMenuId = true;
        oldMenu.isNeedBackup = false;
        BookMenuCacheUtil.getInstance().saveOrUpdate(oldMenu);
    }

    public Map<String, Object> getRequiredParamByPost(BookMenu bookMenu) {
        Map<String, Object> param = ApiUtil.addRequiredParamByPost();
        param.put("menu_content", bookMenu.menuContent);
        param.put("menu_name", bookMenu.menuName);
        // Chapters not yet on the server are sent without menu_id, so a temporary local id never
        // reaches the request.
        if (bookMenu.hasMenuId) {// 如果已经在服务端存在
            param.put("menu_id", bookMenu.menuId);
        }
        param.put("encryptId", UserDbUtil.getEcryptUid());
        param.put("book_id", bookMenu.bookId);
        param.put("word_count", bookMenu.wordCount);
        return param;
    }

    @Override
    protected void onPostExecute(BookMenu result) {
        super.onPostExecute(result);

        handler.obtainMessage(BACKUP_CHAPTER, result).sendToTarget();

    }
}
