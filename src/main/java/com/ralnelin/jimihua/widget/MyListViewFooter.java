/*
 * List footer that shows either a hint text or a progress bar depending on state, and can be
 * collapsed, expanded or given a bottom margin. initView inflates footer_listview into a container
 * added at full width. Every other method works on that container or its two children, so initView
 * must run first, which both constructors do.
 */
package com.ralnelin.jimihua.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.util.LogUtils;

public class MyListViewFooter extends LinearLayout {

	/**
	 * States for setState; any value other than READY or LOADING is shown as NORMAL.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private LinearLayout mContainer;
	private ProgressBar mPB_progress;
	private TextView mTV_Loadhint;

	public MyListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public MyListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@SuppressLint("InflateParams")
	private void initView(Context mContext) {

		// Inflated with no parent, so the layout params are set when it is added below.
		mContainer = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.footer_listview, null);
		// 第二个参数表明layout的宽和高
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mContainer, params);
		mPB_progress = (ProgressBar) mContainer.findViewById(R.id.pb_footer_progress);
		mTV_Loadhint = (TextView) mContainer.findViewById(R.id.tv_footer_hint);
	}

	public void hide() {
		// The cast holds because initView added the container with LinearLayout params. Height 0
		// plus GONE collapses the footer; show restores WRAP_CONTENT.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer
				.getLayoutParams();
		lp.height = 0;
		mContainer.setLayoutParams(lp);
		mContainer.setVisibility(View.GONE);
	}

	public void show() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer
				.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContainer.setLayoutParams(lp);
		mContainer.setVisibility(View.VISIBLE);
	}

	public void setState(int state) {
		// Both children are hidden first so that exactly one of them is shown afterwards.
		mPB_progress.setVisibility(View.GONE);
		mTV_Loadhint.setVisibility(View.GONE);
		if (state == STATE_READY) {
			mTV_Loadhint.setVisibility(View.VISIBLE);
			mTV_Loadhint.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == STATE_LOADING) {
			mPB_progress.setVisibility(View.VISIBLE);
		} else {
			mTV_Loadhint.setVisibility(View.VISIBLE);
			mTV_Loadhint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void sethintText(String hintText) {
		// Replaces the state's hint with custom text and hides the progress bar, whatever the
		// current state.
		mTV_Loadhint.setVisibility(View.VISIBLE);
		mTV_Loadhint.setText(hintText);
		mPB_progress.setVisibility(View.GONE);
		LogUtils.info("sethintText-->" + hintText);
	}

	/**
	 * 设置底部边距，负值忽略
	 * 
	 * @param height
	 */
	public void setBottomMargin(int height) {
		// Negative values are ignored; zero removes the margin.
		if (height < 0)
			return;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer
				.getLayoutParams();
		lp.bottomMargin = height;
		mContainer.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer
				.getLayoutParams();
		return lp.bottomMargin;
	}

}
