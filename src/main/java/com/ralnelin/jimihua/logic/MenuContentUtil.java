/*
 * Fetches the text of one chapter, identified by the BookMenu's book and menu ids. On success it
 * stores the processed text in that same BookMenu, caches it and posts it to the Handler. Any
 * failure posts null under the same GET_MENU_CONTENT code, so the receiver tells the two cases
 * apart only by the object.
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
import com.ralnelin.jimihua.util.StringUtils;

import java.util.Map;

/**
 * 获取目录内容
 */
public class MenuContentUtil extends CommonAsyncTask<Void, Void, Result> {

    public static final int GET_MENU_CONTENT = 1015;
    private Handler handler;
    private BookMenu bookMenu;

    public MenuContentUtil(Handler handler, BookMenu bookMenu) {
        this.handler = handler;
        this.bookMenu = bookMenu;
    }

    @Override
    protected Result doInBackground(Void... strings) {

        Map<String, Object> param = ApiUtil.addRequiredParam();
        param.put("encryptId", UserDbUtil.getEcryptUid());
        param.put("book_id", bookMenu.bookId);
        param.put("menu_id", bookMenu.menuId);

        return ApiUtil.getResultOnly(ApiUrl.URL_GET_MENU_CONTENT, param);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        if (result != null && result.success) {
            // The caller's own BookMenu instance is changed, so any reference the caller kept also
            // sees the new content.
            bookMenu.menuContent = StringUtils.replace(result.content);
            BookMenuCacheUtil.getInstance().saveOrUpdate(bookMenu);
            handler.obtainMessage(GET_MENU_CONTENT, bookMenu).sendToTarget();
        } else {
            handler.obtainMessage(GET_MENU_CONTENT, null).sendToTarget();
        }
    }
}
