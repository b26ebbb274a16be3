/*
 * Lists the signed-in user's own books and sends taps to the right screen. showData starts
 * MyProduceBookUtil, which reports through mUiHandler with either a network result or a
 * local-cache result. handleUiMessage keeps a result only when it is non-empty, and refreshUI
 * builds the adapter once and then pushes later lists into it. After the first onResume, returning
 * to the page or a REFRESH_DATA message re-reads all books from BookCacheUtil. Long-pressing a row
 * opens an action sheet for that book, activity results are forwarded to that sheet, and the
 * scroll callbacks ask for further pages once the list has been scrolled to its end.
 */
package com.ralnelin.jimihua.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.activity.BookDetailActivity;
import com.ralnelin.jimihua.activity.CreateChapterActivity;
import com.ralnelin.jimihua.activity.MenuListActivity;
import com.ralnelin.jimihua.activity.ProduceBookActivity;
import com.ralnelin.jimihua.adapter.MyProdeuceBookAdapter;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.db.dao.BookCacheUtil;
import com.ralnelin.jimihua.dialog.ProduceListBookDialog;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.MyProduceBookUtil;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.PublicField;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 我的作品——发表的作品列表界面
 */
public class FragmentMyProduceBook extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {

	@ViewInject(id = R.id.lv_content, itemClick = "onItemClick")
	private ListView contentLv;

	/**
	 * Footer row views, set in initUI and used by onScrollStateChanged to show the loading state.
	 */
	private View footerView;
	private TextView listFootMoreTv;
	private ProgressBar moreLoadingPb;
	private View mainView;
	private MyProdeuceBookAdapter adapter;
	private MyProduceBookUtil myProduceBookUtil;

	private Activity activity;

	/**
	 * Latest values from onScroll, kept so onScrollStateChanged can tell whether the last row is
	 * on screen when scrolling stops.
	 */
	private int totalItemCount, visibleItemCount, firstVisibleItem;

	private int pageNow = 1;
	/**
	 * With pageNow 1, the first request asks for up to 10000 books in a single page.
	 */
	private int pageSize = 10000;
	private List<Book> list = new ArrayList<Book>();
	private boolean isFirst = true;

	/**
	 * Kept so onActivityResult can reach the sheet that was opened last.
	 */
	private ProduceListBookDialog produceListBookDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_collection_novel, container, false);
		FinalActivity.initInjectedView(this, mainView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setContentView(mainView);
	}

	private void initUI() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		footerView = inflater.inflate(R.layout.item_pull_footer_new, contentLv, false);
		listFootMoreTv = (TextView) footerView.findViewById(R.id.listview_foot_more);
		moreLoadingPb = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
	}

	private void requestData(int pageNow, int pageSize) {
		myProduceBookUtil = new MyProduceBookUtil(mUiHandler, pageNow, pageSize);
		myProduceBookUtil.execute();
	}

	private void refreshUI() {
		// The adapter and the list listeners are created on the first refresh only; later
		// refreshes hand the new list to the same adapter.
		if (adapter == null) {
			adapter = new MyProdeuceBookAdapter(this, list);
			contentLv.setAdapter(adapter);
			contentLv.setOnItemClickListener(this);
			contentLv.setOnItemLongClickListener(this);
			contentLv.setHeaderDividersEnabled(true);
		} else {
			adapter.refreshData(list);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MyProduceBookUtil.GET_MY_PRODUCE_BOOK:
			// A null or empty result leaves the current list untouched, so an empty reply does not
			// blank out books already shown.
			if (msg.obj != null && !((List<Book>) msg.obj).isEmpty()) {
				list = (List<Book>) msg.obj;
				refreshUI();
			}
			break;
		case MyProduceBookUtil.GET_MY_PRODUCE_BOOK_LOCAL:
			if (msg.obj != null && !((List<Book>) msg.obj).isEmpty()) {
				list = (List<Book>) msg.obj;
				refreshUI();
			}
			break;
		// 本地缓存有变化，重新读取
		case PublicField.REFRESH_DATA:
			// Replaces the list with every cached book, without paging.
			list = BookCacheUtil.getInstance().queryAll();
			refreshUI();
			break;
		}
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Skipped before the first onResume; after that, each time the page becomes visible the
		// cached books are shown again.
		if (!isFirst && isVisibleToUser) {
			list = BookCacheUtil.getInstance().queryAll();
			refreshUI();
		}
	}

	public void onResume() {
		super.onResume();
		if (isFirst) {
			isFirst = false;
		} else {
			// Only the visible page re-reads the cache on resume; a hidden page waits for
			// setUserVisibleHint.
			if (getUserVisibleHint()) {
				list = BookCacheUtil.getInstance().queryAll();
				refreshUI();
			}
		}
	}

	@Override
	protected void showData() {
		setContentShown(true);
		requestData(pageNow, pageSize);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 创建章节
		case R.id.tv_create_chapter:
			// The clicked view's tag is read as the row's index in list, so the adapter has to
			// store the position there as an Integer.
			int tag = (Integer) v.getTag();
			Book book = list.get(tag);
			// Without hasBookId the book_no_publish toast is shown and the chapter screen is not
			// opened.
			if(!book.hasBookId){
				showToast(R.string.book_no_publish);
				return;
			}
			Intent intent = new Intent(activity, CreateChapterActivity.class);
			intent.putExtra("book", book);
			getActivity().startActivity(intent);
			break;
		// 目录
		case R.id.tv_menu_list:
			int menuTag = (Integer) v.getTag();
			Book menuListBook = list.get(menuTag);
			Intent menuIntent = new Intent(activity, MenuListActivity.class);
			menuIntent.putExtra("book", menuListBook);
			getActivity().startActivity(menuIntent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly as the index into list.
		Book book = list.get(position);
		Intent intent;
		// publishStatus 1 opens the detail screen; any other value opens the editing screen with
		// the same book under the "book" extra.
		if(book.publishStatus == 1){
			intent = new Intent(activity, BookDetailActivity.class);
		}else{
			intent = new Intent(activity, ProduceBookActivity.class);
		}
		intent.putExtra("book", book);
		getActivity().startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		produceListBookDialog = new ProduceListBookDialog(this, list.get(position), mUiHandler);
		produceListBookDialog.ActionSheetDialogNoTitle();
		
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
	
	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);
	    LogUtils.info("produceListBookDialog-->"+produceListBookDialog);
	    // Null until the first long press, so results that arrive earlier stop after the base
	    // class has handled them.
	    if(produceListBookDialog!=null)
	    	produceListBookDialog.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Example: firstVisibleItem 5, visibleItemCount 5 and totalItemCount 10 add up to 10,
			// which means the last row is on screen and the next page is requested.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				listFootMoreTv.setText(R.string.load_ing);
				moreLoadingPb.setVisibility(View.VISIBLE);
				listFootMoreTv.setVisibility(View.VISIBLE);
				// pageNow is incremented before the call, so the first such request asks for page
				// 2.
				requestData(++pageNow, pageSize);
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

}
