/*
 * Lets an author write or edit one chapter of a book in a title field and a body field. The
 * chapter comes from the local chapter cache or is fetched with GetAllMenuContentUtil, and each
 * edit schedules a delayed local save through the UI handler. Server backup, publishing, book
 * detail and chapter list requests run as async utilities and report back as messages to
 * handleUiMessage, where all their results are applied. The flags isBack, isNextChapter and
 * isLastChapter record why a backup was started, so its result can close the screen or open the
 * next or previous chapter. A repeating backup message re-posts itself each time it fires until
 * onBackPressed removes it.
 */
package com.ralnelin.jimihua.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.been.BookMenu;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.db.dao.BookCacheUtil;
import com.ralnelin.jimihua.db.dao.BookMenuCacheUtil;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.BackupChapterUtil;
import com.ralnelin.jimihua.logic.BookDetailUtil;
import com.ralnelin.jimihua.logic.GetAllMenuContentUtil;
import com.ralnelin.jimihua.logic.MenuListUtil;
import com.ralnelin.jimihua.logic.PublishChapterUtil;
import com.ralnelin.jimihua.util.DateUtil;
import com.ralnelin.jimihua.util.EmotionInputDetector;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.PopupWindowUtil;
import com.ralnelin.jimihua.util.PublicField;
import com.ralnelin.jimihua.util.StringUtils;
import com.ralnelin.jimihua.widget.ReaderDialog;
import com.ralnelin.jimihua.widget.SpeakingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateChapterActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.tv_back, click = "onClick")
	private TextView exitProduceTv;
	@ViewInject(id = R.id.tv_word_count, click = "onClick")
	private TextView wordCountTv;
	@ViewInject(id = R.id.tv_last_chapter, click = "onClick")
	private TextView lastChapterTv;
	@ViewInject(id = R.id.tv_save_time, click = "onClick")
	private TextView saveTimeTv;
	@ViewInject(id = R.id.iv_speak)
	private ImageView speakIv;
	@ViewInject(id = R.id.iv_menu, click = "onClick")
	private ImageView menuIv;
	@ViewInject(id = R.id.tv_create_next_chapter, click = "onClick")
	private TextView createNextChapterTv;
	@ViewInject(id = R.id.ed_chapter_content)
	private EditText chapterContentEd;
	@ViewInject(id = R.id.ed_chapter_title)
	private EditText chapterTitleEd;
	@ViewInject(id = R.id.Ll_mainView)
	private View mainView;
	@ViewInject(id = R.id.rl_speaking, visibility = View.GONE)
	private RelativeLayout speakingRl;

	/**
	 * Body limit checked in ContentChange; text is cut back only when both the raw length and the
	 * length after StringUtils.deleteBlank exceed it.
	 */
	private final int CHAPTER_CONTENT_MAX = 20000;
	/**
	 * The chapter being edited; it starts with no menuId, and saveChapterToLocal gives it one
	 * through createChapter once the title and body are both non-empty.
	 */
	private BookMenu bookMenu = new BookMenu();
	/**
	 * Previous chapter, opened by tv_last_chapter; set from the cache in init and initBookMenu, or
	 * from the server list in the GET_MENU_LIST case.
	 */
	private BookMenu lastBookMenu;
	private Book book;
	/**
	 * Word count at the last point reported to BookCacheUtil; getChangeWord returns the difference
	 * from it and then moves it forward.
	 */
	private int startWordCount = 0;
	private ReaderDialog readerDialog;

	private PopupWindow menu;

	private EmotionInputDetector mDetector;
	private SpeakingView speakingView;
	private BookDetailUtil bookDetailUtil;
	/**
	 * Set just before a backup starts and read when BACKUP_CHAPTER arrives to choose what follows;
	 * all three are cleared after each backup result.
	 */
	private boolean isBack = false;
	private boolean isNextChapter = false;
	private boolean isLastChapter = false;

	private MenuListUtil menuListUtil;
	private GetAllMenuContentUtil getAllMenuContentUtil;
	private PublishChapterUtil publishChapterUtil;
	private BackupChapterUtil backupChapterUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_chapter);
		FinalActivity.initInjectedView(this);

		// init can call finish() when no usable book is found, so the book detail request is
		// guarded on book.
		init();
		if (book != null)
			requestBookInfo(book.bookId);
		chapterContentEd.addTextChangedListener(new ContentChange());
		chapterTitleEd.addTextChangedListener(new ChapterNameChange());

		// speakIv is mapped to the speakingRl panel, and the title field is passed as an extra
		// edit field so the detector also handles its focus.
		speakingView = new SpeakingView(this, mainView);
		Map<View, View> actionViews = new HashMap<View, View>();
		actionViews.put(speakIv, speakingRl);
		List<View> editTexts = new ArrayList<View>();
		editTexts.add(chapterTitleEd);
		mDetector = EmotionInputDetector.with(this).bindToContent(chapterContentEd).bindToEditText(chapterContentEd).bindToEmotionButton(actionViews)
				.bindToOtherEditText(editTexts).build();
		mDetector.addOnLayoutChangeListener(speakingView);

		chapterTitleEd.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(chapterTitleEd, 0);
		mDetector.getSupportSoftInputHeight();
	}

	private void init() {
		// Created before any request, because requestMenuContent shows it while one chapter is
		// being fetched.
		readerDialog = new ReaderDialog(this, R.style.readerDialog, ReaderDialog.DIALOG_LOADING_PROGRASSBAR, "");

		// 外调传入要加载的章节
		BookMenu bookMenu = (BookMenu) getIntent().getSerializableExtra("bookMenu");
		if (bookMenu != null) {
			// Cached content is loaded at once; otherwise the chapter is kept as the current one
			// and fetched, and GET_MENU_CONTENT reloads it from the cache later.
			if (BookMenuCacheUtil.getInstance().checkMenuContentExists(bookMenu)) {
				initBookMenu(bookMenu.bookId, bookMenu.menuId);
				requestMenuContent(bookMenu.bookId, null);
			} else {
				this.bookMenu = bookMenu;
				book = BookCacheUtil.getInstance().queryById(bookMenu.bookId);
				requestMenuContent(bookMenu.bookId, bookMenu);
			}
		} else { // 外调传入要加载的book信息，加载该小说最新章节
			book = (Book) getIntent().getSerializableExtra("book");
			boolean createChapter = getIntent().getBooleanExtra("createChapter", false);
			LogUtils.info("book-->" + book);
			if (book != null) {
				BookMenu bm = BookMenuCacheUtil.getInstance().queryLastBookMenuById(book.bookId);
				// An unpublished newest chapter is reopened as a draft unless the caller asked for
				// a fresh chapter with createChapter.
				if (bm != null && !bm.isPublish && !createChapter) {
					this.bookMenu = bm;// 将缓存中值设为旧章节
					lastBookMenu = BookMenuCacheUtil.getInstance().queryLastBookMenuById(this.bookMenu); // 上一章
					initBookMenu(this.bookMenu.bookId, this.bookMenu.menuId); // 初始化上一章节
				} else {
					lastBookMenu = BookMenuCacheUtil.getInstance().queryLastBookMenuById(book.bookId); // 上一章
				}
				requestMenuContent(book.bookId, null);
			}
		}
		LogUtils.info("book-->" + book);
		// Both checks come after all three loading paths, so a cached chapter whose book is
		// missing also closes the screen.
		if (book == null) {
			finish();
			showToast(R.string.book_null);
		} else if (StringUtils.isEmpty(book.bookId)) {
			finish();
			showToast(R.string.book_no_publish);
		} else {
			wordCountTv.setText(String.format(getString(R.string.word_count), StringUtils.deleteBlank(chapterContentEd.getText().toString()).length()));
			if (lastBookMenu != null) {
				lastChapterTv.setText(String.format(getString(R.string.last_chapter), lastBookMenu.menuName == null ? "" : lastBookMenu.menuName));
				lastChapterTv.setVisibility(View.VISIBLE);
			} else {
				lastChapterTv.setVisibility(View.GONE);
			}
			saveTimeTv.setText(String.format(getString(R.string.save_produce_time), DateUtil.getCurrentTime()));
			// Starts the periodic backup cycle only when the screen stays open.
			setTimerBackup();
		}
	}

	private void requestMenuContent(String bookId, BookMenu bookMenu) {
		// The loading dialog is shown only when one chapter is fetched, not for the whole-book
		// refresh with a null chapter.
		if (bookMenu != null && readerDialog != null) {
			readerDialog.show();
		}
		getAllMenuContentUtil = new GetAllMenuContentUtil(getmUiHandler(), bookId, bookMenu);
		getAllMenuContentUtil.execute();
	}

	private void requestMenuList(String bookId) {
		menuListUtil = new MenuListUtil(mUiHandler, bookId, 0, 10000);
		menuListUtil.execute();
	}

	private void requestBookInfo(String bookId) {
		bookDetailUtil = new BookDetailUtil(mUiHandler, bookId);
		bookDetailUtil.execute();
	}

	/**
	 * Does nothing when the chapter is not cached, leaving the fields and the current chapter
	 * unchanged.
	 */
	private void initBookMenu(String bookId, String menuId) {
		LogUtils.info("initBookMenu--> bookId=" + bookId + " menuId-->" + menuId);
		BookMenu bm = BookMenuCacheUtil.getInstance().queryById(bookId, menuId);
		if (bm != null) {
			bookMenu = bm;
			chapterTitleEd.setText(bookMenu.menuName);
			chapterContentEd.setText(bookMenu.menuContent);
			chapterContentEd.requestFocus();
			chapterContentEd.setSelection(chapterContentEd.length());
			book = BookCacheUtil.getInstance().queryById(bm.bookId);
			lastBookMenu = BookMenuCacheUtil.getInstance().queryLastBookMenuById(bookMenu);
			if (lastBookMenu != null) {
				lastChapterTv.setText(String.format(getString(R.string.last_chapter), lastBookMenu.menuName == null ? "" : lastBookMenu.menuName));
				lastChapterTv.setVisibility(View.VISIBLE);
			} else {
				lastChapterTv.setVisibility(View.GONE);
			}
			saveTimeTv.setText(String.format(getString(R.string.save_produce_time), DateUtil.getCurrentTime()));
			// Baseline for getChangeWord, so the word change reported to the book counts only
			// edits made on this screen.
			startWordCount = bm.wordCount;
			AppConfig.getAppConfig(this).setPref(PublicField.getPrefKeyProducing(), bookMenu.bookId);
		}
	}

	/**
	 * 创建章节
	 */
	public void createChapter() {
		// Expects book to be set; the new id comes from the chapter cache, and the book is marked
		// as having an unpublished newest chapter.
		bookMenu.bookId = book.bookId;
		bookMenu.menuId = BookMenuCacheUtil.getInstance().createNewMenuId(book.bookId);
		bookMenu.addTime = DateUtil.getTime(null);
		book.newMenuIsPubhish = false;
		book.newMenuMid = bookMenu.menuId;
		BookMenuCacheUtil.getInstance().saveOrUpdate(bookMenu);
		AppConfig.getAppConfig(this).setPref(PublicField.getPrefKeyProducing(), book.bookId);
	}

	/**
	 * 远程保存章节
	 */
	public void publishChapter() {
		// Saves first so the chapter passed to the publisher holds the current fields and has an
		// id; the result comes back as PUBLISH_CHAPTER.
		saveChapterToLocal();
		publishChapterUtil = new PublishChapterUtil(getmUiHandler(), bookMenu);
		publishChapterUtil.execute();
		if (readerDialog != null) {
			readerDialog.show();
			readerDialog.setAsyncTask(publishChapterUtil);
		}
	}

	/**
	 * 远程备份章节
	 */
	private void backupChapter() {
		// Same local save first; the result comes back as BACKUP_CHAPTER and goes through
		// setMenuId.
		saveChapterToLocal();
		backupChapterUtil = new BackupChapterUtil(getmUiHandler(), bookMenu);
		backupChapterUtil.execute();
	}

	/**
	 * 点击返回
	 */
	public void exitBackup() {
		// With edits since the last backup, exit waits for the backup result through isBack;
		// otherwise the screen closes now, with a toast only when the chapter already has a server
		// id.
		if (bookMenu.isNeedBackup) {
			isBack = true;
			readerDialog.show();
			backupChapter();
			readerDialog.setAsyncTask(backupChapterUtil);
		} else {
			exitAndSetResult(bookMenu.hasMenuId ? R.string.save_produce_success : -1, RESULT_OK);
		}
	}

	/**
	 * 自动备份(5分钟一次)
	 */
	public void timerBackup() {
		if (bookMenu.isNeedBackup) {
			backupChapter();
		} else {
			LogUtils.info("无需备份");
		}
	}

	/**
	 * 退出本界面，并且回调结果
	 */
	private void exitAndSetResult(int strResId, int resultCode) {
		// -1 means close without a toast.
		if (strResId != -1) {
			showToast(strResId);
		}
		// The caller gets the current chapter back; onBackPressed then clears the pending save and
		// backup messages.
		setResult(resultCode, new Intent().putExtra("bookMenu", bookMenu));
		onBackPressed();
	}

	/**
	 * 格式化排版
	 */
	private void formatContent() {
		String input = chapterContentEd.getText().toString();
		if (!StringUtils.isEmpty(input)) {
			StringBuffer content = new StringBuffer();
			String[] paragraph = input.split("[\\n]");
			for (int i = 0; i < paragraph.length; i++) {
				String str = paragraph[i].replaceAll("^[\u3000, ]+", "");
				if (!StringUtils.isEmpty(str)) {
					content.append("\u3000\u3000" + str + "\n");
				}
			}
			chapterContentEd.setText(content);
			// The cursor goes before the trailing newline; if every line was blank the text is
			// empty and Math.max keeps the position at 0.
			chapterContentEd.setSelection(Math.max(chapterContentEd.getText().length() - 1, 0));
		}
	}

	/**
	 * 设置定时备份
	 */
	public void setTimerBackup() {
		// Removing the pending message first keeps only one backup timer queued.
		getmUiHandler().removeMessages(PublicField.BACKUP_PRODUCE_WHAT);
		sendEmptyUiMessageDelayed(PublicField.BACKUP_PRODUCE_WHAT, PublicField.BACKUP_PRODUCE_DELAYED);
	}

	/**
	 * 文字变化2秒后本地保存
	 */
	public void localSaveDelayed() {
		// Marks the chapter for the next backup; the pending save is replaced each time, so a
		// burst of typing leads to one save after the last change.
		bookMenu.isNeedBackup = true;
		getmUiHandler().removeMessages(PublicField.INPUT_SAVE_WHAT);
		sendEmptyUiMessageDelayed(PublicField.INPUT_SAVE_WHAT, PublicField.INPUT_SAVE_DELAYED);
	}

	/**
	 * Enforces the body limit, updates the word counter and schedules a local save on every
	 * change.
	 */
	class ContentChange implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The text just inserted, from start to start+count, is cut out again; setText calls
			// this listener once more, and that inner call sees the shorter text.
			if (chapterContentEd.length() > CHAPTER_CONTENT_MAX && StringUtils.deleteBlank(s.toString()).length() > CHAPTER_CONTENT_MAX) {
				showToast(R.string.chapter_content_over);
				chapterContentEd.setText(s.toString().substring(0, start) + s.toString().substring(start + count, s.length()));
				chapterContentEd.setSelection(start);
			}
			wordCountTv.setText(String.format(getString(R.string.word_count), StringUtils.deleteBlank(chapterContentEd.getText().toString()).length()));
			localSaveDelayed();
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	}

	/**
	 * Title edits only schedule a local save; the word counter reflects the body alone.
	 */
	class ChapterNameChange implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			localSaveDelayed();
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	}

	/**
	 * Checks the title before the body, so only the first missing field gets a toast.
	 */
	private boolean checkInput() {
		if (StringUtils.isEmpty(chapterTitleEd.getText().toString())) {
			showToast(R.string.no_chapter_title);
		} else if (StringUtils.isEmpty(chapterContentEd.getText().toString())) {
			showToast(R.string.no_chapter_content);
		} else {
			return true;
		}
		return false;
	}

	private void nextChapter() {
		Intent nextChapterIntent = new Intent(this, CreateChapterActivity.class);
		// 有下一章则打开下一章，否则新建章节
		BookMenu bm = BookMenuCacheUtil.getInstance().queryNextBookMenuById(bookMenu);
		if (bm != null) {
			nextChapterIntent.putExtra("bookMenu", bm);
		} else {
			nextChapterIntent.putExtra("book", book);
			nextChapterIntent.putExtra("createChapter", true);
		}
		startActivity(nextChapterIntent);
		LogUtils.info("PUBLISH_CHAPTER  bookId-->" + bookMenu.bookId);
		// This screen closes after starting the next one.
		exitAndSetResult(-1, RESULT_OK);
	}

	/**
	 * 本地保存章节
	 */
	public void saveChapterToLocal() {
		// A chapter is created only when it has no id and both fields hold text, so an empty draft
		// is never stored.
		if (StringUtils.isEmpty(bookMenu.menuId) && !StringUtils.isEmpty(chapterTitleEd.getText().toString()) && !StringUtils.isEmpty(chapterContentEd
				.getText().toString()))
			createChapter();
		if (!StringUtils.isEmpty(bookMenu.menuId)) {
			bookMenu.menuName = chapterTitleEd.getText().toString().trim();
			bookMenu.menuContent = chapterContentEd.getText().toString().trim();
			bookMenu.wordCount = StringUtils.deleteBlank(bookMenu.menuContent).length();
			BookMenuCacheUtil.getInstance().saveOrUpdate(bookMenu);
		}
		// Runs even when nothing was stored; getChangeWord then returns the change since its
		// previous call.
		BookCacheUtil.getInstance().chapterEditTime(bookMenu.bookId, "", getChangeWord());
	}

	/**
	 * Applies the id, times and publish status returned by a backup; expects the current chapter
	 * to already have a menuId.
	 */
	public void setMenuId(BookMenu tempBookMenu) {
		// When the server id differs, the local record under the old id is deleted before the
		// chapter is saved under the new one.
		if (!bookMenu.menuId.equals(tempBookMenu.menuId)) {
			BookMenuCacheUtil.getInstance().delete(bookMenu);
		}
		bookMenu.menuId = tempBookMenu.menuId;
		bookMenu.addTime = tempBookMenu.addTime;
		bookMenu.editTime = tempBookMenu.editTime;
		bookMenu.hasMenuId = true;
		bookMenu.publishStatus = tempBookMenu.publishStatus;
		bookMenu.isPublish = tempBookMenu.publishStatus == 1;
		// Cleared so timerBackup skips until the next edit calls localSaveDelayed.
		bookMenu.isNeedBackup = false;
		BookMenuCacheUtil.getInstance().saveOrUpdate(bookMenu);
		BookCacheUtil.getInstance().chapterEditTime(bookMenu.bookId, bookMenu.editTime, getChangeWord());
	}

	/**
	 * For example, a baseline of 100 and a saved count of 130 return 30 and move the baseline to
	 * 130, so a second call returns 0.
	 */
	private int getChangeWord() {
		int changeWord = bookMenu.wordCount - startWordCount;
		startWordCount = bookMenu.wordCount;
		return changeWord;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu:
			// The popup is built on first use and reused.
			if (menu == null) {
				menu = PopupWindowUtil.getCreateChapterMenu(this, v);
			}
			menu.showAsDropDown(v);
			v.setSelected(true);
			break;
		case R.id.tv_back:
			exitBackup();
			break;
		case R.id.tv_last_chapter:
			isLastChapter = true;
			readerDialog.show();
			// Unbacked edits are backed up first, and the BACKUP_CHAPTER case opens the previous
			// chapter through isLastChapter.
			if (bookMenu.isNeedBackup) {
				backupChapter();
				readerDialog.setAsyncTask(backupChapterUtil);
			} else {
				Intent lastChapterIntent = new Intent(this, CreateChapterActivity.class);
				lastChapterIntent.putExtra("bookMenu", lastBookMenu);
				startActivity(lastChapterIntent);
				exitAndSetResult(-1, RESULT_OK);
			}
			break;
		case R.id.tv_create_next_chapter:
			if (checkInput()) {
				// A published book publishes the chapter and PUBLISH_CHAPTER moves on; otherwise a
				// backup runs and BACKUP_CHAPTER moves on through isNextChapter.
				if (book.isPublish) {
					publishChapter();
				} else {
					isNextChapter = true;
					readerDialog.show();
					backupChapter();
					readerDialog.setAsyncTask(backupChapterUtil);
				}
			}
			break;
		case R.id.tv_auto_composing:
			formatContent();
			if (menu != null) {
				menu.dismiss();
			}
			break;
		case R.id.tv_edit_produce:
			Intent intent = new Intent(this, ProduceBookActivity.class);
			intent.putExtra("book", book);
			startActivity(intent);
			if (menu != null) {
				menu.dismiss();
			}
			// Saves locally before this screen closes.
			saveChapterToLocal();
			exitAndSetResult(-1, RESULT_OK);
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case PublicField.INPUT_SAVE_WHAT:
			saveChapterToLocal();
			break;
		// Re-arming after each run makes the backup repeat until onBackPressed removes the
		// message.
		case PublicField.BACKUP_PRODUCE_WHAT:
			timerBackup();
			setTimerBackup();
			break;
		case MenuListUtil.GET_MENU_LIST:
			if (msg.obj != null && !((List<BookMenu>) msg.obj).isEmpty()) {
				List<BookMenu> list = (List<BookMenu>) msg.obj;
				// Reversed so findMenuPosition can search it by ascending numeric menuId.
				Collections.reverse(list);
				LogUtils.info("章节列表更新成功 size-->" + list.size());
				int position;
				if (bookMenu != null && !StringUtils.isEmpty(bookMenu.menuId)) {
					position = findMenuPosition(list, Integer.valueOf(bookMenu.menuId));
				} else {
					// With no id yet, the newest listed chapter becomes the previous one.
					position = list.size();
				}
				if (position > 0) {
					lastBookMenu = list.get(position - 1);
					lastChapterTv.setText(String.format(getString(R.string.last_chapter), lastBookMenu.menuName == null ? "" : lastBookMenu.menuName));
					lastChapterTv.setVisibility(View.VISIBLE);
				} else {
					lastChapterTv.setVisibility(View.GONE);
				}
				// Refreshes the whole book's content, which ends in GET_MENU_CONTENT.
				requestMenuContent(bookMenu.bookId, null);
			}
			break;
		case BookDetailUtil.GET_BOOK_INFO:
			if (msg.obj != null && msg.obj instanceof Book) {
				Book serverBook = (Book) msg.obj;
				if (book != null) {
					// The cached copy: the saves here have moved its edit time and word total on
					// since this screen got its book.
					Book cachedBook = BookCacheUtil.getInstance().queryById(book.bookId);
					book = cachedBook != null ? cachedBook : book;
					LogUtils.info("获取小说详情信息 bookId-->" + serverBook.bookId + " menuCount-->" + (serverBook.menuCount + serverBook.draftMenuCount) + " 本地章节数量-->"
							+ BookMenuCacheUtil.getInstance().queryAllMenuId(book.bookId).size());
					// The server's detail text and publish status are merged into the local copy,
					// and the book is marked as not needing backup.
					book.isNeedBackup = false;
					book.detail = StringUtils.replace(serverBook.detail);
					book.isPublish = (serverBook.publishStatus == 1);
					book.publishStatus = serverBook.publishStatus;
					BookCacheUtil.getInstance().saveOrUpdate(book);
					// Fetches the chapter list when the server counts more chapters and drafts
					// than are cached.
					if (serverBook.menuCount + serverBook.draftMenuCount > BookMenuCacheUtil.getInstance().queryAllMenuId(book.bookId).size()) {
						requestMenuList(book.bookId);
					}
				}
			}
			break;
		case BackupChapterUtil.BACKUP_CHAPTER:
			if (readerDialog != null) {
				readerDialog.dismiss();
			}
			// A null result means the backup failed; either way the pending navigation still
			// happens, only the toast differs.
			if (msg.obj != null) {
				BookMenu backupBookMenu = (BookMenu) msg.obj;
				setMenuId(backupBookMenu);
				saveTimeTv.setText(String.format(getString(R.string.save_produce_time), DateUtil.getCurrentTime()));
				if (isBack) {
					exitAndSetResult(R.string.backup_chapter_success, RESULT_OK);
				} else if (isNextChapter) {
					showToast(R.string.menu_backup);
					nextChapter();
				} else if (isLastChapter) {
					showToast(R.string.menu_backup);
					Intent lastChapterIntent = new Intent(this, CreateChapterActivity.class);
					lastChapterIntent.putExtra("bookMenu", lastBookMenu);
					startActivity(lastChapterIntent);
					exitAndSetResult(-1, RESULT_OK);
				}
			} else {
				if (isBack) {
					exitAndSetResult(R.string.backup_chapter_fail, RESULT_OK);
				} else if (isNextChapter) {
					showToast(R.string.save_produce_fail);
					nextChapter();
				} else if (isLastChapter) {
					showToast(R.string.save_produce_fail);
					Intent lastChapterIntent = new Intent(this, CreateChapterActivity.class);
					lastChapterIntent.putExtra("bookMenu", lastBookMenu);
					startActivity(lastChapterIntent);
					exitAndSetResult(-1, RESULT_OK);
				}
			}
			isLastChapter = false;
			isNextChapter = false;
			isBack = false;
			break;
		case PublishChapterUtil.PUBLISH_CHAPTER:
			if (readerDialog != null) {
				readerDialog.dismiss();
			}
			if (msg.obj != null) {
				if (book.isPublish) {
					showToast(R.string.publish_produce_success);
				} else {
					showToast(R.string.menu_backup);
				}
			} else {
				if (book.isPublish) {
					showToast(R.string.publish_produce_fail);
				} else {
					showToast(R.string.save_produce_fail);
				}
			}
			// The next chapter opens whether publishing succeeded or not.
			nextChapter();
			break;
		case GetAllMenuContentUtil.GET_MENU_CONTENT:
			if (readerDialog != null) {
				readerDialog.dismiss();
			}
			LogUtils.info("msg.obj-->" + (msg.obj != null) + " instanceof-->" + (msg.obj instanceof BookMenu));
			if (msg.obj != null && msg.obj instanceof BookMenu) {
				// Reloads from the cache using the current chapter's ids, since the fetch stores
				// content rather than filling the fields.
				initBookMenu(bookMenu.bookId, bookMenu.menuId);
			}
			break;
		}
	}

	/**
	 * Binary search over chapters sorted by ascending numeric menuId; the list must not be empty.
	 * For ids [1,2,3,5], 3 gives index 2; 4 is missing, and the range closes with middle at 2,
	 * which is returned.
	 */
	private int findMenuPosition(List<BookMenu> menuList, int menuId) {
		int begin = 0;
		int end = menuList.size();
		int middle = (end + begin) / 2;
		BookMenu middleMenu = menuList.get(middle);
		while (menuId != Integer.valueOf(middleMenu.menuId)) {
			if (menuId > Integer.valueOf(middleMenu.menuId)) {
				begin = middle;
			} else {
				end = middle;
			}
			middle = (end + begin) / 2;
			if (end - begin <= 1) {
				break;
			}
			middleMenu = menuList.get(middle);
		}
		return middle;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes through exitBackup so unbacked edits are sent first;
			// exitAndSetResult then calls onBackPressed itself.
			exitBackup();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Pending saves and backups are dropped so none fire after the screen has closed.
		getmUiHandler().removeMessages(PublicField.BACKUP_PRODUCE_WHAT);
		getmUiHandler().removeMessages(PublicField.INPUT_SAVE_WHAT);
		hideSoftInput(this);
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
		// Needs book to be set; the preference keeps this book's id.
		AppConfig.getAppConfig(this).setPref(PublicField.getPrefKeyProducing(), book.bookId);
	}
}
