/*
 * Shows a paged list of collected books, either for browsing or for picking one to return to the
 * caller. onCreateView inflates and injects the layout, and onViewCreated mounts it with
 * setContentView and reads the arguments. showData hides the content and requests page pageNow
 * through CollectionBookUtil, whose result is handled in handleUiMessage. Each result is appended
 * to list before the list view is refreshed, and a scroll that stops at the bottom requests the
 * next page. Tapping a row either returns the chosen BookCollect to the activity or opens its
 * details; a book uncollected there is removed from the list on return.
 */
package com.ralnelin.jimihua.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.activity.BookDetailActivity;
import com.ralnelin.jimihua.activity.CollectionActivity;
import com.ralnelin.jimihua.activity.UserDetailActivity;
import com.ralnelin.jimihua.adapter.CollectionBookAdapter;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.been.BookCollect;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.CollectionBookUtil;
import com.ralnelin.jimihua.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏小说 共用
 *
 */
public class FragmentCollectionBook extends BaseFragment implements OnClickListener,
        OnItemClickListener, OnScrollListener {

    /**
     * Row taps reach onItemClick, both through this injection and through the listener set in
     * refreshUI.
     */
    @ViewInject(id = R.id.lv_content, itemClick = "onItemClick")
    private ListView contentLv;

    private Activity activity;

    private View mainView;

    /**
     * Read from the arguments in init. True means the list is used to pick a book for the calling
     * activity.
     */
    private Boolean isQuote;

    private View footerView;

    private TextView listFootMoreTv;

    private ProgressBar moreLoadingPb;

    private CollectionBookUtil collectionBookUtil; //请求收藏小说数据线程数据

    private CollectionBookAdapter adapter; //适配器

    /**
     * Starts at 1. It is pre-incremented before each further request and decremented when an empty
     * page arrives, so that the same page is asked for again later.
     */
    private int pageNow = 1;

    /**
     * The page size sent with each request; handleUiMessage treats a reply with fewer than 10
     * items as the last page.
     */
    private int pageSize = 10;

    private int firstVisibleItem; //当前第一个可见的item的位置

    private int visibleItemCount; //当前可见的item个数

    private int totalItemCount; //总数

    /**
     * Set in onItemClick and used again in onActivityResult to remove the same row.
     */
    private int itemClickPosition; //点击第item

    private List<BookCollect> list = new ArrayList<BookCollect>();

    /**
     * Request code used to recognise the return from BookDetailActivity.
     */
    private int REQUEST_BOOK_DETAIL = 48;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_collection_novel, container, false);

        FinalActivity.initInjectedView(this, mainView);

        // Returns the base class's view; mainView is placed into it later, in onViewCreated, by
        // setContentView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setContentView(mainView);
        init();
    }

    private void init() {
    	// getArguments must be non-null here; if IS_QUOTE is missing, the value counts as false.
    	isQuote = getArguments().getBoolean(CollectionActivity.IS_QUOTE, false);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with a parent only for its layout params and not attached; refreshUI adds it to
        // the list.
        footerView = inflater.inflate(R.layout.item_pull_footer_new, contentLv, false);
        footerView.setBackgroundResource(R.color._F2F2F2);
        listFootMoreTv = (TextView) footerView.findViewById(R.id.listview_foot_more);
        moreLoadingPb = (ProgressBar) footerView
                .findViewById(R.id.listview_foot_progress);
    }

    /**
     * 请求数据
     *
     * @param pageNow
     *            当前页码
     * @param pageSize
     *            页面最大个数
     */
    private void requestData(int pageNow, int pageSize) {
        // Each request creates a new task; onScrollStateChanged checks the status of the latest
        // one before it asks for more.
        collectionBookUtil = new CollectionBookUtil(mUiHandler, pageNow, pageSize);
        collectionBookUtil.execute();
    }

    private void refreshUI() {
        // On the first call, the footer is added before setAdapter, as older Android versions
        // require. The scroll listener is attached only here, so the bottom check never runs
        // before collectionBookUtil exists.
        if (adapter == null) {
            adapter = new CollectionBookAdapter(this, list);

            contentLv.addFooterView(footerView, null, false);
            contentLv.setAdapter(adapter);
            contentLv.setOnScrollListener(this);
            contentLv.setOnItemClickListener(this);
            contentLv.setHeaderDividersEnabled(true);
        } else {
            // Later calls only notify the adapter that list has changed.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        // Any message ends the loading state begun in showData.
        setContentShown(true);

        switch (msg.what) {
            case CollectionBookUtil.GET_COLLECTION_BOOK: //请求收藏小说数据完成

                // A null obj (failed request) skips both branches, leaving list unchanged, but the
                // UI is still refreshed.
                List<BookCollect> dataList = (List<BookCollect>) msg.obj;

                if (msg.obj != null && !dataList.isEmpty()) { //请求到数据
                    list.addAll(dataList);

                    // Example: a reply of 7 items marks the footer as fully loaded. A reply of
                    // exactly 10 keeps the footer as it is, so the next bottom scroll asks for
                    // another page.
                    if (dataList.size() < 10) { //加载完全部
                        moreLoadingPb.setVisibility(View.GONE);
                        listFootMoreTv.setText(R.string.load_full);
                    }
                } else if (msg.obj != null && dataList.isEmpty()){ //加载完全部

                    moreLoadingPb.setVisibility(View.GONE);
                    listFootMoreTv.setText(R.string.load_full);
                    // Undoes the increment: if pages 1 and 2 are full and page 3 comes back empty,
                    // pageNow returns to 2, and the next bottom scroll asks for page 3 again.
                    pageNow--;

                }

                // Also runs for a null result, so the first reply always sets up the adapter and
                // footer.
                refreshUI();
                break;
            default:

                break;
        }
    }

    /**
     * The attached activity is kept for building intents and setting results.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void showData() {

        // The content stays hidden until handleUiMessage shows it again.
        setContentShown(false);

        requestData(pageNow, pageSize);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_user:
                // Avatar taps open the user's details only in browse mode; in pick mode they do
                // nothing.
                if(!isQuote){
                    // The view's tag holds the row's Integer list position.
                    int position = (Integer) v.getTag();

                    Intent intent = new Intent(activity, UserDetailActivity.class);
                    intent.putExtra("encryptId", list.get(position).encryptId);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        itemClickPosition = position;
        // The footer was added as not selectable and there is no header, so position indexes list
        // directly.
        BookCollect bookCollect = list.get(position);
        
        if(isQuote){  //如果是来自引用收藏小说列表
        	// Pick mode hands the chosen BookCollect to the activity and then closes it through a
        	// back press.
        	activity.setResult(CollectionActivity.RESULT_BOOK, new Intent().putExtra("bookCollect", bookCollect));
        	activity.onBackPressed();
        }else{
	        // Browse mode opens the details for a result, so onActivityResult can see whether the
	        // book was uncollected.
	        Intent intent = new Intent(activity, BookDetailActivity.class);
	        intent.putExtra("bookId", bookCollect.dataId);
	        startActivityForResult(intent, REQUEST_BOOK_DETAIL);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The row stays when isCollect is missing or empty; it is removed only when isCollect is
        // set to something other than "1".
        if (REQUEST_BOOK_DETAIL == requestCode) { // 从书籍详情页返回
            Book book = (Book) data.getSerializableExtra("book");
            if (book != null && !StringUtils.isEmpty(book.isCollect)) {
                if(!book.isCollect.equals("1")){ // 已取消收藏
                    // Relies on itemClickPosition still pointing at the row opened in onItemClick.
                    list.remove(itemClickPosition);
                    refreshUI();
                }
            }

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE: // 当屏幕停止滚动时
                // totalItemCount counts the footer, so this is true when the footer is visible as
                // scrolling stops; a page still on its way is waited for.
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && collectionBookUtil.getStatus() == AsyncTask.Status.FINISHED) { // 滚动到底部
                    // 显示加载更多
                    listFootMoreTv.setText(R.string.load_ing);
                    // The footer switches to its loading state. The call that follows
                    // pre-increments pageNow, for example from 1 to 2, before requesting that
                    // page.
                    moreLoadingPb.setVisibility(View.VISIBLE);
                    listFootMoreTv.setVisibility(View.VISIBLE);
                    // 请求下一页数据
                    requestData(++pageNow, pageSize);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Stores the latest counts so the idle-state check in onScrollStateChanged can tell
        // whether the last row is visible.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

}
