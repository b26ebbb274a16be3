/*
 * Keeps each book's details as a Gson JSON file named detail.t inside a per-book folder under a
 * per-user cache root. Writes go through saveOrUpdate, which serializes the whole Book and
 * rewrites its file; the edit-time helpers read a book with queryById, change it and save it back.
 * The list queries read the detail file of every book folder, skip entries that fail to parse,
 * then sort newest first by a time string. The root embeds the encrypted uid read when the
 * singleton is built, so destroy must run before the cache follows a different user.
 */
package com.ralnelin.jimihua.db.dao;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.util.DateUtil;
import com.ralnelin.jimihua.util.FileUtils;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookCacheUtil {

    public final String BOOK_DETAIL_CACHE_NAME = "detail.t";
    /**
     * Fixed when the instance is constructed; a later change of the stored encrypted uid has no
     * effect until destroy drops the instance.
     */
    public final String BOOK_CACHE_PATH = AppConfig.SDPATH + "contentCache/" + UserDbUtil.getEcryptUid() + "/book/";

    Gson gson = new Gson();
    /**
     * Created lazily by getInstance, cleared by destroy, and shared by every caller.
     */
    static BookCacheUtil bookCacheUtil;

    private BookCacheUtil() {
    }

    /**
     * Double-checked creation: the lock is only taken while no instance exists yet.
     */
    public static BookCacheUtil getInstance() {
        if (bookCacheUtil == null) {
            synchronized (BookCacheUtil.class) {
                if (bookCacheUtil == null) {
                    bookCacheUtil = new BookCacheUtil();

                }
            }
        }
        return bookCacheUtil;
    }

    public static void destroy() {
        // After this, the next getInstance builds a fresh instance whose cache path is recomputed
        // from the current uid.
        bookCacheUtil = null;
    }

    public void saveOrUpdate(Book book) {
        LogUtils.info("wordCountAll-->" + book.wordCountAll);
        // Path is <root><bookId>/detail.t; each call rewrites the file with the JSON of the given
        // object, so fields not set on it are not kept in the cache.
        FileUtils.WriterTxtFile(BOOK_CACHE_PATH + book.bookId + "/",
                BOOK_DETAIL_CACHE_NAME, gson.toJson(book), false);
    }


    /**
     * 修改book的最后编辑时间 方便排序
     *
     * @param bookId
     */
    public void chapterEditTime(String bookId) {
        // Does nothing when the book cannot be read, since queryById then returns null.
        Book book = queryById(bookId);
        if (book != null) {
            // editTime is the key queryAll sorts on, so refreshing it changes the book's place in
            // that list.
            book.editTime = DateUtil.getTime(null);
            saveOrUpdate(book);
        }
    }

    /**
     * 修改book的最后编辑时间 方便排序
     *
     * @param bookId
     */
    public void chapterEditTime(String bookId, String editTime, int wordChange) {
        Book book = queryById(bookId);
        if (book != null) {
            // A null or empty editTime falls back to DateUtil.getTime(null); otherwise the
            // caller's value is stored as given.
            if (!StringUtils.isEmpty(editTime)) {
                book.editTime = editTime;
            } else {
                book.editTime = DateUtil.getTime(null);
            }
            LogUtils.info("bookId-->" + bookId + " editTime-->" + editTime + " wordChange-->" + wordChange + " wordCountAll-->" + book.wordCountAll);
            // Clamped at zero: a count of 50 with a wordChange of -80 becomes 0, not -30.
            book.wordCountAll = Math.max(book.wordCountAll + wordChange, 0);
            saveOrUpdate(book);
        }
    }

    public void delete(Book book) {
        // Removes the whole book folder, which also holds the menu and menuContent folders that
        // BookMenuCacheUtil builds from the same root string.
        FileUtils.deleteDir(BOOK_CACHE_PATH + book.bookId);
    }

    public Book queryById(String id) {
        Book book = null;
        // Returns null when the text read is empty, or when the JSON is malformed; the parse error
        // is printed, not thrown.
        String content = FileUtils.ReadTxtFile(BOOK_CACHE_PATH + id + "/" + BOOK_DETAIL_CACHE_NAME);
        if (!StringUtils.isEmpty(content)) {
            try {
                book = gson.fromJson(content, Book.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return book;
    }

    public List<Book> queryAll() {
        List<Book> books = new ArrayList<>();
        // Each string returned is parsed as one book's JSON.
        List<String> contents = FileUtils.getDirsFiles(BOOK_CACHE_PATH, BOOK_DETAIL_CACHE_NAME);
        if (contents != null && contents.size() > 0) {
            for (String content : contents) {
                try {
                    Book book = gson.fromJson(content, Book.class);
                    if (book != null) {
                        books.add(book);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            // 按编辑时间降序排列
            Collections.sort(books, new Comparator<Book>() {
                @Override
                public int compare(Book lhs, Book rhs) {
                    // Descending string order on editTime, which follows time order only while
                    // stored times share one fixed-width format.
                    return rhs.editTime.compareTo(lhs.editTime);
                }
            });
        }
        return books;
    }

    public List<Book> queryAllByUpdateTime() {
        List<Book> books = new ArrayList<>();
        List<String> contents = FileUtils.getDirsFiles(BOOK_CACHE_PATH, BOOK_DETAIL_CACHE_NAME);
        if (contents != null && contents.size() > 0) {
            for (String content : contents) {
                try {
                    Book book = gson.fromJson(content, Book.class);
                    if (book != null) {
                        books.add(book);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            // 按更新时间降序排列
            Collections.sort(books, new Comparator<Book>() {
                @Override
                public int compare(Book lhs, Book rhs) {
                    // Same as queryAll, but keyed on updateTime, still descending.
                    return rhs.updateTime.compareTo(lhs.updateTime);
                }
            });
        }
        return books;
    }
}
