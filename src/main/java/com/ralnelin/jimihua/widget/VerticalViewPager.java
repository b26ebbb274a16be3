package com.ralnelin.jimihua.widget;

/**
 * 竖直方向的ViewPager
 * 
 * Only its page listener is used. The methods match ViewPager.OnPageChangeListener, so one
 * listener serves both pagers.
 */
public class VerticalViewPager {

	/**
	 * 页面切换监听
	 */
	public interface OnPageChangeListener {

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}
}
