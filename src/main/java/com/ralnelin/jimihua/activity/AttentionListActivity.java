/*
 * Shows the user's attention list in a list whose rows have a swipe menu. onCreate inflates the
 * layout, and initUI starts an AttentionListUtil worker with the activity's UI handler, then
 * installs the swipe menu creator and the menu click listener. The list is expected back in
 * handleUiMessage under GET_ATTENTION_LIST, which stores it and either builds or refreshes the
 * adapter. Item clicks and menu clicks are only logged.
 */
package com.ralnelin.jimihua.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.adapter.AttentionListAdapter;
import com.ralnelin.jimihua.been.Attention;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.AttentionListUtil;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.widget.SwipeMenuListView.SwipeMenu;
import com.ralnelin.jimihua.widget.SwipeMenuListView.SwipeMenuCreator;
import com.ralnelin.jimihua.widget.SwipeMenuListView.SwipeMenuItem;
import com.ralnelin.jimihua.widget.SwipeMenuListView.SwipeMenuListView;

import java.util.List;

public class AttentionListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,SwipeMenuListView.OnMenuItemClickListener {


	
	@ViewInject(id = R.id.lv_swipeListView, itemClick = "onItemClick")
	private SwipeMenuListView contentLv;
	private AttentionListAdapter adapter;
	@ViewInject(id = R.id.tv_back, click = "onClick")
	private TextView backTv;

	private AttentionListUtil attentionListUtil;
	/**
	 * The last non-empty list received; it stays null until the first successful result.
	 */
	private List<Attention> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		initUI();
	}

	private void initUI() {
		requestData();

		
		contentLv.setMenuCreator(new SwipeCreator());
		contentLv.setOnMenuItemClickListener(this);
	}


	private void requestData() {
		attentionListUtil = new AttentionListUtil(mUiHandler);
		attentionListUtil.execute();
	}

	/**
	 * The adapter is created only on the first result and is bound to the list held at that
	 * moment. Later results only call notifyDataSetChanged on it.
	 */
	private void refreshUI() {
		if (adapter == null) {
			adapter = new AttentionListAdapter(this, list);
			contentLv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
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
		case AttentionListUtil.GET_ATTENTION_LIST: // 关注列表
			// A null or empty result is ignored, so the rows already on screen stay as they are.
			// If the very first result is empty, no adapter is set at all.
			if(msg.obj != null && !((List<Attention>)msg.obj).isEmpty()){
				list = (List<Attention>) msg.obj;
				refreshUI();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		LogUtils.info("onItemClick-->position="+position+" id="+id);
	}
	
	/**
	 * Builds the same four-part menu for every row, in this order: a thin divider, the
	 * cancel-attention title, a second divider, and the close icon.
	 */
	public class SwipeCreator implements SwipeMenuCreator {
		int oneMenuWidth;
		int twoMenuWidth;
		
		public SwipeCreator() {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The two wide items share 63% of the screen width, split 70/30. For example, a
			// widthPixels of 1080 gives 680, so oneMenuWidth is 476 and twoMenuWidth is 204.
			int menuItemWidth = (int) (dm.widthPixels*.63);
			oneMenuWidth = (int) (menuItemWidth*.7);
			twoMenuWidth = menuItemWidth - oneMenuWidth;
		}
		@Override
		public void create(SwipeMenu menu) {
			menu.setDrawable(new ColorDrawable(getResources().getColor(R.color._d0d0d0)));
			SwipeMenuItem line1 = new SwipeMenuItem(getApplicationContext());
			line1.setWidth(getResources().getDimensionPixelOffset(R.dimen.dp_1));
			line1.setBackground(R.color._9C9396);
			menu.addMenuItem(line1);
			
			SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
			item.setTitle(R.string.cancel_attention);
			item.setTitleColor(getResources().getColor(
					R.color._F12121));
			item.setTitleSize(16);
			item.setWidth(oneMenuWidth);
			menu.addMenuItem(item);
			
			SwipeMenuItem line2 = new SwipeMenuItem(getApplicationContext());
			line2.setBackground(R.color.white);
			line2.setWidth(getResources().getDimensionPixelOffset(R.dimen.dp_1));
			line2.setHeight(getResources().getDimensionPixelOffset(R.dimen.dp_40));
			menu.addMenuItem(line2);
			
			
			SwipeMenuItem closeItem = new SwipeMenuItem(
					getApplicationContext());
			closeItem.setIcon(R.drawable.close);
			closeItem.setWidth(twoMenuWidth);
			menu.addMenuItem(closeItem);
		}
	}


	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		LogUtils.info("onMenuItemClick-->position="+position+" index="+index);
		
	}
}
