/*
 * Pager adapter whose pages are the given fragments in list order, one page per element.
 */
package com.ralnelin.jimihua.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Fragment 分页适配器，页面即传入的 Fragment 列表
 */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	private List<Fragment> fragmentList;

	public FragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		// The list is kept, not copied, so changes to it show up in the pager only after
		// notifyDataSetChanged.
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		// position runs from 0 to getCount() - 1; anything outside throws
		// IndexOutOfBoundsException.
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
