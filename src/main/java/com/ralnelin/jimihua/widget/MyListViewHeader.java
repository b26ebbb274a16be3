/*
 * Builds the pull-to-refresh header: it inflates header_listview into a container whose height
 * starts at zero, so nothing shows until a height is set. The owning list drives it through
 * setVisiableHeight, which clamps negative heights to zero, and setState, which swaps the hint
 * text. While refreshing, setState also runs the refresh label's background frame animation.
 * Gravity BOTTOM keeps the inflated content against the lower edge while the height grows.
 */
package com.ralnelin.jimihua.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnelin.jimihua.R;

/**
 * 下拉刷新头部
 * 
 */
public class MyListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;// 正常状态
	public final static int STATE_READY = 1;// 超过有效下拉范围
	public final static int STATE_REFRESHING = 2;// 正在刷新状态

	private LinearLayout mContainer;// 根视图
	private TextView mTV_Header_Hint;// 文字
	private TextView mTV_Header_Refresh;// 刷新提示动画

	private int mState = STATE_NORMAL;

	private AnimationDrawable animationDrawable;

	public MyListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public MyListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@SuppressLint("InflateParams")
	private void initView(Context mContext) {
		// A height of 0 keeps the header collapsed until the list pulls it open.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);

		// Inflated without a parent, so the layout params passed to addView below are the ones
		// that take effect.
		mContainer = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.header_listview, null);
		addView(mContainer, lParams);

		// Growing the container reveals the header from its bottom edge, which sits next to the
		// first list row.
		setGravity(Gravity.BOTTOM);

		mTV_Header_Hint = (TextView) mContainer.findViewById(R.id.tv_header_down);
		mTV_Header_Refresh = (TextView) mContainer
				.findViewById(R.id.tv_header_refresh);

		// The refresh label's background in the layout must be an AnimationDrawable, or this cast
		// throws.
		animationDrawable = (AnimationDrawable) mTV_Header_Refresh
				.getBackground();
	}

	/**
	 * Negative heights are clamped, e.g. a requested -15 becomes 0, so pulling back up can never
	 * invert the header.
	 */
	public void setVisiableHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContainer
				.getLayoutParams();
		params.height = height;
		mContainer.setLayoutParams(params);
	}

	/**
	 * Returns the height last written to the layout params, not a measured height, so it is valid
	 * before layout.
	 */
	public int getVisialeHeight() {
		return mContainer.getLayoutParams().height;
	}

	/**
	 * 设置状态
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// A call that repeats the current state does nothing, so the animation is not restarted on
		// every drag step.
		if (mState != state) {// 状态的更新
			if (state == STATE_REFRESHING) {// 正在刷新状态
				animationDrawable.start();
			} else {
				animationDrawable.stop();
			}

			switch (state) {
			case STATE_NORMAL:// 正常状态
				if (mState == STATE_READY) {
				}
				if (mState == STATE_REFRESHING) {
				}

				mTV_Header_Hint
						.setText(getResources()
								.getString(R.string.xlistview_header_hint_normal));
				break;
			// The ready hint tells the user that releasing now will refresh.
			case STATE_READY:// 达到刷新距离刷新
				if (mState != STATE_READY) {
					mTV_Header_Hint
							.setText(getResources()
									.getString(R.string.xlistview_header_hint_ready));
				}
				break;
			// REFRESHING changes no text here; only the animation started above marks it.
			default:
				break;
			}
			// Recorded after the switch so the cases above can still read the previous state.
			mState = state;// 更新刷新状态

		}
	}

}
