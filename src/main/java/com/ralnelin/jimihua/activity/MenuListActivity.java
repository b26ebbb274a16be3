/*
 * Shows a book's chapter menu and opens a chosen chapter in CreateChapterActivity. The book comes
 * from the "book" extra, or failing that from the local cache by "bookId"; without one the screen
 * closes. MenuListUtil fetches the menu on create, and onResume loads the cached menu from
 * BookMenuCacheUtil. Both fill list and call refreshUI, which builds the adapter once and
 * afterwards only refreshes it. Task results reach handleUiMessage through mUiHandler.
 */
package com.ralnelin.jimihua.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.adapter.MenuListAdapter;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.been.BookMenu;
import com.ralnelin.jimihua.db.dao.BookCacheUtil;
import com.ralnelin.jimihua.db.dao.BookMenuCacheUtil;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.MenuContentUtil;
import com.ralnelin.jimihua.logic.MenuListUtil;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.StringUtils;
import com.ralnelin.jimihua.widget.ReaderDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 目录列表
 */
public class MenuListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.tv_back, click = "onClick")
	private TextView backTv;
	@ViewInject(id = R.id.lv_content, itemClick = "onItemClick")
	private ListView contentLv;

	private MenuListAdapter adapter;
	/**
	 * Backing list for the adapter. handleUiMessage and onResume replace it whole, and onItemClick
	 * indexes it by position.
	 */
	private List<BookMenu> list = new ArrayList<BookMenu>();

	private MenuListUtil menuListUtil;
	private ReaderDialog readerDialog;
	private MenuContentUtil menuContentUtil;
	private Book book;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_list);

		init();
	}

	private void init() {
		// A whole Book in the extras wins; the id lookup in BookCacheUtil runs only when that
		// extra is absent and the id is non-empty.
		book = (Book) getIntent().getSerializableExtra("book");
		if (book == null) {
			String bookId = getIntent().getStringExtra("bookId");
			if (!StringUtils.isEmpty(bookId)) {
				book = BookCacheUtil.getInstance().queryById(bookId);
			}
		}
		
		// A missing book or book id shows a toast and closes; the return keeps the dialog and the
		// menu request from being made.
		if (book == null || StringUtils.isEmpty(book.bookId)) {
			showToast(R.string.book_error);
			onBackPressed();
			return;
		}

		readerDialog = new ReaderDialog(this, R.style.readerDialog, ReaderDialog.DIALOG_LOADING_PROGRASSBAR, "");
		// Dismissing the loading dialog cancels a running content request, so closing the dialog
		// also stops that task.
		readerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (menuContentUtil != null) {
					menuContentUtil.cancel(true);
				}
			}
		});
		requestMenuList();
	}

	private void requestMenuList() {
		// Sends the book id with 0 and 10000; results come back as GET_MENU_LIST or
		// GET_MENU_LIST_LOCAL.
		menuListUtil = new MenuListUtil(mUiHandler, book.bookId, 0, 10000);
		menuListUtil.execute();
	}

	private void requestMenuContent(BookMenu bookMenu) {
		if (readerDialog != null) {
			readerDialog.show();
		}
		menuContentUtil = new MenuContentUtil(mUiHandler, bookMenu);
		menuContentUtil.execute();
	}

	private void refreshUI() {
		// The first call creates the adapter and wires the list view; later calls only pass the
		// new list to refreshData.
		if (adapter == null) {
			adapter = new MenuListAdapter(this, list);
			contentLv.setOnItemClickListener(this);
			contentLv.setHeaderDividersEnabled(true);
			contentLv.setAdapter(adapter);
		} else {
			adapter.refreshData(list);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MenuListUtil.GET_MENU_LIST:
			// A null or empty result is ignored, so the list already shown stays on screen.
			if (msg.obj != null && !((List) msg.obj).isEmpty()) {
				this.list = (List<BookMenu>) msg.obj;
				refreshUI();
			}
			break;
		case MenuListUtil.GET_MENU_LIST_LOCAL:
			if (msg.obj != null && !((List) msg.obj).isEmpty()) {
				this.list = (List<BookMenu>) msg.obj;
				refreshUI();
			}

			break;
		case MenuContentUtil.GET_MENU_CONTENT:
			if (readerDialog != null) {
				readerDialog.dismiss();
			}
			// Only a BookMenu result opens the chapter screen; anything else shows the no-content
			// toast after the dialog closes.
			if (msg.obj != null && msg.obj instanceof BookMenu) {
				Intent intent = new Intent(this, CreateChapterActivity.class);
				intent.putExtra("bookMenu", (BookMenu) msg.obj);
				startActivity(intent);
			}else{
				showToast(R.string.menu_no_content);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the cache each time the screen comes to the front, so the list matches
		// stored data on return from a chapter.
		list = BookMenuCacheUtil.getInstance().queryAll(book.bookId);
		refreshUI();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();

		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogUtils.info("onItemClick-->position=" + position + " id=" + id);
		BookMenu bookMenu = list.get(position);
		Intent intent = new Intent(this, CreateChapterActivity.class);
		intent.putExtra("bookMenu", bookMenu);
		startActivity(intent);
	}
}
