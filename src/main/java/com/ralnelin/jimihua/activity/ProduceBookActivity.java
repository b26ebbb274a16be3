/*
 * Screen for writing or editing a book's name, detail, tags and quotes, keeping one Book object in
 * step with the local database and with remote backup and publish tasks. init loads the book from
 * the intent or starts a new one. Text watchers and dialog submits call localSaveDelayed, which
 * marks the book as needing backup and schedules a delayed local save, while a self-rescheduling
 * timer message runs timerBackup. BackupBookUtil and PublishBookUtil take the UI handler, and
 * their results are handled in handleUiMessage. The isBack and isCreateChapter flags tell that
 * handler whether to exit or open the chapter screen once a backup finishes.
 */
package com.ralnelin.jimihua.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.been.Idea;
import com.ralnelin.jimihua.been.QuoteInfo;
import com.ralnelin.jimihua.db.dao.BookCacheUtil;
import com.ralnelin.jimihua.db.dao.CreateIdUtil;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.dialog.AddQuotesDialog;
import com.ralnelin.jimihua.dialog.AddTagsDialog;
import com.ralnelin.jimihua.dialog.CopyrightDialog;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.BackupBookUtil;
import com.ralnelin.jimihua.logic.PublishBookUtil;
import com.ralnelin.jimihua.util.DateUtil;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.PublicField;
import com.ralnelin.jimihua.util.StringUtils;
import com.ralnelin.jimihua.widget.ReaderDialog;

