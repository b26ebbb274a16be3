/*
 * Fills in chapter text for a list of chapters, preferring files cached on storage and falling
 * back to the server. The constructor copies the caller's list, so a null list becomes empty and
 * the caller's list is never changed. doInBackground handles each chapter in turn and returns the
 * same BookMenu objects with menuContent set. onPostExecute posts them under the message code
 * chosen by the caller.
 */
package com.ralnelin.jimihua.logic;

import android.os.Handler;

import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.BookMenu;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.common.CommonAsyncTask;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.util.FileUtils;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获得小说内容
 * 
 * 
 */
public class BookContentUtil extends
		CommonAsyncTask<Void, Void, List<BookMenu>> {

	public static final int GET_BOOK_CONTENT = 1015;// 获得小说内容
	public static final int GET_ONE_CHAPTER = 1016;// 获得当前章节

	/** 缓存的时间（分钟） */
	private final int cacheTimeMinutes = 120;

	private Handler handler;
	private List<BookMenu> bookMenuList;// 小说内容列表
	/**
	 * Message code for the reply, supplied by the caller, for example GET_BOOK_CONTENT or
	 * GET_ONE_CHAPTER.
	 */
	private int what = -1;

	/**
	 * When true, the cache is ignored and every chapter is fetched again.
	 */
	private boolean isRefresh;

	public BookContentUtil(Handler handler, List<BookMenu> bookMenuList, int what,
			boolean isRefresh) {
		this.bookMenuList = new ArrayList<BookMenu>();
		this.handler = handler;
		if (bookMenuList != null) {
			this.bookMenuList.addAll(bookMenuList);
		}
		this.what = what;
		this.isRefresh = isRefresh;
	}

	@Override
	protected List<BookMenu> doInBackground(Void... params) {
		if (bookMenuList == null || bookMenuList.isEmpty()) {
			return null;
		}

		// All chapters are cached under the book id of the first entry, so the list is expected to
		// belong to a single book.
		String strMenuPath = AppConfig.SDPATH + "bookcon/"
				+ bookMenuList.get(0).bookId + "/";
		// One map is reused for every request; book_id and menu_id are overwritten on each pass.
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("encryptId", UserDbUtil.getEcryptUid());

		for (int i = 0; i < bookMenuList.size(); i++) {
			if (!isRefresh
					&& !isCacheDataFailure(
							strMenuPath + bookMenuList.get(i).menuId,
							cacheTimeMinutes)) {// 有效缓存
				bookMenuList.get(i).menuContent = FileUtils
						.ReadTxtFile(strMenuPath + bookMenuList.get(i).menuId);
			} else {// 去取网络数据
				param.put("book_id", bookMenuList.get(i).bookId);
				param.put("menu_id", bookMenuList.get(i).menuId);
				Result result = ApiUtil.getResultOnly(ApiUrl.URL_GET_MENU_CONTENT, param);
				// On a failed or missing result, this chapter's menuContent is left as it was and
				// nothing is written to the cache.
				if (result != null && result.success) {
					LogUtils.info("menu_id-->" + bookMenuList.get(i).menuId + " content-->" + result.content);

					// Every whitespace run, including newlines, is removed before
					// StringUtils.replaceChapter runs, and that output is what gets cached.
					bookMenuList.get(i).menuContent = StringUtils.replaceChapter(result.content.replaceAll("\\s*", ""));// 去空白符（空格、换行、制表等符号）
					FileUtils.WriterTxtFile(strMenuPath,
							bookMenuList.get(i).menuId,
							bookMenuList.get(i).menuContent, false);
				}
			}
		}
		return bookMenuList;
	}

	/**
	 * A file that is missing or last modified more than cacheTimeMinutes minutes ago counts as
	 * stale. For example, 121 minutes old is stale.
	 */
	private boolean isCacheDataFailure(String filepath, int cacheTimeMinutes) {
		boolean failure = false;
		File data = new File(filepath);
		if (data.exists()
				&& (System.currentTimeMillis() - data.lastModified()) > (60 * 1000 * cacheTimeMinutes)) {
			failure = true;
		} else if (!data.exists()) {
			failure = true;
		}
		LogUtils.info("filepath-->" + filepath + " 是否失效 " + failure);

		return failure;
	}

	@Override
	protected void onPostExecute(List<BookMenu> result) {
		super.onPostExecute(result);
		// Posts the whole list, including chapters whose content could not be loaded.
		handler.obtainMessage(what, result).sendToTarget();
	}

}
