package com.ralnelin.jimihua.widget.SwipeMenuListView;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单
 * 
 * The items in display order, left to right, and the background behind them. SwipeMenuCreator
 * fills one for every row.
 */
public class SwipeMenu {

	private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();
	private Drawable drawable;

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
}
