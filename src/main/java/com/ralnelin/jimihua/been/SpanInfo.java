/*
 * Pairs a SpannableString with a start position and a length. The constructor sets all three, and
 * all three remain public and mutable.
 */
package com.ralnelin.jimihua.been;

import android.text.SpannableString;

public class SpanInfo {

	public int where; // 匹配的位置

	public int len; // 匹配后的长度

	public SpannableString spannableString;

	public SpanInfo(int where, int len, SpannableString spannableString) {
		super();
		this.where = where;
		this.len = len;
		this.spannableString = spannableString;
	}

}
