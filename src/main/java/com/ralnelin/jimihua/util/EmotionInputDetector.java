/*
 * Switches between the soft keyboard and bottom panels. It is set up with with(), the bind calls
 * and build(), which makes the window resize for the keyboard. A button toggles its panel, a touch
 * on a bound edit text swaps an open panel for the keyboard, and back closes an open panel. The
 * keyboard height is measured from the visible window frame and saved in AppConfig, and panels
 * open at that height. While one gives way to the other, the content's height is pinned and then
 * restored after UNLOCK_DELAYED, so the text does not jump. showPanel closes any other panel
 * first, so at most one is open.
 */
package com.ralnelin.jimihua.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.ralnelin.jimihua.common.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 软键盘与底部面板(表情、图片、语音)的切换。每个按钮对应一个面板: 点按钮时收起键盘、打开其面板,
 * 再点或点编辑框时收起面板、打开键盘。面板高度与软键盘相同, 切换时正文高度暂时固定, 界面不会跳动。
 */
public class EmotionInputDetector {
	/**
	 * 软键盘高度的存储key
	 */
	private static final String SOFT_INPUT_HEIGHT = "softInputHeight";
	/**
	 * 还不知道软键盘高度时面板的高度(dp)
	 */
	private static final int DEFAULT_PANEL_HEIGHT = 250;
	/**
	 * 低于此高度(dp)视为没有软键盘(如只有导航栏), 面板也不会矮到放不下一行表情
	 */
	private static final int MIN_SOFT_INPUT_HEIGHT = 150;
	/**
	 * 切换后多久恢复正文高度(ms)
	 */
	private static final long UNLOCK_DELAYED = 200;

	private Activity mActivity;
	private InputMethodManager mInputManager;
	private View mContentView;
	private View mEditText;
	private List<View> mOtherEditTexts = new ArrayList<View>();
	/**
	 * 按钮 → 面板
	 */
	private Map<View, View> mActionViews = new HashMap<View, View>();
	private List<OnLayoutChangeListener> mListeners = new ArrayList<OnLayoutChangeListener>();

	/**
	 * The lock flag pairs each lock with one restore; contentHeight and contentWeight hold the
	 * content's original layout values until then.
	 */
	private boolean isContentLocked = false;
	private int contentHeight;
	private float contentWeight;

	/**
	 * 面板显示或隐藏后回调, 参数为该面板
	 */
	public interface OnLayoutChangeListener {
		void onLayoutChange(View view);
	}

	private EmotionInputDetector() {
	}

	public static EmotionInputDetector with(Activity activity) {
		EmotionInputDetector detector = new EmotionInputDetector();
		detector.mActivity = activity;
		detector.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		return detector;
	}

	/**
	 * 正文区域, 切换时固定其高度
	 */
	public EmotionInputDetector bindToContent(View contentView) {
		mContentView = contentView;
		return this;
	}

	/**
	 * 主编辑框, 点击时收起面板
	 */
	public EmotionInputDetector bindToEditText(View editText) {
		mEditText = editText;
		editText.setOnTouchListener(mEditTouchListener);
		return this;
	}

	/**
	 * 其它编辑框, 点击时同样收起面板
	 */
	public EmotionInputDetector bindToOtherEditText(List<View> editTexts) {
		mOtherEditTexts.addAll(editTexts);
		for (View editText : editTexts) {
			editText.setOnTouchListener(mEditTouchListener);
		}
		return this;
	}

