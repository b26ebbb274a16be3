/*
 * Formats dates as text; each call builds its own SimpleDateFormat, so no formatter is shared
 * between threads.
 */
package com.ralnelin.jimihua.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class DateUtil {
	/**
	 * The cached times are parsed with this pattern and sorted as text, so it must stay sortable.
	 */
	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前时间(时:分), 用于"保存于"提示
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
	}

	/**
	 * 格式化时间, date为null时取当前时间, 如 2016-05-12 09:30:00
	 */
	public static String getTime(Date date) {
		// Uses the device's default locale; a null date gives the current time.
		return new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).format(date == null ? new Date() : date);
	}

	/**
	 * 灵感的创建时间, 格式与getTime相同
	 */
	public static String getTimes(Date date) {
		return getTime(date);
	}
}
