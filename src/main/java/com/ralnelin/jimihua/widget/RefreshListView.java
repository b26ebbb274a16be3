/*
 * Adds pull-to-refresh and load-more to a ListView. Touch moves at the top grow a MyListViewHeader
 * by the drag distance divided by 1.8. On release, if the header is taller than its measured full
 * height, the list enters refreshing and calls onRefresh. A Scroller then animates the header
 * height, or the footer margin, back toward its target through computeScroll. Stopping at the
 * bottom while idle calls onLoadMore once until stopLoadMore clears the flag. The caller must call
 * stopRefresh or stopLoadMore when its work ends, and isLoadAll blocks further loads.
 */
package com.ralnelin.jimihua.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.ralnelin.jimihua.R;

/**
 * 带有下拉刷新加载的ListView
 * 
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Drag-to-header ratio: a 90px finger move grows the header by 50px.
	 */
	private static final float OFFSET_RADIO = 1.8f;// 为了下拉顺点，即下拉的距离和头部拉出来的距离比例
	/**
	 * Scroll-back animation length in milliseconds.
	 */
	private static final int SCROLL_DURATION = 200;// scroll back
													// duration（回滚持续时间）
	private static final int SCROLLBACK_HEADER = 0;// 回滚头部
	/**
	 * Tells computeScroll whether the Scroller's current value is a header height or a footer
	 * bottom margin.
	 */
	private static final int SCROLLBACK_FOOTER = 1;// 回滚末尾

	private Scroller mScroller;// 用于滚动效果

	/**
	 * This class registers itself as the real scroll listener, so an outside listener is kept here
	 * and each event is forwarded to it.
	 */
	private OnScrollListener mScrollListener; // 滚动@param; user's scroll listener
	private OnRefreshListener mListener; // for refresh（刷新）的回调接口
	private MyListViewHeader mHeader;// 头部
	private MyListViewFooter mFooter;// 底部

	private boolean mEnablePullRefresh = true; // 设置是否支持滑动刷新
	/**
	 * While true, drags no longer switch the header between normal and ready, and a second release
	 * cannot fire onRefresh again.
	 */
	private boolean mPullRefreshing = false; // 正在刷新

	private boolean mEnablePullLoad = true;// 上拉到底部开始加载
	/**
	 * Ensures the footer is added only once across repeated setAdapter calls.
	 */
	private boolean mIsFooterReady = false;
	/**
	 * Guards onLoadMore so it fires once per load until stopLoadMore or setLoadMoreEnable(true)
	 * clears it.
	 */
	private boolean mPullLoading = false; // 开始加载

	/**
	 * Includes header and footer rows; used on release to tell whether the last row is showing.
	 */
	private int mTotalItemCount; // 保存条目总数
	/**
	 * -1 means no previous touch point, and onTouchEvent then seeds it from the current event.
	 */
	private float mLastY = -1; // 这个的定义在OnTouch方法中，用于toushMove

	/**
	 * Measured once after the first layout; until then it is 0, so any positive pull already
	 * counts as past the refresh threshold.
	 */
	private int mHeader_Height;// 头部布局的高度

	private RelativeLayout mLL_HeaderView;// 头部内的根布局

	private int mScrollBack;

	private boolean isLoadAll = false;// 是否加载完了

	/**
	 * @param context
	 */
	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * listView需要安需要的初始化方法
	 * 
	 */
	private void init(Context mContext) {
		mScroller = new Scroller(mContext, new DecelerateInterpolator());// 滚动实现

		// Registered on super so the list receives its own scroll events; outside code supplies
		// its listener through setOtherOnScrollListener instead.
		super.setOnScrollListener(this);// 设置滚动监听

		mHeader = new MyListViewHeader(mContext);// 头部布局初始化
		mLL_HeaderView = (RelativeLayout) mHeader.findViewById(R.id.rl_header);
		addHeaderView(mHeader);

		mFooter = new MyListViewFooter(mContext);// 底部布局初始化

		// The header height is only known after layout, so it is read on the first global layout
		// and the listener is then removed.
		mLL_HeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// 得到其高度
						mHeader_Height = mLL_HeaderView.getHeight();

						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

	}

	/**
	 * 设置listView的适配器
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// 确保底部布局只添加一次
		if (!mIsFooterReady && mEnablePullLoad) {
			// The footer is added only if load-more is enabled at the first setAdapter call;
			// enabling it later only shows or hides it if it was already added.
			mIsFooterReady = true;
			addFooterView(mFooter);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 设置滚动监听
	 * 
	 * @param l
	 */
	public void setOtherOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	/**
	 * 开启／关闭 下拉刷新功能
	 * 
	 * @param isEnable
	 */
	public void setPullRefreshEnable(boolean isEnable) {
		mEnablePullRefresh = isEnable;
		if (!mEnablePullRefresh) {// 禁用就隐藏
			// INVISIBLE hides the header content but keeps its space.
			mLL_HeaderView.setVisibility(View.INVISIBLE);
		} else {
			mLL_HeaderView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 开启／关闭 底部加载更多功能
	 * 
	 * @param isEnable
	 */
	public void setLoadMoreEnable(boolean isEnable) {
		mEnablePullLoad = isEnable;
		if (!mEnablePullLoad) {// 底部加载更多功能取消，底部布局消失
			mFooter.hide();
			mFooter.setOnClickListener(null);
			setFooterDividersEnabled(false);
		} else {
			// Re-enabling clears any pending load flag, so reaching the bottom can fire onLoadMore
			// again.
			mPullLoading = false;// 底部加载动作恢复一开始没有加载的状态
			mFooter.show();
			setFooterDividersEnabled(true);
		}
	}

	/**
	 * 头部被拉了多少
	 * 
	 * @param delta
	 */
	private void updateHeaderHeight(float delta) {
		// The delta is added to the current height and the header clamps at zero, e.g. a height of
		// 40 with a delta of -60 gives 0.
		mHeader.setVisiableHeight((int) delta + mHeader.getVisialeHeight());

		// Past the full header height the state is ready, otherwise normal; during a refresh the
		// state is left alone.
		if (mEnablePullRefresh && !mPullRefreshing) { // 开启了下拉刷新功能和MyListViewHeader没在刷新
			// 若当前被拉出来的高度大于头部布局的高度
			if (mHeader.getVisialeHeight() > mHeader_Height) {
				mHeader.setState(MyListViewHeader.STATE_READY);
			} else {
				mHeader.setState(MyListViewHeader.STATE_NORMAL);
			}
		}
		// Keeps the list pinned to its top while the header grows, so the pull stays visible.
		setSelection(0); // scroll to top each time
	}

	/**
	 * 头部复位 reset header view's height.
	 */
	private void resetHeaderHeight() {
		// Four outcomes: a hidden header stays put; a refreshing header at or below full height
		// stays; a refreshing header above full height animates down to full height; otherwise the
		// header animates to 0.
		int height = mHeader.getVisialeHeight();
		if (height == 0) // not visible.
			return;
		// Refreshing and header isn't shown fully. do nothing.
		if (mPullRefreshing && height <= mHeader_Height)
			return;
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (mPullRefreshing && height > mHeader_Height) {
			finalHeight = mHeader_Height;
		}
		mScrollBack = SCROLLBACK_HEADER;
		// Only the y value is used, and it carries the height, which computeScroll copies into the
		// header on each frame.
		mScroller.startScroll(0, height, 0, finalHeight - height,
				SCROLL_DURATION);
		// The redraw triggers computeScroll, which drives the animation.
		invalidate();
	}

	public void startRefresh() {
		// Opens the header by 70dp converted to pixels, as if the user had pulled it, before
		// forcing the refreshing state.
		float y = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
				getContext().getResources().getDisplayMetrics());
		updateHeaderHeight(y);
		// Set after updateHeaderHeight, so that call may briefly mark the header ready before it
		// is switched to refreshing here.
		mPullRefreshing = true;
		mHeader.setState(MyListViewHeader.STATE_REFRESHING);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	// 在刷新中就要停刷，把listheader弄回来
	public void stopRefresh() {
		// Calls made while no refresh is running do nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// With the flag already cleared, the reset collapses the header to 0.
			resetHeaderHeight();
		}
	}

	/**
	 * 开始去加载更多
	 */
	private void startLoadMore() {
		// The footer shows loading on every call, but the listener is called only when no load is
		// pending.
		mFooter.setState(MyListViewFooter.STATE_LOADING);
		if (mListener != null && !mPullLoading) {
			mPullLoading = true;
			mListener.onLoadMore();
		}
	}

	/**
	 * 停止加载载更多
	 * 
	 */
	public void stopLoadMore() {
		// Returns the footer to normal only if a load was in progress.
		if (mPullLoading) {
			mPullLoading = false;
			mFooter.setState(MyListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * 设置是否还有后续，以打当前视图已加载完成
	 * 
	 */
	public void loadAllFinish(String text) {
		// Once set, reaching the bottom no longer starts a load, and the footer shows the given
		// text.
		isLoadAll = true;
		mFooter.sethintText(text);
	}

	/**
	 * Lets the caller clear the all-loaded flag as well as set it.
	 */
	public void loadAllFinish(boolean finish, String text) {
		isLoadAll = finish;
		mFooter.sethintText(text);
	}

	public void setFooterState() {
		mFooter.setState(MyListViewFooter.STATE_NORMAL);
	}

	/**
	 * 重置 Footer height
	 */
	private void resetFooterHeight() {
		// 得到底部的距离，就是最后一个item出现的高度
		int bottomMargin = mFooter.getBottomMargin();
		// Only a positive margin is animated, from its current value down to 0.
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (mScrollListener != null) {
			// Forwarded first so the outside listener sees every state change, including ones that
			// start a load.
			mScrollListener.onScrollStateChanged(view, scrollState);
		}

		// 当滚动状态停止且滚动到底部
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			if (!isLoadAll) {
				startLoadMore();// 去加载
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			// The total is stored after forwarding, for the footer check in onTouchEvent.
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// 记住条目总数
		mTotalItemCount = totalItemCount;
	}

	// 滚动时按当前偏移让头部或尾部被拉出来
	@Override
	public void computeScroll() {
		// Returns true while the Scroller is still running; postInvalidate then requests the next
		// frame until it finishes.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeader.setVisiableHeight(mScroller.getCurrY());
			} else {
				mFooter.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no ACTION_DOWN was seen, for example after the list took over a gesture, the first
		// event seeds the last point so the first delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The last point is updated on each move, so deltaY covers only the distance since the
			// previous event.
			final float deltaY = ev.getRawY() - mLastY;// 纵向一共移动了多少
			mLastY = ev.getRawY();
			// 第一个可见位置是listView的第一个条目即下拉刷新的头部，且头部布局被拉出来的高度不为0或手指向下移动
			if (getFirstVisiblePosition() == 0
					&& (mHeader.getVisialeHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// 让lastY恢复到负1
			mLastY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// 开启了下拉刷新功能且被拉出的头部高度大于需求的高度
				if (mEnablePullRefresh
						&& mHeader.getVisialeHeight() > mHeader_Height) {
					// A release past the threshold starts the refresh only once; later releases
					// during the refresh just reset the height.
					if (!mPullRefreshing) {
						mPullRefreshing = true;
						mHeader.setState(MyListViewHeader.STATE_REFRESHING);
						if (mListener != null) {
							mListener.onRefresh();
						}
					}
				}
				// Runs after the refresh check, so a new refresh snaps the header back to full
				// height instead of collapsing it.
				resetHeaderHeight();
				// 最后一个条目可见时
			} else if (getLastVisiblePosition() == mTotalItemCount - 1) {
				resetFooterHeight();
			}
			break;
		}
		// Passing every event on to ListView keeps normal scrolling and clicking working.
		return super.onTouchEvent(ev);
	}

	public void setLoadAll(boolean isLoadAll) {
		// Directly sets the flag that blocks automatic load-more when the bottom is reached.
		this.isLoadAll = isLoadAll;
	}

	/**
	 * 设置刷新和加载更多的回调
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		// One listener serves both the header's refresh and the footer's load-more.
		this.mListener = onRefreshListener;
	}

	/**
	 * 刷新接口，实现方为其实现类
	 */
	public interface OnRefreshListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
