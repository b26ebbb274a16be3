/*
 * Publishes a book on a background thread: its fields go to the book-publish endpoint, and the
 * parsed Book, or null, is posted to the caller's handler. When the returned book has
 * publishStatus 1, the last cached chapter of that book is looked up and handed to a new
 * PublishChapterUtil, which also pushes any earlier unpublished chapters.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.google.gson.Gson;
import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.been.BookMenu;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.BookMenuCacheUtil;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.util.Map;

/**
 * 作品戏本发表
 *
 */
public class PublishBookUtil extends CommonAsyncTask<Void, Void, Book> {

    /**
     * Same value as PublishChapterUtil.PUBLISH_CHAPTER, so a handler receiving both can tell them
     * apart only by the message object.
     */
    public static final int PUBLISH_PRODUCE = 1014;

    private Handler handler;
    private Book book;

    public PublishBookUtil(Handler handler, Book book) {
        this.handler = handler;
        this.book = book;
    }

    @Override
    protected Book doInBackground(Void... params) {
        Map<String, Object> param = ApiUtil.addRequiredParamByPost();
        param.put("book_name", book.bookName);
        param.put("book_detail", book.detail);
        param.put("tags", book.tags);
        if (book.hasBookId) {
            param.put("book_id", book.bookId);
        }
        param.put("encryptId", UserDbUtil.getEcryptUid());

        param.put("copyright", book.copyright);
        // quote_ids is sent as one JSON array string, and the key is left out entirely when the
        // list is empty.
        if (!book.quoteIds.isEmpty()) {
            param.put("quote_ids", new Gson().toJson(book.quoteIds));
        }
        param.put("isPublish", book.publishStatus);

        return ApiUtil.getResultModelByPost(ApiUrl.URL_BOOK_PUBLISH, param, Book.class);
    }

    @Override
    protected void onPostExecute(Book result) {
        super.onPostExecute(result);
        handler.obtainMessage(PUBLISH_PRODUCE, result).sendToTarget();
        if (result != null && result.publishStatus == 1) {
            BookMenu bookMenu = BookMenuCacheUtil.getInstance().queryLastBookMenuById(book.bookId);
            if (bookMenu != null) {
                new PublishChapterUtil(new Handler(), bookMenu).execute();
            }
        }
    }
}
