/*
 * Shows the hot list of books and ideas. showData first fills the list from the disk cache for
 * page 1, then starts a pull refresh, which calls onRefresh. onRefresh sets isRefresh and requests
 * page 1 through IndexHotUtil. Replies come back to handleUiMessage: a refresh replaces the list
 * and resets pageNow, while a load-more appends. formatHot fills each item's display strings
 * before it is added, and isRefresh is shared between the request methods and the handler until
 * each reply clears it.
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

import com.google.gson.Gson;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.activity.BookDetailActivity;
import com.ralnelin.jimihua.activity.IdeaDetailActivity;
import com.ralnelin.jimihua.adapter.IndexHotAdapter;
import com.ralnelin.jimihua.been.Hot;
import com.ralnelin.jimihua.cache.CacheUtils;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.IndexHotUtil;
import com.ralnelin.jimihua.util.HtmlCutTagUtil;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.StringUtils;
import com.ralnelin.jimihua.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentIndexHot extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,RefreshListView.OnRefreshListener, AbsListView.OnScrollListener {

    private Activity activity;

	private View mainView;
	@ViewInject(id = R.id.lv_content, itemClick = "onItemClick")
	private RefreshListView contentLv;

    private IndexHotAdapter indexHotAdapter;

	private int pageNow = 1;
	private int pageSize = 15;
	private IndexHotUtil indexHotUtil ;
	private boolean isRefresh = false;

	private List<Hot> list = new ArrayList<Hot>();

    /**
     * Tag colors are picked in turn by colorArrayIndex modulo 3.
     */
    private int[] tagsColorIds = { R.color._FF8A00, R.color._8B16C1, R.color._0099E8};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_hot, container, false);
		FinalActivity.initInjectedView(this, mainView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setContentView(mainView);

		initUI();
	}

	private void initUI() {
	}

	private void requestData(int pageNow, int pageSize, boolean isRefresh) {

		indexHotUtil = new IndexHotUtil(mUiHandler, pageNow, pageSize, isRefresh);
		indexHotUtil.execute();
	}

	private void refreshUI() {

		if (indexHotAdapter == null) {

			indexHotAdapter = new IndexHotAdapter(this, list, contentLv);
			contentLv.setAdapter(indexHotAdapter);

            contentLv.setOnItemClickListener(this);
            contentLv.setOnRefreshListener(this);
			contentLv.setOtherOnScrollListener(this);
		} else {
			indexHotAdapter.notifyDataSetChanged();
		}

		// An empty list after an update puts the not_data message in the list footer.
		if (list.size() == 0) {

			contentLv.loadAllFinish(getString(R.string.not_data));
		}
	}
    /**
     * Both indicators are stopped on every reply, whichever kind of load started it.
     */
    private void onLoad() {
        contentLv.stopRefresh();
        contentLv.stopLoadMore();
    }

    // 从磁盘缓存中读取指定页的热门数据
    private List<Hot> requestDataCache(int pageNow, int pageSize) {
        List<Hot> hotlist = new ArrayList<Hot>();
        CacheUtils cacheUtils = CacheUtils.getInstance();
        Gson gson = new Gson();
        String cacheContent = null;
        try {
            // The cache key combines page and size, for example "index_hot_1_15". A read failure
            // leaves the content null, and the list is returned empty.
            cacheContent = cacheUtils.getDiskCache("index_hot_" + pageNow + "_" + pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only text containing both brackets is parsed. Each array element is converted to a Hot
        // by Gson; if parsing fails part way, the elements already added are kept.
        if (!StringUtils.isEmpty(cacheContent) && cacheContent.contains("[") && cacheContent.contains("]")) {
            try {
                JSONArray jsonArray = new JSONArray(cacheContent);
                for (int i = 0; i < jsonArray.length(); i++) {
                    hotlist.add(gson.fromJson(jsonArray.getString(i), Hot.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hotlist;
    }

	@Override
	public void handleUiMessage(Message msg) {

        setContentShown(true);

		switch (msg.what) {
		case IndexHotUtil.GET_INDEX_HOT:
            onLoad();
			if (msg.obj != null && !((List< Hot>) msg.obj).isEmpty()) {

				List<Hot> hots = (List< Hot>) msg.obj;
				LogUtils.info("isRefresh-->" + isRefresh);
				// A non-empty refresh drops the current rows, including those shown from the
				// cache, and starts counting pages from 1 again.
				if (isRefresh) {
					list.clear();

					pageNow = 1;
					contentLv.loadAllFinish(false,getString(R.string.load_ing));
				}

				// A short page, for example 9 rows when pageSize is 15, marks the list as fully
				// loaded.
				if (hots.size() < pageSize) {

					contentLv.loadAllFinish(getString(R.string.load_full));
                }
				formatHot(hots);
			} else {

                // An empty load-more rolls pageNow back so the same page is asked for next time.
                // An empty refresh keeps the rows already shown.
                if (! isRefresh) {
					contentLv.loadAllFinish(getString(R.string.load_full));
					pageNow--;
				}
			}

			LogUtils.info("GET_INDEX_HOT-->pageNow-->" + pageNow);

			refreshUI();
			// Cleared after each reply, so the next reply counts as load-more unless onRefresh
			// sets it again.
			isRefresh = false;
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
    public void onResume() {
        super.onResume();
    }

	@Override
	protected void showData() {
        setContentShown(true);
		// Only page 1 is read from the cache. requestDataCache never returns null, so the size log
		// is always reached.
		List<Hot> hots = requestDataCache(1, pageSize);
		if(hots != null && !hots.isEmpty()){
			formatHot(hots);
		}
		LogUtils.info("hots.size-->" + hots.size());
		refreshUI();

        contentLv.startRefresh();
	}
	
	public void formatHot(List<Hot> hots) {

        if (hots != null && !hots.isEmpty()) {

            for (int i= 0; i < hots.size(); i++) {

                Hot hot = hots.get(i);

                if (hot.type == 1) {
                    String content = HtmlCutTagUtil.deleteBlank(hot.worksContent);
                    // Type 1 text has its blanks removed and type 2 text has its HTML tags
                    // removed. Either is then cut to at most 200 characters, so 350 characters
                    // become the first 200.
                    hot.contentTv = content.substring(0, Math.min(200, content.length()));
                    //[更新时间|书名]
                    hot.updateTypeTv = getString(R.string.hot_book_update, StringUtils.friendly_time(hot.updateTime), StringUtils.subString(hot.bookName, 5));
                } else if (hot.type == 2) {
                    String content = HtmlCutTagUtil.delOnlyHTMLTag(hot.worksContent);
                    hot.contentTv = content.substring(0, Math.min(200, content.length()));
                    //[创想时间]
                    hot.updateTypeTv = getString(R.string.hot_idea_update,StringUtils.friendly_time(hot.updateTime));
                }

				hot.tagTvColor = getResources().getColor(tagsColorIds[hot.colorArrayIndex % tagsColorIds.length]);// 通过取余数循环使用标签颜色

                // 来自:《书名》
                hot.quoteNameTv = getString(R.string.hot_from, hot.quoteName);

                // Items whose type is neither 1 nor 2 still get their tag color, source and count
                // strings, but no content text.
                hot.bequoteCountTv = getString(R.string.comment_count, hot.bequotedCount);
            }

            list.addAll(hots);
        }
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		default:
			break;
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is skipped and position n maps to list index n-1; positions past the last row
        // are ignored.
        if (position -1 < list.size()&&position>=1) {
			Hot hot = list.get(position-1);
            LogUtils.info("hot.type-->" + hot.type);
			if(hot.type == 1){
				Intent intent = new Intent(activity, BookDetailActivity.class);
				intent.putExtra("bookId", hot.worksId);
				getActivity().startActivity(intent);
			} else if(hot.type == 2) {
				Intent intent = new Intent(activity, IdeaDetailActivity.class);
				intent.putExtra("ideaId", hot.worksId);
				getActivity().startActivity(intent);
			}
		}
    }

    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		// Page 1 is requested, but pageNow is reset to 1 only when the reply holds rows.
		requestData(1, pageSize, true);
		LogUtils.info("下拉刷新");

    }

	@Override
	public void onLoadMore() {
		// The pre-increment sends the next page number, for example 2 after the first page.
		requestData(++pageNow, pageSize, false);
		LogUtils.info("上拉加载");
	}
}
