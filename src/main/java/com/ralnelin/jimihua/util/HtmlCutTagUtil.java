/*
 * Turns HTML into plain text, either by removing tags only or by also decoding a fixed set of
 * common entities; blank removal is handed to StringUtils.
 */
package com.ralnelin.jimihua.util;

/**
 * 去除html标签的工具类
 */
public class HtmlCutTagUtil {

	/**
	 * 去掉所有空白符(含全角空格)
	 */
	public static String deleteBlank(String str) {
		return StringUtils.deleteBlank(str);
	}

	/**
	 * 只去掉html标签, 其余文字原样保留
	 */
	public static String delOnlyHTMLTag(String htmlStr) {
		if (htmlStr == null) {
			return "";
		}
		// Removes everything from a < to the next >; a < with no closing > is left in place.
		return htmlStr.replaceAll("<[^>]*>", "");
	}

	/**
	 * 去掉html标签并还原常用转义字符, 得到页面上显示的纯文本
	 */
	public static String delHTMLTagSimple(String htmlStr) {
		// &amp; goes last, so "&amp;lt;" becomes "&lt;" and is not decoded twice.
		return delOnlyHTMLTag(htmlStr).replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&");
	}
}
