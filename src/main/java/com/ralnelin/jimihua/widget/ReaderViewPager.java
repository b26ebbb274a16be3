package com.ralnelin.jimihua.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可设置是否左右滑动的ViewPager
 * 
 * With scrolling off, touches pass through to the pages and only setCurrentItem changes the page.
 */
public class ReaderViewPager extends ViewPager {

	private boolean scrollable = true;// 是否允许左右滑动

	public ReaderViewPager(Context context) {
		super(context);
	}

	public ReaderViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return scrollable && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return scrollable && super.onTouchEvent(event);
	}
}