public class ProduceBookActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Limits shared by checkInput and DetailChange; the name limit counts raw characters, and the
	 * detail maximum counts only non-whitespace characters.
	 */
	final public int NOVEL_NAME_WORD_MAX = 15;
	final public int NOVEL_DETAIL_WORD_MIN = 10;
	final public int NOVEL_DETAIL_WORD_MAX = 500;
	@ViewInject(click = "onClick",id = R.id.tv_back)
	private TextView exitProduceTv;// 退出创作
	@ViewInject(id = R.id.rl_operate) 
	private RelativeLayout operateRl;//新书操作
	@ViewInject(click = "onClick", id = R.id.tv_create_chapter) 
	private TextView createChapterTv;//创建章节   
	@ViewInject(click = "onClick", id = R.id.tv_publish) 
	private TextView publishTv;// 立即上架
	@ViewInject(id = R.id.ed_book_name) 
	private EditText bookNameEd;//小说名称   
	@ViewInject(click = "onClick", id = R.id.iv_tags)
	private ImageView tagsIv;//标签
	@ViewInject(id = R.id.ed_book_detail) 
	private EditText bookDetailEd;//小说简介   
	@ViewInject(click = "onClick", id = R.id.iv_quote) 
	private ImageView quoteIv;//引用
	@ViewInject(id = R.id.tv_quote_count) 
	private TextView quoteCountTv;//引用个数
	@ViewInject(click = "onClick", id = R.id.tv_save_time) 
	private TextView saveTimeTv;//备份时间                 
	@ViewInject(id = R.id.tv_word_count) 
	private TextView wordCountTv;
	
	
	private AddTagsDialog addTagsDialog;
	private AddQuotesDialog addQuotesDialog;
	private ReaderDialog readerDialog;// 编辑，保存，发布小说时使用的进度条对话框
	private PublishBookUtil publishBookUtil;// 小说发布的异步任务
	private CopyrightDialog copyrightDialog;
	private BackupBookUtil backupBookUtil;// 小说备份的异步任务

	private BookCacheUtil bookCacheUtil = BookCacheUtil.getInstance();// 数据库操作类
	/**
	 * The single working copy of the book; every save, backup, publish and result handler reads or
	 * replaces fields on this object.
	 */
	private Book book = new Book();
	/**
	 * Set before a backup started from the chapter button; handleUiMessage reads it on BACKUP_BOOK
	 * and then clears it.
	 */
	public boolean isCreateChapter =false;
	/**
	 * Set before a backup started on exit, so the BACKUP_BOOK handler closes the screen; cleared
	 * with isCreateChapter after each backup result.
	 */
	public boolean isBack=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_produce_book);
		FinalActivity.initInjectedView(this);// 注入控件

		init();
	}

	private void init() {
		Book intentBook = (Book) getIntent().getSerializableExtra("book");
		LogUtils.info("book-->" + intentBook);
		// A missing book or empty bookId means a new book: it gets a fresh id, the current user's
		// encryptId, and empty tags so the tag icon starts unselected.
		if (intentBook == null || StringUtils.isEmpty(intentBook.bookId)) {
			book.bookId = CreateIdUtil.createId();
			book.encryptId = UserDbUtil.getEcryptUid();
			book.tags = "";
			book.addTime = DateUtil.getTime(null);
			book.editTime = DateUtil.getTime(null);
		}else{
			// The database copy is preferred over the intent copy, which is used only when nothing
			// is cached under that id.
			book = bookCacheUtil.queryById(intentBook.bookId);
			if (book==null) {
				book = intentBook;
			}
			//初始化编辑框
			bookNameEd.setText(book.bookName);
			bookDetailEd.setText(book.detail);
			bookDetailEd.requestFocus();
			// Places the cursor after the last character of the loaded detail.
			bookDetailEd.setSelection(bookDetailEd.getText().length());
		}
		
		//接收外部传过来的引用段落，方圈
		Idea quoteIdea = (Idea) getIntent().getSerializableExtra("quoteIdea");
		if (quoteIdea != null) {
			// Quotes passed in by the caller are appended to whatever quotes the loaded book
			// already has; duplicates are not checked here.
			book.quoteIds.add(new QuoteInfo(quoteIdea.ideaId, quoteIdea.ideaName, PublicField.QUOTED_TYPE_IDEA));
		}
		Book quoteBook = (Book) getIntent().getSerializableExtra("quoteBook");
		if (quoteBook != null) {
			book.quoteIds.add(new QuoteInfo(quoteBook.bookId, quoteBook.bookName, PublicField.QUOTED_TYPE_BOOK));
		}
		setQuoteCountAndStatus();
		
		readerDialog = new ReaderDialog(this, R.style.readerDialog, ReaderDialog.DIALOG_LOADING_PROGRASSBAR, "");
		
		tagsIv.setSelected(!StringUtils.isEmpty(book.tags));

		// 备份时间
		saveTimeTv.setText(String.format(getString(R.string.save_produce_time), 
												DateUtil.getCurrentTime()));
		// Starts the repeating backup timer, which handleUiMessage re-arms after each run.
		setTimerBackup();// 定时保存
		
		//简介
		wordCountTv.setText(String.format(getString(R.string.book_detail_count), 
												NOVEL_DETAIL_WORD_MAX-bookDetailEd.getText().toString().replaceAll("\\s*", "").length(),
												NOVEL_DETAIL_WORD_MAX));
		// Watchers are added after the fields are filled, so loading an existing book does not
		// itself trigger localSaveDelayed.
		bookNameEd.addTextChangedListener(new BookNameChange());
		bookDetailEd.addTextChangedListener(new DetailChange());

	}

	/** 小说发布 */
	public void publishNovel() {
		// 发布过的就不需要再选择版权信息
		if (book.copyright >= 0 && book.copyright < 3) {
			// The current field text is written to the book and database first, so the publish
			// task works on what is on screen.
			saveProduceToLocal();
			readerDialog.show();
			publishBookUtil = new PublishBookUtil(getmUiHandler(), book);
			publishBookUtil.execute();
			readerDialog.setAsyncTask(publishBookUtil);
		} else {
			copyrightDialog = new CopyrightDialog(ProduceBookActivity.this, getmUiHandler());
			copyrightDialog.show();
		}
	}

	/** 小说备份 */
	public void backupNovel() {
		// The book is saved locally first; the task's outcome comes back to handleUiMessage as
		// BACKUP_BOOK.
		saveProduceToLocal();
		backupBookUtil = new BackupBookUtil(getmUiHandler(), book);
		backupBookUtil.execute();
	}

	/**
	 * 小说信息保存到本地数据库
	 */
	public void saveProduceToLocal() {
		book.bookName = bookNameEd.getText().toString().trim();
		book.detail = bookDetailEd.getText().toString().trim();
		bookCacheUtil.saveOrUpdate(book);
	}
	
	public void exitBackup() {
		// With unsynced changes the exit is deferred: isBack is set and the BACKUP_BOOK handler
		// finishes the screen. Otherwise it exits at once, with a success toast only if the book
		// already has a server id.
		if (book.isNeedBackup) {
			isBack = true;
			readerDialog.show();
			backupNovel();
		} else {
			exitAndSetResult(book.hasBookId ? R.string.save_produce_success : -1,
					Activity.RESULT_OK);
		}
	}
	/**
	 * After valid input, either backs up first (the handler then opens the chapter screen) or, if
	 * nothing is pending, opens it directly, but only for books that have a server id.
	 */
	public void createChapterBackup() {
		if (checkInput()) {
			if (book.isNeedBackup) {
				isCreateChapter = true;
				readerDialog.show();
				backupNovel();
			} else {
				if (book.hasBookId) {
					showToast(R.string.save_produce_success);
					Intent intent = new Intent(this, CreateChapterActivity.class);
					intent.putExtra("book", book); 
					startActivity(intent);
					// Closes this screen behind the newly started chapter screen.
					onBackPressed();
				}else{
					showToast(R.string.book_no_publish);
				}
			}
		}
	}

	public void timerBackup() {
		if (book.isNeedBackup) {
			backupNovel();
		} else {
			LogUtils.info("无需备份");
		}
	}

	/**
	 * @param strResId
	 *            Toast消息id
	 * @param resultCode
	 *            返回结果码
	 */
	private void exitAndSetResult(int strResId, int resultCode) {
		// -1 means leave without a toast.
		if (strResId != -1) {
			showToast(strResId);
		}
		// The caller receives the current book, whichever toast was shown.
		setResult(resultCode, new Intent().putExtra("book", book));
		onBackPressed();
	}


	/**
	 * 修改本地数据
	 */
	public void setBookId(String bookId) {
		// When the server id differs from the local one, the row under the old id is deleted
		// before saving under the new id, so the database keeps a single row.
		if (!book.bookId.equals(bookId)) {
			LogUtils.info("", "delete book book.bookid-->" + book.bookId);
			bookCacheUtil.delete(book);// 删除本地的数据
		}
		book.bookId = bookId;
		book.hasBookId = true;
		book.updateTime = DateUtil.getTime(null);
		book.editTime = DateUtil.getTime(null);
		book.isNeedBackup = false;

		bookCacheUtil.saveOrUpdate(book);
	}

	/**
	 * Same id swap as setBookId(String), but also copies server fields; isPublish becomes true
	 * only when publishStatus is 1.
	 */
	public void setBookId(Book tempBook) {
		if (!book.bookId.equals(tempBook.bookId)) {
			LogUtils.info("", "delete book book.bookid-->" + book.bookId);
			bookCacheUtil.delete(book);// 删除本地的数据
		}
		book.bookId = tempBook.bookId;
		book.hasBookId = true;
		book.draftMenuCount = tempBook.draftMenuCount;
		book.publishStatus = tempBook.publishStatus;
		book.isPublish = tempBook.publishStatus == 1;
		book.addTime = tempBook.addTime;
		book.updateTime = tempBook.updateTime;
		book.editTime = tempBook.editTime;
		book.encryptId = tempBook.encryptId;
		// Marks the book as synced, so timerBackup and exitBackup skip a backup until the next
		// edit.
		book.isNeedBackup = false;
		bookCacheUtil.saveOrUpdate(book);
	}

	/**
	 * 检查发布小说的必要信息是否符合要求
	 */
	private boolean checkInput() {
		boolean isInputOK = true;
		String bookName = bookNameEd.getText().toString();
		// Raw length is checked here, whitespace included: the name must be 1 to 15 characters and
		// the detail at least 10. The detail's upper bound of 500 skips whitespace, as its counter does.
		if (StringUtils.isEmpty(bookName) || bookName.length() > NOVEL_NAME_WORD_MAX) {
			showToast(String.format(getString(R.string.book_name_err), NOVEL_NAME_WORD_MAX));
			bookNameEd.requestFocus();
			isInputOK = false;
		} else {
			String bookDetail = bookDetailEd.getText().toString();
			if (StringUtils.isEmpty(bookDetail) || bookDetail.length() < NOVEL_DETAIL_WORD_MIN
					|| bookDetail.replaceAll("\\s*", "").length() > NOVEL_DETAIL_WORD_MAX) {
				showToast(String.format(getString(R.string.book_detail_err), NOVEL_DETAIL_WORD_MIN,
						NOVEL_DETAIL_WORD_MAX));
				bookDetailEd.requestFocus();
				isInputOK = false;
			}
		}
		return isInputOK;
	}

	/**
	 * 自动保存或保存草稿
	 */
	public void setTimerBackup() {
		// Removing any pending timer message first keeps at most one backup timer queued.
		getmUiHandler().removeMessages(PublicField.BACKUP_PRODUCE_WHAT);
		sendEmptyUiMessageDelayed(PublicField.BACKUP_PRODUCE_WHAT, PublicField.BACKUP_PRODUCE_DELAYED);
	}

	/**
	 * 创作界面过一定时间才作一次数据保存。
	 */
	public void localSaveDelayed() {
		// A new book without a server id is not saved while its name or detail is empty; once it
		// has an id, any change schedules a save.
		if (!book.hasBookId  && ( StringUtils.isEmpty(bookNameEd.getText().toString()) || 
									 StringUtils.isEmpty(bookDetailEd.getText().toString())) ) {
			LogUtils.info("无需保存");
		} else {
			setNeedBackup();
			// Debounce: each change cancels the pending save and re-queues it, so
			// saveProduceToLocal runs INPUT_SAVE_DELAYED after the last change.
			getmUiHandler().removeMessages(PublicField.INPUT_SAVE_WHAT);
			sendEmptyUiMessageDelayed(PublicField.INPUT_SAVE_WHAT, PublicField.INPUT_SAVE_DELAYED);
		}
	}

	/**
	 * 标记小说需要备份到服务器
	 */
	public void setNeedBackup() {
		book.isNeedBackup = true;
	}

	private void setQuoteCountAndStatus(){
		if (!book.quoteIds.isEmpty()) {
			quoteCountTv.setText("" + book.quoteIds.size());
			quoteCountTv.setVisibility(View.VISIBLE);
			quoteIv.setSelected(true);
		} else {
			quoteCountTv.setVisibility(View.GONE);
			quoteIv.setSelected(false);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_back:
			exitBackup();
			break;
		case R.id.tv_create_chapter:
			createChapterBackup();
			break;
		case R.id.iv_tags: // 创建标签
			addTagsDialog = new AddTagsDialog(this, this,null, book.tags);
			addTagsDialog.show();
			break;
		case R.id.iv_quote: // 引用
			addQuotesDialog = new AddQuotesDialog(this, this,null,book.quoteIds);
			addQuotesDialog.show();
			break;
		case R.id.tv_publish: // 立即上架
			if (checkInput()) {
				if (!book.isPublish) {
					isCreateChapter = false;
					copyrightDialog = new CopyrightDialog(this, getmUiHandler());
					copyrightDialog.show();
				} else {
					publishNovel();
				}
			}
			break;
		case R.id.bt_quote_submit://引用提交
			// The dialog's list replaces the book's quotes outright.
			book.quoteIds = addQuotesDialog.getQuoteIds();
			setQuoteCountAndStatus();
			localSaveDelayed();
			addQuotesDialog.dismiss();
			break;
		case R.id.bt_tags_submit://标签提交
			book.tags = addTagsDialog.getTags();
			tagsIv.setSelected(!StringUtils.isEmpty(book.tags));
			localSaveDelayed();
			addTagsDialog.dismiss();
			
			break;
		default:
			break;
		}

	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
			case PublicField.INPUT_SAVE_WHAT:
				saveProduceToLocal();//数据保存
				break;
			
			case PublicField.BACKUP_PRODUCE_WHAT:// 自动保存草稿
				timerBackup();
				// Re-arming after each run makes the backup periodic for as long as the screen is
				// open.
				setTimerBackup();
				break;
			
			case CopyrightDialog.DIALOG_COPYRIGHT:// 选择版权
				book.copyright = (Integer) msg.obj;
				publishNovel();
				break;
			
			case BackupBookUtil.BACKUP_BOOK:// 备份完成
				if (readerDialog != null) {
					readerDialog.dismiss();
				}
				// A non-null obj carries the server's copy of the book; null means the backup
				// failed.
				if (msg.obj != null) {
					Book tempBook = (Book)msg.obj;
					setBookId(tempBook);
					saveTimeTv.setText(String.format(getString(R.string.save_produce_time), 
															DateUtil.getCurrentTime()));
					if(isBack){//退出时备份
						exitAndSetResult(R.string.save_produce_success,Activity.RESULT_OK);
					}else if (isCreateChapter) {
						if (book.hasBookId) {
							Intent intent = new Intent(ProduceBookActivity.this, CreateChapterActivity.class);
							intent.putExtra("book", book); 
							startActivity(intent);
							onBackPressed();
						}else{
							showToast(R.string.book_no_publish);
						}
					}
				} else {
					if (isBack) {
						// On a failed backup during exit, the edit is still kept locally with a
						// new updateTime, and the screen exits with a failure toast but RESULT_OK.
						book.updateTime = DateUtil.getTime(null);
						BookCacheUtil.getInstance().saveOrUpdate(book);
						exitAndSetResult(R.string.save_produce_fail,Activity.RESULT_OK);
					}else if (isCreateChapter) {
						if (book.hasBookId) {
							Intent intent = new Intent(ProduceBookActivity.this, CreateChapterActivity.class);
							intent.putExtra("book", book); 
							startActivity(intent);
							onBackPressed();
						}else{
							showToast(R.string.book_no_publish);
						}
					}
				}
				// Both flags are cleared after every backup result, whatever its outcome.
				isBack = false;
				isCreateChapter=false;
				break;
					
			case PublishBookUtil.PUBLISH_PRODUCE:// 发布完成
				if (readerDialog != null) {
					readerDialog.dismiss();
				}
				if (msg.obj != null) {
					Book tempBook = (Book)msg.obj;
					setBookId(tempBook);
					exitAndSetResult(R.string.publish_produce_success, Activity.RESULT_OK);
				} else {
					showToast(R.string.publish_produce_fail);
					if (!book.isPublish) {
						book.copyright = -1;// 上架失败则重新选择版权信息
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		if (addQuotesDialog!=null) {
			// Every activity result is forwarded to the quote dialog once it has been created.
			addQuotesDialog.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through exitBackup so pending changes are backed up first; returning
		// true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBackup();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Pending timer and save messages are dropped so they do not run after the screen is left.
		this.getmUiHandler().removeMessages(PublicField.BACKUP_PRODUCE_WHAT);
		this.getmUiHandler().removeMessages(PublicField.INPUT_SAVE_WHAT);
		hideSoftInput(this);
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	class BookNameChange implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each edit to the name restarts the delayed save.
			localSaveDelayed();
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	class DetailChange implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// If the edit pushes the non-whitespace count past 500, the count inserted characters
			// at start are cut out and the cursor is put back at start. For example, with 499 such
			// characters, pasting "xyz" at index 10 gives 502, so characters 10 to 12 are removed.
			// The resulting setText calls this watcher again with text under the limit.
			if(s.toString().replaceAll("\\s*", "").length()>NOVEL_DETAIL_WORD_MAX){
				showToast(String.format(getString(R.string.book_detail_err), NOVEL_DETAIL_WORD_MIN,
										NOVEL_DETAIL_WORD_MAX));
				bookDetailEd.setText(s.toString().substring(0, start)+s.toString().substring(start+count, s.length()));
				bookDetailEd.setSelection(start);
			}
			// The count is read from the field, not from s, so it reflects any text that was just
			// cut.
			wordCountTv.setText(String.format(getString(R.string.book_detail_count), 
					NOVEL_DETAIL_WORD_MAX-bookDetailEd.getText().toString().replaceAll("\\s*", "").length(),
					NOVEL_DETAIL_WORD_MAX));
			localSaveDelayed();
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
}
