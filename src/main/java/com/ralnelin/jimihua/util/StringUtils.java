/*
 * Provides stateless string helpers for validating input, shortening text, converting text to and
 * from the server format, and showing a time relative to now. replace and replaceBr convert in
 * opposite directions between newlines and <br>. The date formats are created on every call.
 */
package com.ralnelin.jimihua.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * null或""时为true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否为11位手机号码
	 */
	public static boolean isPhone(String phone) {
		// The whole string must be 1, then a digit from 3 to 9, then nine more digits, for 11
		// digits in all.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 去掉所有空白符(含全角空格), 用于统计字数
	 */
	public static String deleteBlank(String str) {
		if (str == null) {
			return "";
		}
		// In Java regex \s covers only ASCII whitespace, so the full-width space U+3000 is listed
		// separately.
		return str.replaceAll("[\\s\u3000]+", "");
	}

	/**
	 * 截取前length个字符, 超出部分以"..."代替
	 */
	public static String subString(String str, int length) {
		if (str == null) {
			return "";
		}
		// A string of exactly length characters is returned unchanged; with length 3, "abcd"
		// becomes "abc...". A negative length makes substring throw.
		return str.length() > length ? str.substring(0, length) + "..." : str;
	}

	/**
	 * 服务端文本转为显示文本: 换行标签转为换行, 常用转义字符还原
	 */
	public static String replace(String str) {
		if (isEmpty(str)) {
			return str;
		}
		// &amp; goes last, so "&amp;lt;" becomes "&lt;" and is not decoded twice.
		return str.replaceAll("(?i)<br\\s*/?>", "\n").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}

	/**
	 * 灵感内容中的换行转为换行标签
	 */
	public static String replaceBr(String str) {
		if (isEmpty(str)) {
			return str;
		}
		// Both \n and \r\n become a single <br>.
		return str.replaceAll("\r?\n", "<br>");
	}

	/**
	 * 章节内容分段: 段落以全角空格(U+3000)缩进。每处缩进连同其前面的空白换成"换行+两个全角空格",
	 * 所以去掉了换行的正文也能恢复分段, 开头不留空行。
	 */
	public static String replaceChapter(String str) {
		if (isEmpty(str)) {
			return str;
		}
		// Example: U+3000, x, space, U+3000, y becomes newline, two U+3000, x, newline, two
		// U+3000, y, and the leading newline is then dropped.
		String content = str.replaceAll("\\s*\u3000+", "\n\u3000\u3000");
		return content.startsWith("\n") ? content.substring(1) : content;
	}

	/**
	 * 将"yyyy-MM-dd HH:mm:ss"格式的时间转为友好显示, 如"刚刚"、"3分钟前"、"2小时前"、"昨天"、"3天前",
	 * 更早的显示日期。无法解析时原样返回。
	 */
	public static String friendly_time(String time) {
		if (isEmpty(time)) {
			return "";
		}
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
		} catch (ParseException e) {
			return time;
		}
		// Integer division truncates, so 59 seconds counts as 0 minutes and 119 minutes shows as
		// 1小时前; a future time gives a negative count and also shows 刚刚.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		// Whole calendar days between the two midnights; rounding absorbs a daylight-saving hour.
		long days = Math.round((midnight(new Date()) - midnight(date)) / (24 * 60 * 60 * 1000.0));
		// At least 24 hours have passed here, so 23:00 yesterday seen at 23:30 today gives days 1.
		if (days <= 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days < 30) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
	}

	/**
	 * 当天零点的毫秒数
	 */
	private static long midnight(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
