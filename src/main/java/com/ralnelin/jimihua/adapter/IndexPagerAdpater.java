/*
 * Home-screen tab adapter adding nothing to FragmentPagerAdapter; tabs follow the order of the
 * given fragment list.
 */
package com.ralnelin.jimihua.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 首页三个标签页的分页适配器
 */
public class IndexPagerAdpater extends FragmentPagerAdapter {

	public IndexPagerAdpater(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm, fragmentList);
	}
}
