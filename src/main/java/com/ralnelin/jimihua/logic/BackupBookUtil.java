/*
 * Uploads a book's metadata with a POST and returns the server's copy to a Handler. doInBackground
 * builds the form from the Book given at construction. book_id is sent only once the book exists
 * on the server, and quote_ids only when there are references. onPostExecute posts the reply as
 * BACKUP_BOOK.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.google.gson.Gson;
import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import java.util.Map;

public class BackupBookUtil extends CommonAsyncTask<Void, Void, Book> {

    public static final int BACKUP_BOOK = 1013;// 备份小说

    private Handler handler;
    private Book book;

    public BackupBookUtil(Handler handler, Book book) {
        this.handler = handler;
        this.book = book;
    }

    @Override
    protected Book doInBackground(Void... params) {
        Map<String, Object> param = ApiUtil.addRequiredParamByPost();
        param.put("book_name", book.bookName);
        param.put("book_detail", book.detail);
        param.put("tags", book.tags);
        // Without book_id the request carries no server identity for the book.
        if (book.hasBookId) {// 如果已经在服务端存在
            param.put("book_id", book.bookId);
        }
        param.put("encryptId", UserDbUtil.getEcryptUid());
        param.put("copyright", book.copyright);

        if (!book.quoteIds.isEmpty()) {// 有参考
            // The reference id list is sent as a JSON string rather than as separate fields.
            param.put("quote_ids", new Gson().toJson(book.quoteIds));
        }

        // The server's copy, possibly null, is what reaches the handler.
        return ApiUtil.getResultModelByPost(ApiUrl.URL_BOOK_HISTORY_ADD, param, Book.class);
    }

    @Override
    protected void onPostExecute(Book result) {
        super.onPostExecute(result);

        // The receiver gets what == 1013 and the returned Book, or null, as obj.
        handler.obtainMessage(BACKUP_BOOK, result).sendToTarget();

    }
}
