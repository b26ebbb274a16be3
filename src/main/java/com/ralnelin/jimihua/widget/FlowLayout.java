/*
 * Places visible children in rows from left to right, wrapping to a new row when the next child
 * would not fit, with spacing between neighbours and between rows. onMeasure and onLayout each
 * apply the same wrapping rule, onMeasure against the measure spec and onLayout against the final
 * width, so they must be changed together. GONE children take no space.
 */
package com.ralnelin.jimihua.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralnelin.jimihua.R;

/**
 * 流式布局(标签)
 * 
 * Children are placed left to right and wrap to a new line when the width runs out. Neighbours
 * are dp_8 apart in both directions.
 */
public class FlowLayout extends ViewGroup {

	private int spacing;// 标签间距

	public FlowLayout(Context context) {
		super(context);
		init(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		spacing = context.getResources().getDimensionPixelSize(R.dimen.dp_8);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Without a width limit everything fits on one line.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0, lineHeight = 0, usedWidth = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// A child that is first on its line never wraps, so an oversized child still gets a
			// line of its own. Example: maxLineWidth 100, spacing 8, children 50 and 45 give 50 +
			// 8 + 45 = 103, which is more than 100, so the second child starts a new line.
			if (lineWidth > 0 && lineWidth + spacing + w > maxLineWidth) {// 换行
				usedWidth = Math.max(usedWidth, lineWidth);
				height += lineHeight + spacing;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += (lineWidth > 0 ? spacing : 0) + w;
			lineHeight = Math.max(lineHeight, h);
		}
		// The last line is never closed inside the loop, so it is added here.
		usedWidth = Math.max(usedWidth, lineWidth);
		height += lineHeight;

		// EXACTLY uses the given width; otherwise the widest line plus padding is used, capped at
		// the limit under AT_MOST.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST)
			width = Math.min(width, widthSize);
		setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// left already includes the trailing spacing, so this matches the lineWidth + spacing
			// + w test in onMeasure.
			if (left > getPaddingLeft() && left + w > maxRight) {// 换行
				left = getPaddingLeft();
				top += lineHeight + spacing;
				lineHeight = 0;
			}
			child.layout(left, top, left + w, top + h);
			left += w + spacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
