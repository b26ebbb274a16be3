/*
 * Builds the dropdown menus of two screens. Each one inflates its layout and wraps it in a
 * focusable PopupWindow whose height fits its content, then returns it without showing it, so the
 * caller displays it. Both go through createPopupWindow, whose dismiss listener clears the
 * anchor's selected state however the menu closes.
 */
package com.ralnelin.jimihua.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.ralnelin.jimihua.R;

/**
 * 下拉菜单
 */
public class PopupWindowUtil {

	/**
	 * 写章节页面的菜单(自动排版、编辑作品)。菜单项的点击交给activity的onClick处理。
	 *
	 * @param activity 须实现View.OnClickListener
	 * @param anchor   菜单按钮, 菜单关闭时取消其选中状态
	 */
	public static PopupWindow getCreateChapterMenu(Activity activity, View anchor) {
		View view = LayoutInflater.from(activity).inflate(R.layout.pop_create_chapter_menu, null);
		// The cast throws ClassCastException if the activity does not implement
		// View.OnClickListener, so both menu items report to the activity's onClick.
		View.OnClickListener listener = (View.OnClickListener) activity;
		view.findViewById(R.id.tv_auto_composing).setOnClickListener(listener);
		view.findViewById(R.id.tv_edit_produce).setOnClickListener(listener);
		return createPopupWindow(view, LayoutParams.WRAP_CONTENT, anchor);
	}

	/**
	 * 阅读页面的菜单(字号、日夜间模式、举报)。宽度为dp_150, 菜单项由activity从getContentView()注入。
	 *
	 * @param activity 阅读页面
	 * @param anchor   菜单按钮, 菜单关闭时取消其选中状态
	 */
	public static PopupWindow getReadMenu(Activity activity, View anchor) {
		View view = LayoutInflater.from(activity).inflate(R.layout.pop_read_menu, null);
		// dp_150 is converted to pixels for the current screen density, so the menu has the same
		// width in dp on every device.
		int width = activity.getResources().getDimensionPixelSize(R.dimen.dp_150);
		return createPopupWindow(view, width, anchor);
	}

	private static PopupWindow createPopupWindow(View view, int width, final View anchor) {
		PopupWindow popupWindow = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT);
		// Being focusable lets the popup take key events such as back instead of the activity
		// beneath.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Outside touches and the back key dismiss a PopupWindow only when it has a background.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// The anchor has to be final so that the anonymous listener can capture it.
				anchor.setSelected(false);
			}
		});
		return popupWindow;
	}
}
