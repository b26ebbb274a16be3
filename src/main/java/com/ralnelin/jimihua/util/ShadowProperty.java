/*
 * Holds the settings that ShadowViewHelper reads once, at bind time. The constructor fixes which
 * edges get a shadow. Colour, offset and width are set through setters that return this, so the
 * calls can be chained. Numeric values that are never set stay 0, which for the colour means fully
 * transparent.
 */
package com.ralnelin.jimihua.util;

/**
 * 阴影参数, 由ShadowViewHelper绘制。四个布尔值依次表示左、上、右、下哪几边有阴影, 尺寸均为px。
 */
public class ShadowProperty {
	private boolean left;
	private boolean top;
	private boolean right;
	private boolean bottom;
	private int shadowColor;
	private int shadowDx;
	private int shadowDy;
	private int shadowRadius;

	/**
	 * The edge flags have no setters, so they cannot change after construction.
	 */
	public ShadowProperty(boolean left, boolean top, boolean right, boolean bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public ShadowProperty setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
		return this;
	}

	public ShadowProperty setShadowDx(int shadowDx) {
		this.shadowDx = shadowDx;
		return this;
	}

	public ShadowProperty setShadowDy(int shadowDy) {
		this.shadowDy = shadowDy;
		return this;
	}

	/**
	 * 阴影宽度, 有阴影的边各留出这么宽
	 */
	public ShadowProperty setShadowRadius(int shadowRadius) {
		this.shadowRadius = shadowRadius;
		return this;
	}

	public boolean isLeft() {
		return left;
	}

	public boolean isTop() {
		return top;
	}

	public boolean isRight() {
		return right;
	}

	public boolean isBottom() {
		return bottom;
	}

	public int getShadowColor() {
		return shadowColor;
	}

	public int getShadowDx() {
		return shadowDx;
	}

	public int getShadowDy() {
		return shadowDy;
	}

	public int getShadowRadius() {
		return shadowRadius;
	}
}
