package com.ralnelin.jimihua.widget.SwipeMenuListView;

import android.content.Context;

/**
 * 侧滑菜单中的一项
 * 
 * Width and height are in pixels; a height of 0 fills the row. The background is a colour
 * resource, the title a string resource drawn in titleSize sp, the icon a drawable resource. Unset
 * resources are 0.
 */
public class SwipeMenuItem {

	private int width;
	private int height;
	private int background;
	private int title;
	private int titleColor;
	private int titleSize;
	private int icon;

	/**
	 * The resources are resolved by the list that shows the item, so the context is not kept.
	 */
	public SwipeMenuItem(Context context) {
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getBackground() {
		return background;
	}

	public void setBackground(int background) {
		this.background = background;
	}

	public int getTitle() {
		return title;
	}

	public void setTitle(int title) {
		this.title = title;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
