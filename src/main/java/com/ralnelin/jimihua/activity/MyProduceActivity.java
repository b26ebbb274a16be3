/*
 * Hosts two pages, the book fragment and the idea fragment, in a ViewPager, with two tab labels
 * kept in step with the page. Tab clicks call setCurrentTab, which marks the label and jumps to
 * the page; swipes reach onPageSelected, which marks the labels the same way. Injected views are
 * bound by FinalActivity.initInjectedView after the layout is set.
 */
package com.ralnelin.jimihua.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.adapter.FragmentPagerAdapter;
import com.ralnelin.jimihua.adapter.ViewPagerAdapter;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.fragment.FragmentMyProduceBook;
import com.ralnelin.jimihua.fragment.FragmentMyProduceIdea;

import java.util.ArrayList;
import java.util.List;

/**
 * 	我的书籍----创作
 */
public class MyProduceActivity extends BaseFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPagerAdapter pagerAdapter;
	/**
	 * The order pages are added fixes the tab indices: 0 is the book fragment and 1 the idea
	 * fragment, matching novelTv and dataTv in tabSelected.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private FragmentMyProduceBook fragmentMyProduceBook;
	private FragmentMyProduceIdea fragmentMyProduceIdea;
	@ViewInject(id = R.id.vp_content)
	private ViewPager viewpager;
	@ViewInject(id = R.id.tv_novel, click = "onClick")
	private TextView novelTv;
	@ViewInject(id = R.id.tv_data, click = "onClick")
	private TextView dataTv;
	@ViewInject(id = R.id.tv_back, click = "onClick")
	private TextView backTv;
	private FragmentPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_produce);
		// Must follow setContentView, since the bound views come from that layout; initUI uses
		// viewpager and the tabs, so it must come after.
		FinalActivity.initInjectedView(this);
		initUI();
	}

	private void initUI() {
		fragmentMyProduceBook = new FragmentMyProduceBook();
		fragmentMyProduceIdea = new FragmentMyProduceIdea();
		
		fragmentList.add(fragmentMyProduceBook);
		fragmentList.add(fragmentMyProduceIdea);

		adapter = new FragmentPagerAdapter(getSupportFragmentManager(),fragmentList);
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(this);
		// The offscreen limit equals the page count of 2, so both fragments stay alive while
		// switching.
		viewpager.setOffscreenPageLimit(fragmentList.size());

		// The pager starts on page 0, so only the labels need setting here.
		tabSelected(0);
	}
	private void requestData() {
		
	}
	private void refreshUI() {

	}
	
	private void tabSelected(int position) {
		// Position 0 or 1 selects exactly one label; any other value selects neither.
		novelTv.setSelected(position == 0);
		dataTv.setSelected(position == 1);
	}
	public void setCurrentTab(int position) {
		tabSelected(position);
		// Passing false jumps straight to the page without the scroll animation.
		viewpager.setCurrentItem(position, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			onBackPressed();
			break;
		case R.id.tv_novel:
			setCurrentTab(0);
			break;
		case R.id.tv_data:
			setCurrentTab(1);
			break;
		default:
			break;
		}

	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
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
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the labels in step when the user swipes between pages.
		tabSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
