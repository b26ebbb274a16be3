/*
 * Makes a ListView measure as tall as all of its rows by replacing the height spec, for use inside
 * a ScrollView that does the scrolling.
 */
package com.ralnelin.jimihua.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌套在ScrollView中的ListView
 * 
 * It measures to the full height of all its rows, so the enclosing ScrollView does the scrolling.
 */
public class ListViewForScrollView extends ListView {

	public ListViewForScrollView(Context context) {
		super(context);
	}

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewForScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size an AT_MOST spec can carry, so every row is measured.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The width spec is passed through unchanged; only the height limit is lifted, so ListView
		// sizes itself to its rows.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
