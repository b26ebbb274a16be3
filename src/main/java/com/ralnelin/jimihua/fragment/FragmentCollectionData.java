/*
 * Shows a paged list of collected books and ideas, fetched in the background by CollectionDataUtil
 * and returned through mUiHandler to handleUiMessage, which appends each page to the shared list
 * and refreshes the adapter. showData requests the first page. onScrollStateChanged asks for the
 * next page once scrolling stops at the bottom. A tapped row either goes back to the calling
 * activity as its result (quote mode, read from the arguments in initUI) or opens the matching
 * detail screen. The tapped row's index is kept in itemPosition, so a later update reply replaces
 * that entry in place.
 */
package com.ralnelin.jimihua.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.ralnelin.jimihua.activity.CollectionActivity;
import com.ralnelin.jimihua.activity.IdeaDetailActivity;
import com.ralnelin.jimihua.activity.UserDetailActivity;
import com.ralnelin.jimihua.adapter.CollectionDataAdapter;
import com.ralnelin.jimihua.been.BookCollect;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.CollectionDataUtil;
import com.ralnelin.jimihua.logic.UpdateDataContentUtil;
import com.ralnelin.jimihua.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * [收藏书籍或者创想的列表·&·弹出选择收藏书籍页面]
 */
public class FragmentCollectionData extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private View mainView;
		
	private TextView listFootMoreTv;
	private ProgressBar moreLoadingPb;
	private View footerView;
	
	/**
	 * Last values reported by onScroll; onScrollStateChanged compares them to tell whether the
	 * final row, the footer, is on screen.
	 */
	private int firstVisibleItem;
	private int visibleItemCount; 
	private int totalItemCount;
	
	private CollectionDataAdapter adapter;
	@ViewInject(id = R.id.lv_content, itemClick = "onItemClick")
	private ListView contentLv;

    private Boolean isQuote;//是否是引用（[1]若是，为弹出框弹出的选择书籍或者创想的页面;[2]否则为我的模块弹出的书籍列表页面）

    private BookCollect bookCollect;
    private int itemPosition;//用于记录当前要修改的书籍或着创想所在的ListView的Position

	/**
	 * The page number starts at 1 and is raised before each load-more request. It is lowered again
	 * when a page comes back empty, so the next attempt asks for the same page.
	 */
	private int pageNow = 1;
	private int pageSize = 10;
	/**
	 * Holds the most recent page task; load-more checks that it has finished before starting
	 * another.
	 */
	private CollectionDataUtil collectionDataUtil;
	/**
	 * Rows from every page, in arrival order. The adapter shares this instance, and row clicks and
	 * avatar clicks index into it.
	 */
	private List< BookCollect> list = new ArrayList< BookCollect>();

    private UpdateDataContentUtil updateDataContentUtil;

    private Activity activity;

	public FragmentCollectionData() {
        itemPosition = 0;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_collection_novel, container, false);
		FinalActivity.initInjectedView(this, mainView);
		// The returned view comes from the base class; mainView is handed to setContentView later,
		// in onViewCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) { 
		super.onViewCreated(view, savedInstanceState);

		setContentView(mainView);

		initUI();
	}

	private void initUI() {

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		footerView = inflater.inflate(R.layout.item_pull_footer_new, contentLv, false);
		listFootMoreTv = (TextView) footerView.findViewById(R.id.listview_foot_more);
		moreLoadingPb = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);

		footerView.setBackgroundResource(R.color._F2F2F2);

		// 只有弹出选择收藏书目的页面才为true 其他皆为false
		isQuote = this.getArguments().getBoolean(CollectionActivity.IS_QUOTE, false);

	}
	
	private void requestData(int pageNow, int pageSize) {

		collectionDataUtil = new CollectionDataUtil(mUiHandler, pageNow, pageSize);
		collectionDataUtil.execute();
	}

	private void refreshUI() {

		// The first reply builds the adapter. The footer is added before setAdapter and is marked
		// not selectable. Later replies only notify, because the adapter already holds this same
		// list.
		if (adapter == null) {
			adapter = new CollectionDataAdapter(this, list);
			contentLv.addFooterView(footerView, null, false);
			contentLv.setAdapter(adapter);
			contentLv.setOnScrollListener(this);
            contentLv.setOnItemClickListener(this);
            contentLv.setHeaderDividersEnabled(true);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void handleUiMessage(Message msg) {

        setContentShown(true);

		switch (msg.what) {
		case CollectionDataUtil.GET_COLLECTION_DATA:	
            List<BookCollect> dataList = (List<BookCollect>) msg.obj;
			// A non-empty page is appended. A page of fewer than 10 rows, such as 7, also switches
			// the footer to the load_full text, because 10 is the page size.
			if (msg.obj != null && !dataList.isEmpty()) {
                list.addAll(dataList);

				if (dataList.size() < 10) {
					moreLoadingPb.setVisibility(View.GONE);
					listFootMoreTv.setText(R.string.load_full);
				}
			} else if (msg.obj != null && dataList.isEmpty()) {
				moreLoadingPb.setVisibility(View.GONE);
				listFootMoreTv.setText(R.string.load_full);
				// An empty page rolls the counter back, so pageNow stays at the last page that
				// held rows.
				pageNow--;
			}

			refreshUI();
			break;
		// The updated object takes the place of the row at itemPosition, which is the row tapped
		// most recently.
		case UpdateDataContentUtil.COLLECT_UPDATE_DATA:
			if (msg.obj != null && msg.obj instanceof BookCollect) {

                list.remove(itemPosition);
                list.add(itemPosition, (BookCollect)msg.obj);

				refreshUI();
			}
			break;
        // This reply is sent back to the caller as the activity result instead of being shown in
        // the list.
        case UpdateDataContentUtil.COLLECT_UPDATE_DATA_SUBMIT:
            if (msg.obj != null && msg.obj instanceof BookCollect) {

                exitAndSetResult((BookCollect)msg.obj);
            }
            break;
		}
	}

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
	protected void showData() {

        setContentShown(false);

		requestData(pageNow, pageSize);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_user:
            if(!isQuote){
                // The avatar view's tag must hold its row index as an Integer. In quote mode
                // avatar taps do nothing.
                int position = (Integer) v.getTag();

                Intent intent = new Intent(activity, UserDetailActivity.class);
                intent.putExtra("encryptId", list.get(position).encryptId);
                startActivity(intent);
            }
            break;
		}
	}

    /**
     * Puts the item under the "bookCollect" extra with RESULT_DATA, then closes the screen through
     * the back action so the caller receives it.
     */
    private void exitAndSetResult(BookCollect bookCollect){
        Intent intent = new Intent();
        intent.putExtra("bookCollect", bookCollect);
        getActivity().setResult(CollectionActivity.RESULT_DATA, intent);
        getActivity().onBackPressed();
    }

    private void updateCollectData(String id, int what) {
        updateDataContentUtil = new UpdateDataContentUtil(mUiHandler, what,  id);
        updateDataContentUtil.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions run over the rows and then the footer; with 10 rows the footer is position 10,
        // so it fails this check.
        if(position < list.size()) {//排除底部加载视图

            itemPosition = position;
            bookCollect = list.get(position);
            LogUtils.info("itemPosition-->" + itemPosition + " dataId-->" + bookCollect.dataId + " type-->" + bookCollect.dataType + " isQuote-->" + isQuote);

            if(isQuote){
                exitAndSetResult(bookCollect);
            }else{
                // dataType 1 opens the book detail and 2 opens the idea detail; any other value
                // does nothing.
                switch (bookCollect.dataType){
                    case 1:
                        Intent intent = new Intent(activity, BookDetailActivity.class);
                        intent.putExtra("bookId", bookCollect.dataId);
                        startActivity(intent);
                        break;
                    case 2:
                        Intent ideaIntent = new Intent(activity, IdeaDetailActivity.class);
                        ideaIntent.putExtra("ideaId", bookCollect.dataId);
                        startActivity(ideaIntent);
                        break;
                }
            }

        }
    }

    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {    
	        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:   
                // Fires every time scrolling stops with the last row visible, even after load_full
                // is shown, unless a page is still on its way. An empty reply rolls pageNow back.
                if(firstVisibleItem + visibleItemCount == totalItemCount
                        && collectionDataUtil.getStatus() == AsyncTask.Status.FINISHED){
                    listFootMoreTv.setText(R.string.load_ing);
                    moreLoadingPb.setVisibility(View.VISIBLE);
                    listFootMoreTv.setVisibility(View.VISIBLE);
                    // The pre-increment makes the request carry the new page number, for example 2
                    // after the first page.
                    requestData(++pageNow, pageSize);
                }
	            break; 
	        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:    
	            break; 
	        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:     
	            break; 
	       }	
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Cached only; no loading is started from here.
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount; 
		this.totalItemCount = totalItemCount;
	}

}
