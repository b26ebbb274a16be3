/*
 * Lists the signed-in user's own ideas, in the same flow as the book list. showData starts
 * MyProduceIdeaUtil, whose network or local-cache result reaches handleUiMessage through
 * mUiHandler, and a non-empty list replaces the current one. Every refresh first runs
 * formatContent, which fills each idea's contentTv with a short preview free of tags, and only
 * then creates or updates the adapter. Later resumes, visibility changes and REFRESH_DATA messages
 * reload all ideas from IdeaCacheUtil. Taps open the detail or editing screen, long presses open
 * an action sheet, and scrolling to the end asks for the next page.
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
import com.ralnelin.jimihua.activity.IdeaDetailActivity;
import com.ralnelin.jimihua.activity.ProduceIdeaActivity;
import com.ralnelin.jimihua.adapter.MyProduceIdeaAdapter;
import com.ralnelin.jimihua.been.Idea;
import com.ralnelin.jimihua.db.dao.IdeaCacheUtil;
import com.ralnelin.jimihua.dialog.ProduceListIdeaDialog;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.MyProduceIdeaUtil;
import com.ralnelin.jimihua.util.HtmlCutTagUtil;
import com.ralnelin.jimihua.util.PublicField;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 我的作品——发表的说说列表界面
 */
public class FragmentMyProduceIdea extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {

	@ViewInject(id = R.id.lv_content, itemClick = "onItemClick")
	private ListView contentLv;

	private View footerView;
	private TextView listFootMoreTv;
	private ProgressBar moreLoadingPb;
	private View mainView;
	private MyProduceIdeaAdapter adapter;
	private MyProduceIdeaUtil myProduceIdeaUtil;

	private Activity activity;

	private int totalItemCount, visibleItemCount, firstVisibleItem;

	private int pageNow = 1;
	/**
	 * Ten ideas per page for each request.
	 */
	private int pageSize = 10;
	private List<Idea> list = new ArrayList<Idea>();
	private boolean isFirst = true;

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
		myProduceIdeaUtil = new MyProduceIdeaUtil(mUiHandler, pageNow, pageSize);
		myProduceIdeaUtil.execute();
	}

	/**
	 * Example: an ideaContent of 2500 characters is cut to its first 1000 and then stripped of
	 * HTML tags, so a preview has at most 1000 characters, and fewer when tags fall in that span.
	 * A null or empty list returns unchanged. The preview is written into the Idea objects
	 * themselves, so the list passed in is changed in place.
	 */
	public void formatContent(List<Idea> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			// 去除html标签
			list.get(i).contentTv = HtmlCutTagUtil.delOnlyHTMLTag(list.get(i).ideaContent
					.substring(0, Math.min(1000, list.get(i).ideaContent.length())));
		}

	}

	private void refreshUI() {
		// Runs on every refresh, so network lists, local-cache lists and IdeaCacheUtil lists all
		// get previews before the adapter sees them.
		formatContent(list);
		if (adapter == null) {
			adapter = new MyProduceIdeaAdapter(this, list);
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
		case MyProduceIdeaUtil.GET_MY_PRODUCE_IDEA:
			// A null or empty result keeps the ideas already shown.
			if (msg.obj != null && !((List<Idea>) msg.obj).isEmpty()) {
				list = (List<Idea>) msg.obj;
				refreshUI();
			}
			break;
		case MyProduceIdeaUtil.GET_MY_PRODUCE_IDEA_LOCAL:
			if (msg.obj != null && !((List<Idea>) msg.obj).isEmpty()) {
				list = (List<Idea>) msg.obj;
				refreshUI();
			}
			break;
		// 本地缓存有变化，重新读取
		case PublicField.REFRESH_DATA:
			// Replaces the list with every cached idea, without paging.
			list = IdeaCacheUtil.getInstance().queryAll();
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
		// cached ideas are shown again.
		if (!isFirst && isVisibleToUser) {
			list = IdeaCacheUtil.getInstance().queryAll();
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
				list = IdeaCacheUtil.getInstance().queryAll();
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
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Idea idea = list.get(position);
		
		Intent intent;
		// publishStatus 1 opens the detail screen; any other value opens the editing screen, and
		// either one gets the idea under the "idea" extra.
		if(idea.publishStatus == 1){
			intent = new Intent(activity, IdeaDetailActivity.class);
		}else{
			intent = new Intent(activity, ProduceIdeaActivity.class);
		}
		intent.putExtra("idea", idea);
		getActivity().startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// The sheet receives the long-pressed idea and mUiHandler.
		ProduceListIdeaDialog produceListIdeaDialog = new ProduceListIdeaDialog(this, list.get(position), mUiHandler);
		produceListIdeaDialog.ActionSheetDialogNoTitle();
		
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Example: 5 + 5 == 10 means the last of 10 rows is on screen when scrolling stops, so
			// the next page is requested.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				listFootMoreTv.setText(R.string.load_ing);
				moreLoadingPb.setVisibility(View.VISIBLE);
				listFootMoreTv.setVisibility(View.VISIBLE);
				// pageNow is incremented first, so the first such request asks for page 2 with 10
				// ideas per page.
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
