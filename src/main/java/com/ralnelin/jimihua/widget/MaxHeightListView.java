package com.ralnelin.jimihua.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.ralnelin.jimihua.R;

/**
 * 限制最大高度的ListView
 * 
 * It grows with its rows up to dp_150 and scrolls beyond that.
 */
public class MaxHeightListView extends ListView {

	private int maxHeight;

	public MaxHeightListView(Context context) {
		super(context);
		init(context);
	}

	public MaxHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MaxHeightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		maxHeight = context.getResources().getDimensionPixelSize(R.dimen.dp_150);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = MeasureSpec.getSize(heightMeasureSpec);
		// An unspecified or larger limit from the parent is lowered to maxHeight.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxHeight) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