	/**
	 * 按钮与其面板
	 */
	public EmotionInputDetector bindToEmotionButton(Map<View, View> actionViews) {
		mActionViews.putAll(actionViews);
		for (View button : actionViews.keySet()) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// v is the clicked button, which is a key of mActionViews.
					togglePanel(mActionViews.get(v));
				}
			});
		}
		return this;
	}

	public EmotionInputDetector build() {
		// The window shrinks when the keyboard opens, so a panel of the keyboard's height can
		// take its place. The soft input state bits are kept.
		int mode = mActivity.getWindow().getAttributes().softInputMode;
		mActivity.getWindow().setSoftInputMode((mode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return this;
	}

	public void addOnLayoutChangeListener(OnLayoutChangeListener listener) {
		mListeners.add(listener);
	}

	/**
	 * 返回键: 有面板打开时收起面板并返回true(消费此次返回), 否则返回false
	 */
	public boolean interceptBackPress() {
		// Meant to be called from the activity's back handling; a true result means back was
		// consumed.
		View panel = getShownPanel();
		if (panel != null) {
			hidePanel(panel);
			return true;
		}
		return false;
	}

	/**
	 * 当前软键盘高度(px), 没有软键盘时为0。测得的高度会保存下来作为面板高度。
	 */
	public int getSupportSoftInputHeight() {
		View decorView = mActivity.getWindow().getDecorView();
		Rect rect = new Rect();
		decorView.getWindowVisibleDisplayFrame(rect);
		// For example, a root height of 1920, a visible bottom of 1100 and no navigation bar give
		// 820 px. With no keyboard, the visible bottom sits just above the navigation bar, so the
		// result is 0.
		int softInputHeight = decorView.getRootView().getHeight() - rect.bottom - getNavigationBarHeight();
		// The threshold is converted to px, for example 150 dp at density 3 is 450 px.
		if (softInputHeight < dp2px(MIN_SOFT_INPUT_HEIGHT)) {
			return 0;
		}
		// Each measurement is saved, so later panels match the keyboard's height.
		AppConfig.getAppConfig(mActivity).setIntPref(SOFT_INPUT_HEIGHT, softInputHeight);
		return softInputHeight;
	}

	/**
	 * 点击按钮: 面板已打开则换成键盘, 否则打开面板
	 */
	private void togglePanel(View panel) {
		if (panel.getVisibility() == View.VISIBLE) {
			// The lock comes before hiding, so the content does not grow into the freed space
			// before the keyboard takes it.
			lockContentHeight();
			hidePanel(panel);
			// The keyboard goes to the focused extra edit text, or else to the main one.
			showSoftInput(getFocusedEditText());
			unlockContentHeightDelayed();
		} else {
			// The keyboard is measured before showPanel hides it. The content is locked only when
			// the keyboard was up, because only then does one replace the other.
			boolean softInputShown = getSupportSoftInputHeight() > 0;
			if (softInputShown) {
				lockContentHeight();
			}
			showPanel(panel);
			if (softInputShown) {
				unlockContentHeightDelayed();
			}
		}
	}

	/**
	 * 点击编辑框: 有面板打开时换成键盘
	 */
	private View.OnTouchListener mEditTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			View panel = getShownPanel();
			// Acts once per tap, on the finger lifting.
			if (event.getAction() == MotionEvent.ACTION_UP && panel != null) {
				lockContentHeight();
				hidePanel(panel);
				showSoftInput(v);
				unlockContentHeightDelayed();
			}
			// The edit text still handles the touch (focus, cursor).
			return false;
		}
	};

	private void showPanel(View panel) {
		View shownPanel = getShownPanel();
		if (shownPanel != null) {
			hidePanel(shownPanel);
		}
		// Uses the main edit text's window token, so bindToEditText must have been called.
		hideSoftInput();
		// Uses the saved keyboard height, or 250 dp when none has been measured yet.
		panel.getLayoutParams().height = AppConfig.getAppConfig(mActivity).getIntPref(SOFT_INPUT_HEIGHT, dp2px(DEFAULT_PANEL_HEIGHT));
		panel.setVisibility(View.VISIBLE);
		notifyLayoutChange(panel);
	}

	private void hidePanel(View panel) {
		panel.setVisibility(View.GONE);
		notifyLayoutChange(panel);
	}

	/**
	 * Returns the first visible panel; showPanel keeps at most one visible, so HashMap order does
	 * not matter.
	 */
	private View getShownPanel() {
		for (View panel : mActionViews.values()) {
			if (panel.getVisibility() == View.VISIBLE) {
				return panel;
			}
		}
		return null;
	}

	private void notifyLayoutChange(View panel) {
		for (OnLayoutChangeListener listener : mListeners) {
			listener.onLayoutChange(panel);
		}
	}

	/**
	 * 有焦点的编辑框, 都没有焦点时为主编辑框
	 */
	private View getFocusedEditText() {
		View focus = mActivity.getCurrentFocus();
		// Only the bound extra edit texts count; any other focus falls back to the main edit text.
		return focus != null && mOtherEditTexts.contains(focus) ? focus : mEditText;
	}

	private void showSoftInput(View editText) {
		editText.requestFocus();
		mInputManager.showSoftInput(editText, 0);
	}

	private void hideSoftInput() {
		mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	/**
	 * 固定正文的当前高度, 键盘与面板交替时不被拉伸
	 */
	private void lockContentHeight() {
		// Not repeated while locked, so the saved original values are not overwritten with the
		// pinned ones.
		if (isContentLocked) {
			return;
		}
		ViewGroup.LayoutParams params = mContentView.getLayoutParams();
		contentHeight = params.height;
		// Pins the current measured height. A LinearLayout weight would share out the freed space
		// again, so it is set to 0 until the restore.
		params.height = mContentView.getHeight();
		if (params instanceof LinearLayout.LayoutParams) {
			contentWeight = ((LinearLayout.LayoutParams) params).weight;
			((LinearLayout.LayoutParams) params).weight = 0;
		}
		mContentView.setLayoutParams(params);
		isContentLocked = true;
	}

	/**
	 * 键盘或面板就位后恢复正文原来的高度
	 */
	private void unlockContentHeightDelayed() {
		// The delay gives the keyboard or panel time to take its space. When several restores are
		// queued, the first restores the values and the rest see the flag false and return.
		mContentView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isContentLocked) {
					return;
				}
				ViewGroup.LayoutParams params = mContentView.getLayoutParams();
				params.height = contentHeight;
				if (params instanceof LinearLayout.LayoutParams) {
					((LinearLayout.LayoutParams) params).weight = contentWeight;
				}
				mContentView.setLayoutParams(params);
				isContentLocked = false;
			}
		}, UNLOCK_DELAYED);
	}

	/**
	 * 屏幕底部虚拟导航栏的高度, 没有时为0
	 */
	private int getNavigationBarHeight() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return 0;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		DisplayMetrics realMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
		// The real height minus the usable height; for example 1920 real and 1794 usable give 126.
		// Below API 17 the real size is not asked for and 0 is returned.
		return Math.max(realMetrics.heightPixels - metrics.heightPixels, 0);
	}

	private int dp2px(int dp) {
		// The pixel value is truncated to an int.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mActivity.getResources().getDisplayMetrics());
	}
}
