/*
 * Returns the display width in pixels from the context's resource display metrics.
 */
package com.ralnelin.jimihua.util;

import android.content.Context;

public class Utils {

	/**
	 * 屏幕宽度(px)
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
