/*
 * Applies the shadow described by a ShadowProperty to a view once, inside the private constructor,
 * so calling bindShadowHelper does the whole job. Later changes to the property object are not
 * applied. The view's background is replaced with a LayerDrawable, and the padding grows by the
 * shadow width on each shadowed side.
 */
package com.ralnelin.jimihua.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

/**
 * 给View加阴影: 背景换成两层, 下层是偏移(dx, dy)的阴影色块, 上层是原背景(没有时为白色)。
 * 有阴影的边留出shadowRadius宽的阴影, 并把这部分加进View的padding, 内容不会盖住阴影。
 */
public class ShadowViewHelper {
	private ShadowProperty shadowProperty;
	private View view;

	private ShadowViewHelper(ShadowProperty shadowProperty, View view) {
		this.shadowProperty = shadowProperty;
		this.view = view;
		bindShadow();
	}

	public static ShadowViewHelper bindShadowHelper(ShadowProperty shadowProperty, View view) {
		return new ShadowViewHelper(shadowProperty, view);
	}

	@SuppressWarnings("deprecation")
	private void bindShadow() {
		int radius = shadowProperty.getShadowRadius();
		// Edges without a shadow get 0, so neither the background inset nor the padding changes on
		// that side.
		int left = shadowProperty.isLeft() ? radius : 0;
		int top = shadowProperty.isTop() ? radius : 0;
		int right = shadowProperty.isRight() ? radius : 0;
		int bottom = shadowProperty.isBottom() ? radius : 0;
		int dx = shadowProperty.getShadowDx();
		int dy = shadowProperty.getShadowDy();

		GradientDrawable shadow = new GradientDrawable();
		shadow.setColor(shadowProperty.getShadowColor());
		// The shadow layer's corners are rounded with the same value used as the shadow width.
		shadow.setCornerRadius(radius);
		// A view with no background gets white, so the shadow is covered everywhere except the
		// inset margins.
		Drawable background = view.getBackground() != null ? view.getBackground() : new ColorDrawable(Color.WHITE);
		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { shadow, background });
		// The shadow fills the view's area shifted by (dx, dy); the background is inset on the shadow
		// sides, so only those margins show the shadow. Example: bottom only, radius 2, dy 1 leaves
		// a 2 px strip under the background.
		layerDrawable.setLayerInset(0, Math.max(dx, 0), Math.max(dy, 0), Math.max(-dx, 0), Math.max(-dy, 0));
		layerDrawable.setLayerInset(1, left, top, right, bottom);

		// The existing padding is read first and then added to, so the padding the view already
		// had stays inside the shadow margin.
		int paddingLeft = view.getPaddingLeft();
		int paddingTop = view.getPaddingTop();
		int paddingRight = view.getPaddingRight();
		int paddingBottom = view.getPaddingBottom();
		view.setBackgroundDrawable(layerDrawable);
		view.setPadding(paddingLeft + left, paddingTop + top, paddingRight + right, paddingBottom + bottom);
	}
}
